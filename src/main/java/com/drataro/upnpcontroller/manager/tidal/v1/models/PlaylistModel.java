/*
 * Wraps a single Playlist under the JSON key "item", so Gson can decode a response that nests the
 * playlist one level down.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class PlaylistModel {

    @SerializedName("item")
    private Playlist item;

    public Playlist getItem() {
        return item;
    }

    public void setItem(Playlist item) {
        this.item = item;
    }
}
