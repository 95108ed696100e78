package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of POST me/playlists: the new playlist.
 */
public class AddPlaylistModel {
    @SerializedName("id")
    private String id;

    public String getPlaylistId() {
        return this.id;
    }
}
