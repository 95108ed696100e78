/*
 * Gson mapping of one track entry in a release track page, nesting album, artist, composer, audio,
 * rights and physical support objects that Gson fills through their own field mappings. Getters
 * and setters pass values straight through, and any key absent from the JSON leaves its field
 * null.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseTrackItem {
    /**
     * Long rather than Integer, so ids beyond 2147483647 still read. Gson also accepts a quoted
     * number such as "42", but a non-numeric string throws JsonSyntaxException.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("title")
    private String title;
    @SerializedName("version")
    private String version;
    @SerializedName("work")
    private String work;
    /**
     * artist holds one ArtistV2 and artists holds a list of ArtistsItem. Both are read
     * independently, and nothing keeps them consistent.
     */
    @SerializedName("artist")
    private ArtistV2 artist;
    @SerializedName("artists")
    private List<ArtistsItem> artists;
    /**
     * The composer reuses the ArtistV2 mapping, so it reads the same keys as artist.
     */
    @SerializedName("composer")
    private ArtistV2 composer;
    @SerializedName("album")
    private Album album;
    @SerializedName("parental_warning")
    private Boolean parentalWarning;
    @SerializedName("audio_info")
    private AudioInfoV2 audioInfo;
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("rights")
    private Rights rights;
    /**
     * Holds media and track position, each possibly null. A track with no physical_support key has
     * this field null, not an empty object.
     */
    @SerializedName("physical_support")
    private PhysicalSupport physicalSupport;

    public Long getId() {
        return id;
    }

    public Album getAlbum() {
        return album;
    }

    public ArtistV2 getArtist() {
        return artist;
    }

    public ArtistV2 getComposer() {
        return composer;
    }

    public AudioInfoV2 getAudioInfo() {
        return audioInfo;
    }

    public List<ArtistsItem> getArtists() {
        return artists;
    }

    public Integer getDuration() {
        return duration;
    }

    public Boolean getParentalWarning() {
        return parentalWarning;
    }

    public PhysicalSupport getPhysicalSupport() {
        return physicalSupport;
    }

    public String getTitle() {
        return title;
    }

    public Rights getRights() {
        return rights;
    }

    public String getVersion() {
        return version;
    }

    public String getWork() {
        return work;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setArtist(ArtistV2 artist) {
        this.artist = artist;
    }

    public void setArtists(List<ArtistsItem> artists) {
        this.artists = artists;
    }

    public void setAudioInfo(AudioInfoV2 audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setComposer(ArtistV2 composer) {
        this.composer = composer;
    }

    public void setParentalWarning(Boolean parentalWarning) {
        this.parentalWarning = parentalWarning;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setPhysicalSupport(PhysicalSupport physicalSupport) {
        this.physicalSupport = physicalSupport;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
