/*
 * Holds the "tags" key as a plain list, with no offset, limit or total like the paged responses.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of playlist/getTags.
 */
public class Tags {
    @SerializedName("tags")
    private List<Tag> tags;

    public List<Tag> getTags() {
        return tags;
    }
}
