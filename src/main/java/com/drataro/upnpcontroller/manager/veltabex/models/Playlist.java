/*
 * Gson mapping of a playlist object: scalar details, several lists of strings, owner and tracks as
 * nested objects, and a list of Tag entries. Fields are filled only by Gson reflection or the
 * setters, and getters return exactly what is stored. Missing keys stay null, and lists are
 * shared, not copied.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Playlist {
    /**
     * The time-like fields here are Integer, so a JSON number above 2147483647 or with a fraction
     * makes Gson throw while reading the whole playlist.
     */
    @SerializedName("created_at")
    private Integer createdAt;
    @SerializedName("description")
    private String description;
    @SerializedName("duration")
    private Integer duration;
    /**
     * Declared List<?>, so Gson has no element type and reads each element as a generic value:
     * objects become maps, numbers become Doubles and strings stay Strings.
     */
    @SerializedName("featured_artists")
    private List<?> featuredArtists;
    @SerializedName("genres")
    private List<?> genres;
    /**
     * Long id, wider than the Integer fields beside it, so large numeric ids still read.
     */
    @SerializedName("id")
    private Long id;
    /**
     * Each image key maps to its own List<String>. Nothing keeps them the same length, and an
     * absent key gives null rather than an empty list.
     */
    @SerializedName("image_rectangle")
    private List<String> imageRectangle;
    @SerializedName("image_rectangle_mini")
    private List<String> imageRectangleMini;
    @SerializedName("images")
    private List<String> images;
    @SerializedName("images150")
    private List<String> images150;
    @SerializedName("images300")
    private List<String> images300;
    /**
     * The five is_ flags are Boolean so that a missing key can be told apart from false. The
     * matching getters are named isIs... and return the wrapper, which may be null.
     */
    @SerializedName("is_collaborative")
    private Boolean isCollaborative;
    @SerializedName("is_featured")
    private Boolean isFeatured;
    @SerializedName("is_public")
    private Boolean isPublic;
    @SerializedName("is_published")
    private Boolean isPublished;
    @SerializedName("is_weekly")
    private Boolean isWeekly;
    @SerializedName("name")
    private String name;
    /**
     * owner is read through the People mapping, and a JSON null or missing key leaves it null.
     */
    @SerializedName("owner")
    private People owner;
    @SerializedName("position")
    private Integer position;
    @SerializedName("public_at")
    private Integer publicAt;
    @SerializedName("stores")
    private List<String> stores;
    @SerializedName("subscribed_at")
    private Integer subscribedAt;
    /**
     * Each tag element is read with Tag's own field mapping.
     */
    @SerializedName("tags")
    private List<Tag> tags;
    @SerializedName("timestamp_position")
    private Integer timestampPosition;
    /**
     * tracks and tracksCount are read from separate keys, and nothing here makes the count match
     * what tracks holds.
     */
    @SerializedName("tracks")
    private Tracks tracks;
    @SerializedName("tracks_count")
    private Integer tracksCount;
    @SerializedName("updated_at")
    private Integer updatedAt;
    /**
     * usersCount is an Integer like the other counters and is null when the key is absent.
     */
    @SerializedName("users_count")
    private Integer usersCount;

    public Integer getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also changes this playlist.
     */
    public List<?> getFeaturedArtists() {
        return featuredArtists;
    }

    public List<?> getGenres() {
        return genres;
    }

    public Long getId() {
        return id;
    }

    public List<String> getImageRectangle() {
        return imageRectangle;
    }

    public List<String> getImageRectangleMini() {
        return imageRectangleMini;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getImages150() {
        return images150;
    }

    public List<String> getImages300() {
        return images300;
    }

    /**
     * Returns the Boolean as read. Use Boolean.TRUE.equals(...) when null should count as false.
     */
    public Boolean isIsCollaborative() {
        return isCollaborative;
    }

    public Boolean isIsFeatured() {
        return isFeatured;
    }

    public Boolean isIsPublic() {
        return isPublic;
    }

    public Boolean isIsPublished() {
        return isPublished;
    }

    public Boolean isIsWeekly() {
        return isWeekly;
    }

    public String getName() {
        return name;
    }

    public People getOwner() {
        return owner;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getPublicAt() {
        return publicAt;
    }

    public List<String> getStores() {
        return stores;
    }

    public Integer getSubscribedAt() {
        return subscribedAt;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Integer getTimestampPosition() {
        return timestampPosition;
    }

    public Tracks getTracks() {
        return tracks;
    }

    public Integer getTracksCount() {
        return tracksCount;
    }

    public Integer getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUsersCount() {
        return usersCount;
    }

    public void setCreatedAt(Integer createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Stores the reference passed in, so later changes to that list show through
     * getFeaturedArtists.
     */
    public void setFeaturedArtists(List<?> featuredArtists) {
        this.featuredArtists = featuredArtists;
    }

    public void setGenres(List<?> genres) {
        this.genres = genres;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageRectangle(List<String> imageRectangle) {
        this.imageRectangle = imageRectangle;
    }

    public void setImageRectangleMini(List<String> imageRectangleMini) {
        this.imageRectangleMini = imageRectangleMini;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setImages150(List<String> images150) {
        this.images150 = images150;
    }

    public void setImages300(List<String> images300) {
        this.images300 = images300;
    }

    public void setIsCollaborative(Boolean isCollaborative) {
        this.isCollaborative = isCollaborative;
    }

    public void setIsFeatured(Boolean isFeatured) {
        this.isFeatured = isFeatured;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    public void setIsWeekly(Boolean isWeekly) {
        this.isWeekly = isWeekly;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(People owner) {
        this.owner = owner;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPublicAt(Integer publicAt) {
        this.publicAt = publicAt;
    }

    public void setStores(List<String> stores) {
        this.stores = stores;
    }

    public void setSubscribedAt(Integer subscribedAt) {
        this.subscribedAt = subscribedAt;
    }

    /**
     * Setting null makes Gson omit the tags key on write under its default settings, which skip
     * null fields.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTimestampPosition(Integer timestampPosition) {
        this.timestampPosition = timestampPosition;
    }

    public void setTracks(Tracks tracks) {
        this.tracks = tracks;
    }

    public void setTracksCount(Integer tracksCount) {
        this.tracksCount = tracksCount;
    }

    public void setUpdatedAt(Integer updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUsersCount(Integer usersCount) {
        this.usersCount = usersCount;
    }
}
