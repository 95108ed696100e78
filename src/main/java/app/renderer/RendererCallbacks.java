package app.renderer;

import app.model.IntegerPair;
import upgrade.control.ControlCallbacks;

/**
 * ControlCallbacks that routes transport callbacks to the renderer handler and
 * records the pending volume on connect.
 */
public class RendererCallbacks implements ControlCallbacks {
    public final RendererController controller;

    public RendererCallbacks(RendererController controller) {
        this.controller = controller;
    }

    @Override
    public void play() {
        // Posted to the renderer handler so PlayerController runs on that handler's thread.
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererPlay(0));
    }

    @Override
    public void pause() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererPause(0));
    }

    @Override
    public void stop() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererStop(0));
    }

    @Override
    public void next() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererNext(0));
    }

    @Override
    public String getCurrentUuid() {
        return controller.getCurrentRendererUUID();
    }

    @Override
    public void refresh() {
        RendererController.getRendererHandler(controller).post(RendererController.getPlayerController(controller)::refreshPlayer);
    }

    @Override
    public void connect() {
        // The UUID is read before clearRendererState runs, and the posted lambda captures that
        // value.
        String rendererUuid = RendererController.getAppSettings(controller).getRendererUUID();
        if (rendererUuid != null) {
            // A null or negative pending volume records nothing. For example, a volume of 40 with
            // max 100 stores the pair (40, 100) under the renderer UUID.
            Integer pendingVolume = RendererController.getAppSettings(controller).rendererVolume.getValue();
            if (pendingVolume != null && pendingVolume >= 0) {
                int maxVolume = RendererController.getAppSettings(controller).getRendererMaxVol(rendererUuid);
                IntegerPair pair = new IntegerPair();
                pair.first = pendingVolume;
                pair.second = maxVolume;
                RendererController.getAppSettings(controller).rendererUpdateCheckList.put(rendererUuid, pair);
            }
        }
        // Renderer state is cleared even when there is no saved UUID.
        controller.clearRendererState();
        if (rendererUuid != null) {
            // setRenderer is posted only when a UUID was saved.
            RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).setRenderer(rendererUuid));
        }
    }

    @Override
    public void previous() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererPrevious(0));
    }

    @Override
    public void seekForward() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererSeekForward(0));
    }

    @Override
    public void seekBackward() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererSeekBackward(0));
    }

    @Override
    public void setVolume() {
        RendererController.getRendererHandler(controller).post(() -> RendererController.getPlayerController(controller).rendererSetVolume(0));
    }
}
