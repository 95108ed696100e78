/*
 * Builds a request body whose moves key lists Move items. The list is either copied from a given
 * list or made from a single from and to pair. The field starts as a new list, so both
 * constructors add to an existing list.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaylistUpdateInput {
    @SerializedName("moves")
    private List<Move> moves = new ArrayList();

    public PlaylistUpdateInput(List<Move> playlistIds) {
        if (playlistIds != null && !playlistIds.isEmpty()) {
            this.moves.addAll(playlistIds);
        }
    }

    public List<Move> getPlaylistIds() {
        return this.moves;
    }

    public void setPlaylistIds(List<Move> moves) {
        this.moves = moves;
    }

    /**
     * Creates exactly one Move, so new PlaylistUpdateInput(2, 0) holds a single entry with from 2
     * and to 0.
     */
    public PlaylistUpdateInput(int from, int to) {
        Move item = new Move();
        item.setFrom(from);
        item.setTo(to);
        this.moves.add(item);
    }
}
