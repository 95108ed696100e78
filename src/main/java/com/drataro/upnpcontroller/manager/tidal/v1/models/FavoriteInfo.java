/*
 * Decodes a set of five "updated" entries, one each for favorite albums, artists, playlists,
 * tracks and playlists. Gson fills each one from the JSON key named in its annotation, and each
 * stays null when that key is absent.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class FavoriteInfo {

    /**
     * Each value is kept as the raw string from the JSON. No parsing or comparison happens here,
     * so callers that need to order these values must parse them themselves.
     */
    @SerializedName("updatedFavoriteAlbums")
    private String updatedFavoriteAlbums;

    @SerializedName("updatedFavoriteArtists")
    private String updatedFavoriteArtists;

    @SerializedName("updatedFavoritePlaylists")
    private String updatedFavoritePlaylists;

    @SerializedName("updatedFavoriteTracks")
    private String updatedFavoriteTracks;

    @SerializedName("updatedPlaylists")
    private String updatedPlaylists;

    /**
     * Each getter returns the stored string unchanged, or null if the key was missing.
     */
    public String getUpdatedFavoriteAlbums() {
        return updatedFavoriteAlbums;
    }

    public String getUpdatedFavoriteArtists() {
        return updatedFavoriteArtists;
    }

    public String getUpdatedFavoritePlaylists() {
        return updatedFavoritePlaylists;
    }

    public String getUpdatedFavoriteTracks() {
        return updatedFavoriteTracks;
    }

    public String getUpdatedPlaylists() {
        return updatedPlaylists;
    }

    public void setUpdatedFavoriteAlbums(String updatedFavoriteAlbums) {
        this.updatedFavoriteAlbums = updatedFavoriteAlbums;
    }

    public void setUpdatedFavoriteArtists(String updatedFavoriteArtists) {
        this.updatedFavoriteArtists = updatedFavoriteArtists;
    }

    public void setUpdatedFavoritePlaylists(String updatedFavoritePlaylists) {
        this.updatedFavoritePlaylists = updatedFavoritePlaylists;
    }

    public void setUpdatedFavoriteTracks(String updatedFavoriteTracks) {
        this.updatedFavoriteTracks = updatedFavoriteTracks;
    }

    public void setUpdatedPlaylists(String updatedPlaylists) {
        this.updatedPlaylists = updatedPlaylists;
    }
}
