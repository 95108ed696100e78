/*
 * Gson mapping of one album entry in a release album page, combining scalar fields with nested
 * objects for image, artists, audio info, rights, dates, genre and label. There is no behaviour
 * beyond getters and setters, so every value is what the JSON carried, or null where a key was
 * missing.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseAlbumItem {
    /**
     * id is a String here while the track entry uses Long. Gson's string reading also takes a JSON
     * number, so 123 and "123" both become "123".
     */
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("version")
    private String version;
    @SerializedName("image")
    private Image image;
    /**
     * artists and artist are separate keys read independently, one a list of ArtistsItem and the
     * other a single ArtistV2. Either can be present without the other.
     */
    @SerializedName("artists")
    private List<ArtistsItem> artists;
    @SerializedName("artist")
    private ArtistV2 artist;
    @SerializedName("release_type")
    private String releaseType;
    /**
     * An Integer duration fails to parse if the JSON holds a fraction such as 12.5, because Gson's
     * int reading rejects non-integral numbers.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("audio_info")
    private AudioInfoV2 audioInfo;
    @SerializedName("rights")
    private Rights rights;
    /**
     * parentalWarning is null when absent, and unboxing it directly would throw.
     */
    @SerializedName("parental_warning")
    private Boolean parentalWarning;
    @SerializedName("dates")
    private Dates dates;
    /**
     * tracksCount and mediaCount are stored as given, and nothing checks them against each other
     * or against any track list.
     */
    @SerializedName("tracks_count")
    private Integer tracksCount;
    @SerializedName("media_count")
    private Integer mediaCount;
    @SerializedName("genre")
    private Genre genre;
    @SerializedName("label")
    private Label label;

    public String getId() {
        return id;
    }

    public ArtistV2 getArtist() {
        return artist;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ArtistsItem> getArtists() {
        return artists;
    }

    public AudioInfoV2 getAudioInfo() {
        return audioInfo;
    }

    public Boolean getParentalWarning() {
        return parentalWarning;
    }

    public Dates getDates() {
        return dates;
    }

    public Genre getGenre() {
        return genre;
    }

    public Integer getDuration() {
        return duration;
    }

    public Image getImage() {
        return image;
    }

    public Integer getMediaCount() {
        return mediaCount;
    }

    public Label getLabel() {
        return label;
    }

    public Rights getRights() {
        return rights;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTracksCount() {
        return tracksCount;
    }

    public String getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setParentalWarning(Boolean parentalWarning) {
        this.parentalWarning = parentalWarning;
    }

    public void setDates(Dates dates) {
        this.dates = dates;
    }

    public void setGenre(Genre genre) {
        this.genre = genre;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setMediaCount(Integer mediaCount) {
        this.mediaCount = mediaCount;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTracksCount(Integer tracksCount) {
        this.tracksCount = tracksCount;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
