/*
 * Gson model of one stream of a node. url, quality and codec are read only through getters, and
 * codec maps to a nested Codec object.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a node's "streams".
 */
public class Stream {
    @SerializedName("url")
    private String url;
    @SerializedName("quality")
    private String quality;
    @SerializedName("codec")
    private Codec codec;

    public String getUrl() {
        return this.url;
    }

    public String getQuality() {
        return this.quality;
    }

    public Codec getCodec() {
        return this.codec;
    }
}
