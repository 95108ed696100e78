/*
 * Maps a search response that groups results by kind, with one nested page each for albums,
 * artists, playlists and tracks, plus top-level paging and summary. Each nested page is decoded by
 * its own model with the same data, paging and summary layout. A kind the response omits stays
 * null, not empty, so callers check each getter before reading its data.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

public class SearchModel {
    /**
     * The four result pages are independent: a kind missing from the JSON leaves just its own
     * field null and does not affect the others.
     */
    @SerializedName("albums")
    private AlbumsModel albums;
    @SerializedName("artists")
    private ArtistsModel artists;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("playlists")
    private PlaylistsModel playlists;
    @SerializedName("summary")
    private Summary summary;
    @SerializedName("tracks")
    private TracksModel tracks;

    public AlbumsModel getAlbums() {
        return this.albums;
    }

    public ArtistsModel getArtists() {
        return this.artists;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public PlaylistsModel getPlaylists() {
        return this.playlists;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public TracksModel getTracks() {
        return this.tracks;
    }

    public void setAlbums(AlbumsModel albums) {
        this.albums = albums;
    }

    public void setArtists(ArtistsModel artists) {
        this.artists = artists;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setPlaylists(PlaylistsModel playlists) {
        this.playlists = playlists;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public void setTracks(TracksModel tracks) {
        this.tracks = tracks;
    }
}
