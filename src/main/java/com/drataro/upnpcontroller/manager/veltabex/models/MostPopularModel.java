/*
 * Top-level Gson mapping of a response that holds a most_popular object and the query string. An
 * absent key leaves its field null, and there is no other logic.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class MostPopularModel {
    @SerializedName("most_popular")
    private MostPopular mostPopular;
    @SerializedName("query")
    private String query;

    public MostPopular getMostPopular() {
        return mostPopular;
    }

    public String getQuery() {
        return query;
    }

    public void setMostPopular(MostPopular mostPopular) {
        this.mostPopular = mostPopular;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
