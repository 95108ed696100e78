/*
 * Carries one track as Gson decodes it: each field takes the JSON value under its @SerializedName
 * key, and Gson also decodes the fields inherited from Content out of the same object. TrackModel
 * holds it under one of two keys. Every field uses a wrapper type such as Boolean, Integer or
 * Long, so a key missing from the JSON reads back as null rather than false or 0, and callers must
 * test for null before unboxing.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Track extends Content {

    @SerializedName("album")
    private Album album;
    @SerializedName("allowStreaming")
    private Boolean allowStreaming;
    @SerializedName("artist")
    private Artist artist;
    @SerializedName("artists")
    private List<Artist> artists;
    /**
     * Null when the key is absent and an empty list when the JSON array is empty, so the two cases
     * can be told apart.
     */
    @SerializedName("audioModes")
    private List<String> audioModes;
    /**
     * The field is spelled java.lang.String, yet its getter and setter use plain String. This
     * compiles only because both names refer to the same type.
     */
    @SerializedName("audioQuality")
    private java.lang.String audioQuality;
    @SerializedName("copyright")
    private java.lang.String copyright;
    /**
     * Integer, so a fractional JSON number here makes Gson's parse fail with a JsonSyntaxException
     * rather than rounding.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("editable")
    private Boolean editable;
    @SerializedName("explicit")
    private Boolean explicit;
    /**
     * Long rather than Integer, so ids above 2147483647 decode intact. Gson reports an error
     * instead of wrapping when a value overflows its field type.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("isrc")
    private java.lang.String isrc;
    /**
     * Public as well as reachable through getMediaMetadata and setMediaMetadata, so code can read
     * or replace it directly and the accessors see the same reference.
     */
    @SerializedName("mediaMetadata")
    public MediaMetadata mediaMetadata;
    /**
     * A single TrackMix object, not a list; the JSON value under mixes is an object whose two keys
     * TrackMix maps.
     */
    @SerializedName("mixes")
    private TrackMix mixes;
    /**
     * Double, so fractional values decode intact; null when the key is absent.
     */
    @SerializedName("peak")
    private Double peak;
    @SerializedName("popularity")
    private Integer popularity;
    @SerializedName("premiumStreamingOnly")
    private Boolean premiumStreamingOnly;
    @SerializedName("replayGain")
    private Double replayGain;
    @SerializedName("streamReady")
    private Boolean streamReady;
    /**
     * Kept as the raw JSON string with no date parsing here, so any format check falls to the
     * caller.
     */
    @SerializedName("streamStartDate")
    private String streamStartDate;
    @SerializedName("title")
    private String title;
    @SerializedName("trackNumber")
    private Integer trackNumber;
    @SerializedName("url")
    private String url;
    @SerializedName("version")
    private String version;
    @SerializedName("volumeNumber")
    private Integer volumeNumber;

    public Album getAlbum() {
        return album;
    }

    public Boolean getAllowStreaming() {
        return allowStreaming;
    }

    public Artist getArtist() {
        return artist;
    }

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

    public Integer getDuration() {
        return duration;
    }

    public Boolean getEditable() {
        return editable;
    }

    public Boolean getExplicit() {
        return explicit;
    }

    /**
     * The service interfaces take ids as primitive long, so passing this value to one of them
     * unboxes it and throws NullPointerException when the id key was missing.
     */
    public Long getId() {
        return id;
    }

    public String getIsrc() {
        return isrc;
    }

    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public TrackMix getMixes() {
        return mixes;
    }

    public Double getPeak() {
        return peak;
    }

    public Integer getPopularity() {
        return popularity;
    }

    public Boolean getPremiumStreamingOnly() {
        return premiumStreamingOnly;
    }

    public Double getReplayGain() {
        return replayGain;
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

    public Integer getTrackNumber() {
        return trackNumber;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public Integer getVolumeNumber() {
        return volumeNumber;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setAllowStreaming(Boolean allowStreaming) {
        this.allowStreaming = allowStreaming;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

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

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void setExplicit(Boolean explicit) {
        this.explicit = explicit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    public void setMediaMetadata(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }

    public void setMixes(TrackMix mixes) {
        this.mixes = mixes;
    }

    public void setPeak(Double peak) {
        this.peak = peak;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }

    public void setPremiumStreamingOnly(Boolean premiumStreamingOnly) {
        this.premiumStreamingOnly = premiumStreamingOnly;
    }

    public void setReplayGain(Double replayGain) {
        this.replayGain = replayGain;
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

    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVolumeNumber(Integer volumeNumber) {
        this.volumeNumber = volumeNumber;
    }
}
