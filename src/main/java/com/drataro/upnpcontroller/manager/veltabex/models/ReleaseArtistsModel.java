/*
 * One page of ArtistV2 entries with the has_more flag, read by Gson. getHasMore returns null when
 * the key is missing, so test it with Boolean.TRUE.equals rather than unboxing.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReleaseArtistsModel {
    @SerializedName("has_more")
    private Boolean hasMore;
    @SerializedName("items")
    private List<ArtistV2> items;

    public Boolean getHasMore() {
        return hasMore;
    }

    public List<ArtistV2> getItems() {
        return items;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List<ArtistV2> items) {
        this.items = items;
    }
}
