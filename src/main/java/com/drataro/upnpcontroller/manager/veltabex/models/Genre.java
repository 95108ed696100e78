/*
 * Holds a genre's id and name, filled in by Gson from the JSON keys "id" and "name".
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * The "genre" object of an album.
 */
public class Genre {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    /**
     * Null when the response has no "id" key.
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
