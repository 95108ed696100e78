/*
 * Holds one album decoded from JSON by Gson. Each field is bound by @SerializedName to the JSON
 * key of the same name, so Gson fills it reflectively on read and writes it back under that key.
 * The getters and setters only pass values through and hold no logic. Album extends Content, so
 * ItemAdapter can store it as an Item value when the item type is ALBUMS and can pick the Album
 * adapter when writing. AlbumModel wraps one instance under the key "item".
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every field uses a boxed or reference type, so a key missing from the JSON leaves null rather
 * than false or 0, and unboxing such a value without a null check throws NullPointerException.
 */
public class Album extends Content {


    @SerializedName("allowStreaming")
    private Boolean allowStreaming;

    /**
     * The list and the single artist come from separate keys, "artists" and "artist". Neither is
     * derived from the other, so one can be filled while the other stays null.
     */
    @SerializedName("artists")
    private List<Artist> artists;

    @SerializedName("artist")
    private Artist artist;

    /**
     * Kept as raw strings with no check against a fixed set, so any value in the JSON passes
     * through unchanged.
     */
    @SerializedName("audioModes")
    private List<String> audioModes;

    @SerializedName("audioQuality")
    private String audioQuality;

    @SerializedName("copyright")
    private String copyright;

    @SerializedName("cover")
    private String cover;

    /**
     * The raw JSON integer, with no unit conversion applied here.
     */
    @SerializedName("duration")
    private Integer duration;

    @SerializedName("explicit")
    private Boolean explicit;

    /**
     * Read from a JSON number or a numeric string. A fractional or non-numeric value makes Gson
     * fail the whole parse, not just this field.
     */
    @SerializedName("id")
    private Long id;

    /**
     * Unlike the other fields this one is public, so it can be read or replaced without the
     * accessor. Gson still maps it under the same key.
     */
    @SerializedName("mediaMetadata")
    public MediaMetadata mediaMetadata;

    @SerializedName("numberOfTracks")
    private Integer numberOfTracks;

    @SerializedName("numberOfVideos")
    private Integer numberOfVideos;

    @SerializedName("numberOfVolumes")
    private Integer numberOfVolumes;

    @SerializedName("popularity")
    private Integer popularity;

    @SerializedName("premiumStreamingOnly")
    private Boolean premiumStreamingOnly;

    /**
     * Dates are kept exactly as received. Nothing in this class parses or validates them, and the
     * same holds for streamStartDate.
     */
    @SerializedName("releaseDate")
    private String releaseDate;

    @SerializedName("streamReady")
    private Boolean streamReady;

    @SerializedName("streamStartDate")
    private String streamStartDate;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("upc")
    private String upc;

    @SerializedName("url")
    private String url;

    public Boolean getAllowStreaming() {
        return allowStreaming;
    }

    public Artist getArtist() {
        return artist;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this album.
     */
    public List<Artist> getArtists() {
        return artists;
    }

    public List<String> getAudioModes() {
        return audioModes;
    }

    public String getAudioQuality() {
        return audioQuality;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getCover() {
        return cover;
    }

    public Integer getDuration() {
        return duration;
    }

    public Boolean getExplicit() {
        return explicit;
    }

    public Long getId() {
        return id;
    }

    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public Integer getNumberOfTracks() {
        return numberOfTracks;
    }

    public Integer getNumberOfVideos() {
        return numberOfVideos;
    }

    public Integer getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public Integer getPopularity() {
        return popularity;
    }

    public Boolean getPremiumStreamingOnly() {
        return premiumStreamingOnly;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public Boolean getStreamReady() {
        return streamReady;
    }

    public String getStreamStartDate() {
        return streamStartDate;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpc() {
        return upc;
    }

    public String getUrl() {
        return url;
    }

    public void setAllowStreaming(Boolean allowStreaming) {
        this.allowStreaming = allowStreaming;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list show up here.
     */
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public void setAudioModes(List<String> audioModes) {
        this.audioModes = audioModes;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setExplicit(Boolean explicit) {
        this.explicit = explicit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMediaMetadata(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }

    public void setNumberOfTracks(Integer numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public void setNumberOfVideos(Integer numberOfVideos) {
        this.numberOfVideos = numberOfVideos;
    }

    public void setNumberOfVolumes(Integer numberOfVolumes) {
        this.numberOfVolumes = numberOfVolumes;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }

    public void setPremiumStreamingOnly(Boolean premiumStreamingOnly) {
        this.premiumStreamingOnly = premiumStreamingOnly;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setStreamReady(Boolean streamReady) {
        this.streamReady = streamReady;
    }

    public void setStreamStartDate(String streamStartDate) {
        this.streamStartDate = streamStartDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
