/*
 * Classifies a device by matching text in its model and manufacturer fields, with every check
 * returning false when no device is set.
 */
package app.settings.model;

import app.device.DeviceDetails;

import java.util.Locale;

public class DeviceMatcher {

    public DeviceDetails device;

    public boolean isLuminL2Server() {
        // Model and manufacturer must both match, ignoring case.
        return (null != device) && device.model.equalsIgnoreCase("LUMIN L2 Music Server") && device.manufacturer.equalsIgnoreCase("Pixel Magic Systems Ltd.");
    }

    public boolean isLumin() {
        return (null != device) && device.model.equalsIgnoreCase("LUMIN L2 Music Server") && device.manufacturer.equalsIgnoreCase("Pixel Magic Systems Ltd.");
    }

    public boolean isUsbServer() {
        // Lowercasing with Locale.ROOT keeps the test independent of the default locale, so a
        // model such as "My USB Server 2" matches.
        return (null != device) && device.model.toLowerCase(Locale.ROOT).contains("usb server");
    }


    public DeviceMatcher(DeviceDetails device) {
        this.device = device;
    }

    public DeviceMatcher() {
    }
}
