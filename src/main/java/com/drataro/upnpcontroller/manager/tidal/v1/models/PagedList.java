package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list response: {items, offset, limit, totalNumberOfItems}. The typed lists
 * (Tracks, Albums, TrackItems, ...) name the element type.
 */
public class PagedList<T> {
    @SerializedName("items")
    private List<T> items;

    @SerializedName("offset")
    private Integer offset;

    @SerializedName("limit")
    private Integer limit;

    @SerializedName("totalNumberOfItems")
    private Integer totalNumberOfItems;

    public List<T> getItems() {
        return items;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getTotalNumberOfItems() {
        return totalNumberOfItems;
    }
}
