/*
 * Gson model of an album. Each field is filled from the JSON key named in its SerializedName and
 * read back through a getter, with no setters, so a key missing from the response leaves its field
 * null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An album, alone or inside a track.
 */
public class Album {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * This is a Boolean rather than a boolean, so an absent key reads as null, not false.
     */
    @SerializedName("explicitness")
    private Boolean explicitness;
    @SerializedName("release_date")
    private String releaseDate;
    @SerializedName("images")
    private List<Image> images;
    /**
     * The artist reuses the People model, with only the artist fields filled.
     */
    @SerializedName("artist")
    private People artist;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getExplicitness() {
        return this.explicitness;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public List<Image> getImages() {
        return this.images;
    }

    public People getArtist() {
        return this.artist;
    }
}
