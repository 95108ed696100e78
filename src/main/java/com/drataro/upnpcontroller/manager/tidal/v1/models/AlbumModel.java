/*
 * Wraps a single Album under the JSON key "item", so Gson can decode a response that nests the
 * album one level down.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class AlbumModel {

    @SerializedName("item")
    private Album item;

    public Album getItem() {
        return item;
    }

    public void setItem(Album item) {
        this.item = item;
    }
}
