/*
 * Holds the single search_external_id key of a JSON object as a String; it stays null when the key
 * is missing.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Analytics {

    @SerializedName("search_external_id")
    private String searchExternalId;
    
    public String getSearchExternalId() {
        return searchExternalId;
    }
    
    public void setSearchExternalId(String searchExternalId) {
        this.searchExternalId = searchExternalId;
    }
    
}
