/*
 * Gson mapping of two numbers, media_number and track_number. They are kept as Integer so a
 * missing key reads as null, and callers must check before unboxing, since auto-unboxing null
 * throws NullPointerException.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class PhysicalSupport {
    @SerializedName("media_number")
    private Integer mediaNumber;
    @SerializedName("track_number")
    private Integer trackNumber;

    public Integer getMediaNumber() {
        return mediaNumber;
    }

    public Integer getTrackNumber() {
        return trackNumber;
    }

    public void setMediaNumber(Integer mediaNumber) {
        this.mediaNumber = mediaNumber;
    }

    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }
}
