package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list response: {items, offset, limit, total}. The typed lists (Tracks, Albums, ...)
 * name the element type.
 */
public class PagedList<T> {
    @SerializedName("items")
    private List<T> items;
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("limit")
    private Integer limit;
    @SerializedName("total")
    private Integer total;

    public List<T> getItems() {
        return items;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getTotal() {
        return total;
    }
}
