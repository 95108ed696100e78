package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "collection" object of a listing: where this page starts and how many entries it has.
 */
public class Collection {
    @SerializedName("offset")
    private Integer offset;
    @SerializedName("size")
    private Integer size;

    public Integer getOffset() {
        return this.offset;
    }

    public Integer getSize() {
        return this.size;
    }
}
