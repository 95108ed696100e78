package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category of the category lists (new releases, charts, children, radio).
 */
public class Category {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("images")
    private List<Image> images;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public List<Image> getImages() {
        return this.images;
    }
}
