/*
 * Routes ControlCallbacks to a RendererController. Every callback except getCurrentUuid and
 * connect queues one PlayerController call on the renderer handler, so the work runs from that
 * handler rather than in the caller. The transport-named callbacks each call a different
 * magicAudio* method with firmware type 0, and refresh calls doDiscovery2. connect first records
 * the pending volume for the saved renderer, then clears renderer state, then queues
 * selectRenderer.
 */
package app.renderer;

import app.model.IntegerPair;
import upgrade.control.ControlCallbacks;

/**
 * ControlCallbacks that routes transport callbacks to the renderer handler and
 * records the pending volume on connect.
 */
public class RendererCallbacks implements ControlCallbacks {
    /**
     * Every callback reads the handler, player controller and settings through this field when it
     * runs, not at construction.
     */
    public final RendererController controller;

    public RendererCallbacks(RendererController controller) {
        this.controller = controller;
    }

    @Override
    public void play() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioProtocol(0));
    }

    @Override
    public void pause() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioFirmwareGetCurrent(0));
    }

    @Override
    public void stop() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioCheckNew2(0));
    }

    @Override
    public void next() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioCheckNew(0));
    }

    @Override
    public String getCurrentUuid() {
        return controller.getCurrentRendererUUID();
    }

    @Override
    public void refresh() {
        // The method reference takes getPlayerController() at the moment refresh runs. The lambdas
        // in the other callbacks call it only later, on the handler.
        controller.getRendererHandler().post(controller.getPlayerController()::doDiscovery2);
    }

    @Override
    public void connect() {
        // A null stored UUID skips both the volume record and the selectRenderer post, but
        // clearRendererState still runs.
        String rendererUuid = controller.getAppSettings().getRendererUUID();
        if (rendererUuid != null) {
            Integer pendingVolume = controller.getAppSettings().rendererVolume.getValue();
            // Only a non-null, non-negative pending volume is recorded, with the renderer's max
            // volume. For example, 40 with a max of 100 puts the pair (40, 100) under the UUID,
            // while -1 records nothing.
            if (pendingVolume != null && pendingVolume >= 0) {
                int maxVolume = controller.getAppSettings().getRendererMaxVol(rendererUuid);
                IntegerPair pair = new IntegerPair();
                pair.first = pendingVolume;
                pair.second = maxVolume;
                controller.getAppSettings().rendererUpdateCheckList.put(rendererUuid, pair);
            }
        }
        // Clearing happens right away, while selectRenderer runs later on the handler, so the
        // selection always starts from cleared state.
        controller.clearRendererState();
        if (rendererUuid != null) {
            controller.getRendererHandler().post(() -> controller.getPlayerController().selectRenderer(rendererUuid));
        }
    }

    @Override
    public void previous() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioDownload(0));
    }

    @Override
    public void seekForward() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioDownloadUpgrade(0));
    }

    @Override
    public void seekBackward() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioFirmwareUpgrade(0));
    }

    @Override
    public void setVolume() {
        controller.getRendererHandler().post(() -> controller.getPlayerController().magicAudioProgress(0));
    }
}
