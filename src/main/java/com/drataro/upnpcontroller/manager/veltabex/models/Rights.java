/*
 * Seven independent availability flags read by Gson from a rights object. Each is a Boolean that
 * is null when its key was absent, and nothing here derives one flag from another or checks that
 * they agree.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Rights {
    /**
     * Each flag has three states: true, false, or null for a missing key.
     * Boolean.TRUE.equals(getStreamable()) treats null as false without risking a
     * NullPointerException.
     */
    @SerializedName("downloadable")
    private Boolean downloadable;
    /**
     * The two hires flags are separate fields from streamable and purchasable, so hiresStreamable
     * can be true while streamable is null.
     */
    @SerializedName("hires_streamable")
    private Boolean hiresStreamable;
    @SerializedName("hires_purchasable")
    private Boolean hiresPurchasable;
    @SerializedName("streamable")
    private Boolean streamable;
    @SerializedName("purchasable")
    private Boolean purchasable;
    @SerializedName("previewable")
    private Boolean previewable;
    @SerializedName("sampleable")
    private Boolean sampleable;

    public Boolean getDownloadable() {
        return downloadable;
    }

    public Boolean getHiresPurchasable() {
        return hiresPurchasable;
    }

    public Boolean getHiresStreamable() {
        return hiresStreamable;
    }

    public Boolean getPreviewable() {
        return previewable;
    }

    public Boolean getPurchasable() {
        return purchasable;
    }

    public Boolean getSampleable() {
        return sampleable;
    }

    public Boolean getStreamable() {
        return streamable;
    }

    public void setDownloadable(Boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setHiresPurchasable(Boolean hiresPurchasable) {
        this.hiresPurchasable = hiresPurchasable;
    }

    public void setHiresStreamable(Boolean hiresStreamable) {
        this.hiresStreamable = hiresStreamable;
    }

    public void setPreviewable(Boolean previewable) {
        this.previewable = previewable;
    }

    public void setPurchasable(Boolean purchasable) {
        this.purchasable = purchasable;
    }

    public void setSampleable(Boolean sampleable) {
        this.sampleable = sampleable;
    }

    public void setStreamable(Boolean streamable) {
        this.streamable = streamable;
    }
}
