/*
 * Wraps the portrait image of an ArtistV2; getPortrait returns null when the portrait key is
 * absent.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class ArtistV2ImageGroup {
    @SerializedName("portrait")
    private ArtistV2Image portrait;
    
    public ArtistV2Image getPortrait() {
        return portrait;
    }
    
    public void setPortrait(ArtistV2Image portrait) {
        this.portrait = portrait;
    }
    
}
