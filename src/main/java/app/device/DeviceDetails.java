package app.device;

public class DeviceDetails {
  public String id;
  public String model;
  public String firmware;
  public String manufacturer;
  public String serial;
  public String address;

  /**
   * Copies all six fields. Strings are immutable, so later assignments on either object leave the
   * other unchanged.
   */
  public DeviceDetails copy() {
    DeviceDetails temp = new DeviceDetails();
    temp.id = this.id;
    temp.firmware = this.firmware;
    temp.model = this.model;
    temp.manufacturer = this.manufacturer;
    temp.serial = this.serial;
    temp.address = this.address;
    return temp;
  }
}
