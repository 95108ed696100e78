/*
 * Gson mapping of one tag object within a playlist's tags list: five fields with plain getters and
 * setters and no checks.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("featured_tag_id")
    private String featuredTagId;
    /**
     * Declared as String, so a JSON string under name_json is kept as raw text and not decoded
     * further. A JSON object at that key would make Gson throw.
     */
    @SerializedName("name_json")
    private String nameJson;
    @SerializedName("slug")
    private String slug;
    @SerializedName("color")
    private String color;
    @SerializedName("is_discover")
    private Boolean isDiscover;

    public String getColor() {
        return color;
    }

    public String getFeaturedTagId() {
        return featuredTagId;
    }

    public String getNameJson() {
        return nameJson;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Returns the Boolean as stored, null included when is_discover was absent.
     */
    public Boolean isIsDiscover() {
        return isDiscover;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFeaturedTagId(String featuredTagId) {
        this.featuredTagId = featuredTagId;
    }

    public void setIsDiscover(Boolean isDiscover) {
        this.isDiscover = isDiscover;
    }

    public void setNameJson(String nameJson) {
        this.nameJson = nameJson;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
