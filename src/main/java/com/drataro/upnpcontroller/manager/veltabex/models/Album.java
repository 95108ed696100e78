/*
 * Holds one album as decoded from a JSON object by Gson, which matches each field to the key in
 * its @SerializedName annotation rather than to the field's name. Nested keys become the model
 * types Artist, Genre, Image, Label and Tracks, so one parse fills a small object tree. Every
 * field is a boxed type or a reference, so any key missing from the JSON leaves its field null
 * instead of zero or false. The accessors only read and write fields and do no checking or
 * conversion.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Subclasses Content, so an Album can be passed wherever a Content is expected; the fields below
 * are added on top of whatever Content declares.
 */
public class Album extends Content {

    /**
     * Decoded as a nested Artist object, not an id; the nested artist carries its own fields such
     * as its id and name, and this field is null when the key is absent.
     */
    @SerializedName("artist")
    private Artist artist;
    @SerializedName("displayable")
    private Boolean displayable;
    @SerializedName("downloadable")
    private Boolean downloadable;
    @SerializedName("duration")
    private Integer duration;
    /**
     * Kept as a Long exactly as received; nothing here converts it to a date, and this class fixes
     * no unit for it.
     */
    @SerializedName("favorited_at")
    private Long favoritedAt;
    @SerializedName("genre")
    private Genre genre;
    /**
     * The explicit null only restates the default; when the genres_list key is absent the field
     * stays null, not an empty list, so callers must check before iterating.
     */
    @SerializedName("genres_list")
    private List<String> genresList = null;
    @SerializedName("goodies")
    private List<Goody> goodies = null;
    @SerializedName("hires")
    private Boolean hires;
    @SerializedName("hires_streamable")
    private Boolean hiresStreamable;
    /**
     * Read as a String, while Artist reads its id as a Long; Gson accepts a JSON number here and
     * keeps its text, so the two ids cannot be compared without a conversion.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private Image image;
    @SerializedName("label")
    private Label label;
    @SerializedName("maximum_bit_depth")
    private Integer maximumBitDepth;
    @SerializedName("maximum_channel_count")
    private Integer maximumChannelCount;
    @SerializedName("maximum_sampling_rate")
    private Double maximumSamplingRate;
    @SerializedName("media_count")
    private Integer mediaCount;
    @SerializedName("parental_warning")
    private Boolean parentalWarning;
    @SerializedName("popularity")
    private Integer popularity;
    @SerializedName("previewable")
    private Boolean previewable;
    @SerializedName("purchasable")
    private Boolean purchasable;
    /**
     * Declared Integer, unlike the Long timestamps around it, so Gson rejects a purchasable_at
     * value beyond the int range (for example 3000000000) with a parse exception instead of
     * storing it; streamable_at below is read the same way.
     */
    @SerializedName("purchasable_at")
    private Integer purchasableAt;
    @SerializedName("purchased_at")
    private Long purchasedAt;
    @SerializedName("veltabex_id")
    private Long veltabexId;
    /**
     * The three release dates are raw strings, stored with no parsing or format check; an empty or
     * malformed value passes through unchanged.
     */
    @SerializedName("release_date_download")
    private String releaseDateDownload;
    @SerializedName("release_date_original")
    private String releaseDateOriginal;
    @SerializedName("release_date_stream")
    private String releaseDateStream;
    @SerializedName("released_at")
    private Long releasedAt;
    @SerializedName("sampleable")
    private Boolean sampleable;
    @SerializedName("streamable")
    private Boolean streamable;
    @SerializedName("streamable_at")
    private Integer streamableAt;
    @SerializedName("title")
    private String title;
    /**
     * tracks and tracks_count are separate keys, so tracksCount is whatever the JSON says and is
     * not derived from or checked against the contents of tracks.
     */
    @SerializedName("tracks")
    private Tracks tracks;
    @SerializedName("tracks_count")
    private Integer tracksCount;
    @SerializedName("upc")
    private String upc;
    @SerializedName("url")
    private String url;
    @SerializedName("version")
    private String version;
    
    public Artist getArtist() {
        return artist;
    }
    
    public Integer getDuration() {
        return duration;
    }
    
    public Long getFavoritedAt() {
        return favoritedAt;
    }
    
    public Genre getGenre() {
        return genre;
    }
    
    /**
     * Returns the stored list itself, not a copy, so changes made through the result alter this
     * album; null when the key was absent.
     */
    public List<String> getGenresList() {
        return genresList;
    }
    
    public List<Goody> getGoodies() {
        return goodies;
    }
    
    public String getId() {
        return id;
    }
    
    public Image getImage() {
        return image;
    }
    
    public Label getLabel() {
        return label;
    }
    
    public Integer getMaximumBitDepth() {
        return maximumBitDepth;
    }
    
    public Integer getMaximumChannelCount() {
        return maximumChannelCount;
    }
    
    public Double getMaximumSamplingRate() {
        return maximumSamplingRate;
    }
    
    public Integer getMediaCount() {
        return mediaCount;
    }
    
    public Integer getPopularity() {
        return popularity;
    }
    
