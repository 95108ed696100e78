package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * Serializes as {"title": name}, the body that creates or renames a playlist.
 */
public class PlaylistInput {
    @SerializedName("title")
    private String title;

    public PlaylistInput(String title) {
        this.title = title;
    }
}
