/*
 * Veltabex Connect settings for the renderer named by getRendererUUID. The connection is read from
 * RendererController and the login from VeltabexBrowser.hasUserToken. isVeltabexConnected and
 * isLoggedIn recompute state on each call and post to the LiveData only when the value changes,
 * keeping the last value in the cached fields. connect, disconnect, startLogin and logout set a
 * pending value and timestamp before acting, so reads during the cooldown report the requested
 * state. The service is addressed by the fixed key "veltabex.com".
 */
package app.settings;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.drataro.upnpcontroller.data.EBrowseSort;

import app.ConfigManager;
import app.NowPlayingState;
import app.NowPlayingState.SettingsScreen;
import app.device.DeviceDetails;
import app.veltabex.mapper.VeltabexBrowser;
import app.renderer.RendererController;
import app.settings2.AppSettings;

/**
 * Veltabex Connect settings. A user action publishes a pending connected or logged-in state for
 * cooldownMillis. After that, the state is read again from the renderer and VeltabexBrowser.
 */
public class VeltabexConnectViewModel extends ViewModel {
    public final long cooldownMillis = 3500L;
    public boolean pendingConnect;
    public long connectTimestamp;
    public boolean pendingLoggedIn;
    public long loggedInTimestamp;

    // right after a user action the pending state is reported instead of the renderer's
    private boolean isWithinCooldown(long timestamp) {
        // Zero means no user action yet. An action at 10000 ms stays pending for a check at 13000
        // (3000 < 3500) and not for one at 13500.
        if (timestamp <= 0L) return false;
        return (SystemClock.elapsedRealtime() - timestamp) < cooldownMillis;
    }

    private void updateConnectedState() {
        boolean connected;
        if (isWithinCooldown(connectTimestamp)) {
            connected = pendingConnect;
        } else {
            RendererController control = RendererController.getInstance();
            DeviceDetails renderer = control.getCurrentRenderer();
            // With no current renderer this opens the renderer option screen, then still queries
            // the connection.
            if (renderer == null) {
                NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_RENDERER_OPTION);
            }
            connected = control.isVeltabexServiceConnected();
        }

        // Posts on the first call and on each change only. The cached field is updated at once,
        // while observers see the posted value later on the main thread.
        if (cachedConnected == null || cachedConnected != connected) {
            cachedConnected = connected;
            connectedLiveData.postValue(connected);
        }
    }

    private void updateLoggedInState() {
        boolean loggedIn;
        if (isWithinCooldown(loggedInTimestamp)) {
            loggedIn = pendingLoggedIn;
        } else {
            RendererController control = RendererController.getInstance();
            DeviceDetails renderer = control.getCurrentRenderer();
            if (renderer == null) {
                NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_RENDERER_OPTION);
            }
            // Outside the cooldown, logged in means VeltabexBrowser holds a user token.
            loggedIn = VeltabexBrowser.hasUserToken();
        }

        if (cachedLoggedIn == null || cachedLoggedIn != loggedIn) {
            cachedLoggedIn = loggedIn;
            loggedInLiveData.postValue(loggedIn);
        }
    }

    public void init() {
        // Asks the controller to refresh the renderer's MagicAudio features that this screen
        // depends on.
        RendererController.getInstance().refreshMagicAudioFeatures();
    }

    public String getDeviceId() {
        return RendererController.getInstance().getVeltabexUserId();
    }

    public Boolean getVeltabexConnectEnable() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        String uuid = config.getRendererUUID();
        return config.getRendererVeltabexConnectEnable(uuid);
    }

    public void setVeltabexConnectEnable(Boolean enable) {
        if (enable != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            String uuid = config.getRendererUUID();
            // The flag is stored for the current renderer and then pushed through setServerFlag.
            config.setRendererVeltabexConnectEnable(uuid, enable);

            RendererController.getInstance().setServerFlag(enable);
        }
    }

    public boolean supportsVeltabexAudio() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        int version = config.getRendererMagicAudioVersion();
        // Up to version 15 the answer is false with no call; from 16 up the controller decides.
        if (version > 15) {
            return RendererController.getInstance().isVeltabexAudioSupported();
        }

        return false;
    }

    /**
     * Returns a primitive, and an unset cache counts as false.
     */
    public boolean isVeltabexConnected() {
        updateConnectedState();

        // An unset value counts as false. The cached value is read because a value just passed to
        // postValue becomes visible to getValue only after the main thread applies it.
        return Boolean.TRUE.equals(cachedConnected);
    }

    public boolean isLoggedIn() {
        updateLoggedInState();

        return Boolean.TRUE.equals(cachedLoggedIn);
    }

    public void openVeltabex() {
        NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_VELTABEX);
    }

    public void connect() {
        pendingConnect = true;
        connectTimestamp = SystemClock.elapsedRealtime();
        updateConnectedState();

        RendererController control = RendererController.getInstance();
        // The service is enabled only when it is not yet connected, so a repeated connect makes no
        // second call.
        if (!control.isVeltabexServiceConnected()) {
            RendererController.getInstance().setServiceEnabled("veltabex.com", true);
        }

        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void disconnect() {
        pendingConnect = false;
        connectTimestamp = SystemClock.elapsedRealtime();
        updateConnectedState();

        RendererController control = RendererController.getInstance();
        if (control.isVeltabexServiceConnected()) {
            RendererController.getInstance().setServiceEnabled("veltabex.com", false);
        }

        ConfigManager.getInstance().getAppConfig().setRendererVeltabexEnable(false);

        // With a token present, logout does the return to root; otherwise it is done here.
        if (VeltabexBrowser.hasUserToken()) {
            logout();
        } else {
            NowPlayingState.getInstance().requestSettingsRoot();
        }
    }

    public void startLogin() {
        // Sets logged in as pending, returns to root, then posts the request that shows the login
        // pop-up.
        pendingLoggedIn = true;
        loggedInTimestamp = SystemClock.elapsedRealtime();
        updateLoggedInState();

        NowPlayingState.getInstance().requestSettingsRoot();
        NowPlayingState.getInstance().showVeltabexLoginPopUp.postValue(true);
    }

    public void logout() {
        // The pending value is set first. Logout then returns to root, clears the stored
        // credentials, resets VeltabexBrowser's last update and asks for a Veltabex browse
        // refresh.
        pendingLoggedIn = false;
        loggedInTimestamp = SystemClock.elapsedRealtime();
        updateLoggedInState();

        NowPlayingState.getInstance().requestSettingsRoot();
        RendererController.getInstance().clearCredentials("veltabex.com");
        VeltabexBrowser.resetLastUpdate();
        NowPlayingState.getInstance().refreshBrowseSort.postValue(EBrowseSort.VELTABEX);
    }

    public MutableLiveData<Boolean> loggedInLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> connectedLiveData = new MutableLiveData<>();
    /**
     * Null before the first update, which makes that first update always post.
     */
    public Boolean cachedLoggedIn;
    public Boolean cachedConnected;
}
