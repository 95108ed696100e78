/*
 * Holds a generated track collection decoded by Gson: text fields for title, baseline and
 * description, two Long timestamps, nested Graphic and Image objects, a Tracks object with a
 * separate track count, and a type string. Every field is boxed or a reference, so absent keys
 * leave nulls. The accessors do no checking, so nothing here makes the timestamps, counts and
 * tracks agree.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class DynamicModel {
    @SerializedName("baseline")
    private String baseline;
    @SerializedName("description")
    private String description;
    @SerializedName("duration")
    private Integer duration;
    /**
     * expiresOn and generatedAt are kept as raw Long values; nothing here compares them with the
     * current time, so an expired model is still returned as is.
     */
    @SerializedName("expires_on")
    private Long expiresOn;
    @SerializedName("generated_at")
    private Long generatedAt;
    @SerializedName("graphics")
    private Graphic graphics;
    /**
     * The plural key images maps to a single Image object, so JSON holding an array under images
     * makes Gson throw while parsing.
     */
    @SerializedName("images")
    private Image images;
    @SerializedName("step_pagination")
    private Integer stepPagination;
    @SerializedName("title")
    private String title;
    /**
     * trackCount is read from its own key and is not derived from or checked against tracks, so
     * the two may disagree.
     */
    @SerializedName("track_count")
    private Integer trackCount;
    @SerializedName("tracks")
    private Tracks tracks;
    @SerializedName("type")
    private String type;
    
    public String getBaseline() {
        return baseline;
    }
    
    public String getDescription() {
        return description;
    }
    
    public Integer getDuration() {
        return duration;
    }
    
    public Long getExpiresOn() {
        return expiresOn;
    }
    
    public Long getGeneratedAt() {
        return generatedAt;
    }
    
    public Graphic getGraphics() {
        return graphics;
    }
    
    public Image getImages() {
        return images;
    }
    
    public Integer getStepPagination() {
        return stepPagination;
    }
    
    public String getTitle() {
        return title;
    }
    
    public Integer getTrackCount() {
        return trackCount;
    }
    
    public Tracks getTracks() {
        return tracks;
    }
    
    public String getType() {
        return type;
    }
    
    public void setBaseline(String baseline) {
        this.baseline = baseline;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setDuration(Integer duration) {
        this.duration = duration;
    }
    
    public void setExpiresOn(Long expiresOn) {
        this.expiresOn = expiresOn;
    }
    
    public void setGeneratedAt(Long generatedAt) {
        this.generatedAt = generatedAt;
    }
    
    public void setGraphics(Graphic graphics) {
        this.graphics = graphics;
    }
    
    public void setImages(Image images) {
        this.images = images;
    }
    
    public void setStepPagination(Integer stepPagination) {
        this.stepPagination = stepPagination;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setTrackCount(Integer trackCount) {
        this.trackCount = trackCount;
    }
    
    public void setTracks(Tracks tracks) {
        this.tracks = tracks;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
}
