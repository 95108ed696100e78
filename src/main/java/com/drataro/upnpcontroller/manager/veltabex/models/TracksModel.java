/*
 * Wraps the page of tracks that Gson reads from the response's "tracks" key.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of track/search.
 */
public class TracksModel {
    @SerializedName("tracks")
    private Tracks tracks;

    public Tracks getTracks() {
        return tracks;
    }
}
