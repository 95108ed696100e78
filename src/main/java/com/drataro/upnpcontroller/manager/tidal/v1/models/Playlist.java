/*
 * Holds one playlist decoded by Gson, with each field bound to the JSON key named in its
 * annotation. It extends Content, so ItemAdapter can hold it as an Item value when the type is
 * PLAYLISTS. PlaylistModel wraps one instance under "item". All fields are reference types, so any
 * absent key leaves null.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Playlist extends Content {

    /**
     * The created, lastItemAddedAt and lastUpdated values are kept as raw strings. Nothing here
     * parses or orders them.
     */
    @SerializedName("created")
    private String created;

    /**
     * The creator is decoded as a People object by reflective mapping. It is null when the key is
     * missing.
     */
    @SerializedName("creator")
    private People creator;

    @SerializedName("description")
    private String description;

    @SerializedName("duration")
    private Integer duration;

    /**
     * The image and squareImage values come from separate keys, and neither is derived from the
     * other.
     */
    @SerializedName("image")
    private String image;

    @SerializedName("lastItemAddedAt")
    private String lastItemAddedAt;

    @SerializedName("lastUpdated")
    private String lastUpdated;

    @SerializedName("numberOfTracks")
    private Integer numberOfTracks;

    @SerializedName("numberOfVideos")
    private Integer numberOfVideos;

    @SerializedName("popularity")
    private Integer popularity;

    /**
     * A list of full Artist objects. The list itself stays null when the key is absent.
     */
    @SerializedName("promotedArtists")
    private List<Artist> promotedArtists;

    /**
     * A Boolean, so a missing key gives null rather than false.
     */
    @SerializedName("publicPlaylist")
    private Boolean publicPlaylist;

    @SerializedName("squareImage")
    private String squareImage;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    /**
     * Playlists carry a string uuid in place of the numeric id used by Album and Artist.
     */
    @SerializedName("uuid")
    private String uuid;

    public String getCreated() {
        return created;
    }

    public People getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public String getLastItemAddedAt() {
        return lastItemAddedAt;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public Integer getNumberOfTracks() {
        return numberOfTracks;
    }

    public Integer getNumberOfVideos() {
        return numberOfVideos;
    }

    public Integer getPopularity() {
        return popularity;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this playlist.
     */
    public List<Artist> getPromotedArtists() {
        return promotedArtists;
    }

    public Boolean getPublicPlaylist() {
        return publicPlaylist;
    }

    public String getSquareImage() {
        return squareImage;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setCreator(People creator) {
        this.creator = creator;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastItemAddedAt(String lastItemAddedAt) {
        this.lastItemAddedAt = lastItemAddedAt;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setNumberOfTracks(Integer numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public void setNumberOfVideos(Integer numberOfVideos) {
        this.numberOfVideos = numberOfVideos;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void setPromotedArtists(List<Artist> promotedArtists) {
        this.promotedArtists = promotedArtists;
    }

    public void setPublicPlaylist(Boolean publicPlaylist) {
        this.publicPlaylist = publicPlaylist;
    }

    public void setSquareImage(String squareImage) {
        this.squareImage = squareImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
