/*
 * Maps a JSON track object with a nested album, a list of territories and scalar fields. The
 * numeric and flag fields use the wrapper types Long, Integer and Boolean, so a missing key leaves
 * null instead of 0 or false. Unboxing such a getter result into a primitive then throws
 * NullPointerException. Gson fills every field through its SerializedName key, so renaming a Java
 * field is harmless, but editing an annotation changes which JSON key is read.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Track {
    @SerializedName("album")
    private Album album;
    /**
     * Stored exactly as decoded; an absent key gives null, not an empty list.
     */
    @SerializedName("available_territories")
    private List<String> availableTerritories;
    /**
     * Kept as the number the JSON supplies, with no unit conversion in this class.
     */
    @SerializedName("duration")
    private Long duration;
    @SerializedName("explicitness")
    private Boolean explicitness;
    @SerializedName("id")
    private String id;
    @SerializedName("isrc")
    private String isrc;
    @SerializedName("name")
    private String name;
    /**
     * Because the type is Integer and not int, a missing track_number stays null and is not
     * mistaken for track zero.
     */
    @SerializedName("track_number")
    private Integer trackNumber;
    @SerializedName("url")
    private String url;

    public Album getAlbum() {
        return this.album;
    }

    public List<String> getAvailableTerritories() {
        return this.availableTerritories;
    }

    public Long getDuration() {
        return this.duration;
    }

    public Boolean getExplicitness() {
        return this.explicitness;
    }

    public String getId() {
        return this.id;
    }

    public String getIsrc() {
        return this.isrc;
    }

    public String getName() {
        return this.name;
    }

    public Integer getTrackNumber() {
        return this.trackNumber;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setAvailableTerritories(List<String> availableTerritories) {
        this.availableTerritories = availableTerritories;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setExplicitness(Boolean explicitness) {
        this.explicitness = explicitness;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
