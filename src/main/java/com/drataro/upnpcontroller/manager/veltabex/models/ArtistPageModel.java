/*
 * Holds the two parts of an artist page response: similar artists as one ReleaseArtistsModel
 * object and top tracks as a list of ReleaseTrackItem. The list is returned and stored by
 * reference and stays null when top_tracks is absent.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtistPageModel {
    @SerializedName("similar_artists")
    private ReleaseArtistsModel similarArtists;
    @SerializedName("top_tracks")
    private List<ReleaseTrackItem> topTracks = null;
    
    public ReleaseArtistsModel getSimilarArtists() {
        return similarArtists;
    }
    
    public List<ReleaseTrackItem> getTopTracks() {
        return topTracks;
    }
    
    public void setSimilarArtists(ReleaseArtistsModel similarArtists) {
        this.similarArtists = similarArtists;
    }
    
    public void setTopTracks(List<ReleaseTrackItem> topTracks) {
        this.topTracks = topTracks;
    }
    
}
