/*
 * Spotify settings for one renderer. selectRenderer saves the current renderer UUID in
 * rendererUuid and asks the controller to sync the enable state. The enable and normalization
 * getters and setters key per-renderer settings by that saved UUID, so selectRenderer must run
 * first. Each setter stores the value in AppSettings and then sends it to the renderer.
 */
package app.settings;

import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.NowPlayingState.SettingsScreen;
import app.renderer.RendererController;
import app.settings2.AppSettings;

public class SpotifyViewModel extends ViewModel {
    public void selectRenderer(boolean fromSettings) {
        connectFromSettings = fromSettings;

        RendererController control = RendererController.getInstance();
        AppSettings config = ConfigManager.getInstance().getAppConfig();

        // The UUID is captured once. A renderer change later does not reach the getters and
        // setters until selectRenderer runs again.
        rendererUuid = config.currentRendererUUID.getValue();

        control.syncSpotifyEnable();
    }

    public Boolean getSpotifyEnable() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();

        return config.getRendererSpotifyEnable(rendererUuid);
    }

    public boolean supportsSpotify() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        int version = config.getRendererMagicAudioVersion();
        // A version of 19 gives false and 20 gives true; the check uses only the stored version
        // and makes no call to the renderer.
        return version >= 20;
    }

    public void setSpotifyEnable(Boolean enable) {
        if (enable != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            // The value is stored before it is sent, so the getter reflects it even if the
            // renderer has not yet applied it.
            config.setRendererSpotifyEnable(rendererUuid, enable);

            RendererController.getInstance().setSpotifyEnabled(enable);
        }
    }

    public Boolean getSpotifyNormalization() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();

        return config.getRendererSpotifyNormalization(rendererUuid);
    }

    public void setSpotifyNormalization(Boolean enable) {
        if (enable != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            config.setRendererSpotifyNormalization(rendererUuid, enable);

            RendererController.getInstance().setSpotifyNormalizationEnabled(enable);
        }
    }

    public boolean isSpotifyAvailable() {
        return RendererController.getInstance().refreshSpotifyCapability();
    }

    public void openSpotify() {
        NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_SPOTIFY);
    }

    public String rendererUuid;
    public boolean connectFromSettings;
}
