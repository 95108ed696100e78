package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a listing. It combines a list of entries with optional collection details and
 * pagination data.
 */
public class Content {
    @SerializedName("collection")
    private Collection collection;
    /**
     * A missing key leaves the list null, not empty, so callers must check before iterating.
     */
    @SerializedName("entries")
    private ArrayList<Entry> entries;
    @SerializedName("pagination")
    private Pagination pagination;

    public Collection getCollection() {
        return this.collection;
    }

    public ArrayList<Entry> getEntries() {
        return this.entries;
    }

    public Pagination getPagination() {
        return this.pagination;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
