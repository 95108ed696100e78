package upgrade.control;

/**
 * Firmware commands for one device (renderer or media server), each posted on that device's
 * handler. RendererCallbacks and ServerCallbacks implement it; UpgradeController sends the next
 * command as its firmware state machine moves (play: protocol, pause: installed version, stop and
 * next: check for a new version, seekForward: download and upgrade, seekBackward: upgrade,
 * setVolume: progress, refresh: search again, connect: select the device again).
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
