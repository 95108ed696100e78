/*
 * Maps a response that pairs one track under seed_track with a page of tracks under tracks; either
 * field is null if its key is missing.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

public class SeekTrackModel {
    @SerializedName("seed_track")
    private Track seedTrack;
    @SerializedName("tracks")
    private TracksModel tracks;

    public Track getSeedTrack() {
        return this.seedTrack;
    }

    public TracksModel getTracks() {
        return this.tracks;
    }

    public void setSeedTrack(Track seedTrack) {
        this.seedTrack = seedTrack;
    }

    public void setTracks(TracksModel tracks) {
        this.tracks = tracks;
    }
}
