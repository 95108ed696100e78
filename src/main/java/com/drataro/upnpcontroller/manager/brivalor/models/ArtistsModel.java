/*
 * Holds one page of artist results, decoded by Gson from the data, paging and summary keys, with
 * each entry in data read as People. An absent key leaves its field null, so callers check getData
 * before they walk it.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArtistsModel {
    @SerializedName("data")
    private List<People> data;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("summary")
    private Summary summary;

    public List<People> getData() {
        return this.data;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public void setData(List<People> data) {
        this.data = data;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
