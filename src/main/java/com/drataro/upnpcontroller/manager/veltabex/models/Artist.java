/*
 * Holds one artist decoded by Gson, with each field filled from the JSON key in its annotation and
 * left null when that key is absent. Nested albums and image keys become Albums and Image objects,
 * and like Album it is a Content subtype, so both can pass through code that handles Content.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Artist extends Content {

    @SerializedName("albums")
    private Albums albums;
    /**
     * albumsCount comes from its own key and is not computed from or checked against albums.
     */
    @SerializedName("albums_count")
    private Integer albumsCount;
    @SerializedName("favorited_at")
    private Long favoritedAt;
    /**
     * Read as a Long, while Album reads its id as a String, so matching an artist to an album's id
     * needs a conversion; a non-integer id makes Gson throw while parsing.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("image")
    private Image image;
    @SerializedName("name")
    private String name;
    @SerializedName("picture")
    private String picture;
    @SerializedName("purchased_at")
    private Long purchasedAt;
    @SerializedName("slug")
    private String slug;
    
    public Albums getAlbums() {
        return albums;
    }
    
    public Integer getAlbumsCount() {
        return albumsCount;
    }
    
    public Long getFavoritedAt() {
        return favoritedAt;
    }
    
    public Long getId() {
        return id;
    }
    
    public Image getImage() {
        return image;
    }
    
    public String getName() {
        return name;
    }
    
    public String getPicture() {
        return picture;
    }
    
    public Long getPurchasedAt() {
        return purchasedAt;
    }
    
    public String getSlug() {
        return slug;
    }

    public void setAlbums(Albums albums) {
        this.albums = albums;
    }

    public void setAlbumsCount(Integer albumsCount) {
        this.albumsCount = albumsCount;
    }

    public void setFavoritedAt(Long favoritedAt) {
        this.favoritedAt = favoritedAt;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPurchasedAt(Long purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

}
