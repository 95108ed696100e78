/*
 * Gson model of an album reference with an id list, a title and an explicit flag.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Album {
    /**
     * Because the flag is boxed, an absent key leaves it null, which is distinct from false.
     */
    @SerializedName("explicit")
    private Boolean explicit;
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("title")
    private String title;

    public Boolean getExplicit() {
        return this.explicit;
    }

    public ArrayList<String> getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setExplicit(Boolean explicit) {
        this.explicit = explicit;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
