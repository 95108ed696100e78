/*
 * Gson model holding a map of actions keyed by string, plus a status flag.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ActionGroup {
    @SerializedName("actions")
    private Map<String, Action> actions;
    /**
     * The flag is a boxed Boolean, so it stays null rather than false when the key is absent.
     */
    @SerializedName("status")
    private Boolean status;

    public Map<String, Action> getActions() {
        return this.actions;
    }

    public Boolean getStatus() {
        return this.status;
    }

    public void setActions(Map<String, Action> actions) {
        this.actions = actions;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
