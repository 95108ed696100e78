/*
 * Maps a JSON category that has id and title strings and a nested albums page, which is decoded
 * with AlbumsModel's data, paging and summary layout. Missing keys leave their fields null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

public class CategoryModel {
    @SerializedName("albums")
    private AlbumsModel albums;
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;

    public AlbumsModel getAlbums() {
        return this.albums;
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAlbums(AlbumsModel albums) {
        this.albums = albums;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
