/*
 * Gson model for two authentication values. Its JSON keys start with capitals, unlike the
 * lowercase keys in the other models, and the annotations map them onto camelCase fields.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

public class AmazonAuthInfo {
    @SerializedName("UDID")
    private String udid;
    @SerializedName("UserAgent")
    private String userAgent;

    public String getUdid() {
        return this.udid;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
