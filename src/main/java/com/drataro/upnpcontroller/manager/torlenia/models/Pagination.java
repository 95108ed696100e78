package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "pagination" object of a listing: the URL of the next page, and the range of this one.
 */
public class Pagination {
    @SerializedName("next")
    private String next;
    @SerializedName("range")
    private List<Integer> range;

    public String getNext() {
        return this.next;
    }

    public List<Integer> getRange() {
        return this.range;
    }
}
