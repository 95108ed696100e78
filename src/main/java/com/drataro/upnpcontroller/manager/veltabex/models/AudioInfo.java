/*
 * Holds the track replay gain and peak as Doubles read from their JSON keys; both stay null when
 * absent, so a missing gain is distinguishable from a gain of 0.0 and callers must check before
 * unboxing.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class AudioInfo {

    @SerializedName("replaygain_track_gain")
    private Double replaygainTrackGain;
    @SerializedName("replaygain_track_peak")
    private Double replaygainTrackPeak;
    
    public Double getReplaygainTrackGain() {
        return replaygainTrackGain;
    }
    
    public Double getReplaygainTrackPeak() {
        return replaygainTrackPeak;
    }
    
    public void setReplaygainTrackGain(Double replaygainTrackGain) {
        this.replaygainTrackGain = replaygainTrackGain;
    }
    
    public void setReplaygainTrackPeak(Double replaygainTrackPeak) {
        this.replaygainTrackPeak = replaygainTrackPeak;
    }
    
}
