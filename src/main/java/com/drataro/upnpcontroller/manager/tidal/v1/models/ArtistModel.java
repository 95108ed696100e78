/*
 * Wraps a single Artist under the JSON key "item", so Gson can decode a response that nests the
 * artist one level down.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class ArtistModel {

    @SerializedName("item")
    private Artist item;

    public Artist getItem() {
        return item;
    }

    public void setItem(Artist item) {
        this.item = item;
    }
}
