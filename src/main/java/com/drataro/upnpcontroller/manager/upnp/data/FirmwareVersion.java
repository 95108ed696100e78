package com.drataro.upnpcontroller.manager.upnp.data;

import com.google.gson.annotations.SerializedName;

/**
 * A firmware version as the device reports it in JSON: {"id": n, "date": yyyymmdd, "name": "..."}.
 */
public class FirmwareVersion {
    @SerializedName("id")
    private int id;
    @SerializedName("date")
    private int date;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public int getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
