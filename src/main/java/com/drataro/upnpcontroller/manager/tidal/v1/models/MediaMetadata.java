package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "mediaMetadata" object of an album or track; its tags name the qualities (e.g. "LOSSLESS").
 */
public class MediaMetadata {
    @SerializedName("tags")
    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }
}
