/*
 * Gson model of a playlist. PlaylistModel extends it without adding fields, so single-playlist and
 * list responses map the same keys, and absent keys stay null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A playlist as the list responses give it.
 */
public class Playlist {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("images")
    private List<Image> images;
    /**
     * Kept as the raw updated_at string; nothing here parses it.
     */
    @SerializedName("updated_at")
    private String updatedAt;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public List<Image> getImages() {
        return this.images;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }
}
