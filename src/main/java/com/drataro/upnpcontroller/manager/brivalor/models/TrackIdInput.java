/*
 * Gson request body whose field is set only by the constructor and has no getter.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * Serializes as {"track_id": id}.
 */
public class TrackIdInput {
    @SerializedName("track_id")
    private String trackId;

    public TrackIdInput(String trackId) {
        this.trackId = trackId;
    }
}
