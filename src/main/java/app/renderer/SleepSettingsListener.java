/*
 * Converts a sleep-timer report into an IdleTimeout code stored for one renderer.
 */
package app.renderer;

import app.model.IdleTimeout;

/** Translates sleep timer callbacks into renderer idle timeout settings. */
public class SleepSettingsListener implements PlayerController.SleepTimerListener {
    public final String rendererUUID;
    public final RendererController controller;

    public SleepSettingsListener(RendererController controller, String rendererUUID) {
        this.controller = controller;
        this.rendererUUID = rendererUUID;
    }

    @Override
    public void onSleepTimer(int remaining, long total) {
        // The default is NEVER. A nonzero first argument with 15 gives AFTER_15_MIN and with 60
        // gives AFTER_1_HOUR, while any other value, such as 30, or a zero first argument stores
        // NEVER.
        int mode = IdleTimeout.NEVER.getCode();
        if (remaining != 0) {
            if (total == 15) {
                mode = IdleTimeout.AFTER_15_MIN.getCode();
            } else if (total == 60) {
                mode = IdleTimeout.AFTER_1_HOUR.getCode();
            }
        }
        controller.getAppSettings().setRendererSleep(rendererUUID, mode);
    }
}
