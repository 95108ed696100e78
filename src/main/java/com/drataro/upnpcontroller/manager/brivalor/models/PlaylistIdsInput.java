/*
 * Builds a request body that carries playlist identifiers under the JSON key playlist_ids. Both
 * constructors create a new list, so null input serializes as an empty array. The setter alone can
 * store a shared list or null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaylistIdsInput {
    @SerializedName("playlist_ids")
    private List<String> playlistIds;

    public PlaylistIdsInput(List<String> playlistIds) {
        // Copies the elements instead of keeping the caller's list, so later changes by the caller
        // do not reach the body.
        this.playlistIds = new ArrayList();
        if (playlistIds != null && !playlistIds.isEmpty()) {
            this.playlistIds.addAll(playlistIds);
        }
    }

    public List<String> getPlaylistIds() {
        return this.playlistIds;
    }

    public void setPlaylistIds(List<String> playlistIds) {
        this.playlistIds = playlistIds;
    }

    /**
     * A null id gives an empty list; any other string, even an empty one, becomes the single
     * element.
     */
    public PlaylistIdsInput(String playlistId) {
        this.playlistIds = new ArrayList();
        if (playlistId != null) {
            this.playlistIds.add(playlistId);
        }
    }
}
