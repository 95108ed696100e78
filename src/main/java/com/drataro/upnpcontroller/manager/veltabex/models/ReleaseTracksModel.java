/*
 * Same page shape as the album and artist pages, but with ReleaseTrackItem entries. items and
 * hasMore are stored and returned as given with no copy, so a caller's changes to the list show in
 * this object.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseTracksModel {
    @SerializedName("has_more")
    private Boolean hasMore;
    @SerializedName("items")
    private List<ReleaseTrackItem> items;

    public Boolean getHasMore() {
        return hasMore;
    }

    public List<ReleaseTrackItem> getItems() {
        return items;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List<ReleaseTrackItem> items) {
        this.items = items;
    }
}
