/*
 * Plain holder for a device's identity, descriptive and location fields.
 */
package app.device;

public class DeviceDetails {
  public String id;
  public String model;
  public String friendlyName;
  public String manufacturer;
  public String iconUrl;
  public String address;

  /**
   * Shallow field-by-field copy: both objects refer to the same String instances, but assigning a
   * field on one does not change the other.
   */
  public DeviceDetails copy() {
    DeviceDetails temp = new DeviceDetails();
    temp.id = this.id;
    temp.friendlyName = this.friendlyName;
    temp.model = this.model;
    temp.manufacturer = this.manufacturer;
    temp.iconUrl = this.iconUrl;
    temp.address = this.address;
    return temp;
  }
}
