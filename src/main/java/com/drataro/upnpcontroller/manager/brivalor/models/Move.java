package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of "moves": the track at position from goes to position to.
 */
public class Move {
    @SerializedName("from")
    private int from;
    @SerializedName("to")
    private int to;

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
