/*
 * Decodes a client record holding an id, a name and an offline-authorization flag.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.SerializedName;

public class Client {

    /**
     * A Boolean, so a missing key gives null, which is neither true nor false. Use
     * Boolean.TRUE.equals to test it without risking unboxing.
     */
    @SerializedName("authorizedForOffline")
    private Boolean authorizedForOffline;

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    public Boolean getAuthorizedForOffline() {
        return authorizedForOffline;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAuthorizedForOffline(Boolean authorizedForOffline) {
        this.authorizedForOffline = authorizedForOffline;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
