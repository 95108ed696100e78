/*
 * Holds a Gson-parsed JSON response whose top-level keys albums, artists, tracks and user each map
 * to a model object. A key missing from the response leaves its field null, so callers must check
 * each getter's result before use. The accessors only read and write these fields.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class UserItemsModel {
    @SerializedName("albums")
    private Albums albums;
    @SerializedName("artists")
    private Artists artists;
    @SerializedName("tracks")
    private Tracks tracks;
    @SerializedName("user")
    private User user;

    public Albums getAlbums() {
        return albums;
    }

    public Artists getArtists() {
        return artists;
    }

    public Tracks getTracks() {
        return tracks;
    }

    public User getUser() {
        return user;
    }

    public void setAlbums(Albums albums) {
        this.albums = albums;
    }

    public void setArtists(Artists artists) {
        this.artists = artists;
    }

    public void setTracks(Tracks tracks) {
        this.tracks = tracks;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
