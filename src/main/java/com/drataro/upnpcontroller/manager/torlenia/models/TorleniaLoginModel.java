/*
 * Gson model of a login step. It pairs an id list with an oauth block that reuses the dialog model
 * for its title, description and buttons.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TorleniaLoginModel {
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("oauth")
    private TorleniaDialogEvent oauth;

    public ArrayList<String> getId() {
        return this.id;
    }

    public TorleniaDialogEvent getOauth() {
        return this.oauth;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setOauth(TorleniaDialogEvent oauth) {
        this.oauth = oauth;
    }
}
