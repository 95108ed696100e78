/*
 * Wraps the page of playlists that Gson reads from the "playlists" key; both endpoints share this
 * shape.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of playlist/getFeatured and playlist/search.
 */
public class PlaylistsModel {
    @SerializedName("playlists")
    private Playlists playlists;

    public Playlists getPlaylists() {
        return playlists;
    }
}
