/*
 * Holds an artist in a second layout where the name is a nested ArtistV2Name object and images are
 * grouped in an ArtistV2ImageGroup, unlike Artist's plain name string and single Image; the id is
 * a Long as in Artist.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class ArtistV2 {
    @SerializedName("id")
    private Long id;
    @SerializedName("images")
    private ArtistV2ImageGroup images;
    @SerializedName("name")
    private ArtistV2Name name;
    
    public Long getId() {
        return id;
    }
    
    public ArtistV2ImageGroup getImages() {
        return images;
    }
    
    public ArtistV2Name getName() {
        return name;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public void setImages(ArtistV2ImageGroup images) {
        this.images = images;
    }
    
    public void setName(ArtistV2Name name) {
        this.name = name;
    }
    
}
