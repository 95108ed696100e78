/*
 * Gson wrapper whose only field is the paged Albums list under the response's albums key.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of album/getFeatured and album/search.
 */
public class AlbumsModel {
    @SerializedName("albums")
    private Albums albums;

    public Albums getAlbums() {
        return albums;
    }
}
