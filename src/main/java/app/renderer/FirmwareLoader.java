package app.renderer;

import app.ConfigManager;
import app.device.UpgradeKey;
import app.device.UpgradeStage;
import app.device.UpgradeTask;
import app.settings2.AppSettings;
import upgrade.control.ControlCallbacks;
import upgrade.control.UpgradeController;

/**
 * Firmware upgrade state of the current renderer or media server. The device's firmware replies
 * (RendererEventListener) go into the UpgradeController state machine, whose events are turned
 * into the next firmware command through the device's ControlCallbacks. The stage lives in
 * memory; versions, protocol and last check time are stored per device in AppSettings.
 */
public class FirmwareLoader extends UpgradeController {
    private final UpgradeTask.DeviceRole role;
    private final ControlCallbacks commands;
    private UpgradeStage stage = UpgradeStage.kIdle;

    public FirmwareLoader(UpgradeTask.DeviceRole role, ControlCallbacks commands) {
        super(commands);
        this.role = role;
        this.commands = commands;
    }

    /**
     * The user accepted the new firmware: the device downloads and installs it.
     */
    public void restart() {
        commands.seekForward();
    }

    /**
     * A device reports its firmware protocol when it is selected again, as after the restart that
     * installs an upgrade (or the rescan two minutes after it): that upgrade has ended.
     */
    @Override
    public void handleMessage(UpgradeKey key, String msg) {
        if (key == UpgradeKey.Protocol) {
            onIdle();
        }
        super.handleMessage(key, msg);
    }

    private AppSettings settings() {
        return ConfigManager.getInstance().getAppConfig();
    }

    private boolean isRenderer() {
        return role == UpgradeTask.DeviceRole.RENDERER;
    }

    private String deviceId() {
        return isRenderer() ? settings().getRendererUUID() : settings().getServerUUID();
    }

    private int getInt(String key) {
        return isRenderer() ? settings().getRendererInt(deviceId(), key, 0) : settings().getServerInt(deviceId(), key, 0);
    }

    private void setInt(String key, int value) {
        if (isRenderer()) {
            settings().setRendererInt(deviceId(), key, value);
        } else {
            settings().setServerInt(deviceId(), key, value);
        }
    }

    @Override
    public UpgradeTask createDisplay() {
        UpgradeTask task = new UpgradeTask();
        task.sourceType = role;
        return task;
    }

    @Override
    public UpgradeStage getState() {
        return stage;
    }

    @Override
    public void setState(UpgradeStage stage) {
        this.stage = stage;
        // a check is made now, so the next automatic one waits a week (isWithinWeek)
        if (stage == UpgradeStage.kChecking) {
            setLastCheckTime(System.currentTimeMillis());
        }
    }

    /**
     * The app-wide switch that the firmware settings store under the id " ".
     */
    @Override
    public boolean isAutoCheck() {
        return isRenderer() ? settings().getRendererAutoCheckFirmware(" ") : settings().getServerAutoCheckFirmware(" ");
    }

    @Override
    public void setLastCheckTime(long time) {
        if (isRenderer()) {
            settings().setRendererLong(deviceId(), "FIRMWARE_LAST_CHECK_TIME", time);
        } else {
            settings().setServerLong(deviceId(), "FIRMWARE_LAST_CHECK_TIME", time);
        }
    }

    @Override
    public long getLastCheckTime() {
        return isRenderer() ? settings().getRendererLong(deviceId(), "FIRMWARE_LAST_CHECK_TIME", 0)
                : settings().getServerLong(deviceId(), "FIRMWARE_LAST_CHECK_TIME", 0);
    }

    @Override
    public void setProtocolVersion(int version) {
        setInt("FIRMWARE_PROTOCOL", version);
    }

    @Override
    public int getProtocolVersion() {
        return getInt("FIRMWARE_PROTOCOL");
    }

    @Override
    public int getRecordVersionDate() {
        return getInt("FIRMWARE_VERSION_DATE");
    }

    @Override
    public int getRecordVersionId() {
        return getInt("FIRMWARE_VERSION_ID");
    }

    @Override
    public void setRecordVersionDate(int date) {
        setInt("FIRMWARE_VERSION_DATE", date);
    }

    @Override
    public void setRecordVersionId(int id) {
        setInt("FIRMWARE_VERSION_ID", id);
    }
}
