/*
 * Holds one page of album results that Gson fills from a JSON object with data, paging and summary
 * keys. A key missing from the response leaves its field null, so callers check getData before
 * iterating it.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumsModel {
    @SerializedName("data")
    private List<Album> data;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("summary")
    private Summary summary;

    public List<Album> getData() {
        return this.data;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public void setData(List<Album> data) {
        this.data = data;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
