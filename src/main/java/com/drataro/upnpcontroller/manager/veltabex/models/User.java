package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "user" object of the user responses.
 */
public class User {
    @SerializedName("id")
    private Integer id;

    public Integer getId() {
        return id;
    }
}
