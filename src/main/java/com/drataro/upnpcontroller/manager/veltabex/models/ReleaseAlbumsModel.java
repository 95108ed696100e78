/*
 * One page of album results as read by Gson: items holds the ReleaseAlbumItem entries and has_more
 * is the flag beside them. A missing items key leaves null, while [] gives an empty list.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseAlbumsModel {
    @SerializedName("has_more")
    private Boolean hasMore;
    @SerializedName("items")
    private List<ReleaseAlbumItem> items;

    public Boolean getHasMore() {
        return hasMore;
    }

    public List<ReleaseAlbumItem> getItems() {
        return items;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List<ReleaseAlbumItem> items) {
        this.items = items;
    }
}
