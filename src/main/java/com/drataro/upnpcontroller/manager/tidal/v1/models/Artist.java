/*
 * Holds one artist decoded by Gson, with each field bound to the JSON key named in its annotation.
 * It extends Content, so ItemAdapter can hold it as an Item value when the type is ARTISTS. Album
 * and Playlist also embed Artist objects in their artist lists.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Artist extends Content {

    /**
     * Each element is decoded as an ArtistRoles object by Gson's reflective mapping. A missing key
     * leaves the list null, not empty.
     */
    @SerializedName("artistRoles")
    private List<ArtistRoles> artistRoles;

    @SerializedName("artistTypes")
    private List<String> artistTypes;

    /**
     * The numeric id. A missing key gives null, and a fractional value fails the parse.
     */
    @SerializedName("id")
    private Long id;

    /**
     * A single ArtistMix object, not a list. Its upper-case JSON keys are mapped inside ArtistMix.
     */
    @SerializedName("mixes")
    private ArtistMix mixes;

    @SerializedName("name")
    private String name;

    @SerializedName("picture")
    private String picture;

    @SerializedName("popularity")
    private Integer popularity;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ArtistRoles> getArtistRoles() {
        return artistRoles;
    }

    public List<String> getArtistTypes() {
        return artistTypes;
    }

    public Long getId() {
        return id;
    }

    public ArtistMix getMixes() {
        return mixes;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public Integer getPopularity() {
        return popularity;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setArtistRoles(List<ArtistRoles> artistRoles) {
        this.artistRoles = artistRoles;
    }

    public void setArtistTypes(List<String> artistTypes) {
        this.artistTypes = artistTypes;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMixes(ArtistMix mixes) {
        this.mixes = mixes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
