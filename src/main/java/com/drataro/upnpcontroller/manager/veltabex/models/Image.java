/*
 * Holds one set of image strings keyed by size. Gson fills the fields from a JSON object whose
 * keys equal the SerializedName values, and each getter returns the string exactly as read, or
 * null when its key was absent.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Image {
    /**
     * Each SerializedName string is the key on the wire, so renaming a Java field is harmless, but
     * editing the string changes what is read and written.
     */
    @SerializedName("small")
    private String small;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("large")
    private String large;
    @SerializedName("extralarge")
    private String extralarge;
    @SerializedName("mega")
    private String mega;
    @SerializedName("medium")
    private String medium;

    public String getSmall() {
        return small;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLarge() {
        return large;
    }

    public String getExtralarge() {
        return extralarge;
    }

    public String getMega() {
        return mega;
    }

    public String getMedium() {
        return medium;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setExtralarge(String extralarge) {
        this.extralarge = extralarge;
    }

    public void setMega(String mega) {
        this.mega = mega;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }
}
