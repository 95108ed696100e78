/*
 * Routes ControlCallbacks to a RendererController on the server handler. The transport-named
 * callbacks each queue a different server firmware method of PlayerController, refresh queues
 * doDiscovery2, and getCurrentUuid reads the current server's id. connect leaves offline mode and
 * clears the selection right away, then queues setCurrentServer2 with the saved server UUID.
 */
package app.renderer;

import app.device.DeviceDetails;
import upgrade.control.ControlCallbacks;

/**
 * ControlCallbacks that routes transport and state callbacks to the server handler.
 */
public class ServerCallbacks implements ControlCallbacks {
    /**
     * All callbacks reach the handler, player controller and settings through this field when they
     * run.
     */
    public final RendererController controller;

    public ServerCallbacks(RendererController controller) {
        this.controller = controller;
    }

    @Override
    public void play() {
        controller.getServerHandler().post(() -> controller.getPlayerController().firmwareProtocol(0));
    }

    @Override
    public void pause() {
        controller.getServerHandler().post(() -> controller.getPlayerController().firmwareGetCurrent(0));
    }

    @Override
    public void stop() {
        controller.getServerHandler().post(() -> controller.getPlayerController().firmwareCheckNew(0));
    }

    @Override
    public void next() {
        controller.getServerHandler().post(() -> controller.getPlayerController().firmwareCheckNewServer(0));
    }

    @Override
    public String getCurrentUuid() {
        // Returns the current device's id. It returns null when there is no current device.
        DeviceDetails device = controller.getCurrentServer();
        return device != null ? device.id : null;
    }

    @Override
    public void refresh() {
        // getPlayerController() is evaluated when refresh runs, not when the handler runs the
        // task.
        controller.getServerHandler().post(controller.getPlayerController()::doDiscovery2);
    }

    @Override
    public void connect() {
        String serverUuid = controller.getAppSettings().getServerUUID();
        // Offline mode is turned off and the selection cleared even when the saved UUID is null.
        // In that case no new server is set.
        controller.getAppSettings().setServerIsOfflineMode(false);
        controller.clearServerSelection();
        if (serverUuid != null) {
            // The UUID read at the start of connect is the one queued, even if settings change
            // before the handler runs it.
            controller.getServerHandler().post(() -> controller.getPlayerController().setCurrentServer2(serverUuid));
        }
    }

    @Override
    public void previous() {
        controller.getServerHandler().post(() -> controller.getPlayerController().serverFirmwareDownload(0));
    }

    @Override
    public void seekForward() {
        controller.getServerHandler().post(() -> controller.getPlayerController().serverFirmwareDownloadUpgrade(0));
    }

    @Override
    public void seekBackward() {
        controller.getServerHandler().post(() -> controller.getPlayerController().firmwareUpgrade(0));
    }

    @Override
    public void setVolume() {
        controller.getServerHandler().post(() -> controller.getPlayerController().firmwareProgress(0));
    }
}
