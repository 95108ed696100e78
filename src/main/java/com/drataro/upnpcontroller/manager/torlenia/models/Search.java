package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "search" object of a node: the URL that searches.
 */
public class Search {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return this.url;
    }
}
