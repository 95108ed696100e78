/*
 * Gson model of two optional direction flags, forward and backward. Behaviour reuses it for both
 * seek and skip.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

public class BehaviourDirection {
    @SerializedName("backward")
    private Boolean backward;
    @SerializedName("forward")
    private Boolean forward;

    public Boolean getBackward() {
        return this.backward;
    }

    public Boolean getForward() {
        return this.forward;
    }

    public void setBackward(Boolean backward) {
        this.backward = backward;
    }

    public void setForward(Boolean forward) {
        this.forward = forward;
    }
}
