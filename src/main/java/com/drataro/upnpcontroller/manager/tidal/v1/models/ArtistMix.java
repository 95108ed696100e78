/*
 * Maps the "mixes" object of an Artist. Its upper-case JSON keys ARTIST_MIX and MASTER_ARTIST_MIX
 * become camel-case string fields, and each field stays null when its key is absent.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class ArtistMix {

    @SerializedName("ARTIST_MIX")
    private String artistMix;

    @SerializedName("MASTER_ARTIST_MIX")
    private String masterArtistMix;

    public String getArtistMix() {
        return artistMix;
    }

    public String getMasterArtistMix() {
        return masterArtistMix;
    }

    public void setArtistMix(String artistMix) {
        this.artistMix = artistMix;
    }

    public void setMasterArtistMix(String masterArtistMix) {
        this.masterArtistMix = masterArtistMix;
    }
}
