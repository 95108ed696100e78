package upgrade.control;

/**
 * Events of an UpgradeController's firmware state machine, handed to the device it upgrades.
 */
public interface UpgradeCallback {
    String getDeviceId();

    void onProtocolReceived();

    void onRescan();

    void onUpgradeStarted();

    void checkDone();

    void onIdle();

    void onChecking();

    void onDownloading();

    void onUpgrading();

    void onCheckDone();

    void onFinish();
}
