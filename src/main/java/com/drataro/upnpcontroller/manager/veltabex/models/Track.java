/*
 * Holds one track as Gson builds it from a JSON object. Each field is filled from the snake_case
 * key named in its annotation, and the getters and setters only read and write those fields. Every
 * field has a boxed or reference type, so a key missing from the JSON leaves the field null rather
 * than zero or false. Nested objects such as album, composer and performer are parsed recursively
 * into their own model classes. The class has no logic of its own; it only carries data.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Warnings about unused members are suppressed for the whole class, since Gson sets the fields by
 * reflection rather than through the setters.
 */
@SuppressWarnings("unused")
public class Track extends Content{
    @SerializedName("album")
    private Album album;
    /**
     * The JSON key is plural but the type is a single ArticleId object, so the value must be a
     * JSON object, not an array; an array here makes Gson throw while parsing.
     */
    @SerializedName("article_ids")
    private ArticleId articleIds;
    @SerializedName("audio_info")
    private AudioInfo audioInfo;
    @SerializedName("composer")
    private People composer;
    @SerializedName("copyright")
    private String copyright;
    @SerializedName("displayable")
    private Boolean displayable;
    @SerializedName("downloadable")
    private Boolean downloadable;
    /**
     * Integer, so a missing duration is null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    @SerializedName("duration")
    private Integer duration;
    /**
     * favorited_at and purchased_at are Long, while purchasable_at and streamable_at are Integer;
     * a JSON number too large for int in either of the latter two makes Gson fail the whole parse.
     */
    @SerializedName("favorited_at")
    private Long favoritedAt;
    @SerializedName("hires")
    private Boolean hires;
    @SerializedName("hires_streamable")
    private Boolean hiresStreamable;
    /**
     * id is a boxed Long and is null when the key is absent; comparing two ids with == compares
     * references rather than numbers, so use equals.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("isrc")
    private String isrc;
    @SerializedName("maximum_bit_depth")
    private Integer maximumBitDepth;
    @SerializedName("maximum_channel_count")
    private Integer maximumChannelCount;
    /**
     * Double, so fractional rates parse without loss.
     */
    @SerializedName("maximum_sampling_rate")
    private Double maximumSamplingRate;
    @SerializedName("media_number")
    private Integer mediaNumber;
    @SerializedName("parental_warning")
    private Boolean parentalWarning;
    /**
     * performer is parsed as a structured People object, whereas performers below is kept as one
     * raw string; they are independent fields and nothing here keeps them consistent.
     */
    @SerializedName("performer")
    private People performer;
    @SerializedName("performers")
    private String performers;
    @SerializedName("playlist_track_id")
    private Long playlistTrackId;
    @SerializedName("previewable")
    private Boolean previewable;
    @SerializedName("purchasable")
    private Boolean purchasable;
    @SerializedName("purchasable_at")
    private Integer purchasableAt;
    @SerializedName("purchased_at")
    private Long purchasedAt;
    @SerializedName("sampleable")
    private Boolean sampleable;
    @SerializedName("streamable")
    private Boolean streamable;
    @SerializedName("streamable_at")
    private Integer streamableAt;
    @SerializedName("title")
    private String title;
    @SerializedName("track_number")
    private Integer trackNumber;
    @SerializedName("version")
    private String version;
    @SerializedName("work")
    private String work;

    /**
     * Getters return the stored reference itself; nested objects such as the album are not copied,
     * so changes made through them show up in this track.
     */
    public Album getAlbum() {
        return album;
    }

    public ArticleId getArticleIds() {
        return articleIds;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public People getComposer() {
        return composer;
    }

    public String getCopyright() {
        return copyright;
    }

    public Integer getDuration() {
        return duration;
    }

    public Long getFavoritedAt() {
        return favoritedAt;
    }

    public Long getId() {
        return id;
    }

    public String getIsrc() {
        return isrc;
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

    public Integer getMediaNumber() {
        return mediaNumber;
    }

    public People getPerformer() {
        return performer;
    }

    public String getPerformers() {
        return performers;
    }

    public Long getPlaylistTrackId() {
        return playlistTrackId;
    }

    public Integer getPurchasableAt() {
        return purchasableAt;
    }

    public Long getPurchasedAt() {
        return purchasedAt;
    }

    public Integer getStreamableAt() {
        return streamableAt;
    }

    public String getTitle() {
        return title;
    }

    public Integer getTrackNumber() {
        return trackNumber;
    }

    public String getVersion() {
        return version;
    }

    public String getWork() {
        return work;
    }

    /**
     * The is-getters return Boolean, not boolean, so each can yield null for an absent key; using
     * one directly as an if condition throws NullPointerException when it is null.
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

    /**
     * Setters store the reference exactly as given, with no copying or validation, so a model
     * shared between callers can change under them.
     */
    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setArticleIds(ArticleId articleIds) {
        this.articleIds = articleIds;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setComposer(People composer) {
        this.composer = composer;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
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

    public void setHires(Boolean hires) {
        this.hires = hires;
    }

    public void setHiresStreamable(Boolean hiresStreamable) {
        this.hiresStreamable = hiresStreamable;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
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

    public void setMediaNumber(Integer mediaNumber) {
        this.mediaNumber = mediaNumber;
    }

    public void setParentalWarning(Boolean parentalWarning) {
        this.parentalWarning = parentalWarning;
    }

    public void setPerformer(People performer) {
        this.performer = performer;
    }

    public void setPerformers(String performers) {
        this.performers = performers;
    }

    public void setPlaylistTrackId(Long playlistTrackId) {
        this.playlistTrackId = playlistTrackId;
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

    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWork(String work) {
        this.work = work;
    }
}
