/*
 * Presents one UpgradeTask, held in device, to the upgrade popup and acts on it. The getters turn
 * a missing device or field into a default: an empty name, UNKNOWN, 0 or RENDERER. resolveName
 * picks a display name and writes it into both device.deviceId and resolvedName. The action
 * methods use sourceType to pick the renderer or the server loader from RendererController, and
 * all but openReleaseNotes then close the popup by posting null to showUpgradePopUp.
 */
package app.browse3;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import app.NowPlayingState;

import app.ConfigManager;

import app.device.DeviceDetails;
import app.device.UpgradeTask;

import app.renderer.RendererController;

import app.settings2.AppSettings;

public class DeviceViewModel extends ViewModel {
    public UpgradeTask device;

    /**
     * setDevice does not clear this, so a new device with no name of its own falls back to the
     * previous device's name.
     */
    public String resolvedName;

    public String getFirmwareName() {
        String firmwareName = "";
        if (device != null
                && device.currentVersion != null) {
            String n = device.currentVersion.getName();
            if (n != null) {
                firmwareName = n;
            }
        }
        return firmwareName;
    }

    /**
     * Tries, in order, the stored deviceId, then a non-empty renderer name for RENDERER or the
     * current server's friendlyName for MEDIA_SERVER, then the last resolved name. It returns null
     * only when none of these applies or there is no device.
     */
    public String resolveName() {
        if (device != null) {
            if (device.deviceId != null) {
                resolvedName = device.deviceId;
                return resolvedName;
            }
            RendererController rc = RendererController.getInstance();
            if (device.sourceType == UpgradeTask.DeviceRole.RENDERER) {
                String pinTextString = rc.getRendererName();

                if (!TextUtils.isEmpty(pinTextString)) {
                    device.deviceId = pinTextString;
                    resolvedName = pinTextString;
                    return resolvedName;
                }
            } else if (device.sourceType == UpgradeTask.DeviceRole.MEDIA_SERVER) {
                // This local variable shadows the field, which is why the next line writes through
                // this.device.
                DeviceDetails device = rc.getCurrentServer();
                if (device != null) {
                    resolvedName = this.device.deviceId = device.friendlyName;
                    return resolvedName;
                }
            }
            // Fall back to the last name that was resolved
            if (resolvedName != null) {
                device.deviceId = resolvedName;
                return resolvedName;
            }
        }
        return null;
    }

    public UpgradeTask.UpgradeAction getConnectionState() {
        UpgradeTask.UpgradeAction connectionState = UpgradeTask.UpgradeAction.UNKNOWN;
        if (device != null
                && device.action != null) {
            connectionState = device.action;
        }
        return connectionState;
    }

    public String getServerFirmwareName() {
        String newFirmware = "";
        if (device != null
                && device.newVersion != null) {
            String n = device.newVersion.getName();
            if (n != null) {
                newFirmware = n;
            }
        }
        return newFirmware;
    }

    /**
     * Returns device.progress, or 0 when there is no device.
     */
    public int getPort() {
        int port = 0;
        if (device != null) {
            port = device.progress;
        }
        return port;
    }

    /**
     * RENDERER is the default both for a missing device and for a null sourceType.
     */
    public UpgradeTask.DeviceRole getDeviceKind() {
        UpgradeTask.DeviceRole deviceKind = UpgradeTask.DeviceRole.RENDERER;
        if (device != null) {
            UpgradeTask.DeviceRole kind = device.sourceType;
            if (kind != null) {
                deviceKind = kind;
            }
        }
        return deviceKind;
    }

    public void dismissUpdate() {
        NowPlayingState.getInstance().showUpgradePopUp.postValue(null);
    }

    /**
     * Cancels the upgrade on the loader that matches the role. The popup closes even with no
     * device or with another role.
     */
    public void restartDevice() {
        if (device != null) {
            if (device.sourceType == UpgradeTask.DeviceRole.RENDERER) {
                RendererController.getInstance().getRendererDbLoader().cancelUpgrade();
            } else if (device.sourceType == UpgradeTask.DeviceRole.MEDIA_SERVER) {
                RendererController.getInstance().getServerDbLoader().cancelUpgrade();
            }
        }
        NowPlayingState.getInstance().showUpgradePopUp.postValue(null);
    }

    /**
     * The URL depends on the role, and a known new firmware name is appended as a fragment:
     * "notes" with "2.1" becomes "notes#2.1". With no URL nothing is shown, and the popup stays
     * open.
     */
    public void openReleaseNotes() {
        if (device != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            String url = null;
            if (device.sourceType == UpgradeTask.DeviceRole.RENDERER) {
                url = config.getReleaseNoteUrl();
            } else if (device.sourceType == UpgradeTask.DeviceRole.MEDIA_SERVER) {
                url = config.getServerReleaseNoteUrl();
            }

            if (url != null) {
                String firmware = null;
                if (device.newVersion != null) {
                    firmware = device.newVersion.getName();
                }
                if (TextUtils.isEmpty(firmware)) {
                    NowPlayingState.getInstance().showErrorDialog(url);
                } else {
                    url += "#";
                    url += firmware;
                    NowPlayingState.getInstance().showErrorDialog(url);
                }
            }
        }
    }

    /**
     * Performs the same steps as restartDevice.
     */
    public void stopDevice() {
        if (device != null) {
            if (device.sourceType == UpgradeTask.DeviceRole.RENDERER) {
                RendererController.getInstance().getRendererDbLoader().cancelUpgrade();
            } else if (device.sourceType == UpgradeTask.DeviceRole.MEDIA_SERVER) {
                RendererController.getInstance().getServerDbLoader().cancelUpgrade();
            }
        }
        NowPlayingState.getInstance().showUpgradePopUp.postValue(null);
    }

    /**
     * Restarts the loader that matches the role, then closes the popup.
     */
    public void refreshDevice() {
        if (device != null) {
            if (device.sourceType == UpgradeTask.DeviceRole.RENDERER) {
                RendererController.getInstance().getRendererDbLoader().restart();
            } else if (device.sourceType == UpgradeTask.DeviceRole.MEDIA_SERVER) {
                RendererController.getInstance().getServerDbLoader().restart();
            }
        }
        NowPlayingState.getInstance().showUpgradePopUp.postValue(null);
    }

    public void setDevice(UpgradeTask device) {
        this.device = device;
    }
}
