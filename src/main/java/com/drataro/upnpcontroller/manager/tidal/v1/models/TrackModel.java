/*
 * Wraps a track that the JSON may deliver under either an item key or a track key.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class TrackModel {
    @SerializedName("item")
    private Track item;
    @SerializedName("track")
    private Track track;

    /**
     * Prefers track: with both keys set it returns track and ignores item; with neither set it
     * returns null.
     */
    public Track getAnyData() {
        if (track != null) {
            return track;
        }
        else
            return item;
    }

    public Track getItem() {
        return item;
    }

    public Track getTrack() {
        return track;
    }

    public void setItem(Track item) {
        this.item = item;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
