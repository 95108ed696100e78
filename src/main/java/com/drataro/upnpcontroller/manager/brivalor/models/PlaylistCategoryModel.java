/*
 * Maps a JSON playlist category with id, title, an images list and a nested playlists page that is
 * decoded as PlaylistsModel. Absent keys leave their fields null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistCategoryModel {
    @SerializedName("id")
    private String id;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly;
     * Gson still fills it from the images key.
     */
    @SerializedName("images")
    List<Image> images;
    @SerializedName("playlists")
    private PlaylistsModel playlists;
    @SerializedName("title")
    private String title;

    /**
     * Returns the playlists field, the same object getPlaylists returns; setAlbums likewise writes
     * that one field.
     */
    public PlaylistsModel getAlbums() {
        return this.playlists;
    }

    public String getId() {
        return this.id;
    }

    public List<Image> getImages() {
        return this.images;
    }

    public PlaylistsModel getPlaylists() {
        return this.playlists;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAlbums(PlaylistsModel playlists) {
        this.playlists = playlists;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setPlaylists(PlaylistsModel playlists) {
        this.playlists = playlists;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
