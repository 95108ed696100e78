/*
 * Maps the two mix identifiers that a track's JSON carries under MASTER_TRACK_MIX and TRACK_MIX;
 * either field is null when its key is absent.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class TrackMix {
    @SerializedName("MASTER_TRACK_MIX")
    private String masterTrackMix;
    @SerializedName("TRACK_MIX")
    private String trackMix;

    public String getMasterTrackMix() {
        return masterTrackMix;
    }

    public String getTrackMix() {
        return trackMix;
    }

    public void setMasterTrackMix(String masterTrackMix) {
        this.masterTrackMix = masterTrackMix;
    }

    public void setTrackMix(String trackMix) {
        this.trackMix = trackMix;
    }
}
