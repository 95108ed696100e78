/*
 * Decodes a group entry made of a name, an image string, a path string and five flags. Each flag
 * tells which kinds of content the group holds: albums, artists, playlists, tracks or videos. Gson
 * maps each field from the key named in its annotation.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class Group {

    /**
     * The flags are Boolean, not boolean, so an absent key gives null. Unboxing one in an if
     * statement without a check throws NullPointerException.
     */
    @SerializedName("hasAlbums")
    private Boolean hasAlbums;

    @SerializedName("hasArtists")
    private Boolean hasArtists;

    @SerializedName("hasPlaylists")
    private Boolean hasPlaylists;

    @SerializedName("hasTracks")
    private Boolean hasTracks;

    @SerializedName("hasVideos")
    private Boolean hasVideos;

    /**
     * Kept as the raw string from the JSON. Nothing here builds or checks it.
     */
    @SerializedName("image")
    private String image;

    @SerializedName("name")
    private String name;

    /**
     * The path string passes through unchanged, with no normalisation.
     */
    @SerializedName("path")
    private String path;

    public Boolean getHasAlbums() {
        return hasAlbums;
    }

    public Boolean getHasArtists() {
        return hasArtists;
    }

    public Boolean getHasPlaylists() {
        return hasPlaylists;
    }

    public Boolean getHasTracks() {
        return hasTracks;
    }

    public Boolean getHasVideos() {
        return hasVideos;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setHasAlbums(Boolean hasAlbums) {
        this.hasAlbums = hasAlbums;
    }

    public void setHasArtists(Boolean hasArtists) {
        this.hasArtists = hasArtists;
    }

    public void setHasPlaylists(Boolean hasPlaylists) {
        this.hasPlaylists = hasPlaylists;
    }

    public void setHasTracks(Boolean hasTracks) {
        this.hasTracks = hasTracks;
    }

    public void setHasVideos(Boolean hasVideos) {
        this.hasVideos = hasVideos;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
