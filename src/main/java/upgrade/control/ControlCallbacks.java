package upgrade.control;

/**
 * Firmware commands for one device (renderer or media server), each posted on that device's
 * handler. RendererCallbacks and ServerCallbacks implement it; FirmwareLoader drives them from
 * the UpgradeController events.
 */
public interface ControlCallbacks {
    String getCurrentUuid();

    void play();

    void pause();

    void stop();

    void next();

    void previous();

    void seekForward();

    void seekBackward();

    void setVolume();

    void refresh();

    void connect();
}
