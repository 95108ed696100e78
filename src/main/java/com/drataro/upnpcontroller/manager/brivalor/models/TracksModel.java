/*
 * Holds one page of track results that Gson fills from the data, paging and summary keys. It also
 * serves as the nested tracks page inside search and seed-track responses. An absent key leaves
 * its field null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TracksModel {
    @SerializedName("data")
    private List<Track> data;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("summary")
    private Summary summary;

    public List<Track> getData() {
        return this.data;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public void setData(List<Track> data) {
        this.data = data;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
