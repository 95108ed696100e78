/*
 * Gson model of a node image. size stays a raw list, index 0 for width and 1 for height, and it is
 * null when the key is absent.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of a node's "images": size is [width, height].
 */
public class Image {
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private String type;
    @SerializedName("size")
    private List<Integer> size;

    public String getUrl() {
        return this.url;
    }

    public String getType() {
        return this.type;
    }

    public List<Integer> getSize() {
        return this.size;
    }
}
