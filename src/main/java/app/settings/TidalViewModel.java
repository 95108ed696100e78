/*
 * Tidal Connect settings for the renderer named by getRendererUUID, covering the enable flag, the
 * connection and the login. isTidalConnected and isLoggedIn recompute their state on each call
 * through the update methods. These write the cached fields at once and post to the LiveData only
 * when the value changes. connect, disconnect, startLogin and logout first set a pending value and
 * timestamp, then update, then act on the renderer. Readers during the cooldown therefore see the
 * requested state.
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
import app.playback.DataLoader;
import app.renderer.RendererController;
import app.settings2.AppSettings;

/**
 * Tidal Connect settings, built like VeltabexConnectViewModel. A user action publishes a pending
 * state for cooldownMillis, after which the renderer and DataLoader are read again.
 */
public class TidalViewModel extends ViewModel {
    /**
     * Length in milliseconds of the window in which a pending value wins over the renderer's
     * report.
     */
    public final long cooldownMillis = 3500L;
    public boolean pendingConnect;
    public long connectTimestamp;
    public boolean pendingLoggedIn;
    public long loggedInTimestamp;

    // right after a user action the pending state is reported instead of the renderer's
    private boolean isWithinCooldown(long timestamp) {
        // A timestamp of zero means no user action yet, so the renderer is asked. For an action at
        // 10000 ms, a check at 12000 gives 2000 < 3500 and stays pending; at 13500 the difference
        // equals 3500 and the renderer is read again.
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
            // With no current renderer this opens the renderer option screen but still goes on to
            // query the service state.
            if (renderer == null) {
                NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_RENDERER_OPTION);
            }
            connected = control.isTidalServiceConnected();
        }

        // The first call always posts because the cache starts null; after that, only a change
        // posts. The cache is written right away, while the posted value reaches observers later
        // on the main thread.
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
            // Outside the cooldown the login state comes from DataLoader, not from the renderer.
            loggedIn = DataLoader.isLoggedIn();
        }

        if (cachedLoggedIn == null || cachedLoggedIn != loggedIn) {
            cachedLoggedIn = loggedIn;
            loggedInLiveData.postValue(loggedIn);
        }
    }

    public void init() {
        RendererController.getInstance().refreshTidalState();
    }

    public String getDeviceName() {
        return RendererController.getInstance().getTidalDeviceName();
    }

    public Boolean getTidalConnectEnable() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        String uuid = config.getRendererUUID();

        return config.getRendererTidalConnectEnable(uuid);
    }

    public void setTidalConnectEnable(Boolean enable) {
        if (enable != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            String uuid = config.getRendererUUID();
            config.setRendererTidalConnectEnable(uuid, enable);

            RendererController.getInstance().setTidalEnabled(enable);
        }
    }

    public boolean supportsTidalAudio() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        int version = config.getRendererMagicAudioVersion();
        // Versions up to 15 return false without asking the renderer; from 16 up, the controller
        // decides.
        if (version > 15) {
            return RendererController.getInstance().isTidalAudioSupported();
        }

        return false;
    }

    public Boolean isTidalConnected() {
        updateConnectedState();

        // Never null; an unset value counts as false. The cached value is read because a value
        // just posted becomes visible to getValue only after the main thread applies it.
        return Boolean.TRUE.equals(cachedConnected);
    }

    public Boolean isLoggedIn() {
        updateLoggedInState();

        // Same rule as isTidalConnected: the cache is refreshed, then read, and null counts as
        // false.
        return Boolean.TRUE.equals(cachedLoggedIn);
    }

    public void openTidal() {
        NowPlayingState.getInstance().openSettings(SettingsScreen.SETTING_TIDAL);
    }

    public void connect() {
        // The pending value is set before the service call so the update just below already
        // reports connected.
        pendingConnect = true;
        connectTimestamp = SystemClock.elapsedRealtime();
        updateConnectedState();

        RendererController control = RendererController.getInstance();
        // The service is enabled only if the controller reports it is not connected yet, using the
        // active DataLoader's source as the service key.
        if (!control.isTidalServiceConnected()) {
            DataLoader loader = DataLoader.getActiveInstance();
            RendererController.getInstance().setServiceEnabled(loader.getSource(), true);
        }

        NowPlayingState.getInstance().requestSettingsRoot();
    }

    public void disconnect() {
        pendingConnect = false;
        connectTimestamp = SystemClock.elapsedRealtime();
        updateConnectedState();

        RendererController control = RendererController.getInstance();
        if (control.isTidalServiceConnected()) {
            DataLoader loader = DataLoader.getActiveInstance();
            RendererController.getInstance().setServiceEnabled(loader.getSource(), false);
        }

        ConfigManager.getInstance().getAppConfig().setRendererVeltabexEnable(false);

        // When still logged in, logout does the return to root; otherwise it happens here, so each
        // path navigates exactly once.
        if (DataLoader.isLoggedIn()) {
            logout();
        } else {
            NowPlayingState.getInstance().requestSettingsRoot();
        }
    }

    public void startLogin() {
        // Marks the login as pending before the OAuth sign-in is posted, so the state reads as
        // logged in during the cooldown.
        pendingLoggedIn = true;
        loggedInTimestamp = SystemClock.elapsedRealtime();
        updateLoggedInState();

        NowPlayingState.getInstance().requestSettingsRoot();
        NowPlayingState.getInstance().showTidalOAuthLogin.postValue(true);
    }

    /** The sign-in with the account's name and password, which the renderer makes (the Tidal login dialog). */
    public void startPasswordLogin() {
        NowPlayingState.getInstance().requestSettingsRoot();
        NowPlayingState.getInstance().showTidalLoginPopUp.postValue(true);
    }

    public void logout() {
        // Logout sets the pending value, navigates to root, then flushes DataLoader's cache,
        // clears credentials for the active source, clears the refresh time, asks for a Tidal
        // browse refresh and blanks the device name.
        pendingLoggedIn = false;
        loggedInTimestamp = SystemClock.elapsedRealtime();
        updateLoggedInState();

        NowPlayingState.getInstance().requestSettingsRoot();
        DataLoader loader = DataLoader.getActiveInstance();
        DataLoader.flushCache();
        RendererController.getInstance().clearCredentials(loader.getSource());
        DataLoader.clearRefreshTime();
        NowPlayingState.getInstance().refreshBrowseSort.postValue(EBrowseSort.TIDAL);
        RendererController.getInstance().setTidalDeviceName("");
    }

    /**
     * Last computed states. They are null before the first update, which is why the update methods
     * treat null as changed.
     */
    public Boolean cachedLoggedIn;
    public Boolean cachedConnected;
    public MutableLiveData<Boolean> loggedInLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> connectedLiveData = new MutableLiveData<>();
}
