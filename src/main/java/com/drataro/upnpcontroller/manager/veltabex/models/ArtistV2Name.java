package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "name" object of an ArtistV2.
 */
public class ArtistV2Name {
    @SerializedName("display")
    private String display;

    public String getDisplay() {
        return display;
    }
}
