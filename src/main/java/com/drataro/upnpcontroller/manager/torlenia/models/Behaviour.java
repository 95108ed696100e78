/*
 * Gson model of the playback controls an item allows. It holds flags for autoplay, play and pause,
 * a play mode, and nested objects for seek and skip.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

public class Behaviour {
    /**
     * Every flag here is a boxed Boolean, so callers must handle null for a missing key rather
     * than assume false.
     */
    @SerializedName("autoplay")
    private Boolean autoplay;
    @SerializedName("pause")
    private Boolean pause;
    @SerializedName("play")
    private Boolean play;
    @SerializedName("playmode")
    private PlayMode playMode;
    /**
     * Seek and skip share the BehaviourDirection type, which allows or forbids each direction
     * separately through its forward and backward flags.
     */
    @SerializedName("seek")
    private BehaviourDirection seek;
    @SerializedName("skip")
    private BehaviourDirection skip;

    public Boolean getAutoplay() {
        return this.autoplay;
    }

    public Boolean getPause() {
        return this.pause;
    }

    public Boolean getPlay() {
        return this.play;
    }

    public PlayMode getPlayMode() {
        return this.playMode;
    }

    public BehaviourDirection getSeek() {
        return this.seek;
    }

    public BehaviourDirection getSkip() {
        return this.skip;
    }

    public void setAutoplay(Boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setPause(Boolean pause) {
        this.pause = pause;
    }

    public void setPlay(Boolean play) {
        this.play = play;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void setSeek(BehaviourDirection seek) {
        this.seek = seek;
    }

    public void setSkip(BehaviourDirection skip) {
        this.skip = skip;
    }
}
