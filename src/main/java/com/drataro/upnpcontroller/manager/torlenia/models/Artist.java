/*
 * Gson model of an artist reference made of a string id list and a title. Both fields stay null
 * when the keys are absent.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Artist {
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("title")
    private String title;

    public ArrayList<String> getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
