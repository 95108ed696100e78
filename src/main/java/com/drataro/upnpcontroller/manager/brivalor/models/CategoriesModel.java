/*
 * Holds one page of category results that Gson reads from data, paging and summary. The layout
 * matches the album and artist pages, so code that walks one kind of page walks this one the same
 * way, after a null check on getData.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesModel {
    @SerializedName("data")
    private List<Category> data;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName("summary")
    private Summary summary;

    public List<Category> getData() {
        return this.data;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public void setData(List<Category> data) {
        this.data = data;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
