/*
 * Backs the BrivaLor settings entry with the same pattern as the Amazon one: updateEnabled posts
 * the service-ready state to enabledLiveData only on change and trusts the local enabled flag for
 * 3.5 seconds after activate or deactivate. nameLiveData carries the user name, posted by attach
 * and by the token listener that attach registers and detach removes.
 */
package app.settings;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.drataro.upnpcontroller.data.EBrowseSort;

import app.ConfigManager;
import app.NowPlayingState;
import app.brivalor.manager.BrivaLorManager;
import app.model.Callback2;
import app.renderer.RendererController;

public class BrivalorViewModel extends ViewModel {

    public final long timeoutMillis = 3500L;
    public MutableLiveData enabledLiveData = new MutableLiveData();
    public MutableLiveData nameLiveData = new MutableLiveData();
    public final Callback2 listener;
    public Boolean cachedEnabled;
    public boolean enabled;
    public long enableTime;

    // True while a local switch made at timeMillis is recent enough to be trusted over the service state.
    private boolean isTimedOut(long timeMillis) {
        if (timeMillis <= 0L) {
            return false;
        }
        return SystemClock.elapsedRealtime() - timeMillis < timeoutMillis;
    }

    private void refreshRenderer() {
        RendererController.getInstance().updateBrivalorRenderer();
    }

    private void updateEnabled() {
        boolean isServiceReady;
        if (isTimedOut(enableTime)) {
            isServiceReady = enabled;
        } else {
            final RendererController instance = RendererController.getInstance();
            // Reading the state may open the renderer option screen when no renderer is current.
            if (instance.getCurrentRenderer() == null) {
                NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION);
            }
            isServiceReady = BrivaLorManager.getInstance().isServiceReady();
        }
        // cachedEnabled starts null, so the first check always posts.
        if (cachedEnabled != null && cachedEnabled.booleanValue() == isServiceReady) {
            return;
        }
        cachedEnabled = Boolean.valueOf(isServiceReady);
        enabledLiveData.postValue(Boolean.valueOf(isServiceReady));
    }

    public String getDeviceName() {
        return BrivaLorManager.getInstance().getUserName();
    }

    public void detach() {
        BrivaLorManager.getInstance().removeTokenListener(listener);
    }

    public boolean isBrivalorEnabled() {
        if (ConfigManager.getInstance().getAppConfig().isRendererBrivaLorEnable()) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes the cached state and returns true only if it is TRUE.
     */
    public boolean refresh() {
        updateEnabled();
        return Boolean.TRUE.equals(cachedEnabled);
    }

    public void openBrivalorSettings() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_BRIVALOR);
    }

    /**
     * Only when config has it enabled: turns it off, stops the service, clears cache and session,
     * then refreshes the renderer; the settings root is requested either way.
     */
    public void disableBrivalor() {
        if (isBrivalorEnabled()) {
            RendererController.getInstance().setBrivalorEnabled(false);
            RendererController.getInstance().stopService();
            RendererController.getInstance().clearBrivalorCache();
            BrivaLorManager.getInstance().resetSession();
            ConfigManager.getInstance().getAppConfig().currentRendererBrivaLorDisableRetry = 3;
            refreshRenderer();
        }
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void enableBrivalor() {
        if (!isBrivalorEnabled()) {
            RendererController.getInstance().setBrivalorEnabled(true);
            ConfigManager.getInstance().getAppConfig().currentRendererBrivaLorEnableRetry = 3;
            refreshRenderer();
        }
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void activate() {
        // Sets the local flag before updateEnabled so the UI shows enabled at once, then posts the
        // login event.
        enabled = true;
        enableTime = SystemClock.elapsedRealtime();
        updateEnabled();
        NowPlayingState.getInstance().requestSettingsRoot();
        NowPlayingState.getInstance().showBrivalorLoginEvent.postValue(Boolean.TRUE);
    }

    public void deactivate() {
        enabled = false;
        enableTime = SystemClock.elapsedRealtime();
        updateEnabled();
        NowPlayingState.getInstance().requestSettingsRoot();
        // Stopping the service and resetting the session follow the UI update, so the switch shows
        // off before teardown runs.
        RendererController.getInstance().stopService();
        RendererController.getInstance().clearBrivalorCache();
        BrivaLorManager.getInstance().resetSession();
        NowPlayingState.getInstance().refreshBrowseSort.postValue(EBrowseSort.BRIVALOR);
    }

    public void attach() {
        final BrivaLorManager instance = BrivaLorManager.getInstance();
        instance.addTokenListener(listener);
        nameLiveData.postValue(instance.getUserName());
    }

    public BrivalorViewModel() {
        // Built in the constructor so the field can be final and the same object is added in
        // attach and removed in detach; the renderer is refreshed once at creation.
        listener = token -> nameLiveData.postValue((String) token);
        refreshRenderer();
    }
}
