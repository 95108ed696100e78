/*
 * Holds a Gson-parsed response that pairs a Playlists object with a User, each read from its
 * annotated JSON key and null when that key is absent.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UserPlaylistsModel {
    @SerializedName("playlists")
    private Playlists playlists;
    @SerializedName("user")
    private User user;

    public Playlists getPlaylists() {
        return playlists;
    }

    public User getUser() {
        return user;
    }

    public void setPlaylists(Playlists playlists) {
        this.playlists = playlists;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
