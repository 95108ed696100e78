/*
 * Maps one page of playlist results. data holds the playlists, paging and summary describe the
 * page, and greeting carries an extra string that the album, artist and track pages do not have.
 * Any key the JSON lacks leaves its field null, including greeting.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaylistsModel {
    @SerializedName("data")
    private List<Playlist> data;
    @SerializedName("greeting")
    private String greeting;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("summary")
    private Summary summary;

    public List<Playlist> getData() {
        return this.data;
    }

    public String getGreeting() {
        return this.greeting;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public void setData(List<Playlist> data) {
        this.data = data;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
