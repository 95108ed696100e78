/*
 * Builds a request body whose positions key carries integer positions, taken from a list, an int
 * array or one int. Every constructor starts with a new list, so absent input serializes as an
 * empty array.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPosInput {
    /**
     * The Java name is playlistIds but the JSON key is positions, so renaming the field leaves the
     * output unchanged while changing the annotation changes it.
     */
    @SerializedName("positions")
    private List<Integer> playlistIds;

    public PlaylistPosInput(List<Integer> playlistIds) {
        this.playlistIds = new ArrayList();
        if (playlistIds != null && !playlistIds.isEmpty()) {
            this.playlistIds.addAll(playlistIds);
        }
    }

    public List<Integer> getPlaylistIds() {
        return this.playlistIds;
    }

    public void setPlaylistIds(List<Integer> playlistIds) {
        this.playlistIds = playlistIds;
    }

    /**
     * Boxes each element in order and keeps zeros, negatives and duplicates, so {3, 0, 3} becomes
     * [3, 0, 3].
     */
    public PlaylistPosInput(int[] playlistIds) {
        this.playlistIds = new ArrayList();
        if (playlistIds != null) {
            for (int id : playlistIds) {
                this.playlistIds.add(Integer.valueOf(id));
            }
        }
    }

    /**
     * Adds the value only if it is positive: 5 gives [5], while 0 or -1 gives an empty list,
     * unlike the array constructor.
     */
    public PlaylistPosInput(int playlistId) {
        this.playlistIds = new ArrayList();
        if (playlistId > 0) {
            this.playlistIds.add(Integer.valueOf(playlistId));
        }
    }
}
