/*
 * Builds a request body whose track_ids key lists track identifiers. The list constructor copies
 * the elements and the string constructor wraps one id. Both start from a new list, so null input
 * gives an empty array.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackIdsInput {
    @SerializedName("track_ids")
    private List<String> trackIds;

    public TrackIdsInput(List<String> trackIds) {
        this.trackIds = new ArrayList();
        if (trackIds != null && !trackIds.isEmpty()) {
            this.trackIds.addAll(trackIds);
        }
    }

    public List<String> getTrackIds() {
        return this.trackIds;
    }

    public void setTrackIds(List<String> trackIds) {
        this.trackIds = trackIds;
    }

    public TrackIdsInput(String trackId) {
        this.trackIds = new ArrayList();
        // Only null is skipped; an empty string is still added as one element.
        if (trackId != null) {
            this.trackIds.add(trackId);
        }
    }
}
