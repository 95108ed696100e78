/*
 * Gson model pairing an id list with a single URL string. Either field may be null when its key is
 * missing.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TorleniaUrlModel {
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("url")
    private String url;

    public ArrayList<String> getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
