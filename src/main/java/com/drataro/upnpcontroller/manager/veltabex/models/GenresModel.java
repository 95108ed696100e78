/*
 * Wraps the one page of genres that Gson reads from the response's "genres" key.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of genre/list.
 */
public class GenresModel {
    @SerializedName("genres")
    private Genres genres;

    public Genres getGenres() {
        return genres;
    }
}
