/*
 * Builds a request body that Gson serializes with the album identifiers under the JSON key
 * album_ids. Each constructor starts with a new list, so a null or empty argument gives an empty
 * array instead of leaving the key out.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AlbumIdsInput {
    @SerializedName("album_ids")
    private List<String> albumIds;

    public AlbumIdsInput(List<String> albumIds) {
        // Copies the elements into a list this object owns, so later edits to the caller's list do
        // not change the body.
        this.albumIds = new ArrayList();
        if (albumIds != null && !albumIds.isEmpty()) {
            this.albumIds.addAll(albumIds);
        }
    }

    public List<String> getAlbumIds() {
        return this.albumIds;
    }

    /**
     * Stores the given list reference as it is and accepts null, which the constructors never
     * leave behind.
     */
    public void setAlbumIds(List<String> albumIds) {
        this.albumIds = albumIds;
    }

    public AlbumIdsInput(String albumId) {
        this.albumIds = new ArrayList();
        if (albumId != null) {
            this.albumIds.add(albumId);
        }
    }
}