    public Integer getPurchasableAt() {
        return purchasableAt;
    }
    
    public Long getPurchasedAt() {
        return purchasedAt;
    }
    
    public Long getVeltabexId() {
        return veltabexId;
    }
    
    public String getReleaseDateDownload() {
        return releaseDateDownload;
    }
    
    public String getReleaseDateOriginal() {
        return releaseDateOriginal;
    }
    
    public String getReleaseDateStream() {
        return releaseDateStream;
    }
    
    public Long getReleasedAt() {
        return releasedAt;
    }
    
    public Integer getStreamableAt() {
        return streamableAt;
    }
    
    public String getTitle() {
        return title;
    }
    
    public Tracks getTracks() {
        return tracks;
    }
    
    public Integer getTracksCount() {
        return tracksCount;
    }
    
    public String getUpc() {
        return upc;
    }
    
    public String getUrl() {
        return url;
    }
    
    public String getVersion() {
        return version;
    }
    
    /**
     * Returns the boxed value, which is null when the key was absent; using it directly in a
     * condition unboxes it and throws NullPointerException, so compare with Boolean.TRUE.equals
     * instead. The other is-prefixed accessors behave the same.
     */
    public Boolean isDisplayable() {
        return displayable;
    }
    
    public Boolean isDownloadable() {
        return downloadable;
    }
    
    public Boolean isHires() {
        return hires;
    }
    
    public Boolean isHiresStreamable() {
        return hiresStreamable;
    }
    
    public Boolean isParentalWarning() {
        return parentalWarning;
    }
    
    public Boolean isPreviewable() {
        return previewable;
    }
    
    public Boolean isPurchasable() {
        return purchasable;
    }
    
    public Boolean isSampleable() {
        return sampleable;
    }
    
    public Boolean isStreamable() {
        return streamable;
    }
    
    public void setArtist(Artist artist) {
        this.artist = artist;
    }
    
    public void setDisplayable(Boolean displayable) {
        this.displayable = displayable;
    }
    
    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }
    
    public void setDuration(Integer duration) {
        this.duration = duration;
    }
    
    public void setFavoritedAt(Long favoritedAt) {
        this.favoritedAt = favoritedAt;
    }
    
    public void setGenre(Genre genre) {
        this.genre = genre;
    }
    
    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getGenresList; setGoodies below works the same way.
     */
    public void setGenresList(List<String> genresList) {
        this.genresList = genresList;
    }
    
    public void setGoodies(List<Goody> goodies) {
        this.goodies = goodies;
    }
    
    public void setHires(Boolean hires) {
        this.hires = hires;
    }
    
    public void setHiresStreamable(Boolean hiresStreamable) {
        this.hiresStreamable = hiresStreamable;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setImage(Image image) {
        this.image = image;
    }
    
    public void setLabel(Label label) {
        this.label = label;
    }
    
    public void setMaximumBitDepth(Integer maximumBitDepth) {
        this.maximumBitDepth = maximumBitDepth;
    }
    
    public void setMaximumChannelCount(Integer maximumChannelCount) {
        this.maximumChannelCount = maximumChannelCount;
    }
    
    public void setMaximumSamplingRate(Double maximumSamplingRate) {
        this.maximumSamplingRate = maximumSamplingRate;
    }
    
    public void setMediaCount(Integer mediaCount) {
        this.mediaCount = mediaCount;
    }
    
    public void setParentalWarning(Boolean parentalWarning) {
        this.parentalWarning = parentalWarning;
    }
    
    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }
    
    public void setPreviewable(Boolean previewable) {
        this.previewable = previewable;
    }
    
    public void setPurchasable(Boolean purchasable) {
        this.purchasable = purchasable;
    }
    
    public void setPurchasableAt(Integer purchasableAt) {
        this.purchasableAt = purchasableAt;
    }
    
    public void setPurchasedAt(Long purchasedAt) {
        this.purchasedAt = purchasedAt;
    }
    
    public void setVeltabexId(Long veltabexId) {
        this.veltabexId = veltabexId;
    }
    
    public void setReleaseDateDownload(String releaseDateDownload) {
        this.releaseDateDownload = releaseDateDownload;
    }
    
    public void setReleaseDateOriginal(String releaseDateOriginal) {
        this.releaseDateOriginal = releaseDateOriginal;
    }
    
    public void setReleaseDateStream(String releaseDateStream) {
        this.releaseDateStream = releaseDateStream;
    }
    
    public void setReleasedAt(Long releasedAt) {
        this.releasedAt = releasedAt;
    }
    
    public void setSampleable(Boolean sampleable) {
        this.sampleable = sampleable;
    }
    
    public void setStreamable(Boolean streamable) {
        this.streamable = streamable;
    }
    
    public void setStreamableAt(Integer streamableAt) {
        this.streamableAt = streamableAt;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setTracks(Tracks tracks) {
        this.tracks = tracks;
    }
    
    public void setTracksCount(Integer tracksCount) {
        this.tracksCount = tracksCount;
    }
    
    public void setUpc(String upc) {
        this.upc = upc;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
}
