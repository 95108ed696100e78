/*
 * Holds one image described by two strings, format and hash, stored as received with no parsing;
 * this class builds no image address from them.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class ArtistV2Image {
    @SerializedName("format")
    private String format;
    @SerializedName("hash")
    private String hash;
    
    public String getFormat() {
        return format;
    }
    
    public String getHash() {
        return hash;
    }
    
    public void setFormat(String format) {
        this.format = format;
    }
    
    public void setHash(String hash) {
        this.hash = hash;
    }
    
}
