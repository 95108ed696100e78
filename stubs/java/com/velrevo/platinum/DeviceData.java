package com.velrevo.platinum;

/**
 * Stand-in for the device description class of the player's native library ("platinum-jni"),
 * which the library creates for each renderer or media server it finds. Holds the description
 * fields the app reads.
 */
public class DeviceData {
    public String UUID;
    public String FriendlyName;
    public String ModelName;
    public String ManufacturerName;
    public String IconUrl;
    public String DeviceURL;

    public DeviceData(String uuid, String friendlyName, String modelName, String manufacturerName, String iconUrl, String deviceURL) {
        UUID = uuid;
        FriendlyName = friendlyName;
        ModelName = modelName;
        ManufacturerName = manufacturerName;
        IconUrl = iconUrl;
        DeviceURL = deviceURL;
    }

    public String getUUID() {
        return UUID;
    }

    public String getFriendlyName() {
        return FriendlyName;
    }

    public String getModelName() {
        return ModelName;
    }

    public String getManufacturerName() {
        return ManufacturerName;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public String getDeviceURL() {
        return DeviceURL;
    }
}
