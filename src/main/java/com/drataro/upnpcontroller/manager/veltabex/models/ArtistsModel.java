/*
 * Gson wrapper whose only field is the paged Artists list under the response's artists key.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of artist/search.
 */
public class ArtistsModel {
    @SerializedName("artists")
    private Artists artists;

    public Artists getArtists() {
        return artists;
    }
}
