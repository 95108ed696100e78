/*
 * Holds session details that Gson decodes from one JSON object, each field from the key in its
 * @SerializedName, with null for any key the response omits.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("channelId")
    private Integer channelId;
    /**
     * A nested JSON object, decoded into Client by the same rules.
     */
    @SerializedName("client")
    private Client client;
    @SerializedName("countryCode")
    private String countryCode;
    @SerializedName("partnerId")
    private Integer partnerId;
    @SerializedName("sessionId")
    private String sessionId;
    /**
     * Stored as an Integer, but PlaylistApiService.createPlaylist takes an int userId. Passing
     * getUserId() there unboxes it and throws NullPointerException if the key was missing.
     */
    @SerializedName("userId")
    private Integer userId;

    public Integer getChannelId() {
        return channelId;
    }

    public Client getClient() {
        return client;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
