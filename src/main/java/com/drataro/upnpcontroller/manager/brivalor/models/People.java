/*
 * Gson model shared by artists and the user's profile. Every field is read only through its getter
 * and stays null when the JSON lacks its key.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist, or the user's own profile (GET me). territory and url are only in the profile.
 */
public class People {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * A list of the brivalor Image model, and null when the key is absent.
     */
    @SerializedName("images")
    private List<Image> images;
    @SerializedName("territory")
    private String territory;
    @SerializedName("url")
    private String url;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public List<Image> getImages() {
        return this.images;
    }

    public String getTerritory() {
        return this.territory;
    }

    public String getUrl() {
        return this.url;
    }
}
