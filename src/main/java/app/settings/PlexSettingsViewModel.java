/*
 * Exposes the current renderer's Plex account fields and enable/link state and passes enable or
 * disable on to the renderer controller. Every read goes to AppSettings, keyed by
 * getRendererUUID() at call time. Link state combines the stored enable flag with the stored code
 * parsed by PlexAuthStatus.fromLabel: enabled with PLEX_SUCCESS counts as linked, and enabled with
 * any other status counts as pending. plexStatusEvent carries null when a four-character code
 * arrives and true from notifyPlexEvent.
 */
package app.settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.settings2.AppSettings;
import app.model.PlexAuthStatus;
import app.renderer.RendererController;
import util.log.Logger2;

/**
 * ViewModel for the Plex settings of the current renderer.
 */
public class PlexSettingsViewModel extends ViewModel {

    public static final String TAG = "a2.l";

    public final AppSettings rendererStore = ConfigManager.getInstance().getAppConfig();

    /**
     * Untyped LiveData, so observers must tell a null value (code received) apart from true (a
     * general Plex event).
     */
    public MutableLiveData plexStatusEvent = new MutableLiveData();


    public String getPlexUsername() {
        return rendererStore.getRendererPlexUsername(rendererStore.getRendererUUID());
    }

    public String getPlexFriendlyName() {
        return rendererStore.getRendererPlexFriendlyName(rendererStore.getRendererUUID());
    }

    public String getPlexEmail() {
        return rendererStore.getRendererPlexEmail(rendererStore.getRendererUUID());
    }

    public void showPlexSettings() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_PLEX);
    }

    public void onPlexCodeReceived(String code) {
        if (code == null) {
            return;
        }
        PlexAuthStatus status = PlexAuthStatus.fromLabel(code);
        if (status == PlexAuthStatus.PLEX_4CHAR_CODE) {
            plexStatusEvent.postValue(null);
        }
    }

    /**
     * Disabling writes the stored flag before telling the controller. Enabling only tells the
     * controller and shows a loading popup, leaving the stored flag untouched here.
     */
    public void disablePlex() {
        rendererStore.setRendererPlexEnable(rendererStore.getRendererUUID(), false);
        RendererController.getInstance().setPlexEnabled(false);
    }

    public void enablePlex() {
        RendererController.getInstance().setPlexEnabled(true);
        NowPlayingState.getInstance().showPlexLoadingPopUp.postValue(true);
    }

    public void notifyPlexEvent() {
        plexStatusEvent.postValue(true);
    }


    public boolean isPlexLinked() {
        boolean enable = rendererStore.getRendererPlexEnable(rendererStore.getRendererUUID());
        String code = rendererStore.getRendererPlexCode(rendererStore.getRendererUUID());
        Logger2.debug(TAG, "showDetail - Plex code(" + rendererStore.getRendererUUID() + "):" + code);
        PlexAuthStatus plexStatus = PlexAuthStatus.fromLabel(code);
        return enable && (plexStatus == PlexAuthStatus.PLEX_SUCCESS);
    }

    /**
     * For a single stored state, exactly one of isPlexLinked, isPlexPending and isPlexDisabled is
     * true: linked needs the flag on with PLEX_SUCCESS, pending needs the flag on with any other
     * status, and disabled needs the flag off.
     */
    public boolean isPlexPending() {
        boolean enable = rendererStore.getRendererPlexEnable(rendererStore.getRendererUUID());
        String code = rendererStore.getRendererPlexCode(rendererStore.getRendererUUID());
        PlexAuthStatus plexStatus = PlexAuthStatus.fromLabel(code);
        return enable && (plexStatus != PlexAuthStatus.PLEX_SUCCESS);
    }

    public boolean isPlexDisabled() {
        return !rendererStore.getRendererPlexEnable(rendererStore.getRendererUUID());
    }

    public boolean isPlexEnabled() {
        return rendererStore.getRendererPlexEnable(rendererStore.getRendererUUID());
    }
}
