/*
 * Pairs a display name with a device's details; both fields start null.
 */
package app.settings.model;

import app.device.DeviceDetails;

public class DeviceEntry {

    public String name;
    public DeviceDetails device;
}
