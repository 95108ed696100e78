package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "paging" object of a list response.
 */
public class Paging {
    @SerializedName("offset")
    private Integer offset;

    public Integer getOffset() {
        return this.offset;
    }
}
