/*
 * Mutable record of one device upgrade: the device id, whether it is active, its progress, its
 * role, the current and new versions, and the pending action.
 */
package app.device;

import com.drataro.upnpcontroller.manager.upnp.data.FirmwareVersion;

public class UpgradeTask {
  public String deviceId;
  public boolean active;
  public int progress;
  /**
   * Holds a DeviceRole, renderer or media server, not a SourceType constant.
   */
  public DeviceRole sourceType;
  public FirmwareVersion currentVersion;
  public FirmwareVersion newVersion;
  public UpgradeAction action;

  public enum UpgradeAction {
    ASK_FOR_START, DOWNLOADING, UPGRADING, CANCELING, UNKNOWN;

    public static UpgradeAction[] all() {
      return new UpgradeAction[]{ASK_FOR_START, DOWNLOADING, UPGRADING, CANCELING, UNKNOWN};
    }
  }

  public enum DeviceRole {
    RENDERER, MEDIA_SERVER;

    public static DeviceRole[] all() {
      return new DeviceRole[]{RENDERER, MEDIA_SERVER};
    }
  }
}
