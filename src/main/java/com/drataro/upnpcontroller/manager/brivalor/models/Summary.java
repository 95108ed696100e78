package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "summary" object of a list response.
 */
public class Summary {
    @SerializedName("total")
    private Integer total;

    public Integer getTotal() {
        return this.total;
    }
}
