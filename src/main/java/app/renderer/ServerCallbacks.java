package app.renderer;

import app.device.DeviceDetails;
import upgrade.control.ControlCallbacks;

/**
 * ControlCallbacks that routes transport and state callbacks to the server handler.
 */
public class ServerCallbacks implements ControlCallbacks {
    public final RendererController controller;

    public ServerCallbacks(RendererController controller) {
        this.controller = controller;
    }

    @Override
    public void play() {
        // Calls are posted to the server handler, not run inline, so PlayerController is always
        // invoked on that handler's thread.
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverPlay(0));
    }

    @Override
    public void pause() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverPause(0));
    }

    @Override
    public void stop() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverStop(0));
    }

    @Override
    public void next() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverNext(0));
    }

    @Override
    public String getCurrentUuid() {
        // Returns the current device's firmware field, not its id. It returns null when there is
        // no current device.
        DeviceDetails device = controller.getCurrentDevice();
        return device != null ? device.firmware : null;
    }

    @Override
    public void refresh() {
        RendererController.getServerHandler(controller).post(RendererController.getPlayerController(controller)::refreshPlayer);
    }

    @Override
    public void connect() {
        // The UUID is read before clearServerSelection runs, and the posted lambda captures that
        // value.
        String serverUuid = RendererController.getAppSettings(controller).getServerUUID();
        RendererController.getAppSettings(controller).setServerIsOfflineMode(false);
        controller.clearServerSelection();
        // Without a saved UUID, offline mode is still turned off and the selection still cleared,
        // but no server is set.
        if (serverUuid != null) {
            RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).setServer(serverUuid));
        }
    }

    @Override
    public void previous() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverPrevious(0));
    }

    @Override
    public void seekForward() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverSeekForward(0));
    }

    @Override
    public void seekBackward() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverSeekBackward(0));
    }

    @Override
    public void setVolume() {
        RendererController.getServerHandler(controller).post(() -> RendererController.getPlayerController(controller).serverSetVolume(0));
    }
}
