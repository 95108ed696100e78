/*
 * Holds the decoded top-hits search result that SearchApiService.searchTop returns. Gson fills
 * each field from the JSON key in its @SerializedName, and any key the response omits leaves its
 * field null, so every getter may return null. The getters return the stored lists themselves, so
 * changing a returned list changes the model.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopHitsModel {
    @SerializedName("albums")
    private Albums albums;
    @SerializedName("artists")
    private Artists artists;
    @SerializedName("genres")
    private ArrayList<Object> genres;
    @SerializedName("playlists")
    private Playlists playlists;
    @SerializedName("topHits")
    private ArrayList<Item> topHits;
    @SerializedName("tracks")

    private Tracks tracks;
    @SerializedName("videos")
    private Videos videos;

    public Albums getAlbums() {
        return albums;
    }

    public Artists getArtists() {
        return artists;
    }

    public ArrayList<Object> getGenres() {
        return genres;
    }

    public Playlists getPlaylists() {
        return playlists;
    }

    public ArrayList<Item> getTopHits() {
        return topHits;
    }

    public Tracks getTracks() {
        return tracks;
    }

    public Videos getVideos() {
        return videos;
    }

    public void setAlbums(Albums albums) {
        this.albums = albums;
    }

    public void setArtists(Artists artists) {
        this.artists = artists;
    }

    public void setGenres(ArrayList<Object> genres) {
        this.genres = genres;
    }

    public void setPlaylists(Playlists playlists) {
        this.playlists = playlists;
    }

    public void setTopHits(ArrayList<Item> topHits) {
        this.topHits = topHits;
    }

    public void setTracks(Tracks tracks) {
        this.tracks = tracks;
    }

    public void setVideos(Videos videos) {
        this.videos = videos;
    }
}
