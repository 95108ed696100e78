package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a mix's "mixImages" map (keyed by size).
 */
public class Image {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
