/*
 * Bridges the Amazon settings UI to the AmazonSource and RendererController singletons.
 * enabledLiveData carries the logged-in state, which updateEnabled derives and posts only on
 * change; right after a switch it trusts the local enabled flag for 3.5 seconds before asking the
 * source again. init registers a listener that posts TRUE to loginResult and release removes it,
 * so each init needs a matching release.
 */
package app.settings;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.device.SourceType;
import app.model.Callback2;
import app.model.PopupConfig;
import app.model.SubscriptionType;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.ActionResponse;

import util.log.Logger2;

public class AmazonViewModel extends ViewModel {

    /**
     * Window in milliseconds during which a local switch overrides the source's reported state.
     */
    public final long timeoutMillis = 3500L;
    public MutableLiveData enabledLiveData = new MutableLiveData();
    public MutableLiveData loginResult = new MutableLiveData();
    public Callback2 rendererListener;
    public Boolean cachedEnabled;
    public boolean enabled;
    public long enableTime;

    // True while a local switch made at timeMillis is recent enough to be trusted over the source's state.
    public final boolean isTimedOut(long timeMillis) {
        if (timeMillis <= 0L) {
            return false;
        }
        // Example: enableTime 10000 and now 12000 gives 2000 < 3500, so true; at 14000 the gap is
        // 4000 and it turns false. A time of 0 means no switch yet.
        return SystemClock.elapsedRealtime() - timeMillis < timeoutMillis;
    }

    public final void refreshState() {
        RendererController.getInstance().updateAmazonRenderer();
    }

    public final void updateEnabled() {
        boolean local;
        if (isTimedOut(enableTime)) {
            local = enabled;
        } else {
            final RendererController instance = RendererController.getInstance();
            // Side effect: with no current renderer, reading the state also opens the renderer
            // option screen.
            if (instance.getCurrentRenderer() == null) {
                NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION);
            }
            local = AmazonSource.getInstance().isLoggedIn();
        }
        // cachedEnabled starts null, so the first call always posts; later calls post only when
        // the value flips.
        if (cachedEnabled != null && cachedEnabled.booleanValue() == local) {
            return;
        }
        cachedEnabled = Boolean.valueOf(local);
        enabledLiveData.postValue(Boolean.valueOf(local));
    }

    public void init() {
        final AmazonSource instance = AmazonSource.getInstance();
        // Reloads when idle and logged out; otherwise reloads only if the source is dirty and
        // checkRateLimit allows it.
        if (!instance.isLoading() && !AmazonSource.getInstance().isLoggedIn()) {
            AmazonSource.getInstance().reload();
        } else {
            if (AmazonSource.getInstance().isDirty() && AmazonSource.getInstance().checkRateLimit()) {
                AmazonSource.getInstance().reload();
            }
        }
        // The listener is created once and reused, so removeUrlListener in release gets the same
        // object that was added.
        if (rendererListener == null) {
            rendererListener = token -> loginResult.postValue(Boolean.TRUE);
        }
        AmazonSource.getInstance().addUrlListener(rendererListener);
    }

    public SubscriptionType getPlayer() {
        return AmazonSource.getInstance().getSubscriptionType();
    }

    public String getDeviceName() {
        return AmazonSource.getInstance().getAccountId();
    }

    public boolean isAmazonEnabled() {
        return ConfigManager.getInstance().getAppConfig().isRendererAmazonEnable();
    }

    /**
     * Calls updateEnabled first, so a plain read may post to enabledLiveData or open the renderer
     * screen.
     */
    public boolean isEnabled() {
        updateEnabled();
        return Boolean.TRUE.equals(cachedEnabled);
    }

    public void openAmazonSettings() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_AMAZON);
    }

    /**
     * Acts only when the config says Amazon is enabled, passing show false so no action popup
     * appears; the settings root is requested in every case.
     */
    public void disableAmazon() {
        if (isAmazonEnabled()) {
            RendererController.getInstance().setAmazonEnabled(false);
            switchRenderer(false);
            ConfigManager.getInstance().getAppConfig().currentRendererAmazonDisableRetry = 3;
            refreshState();
        }
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void enableAmazon() {
        if (!isAmazonEnabled()) {
            RendererController.getInstance().setAmazonEnabled(true);
            ConfigManager.getInstance().getAppConfig().currentRendererAmazonEnableRetry = 3;
            refreshState();
        }
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void pressLogin() {
        Logger2.log("Amazon", "pressLogin");
        final AmazonSource instance = AmazonSource.getInstance();
        instance.resetLoading();
        String lastError = instance.getAuthToken();
        // With an auth token the login model is loaded from it and its callback value is shown in
        // the error dialog; otherwise a reload starts only if no login is pending, nothing is
        // loading and the user is logged out.
        if (lastError != null) {
            instance.loadLoginModel(lastError, url -> NowPlayingState.getInstance().showErrorDialog((String) url));
            NowPlayingState.getInstance().requestSettingsRoot();
        } else {
            if (!AmazonSource.getInstance().isPendingLogin()) {
                if (!AmazonSource.getInstance().isLoading() && !AmazonSource.getInstance().isLoggedIn()) {
                    AmazonSource.getInstance().reloadWithCallback(result -> {
                        // Still no auth token after the reload means the server error popup is
                        // raised.
                        if (instance.getAuthToken() == null) {
                            NowPlayingState.getInstance().showAmazonServerErrorPopUp.postValue(Boolean.TRUE);
                        }
                    });
                }
            }
        }
    }

    public void enable() {
        switchRenderer(true);
    }

    public void release() {
        if (rendererListener != null) {
            AmazonSource.getInstance().removeUrlListener(rendererListener);
        }
    }

    public boolean canSwitch() {
        updateEnabled();
        if (Boolean.TRUE.equals(cachedEnabled)) {
            return false;
        }
        // Allowed when no auth secret exists or an auth token does.
        return AmazonSource.getInstance().getAuthSecret() == null || AmazonSource.getInstance().getAuthToken() != null;
    }

    public final void switchRenderer(boolean show) {
        final AmazonSource instance = AmazonSource.getInstance();
        String deviceId = instance.getAuthSecret();
        // Without an auth secret there is nothing to act on, so no state changes.
        if (deviceId == null) {
            return;
        }
        boolean started = instance.performAction(deviceId, json -> {
            // Runs only on a non-null response: reloads the source, shows the parsed message only
            // when show is true, then clears stored Amazon data, reports logout and leaves the
            // Amazon source if it is current.
            if (json != null) {
                instance.reload();
                ActionResponse authData = instance.parseActionResponse((String) json);
                PopupConfig config;
                if (authData == null) {
                    config = null;
                } else {
                    config = instance.toDialogMessage(authData.getMessage());
                }
                if (config != null && show) {
                    NowPlayingState.getInstance().showAmazonActionPopUp.postValue(config);
                }
                final AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
                appConfig.clearAmazonDataByLogout();
                RendererController.getInstance().onAmazonLogout();
                if (appConfig.getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
                    RendererController.getInstance().leaveAmazonSource();
                }
            }
        });
        // Only a started action records the local switch as off with a timestamp, so for 3.5
        // seconds the UI shows it off before the source confirms.
        if (started) {
            enabled = false;
            enableTime = SystemClock.elapsedRealtime();
            updateEnabled();
            NowPlayingState.getInstance().requestSettingsRoot();
            NowPlayingState.getInstance().refreshBrowseSort.postValue(EBrowseSort.AMAZON);
        }
    }

    public AmazonViewModel() {
    }
}
