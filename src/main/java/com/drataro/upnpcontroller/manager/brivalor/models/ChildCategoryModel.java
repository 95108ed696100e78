/*
 * Maps a JSON category that lists its child categories. id and title name the parent,
 * subcategories holds the children, and paging and summary describe that list. Gson fills the
 * fields through their SerializedName keys, so the setters serve only code that builds instances
 * by hand, and keys absent from the JSON leave null.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildCategoryModel {
    @SerializedName("id")
    private String id;
    @SerializedName("paging")
    private Paging paging;
    /**
     * A plain list sits directly under subcategories, unlike CategoryModel, where albums wraps its
     * entries in a nested data key.
     */
    @SerializedName("subcategories")
    private List<Category> subcategories;
    @SerializedName("summary")
    private Summary summary;
    @SerializedName("title")
    private String title;

    public String getId() {
        return this.id;
    }

    public Paging getPaging() {
        return this.paging;
    }

    public List<Category> getSubcategories() {
        return this.subcategories;
    }

    public Summary getSummary() {
        return this.summary;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public void setSubcategories(List<Category> subcategories) {
        this.subcategories = subcategories;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
