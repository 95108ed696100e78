/*
 * Backs the server settings screen. It reads identity, remote-access, LED, SMB and firmware
 * preferences from AppSettings keyed by serverUuid, queries and commands the server through
 * RendererController, and signals the UI through MutableLiveData events. init() asks a connected
 * server for live values and then adopts the saved server uuid. Setters write the stored
 * preference first and then send the change to the device. Brightness and SMB values set here are
 * cached with a timestamp, so reads within 3.5 s return them instead of the stored or device
 * value. Library reload, clear and reset also navigate back to the settings root.
 */
package app.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.facebook.stetho.urlconnection.StethoURLConnectionManager;
import com.drataro.upnpcontroller.data.EBrowseSort;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse2.MediaItem;
import app.settings2.AppSettings;
import app.device.DeviceDetails;
import app.device.DeviceState;
import app.settings.model.DeviceMatcher;
import app.model.Callback2;
import app.model.TimedValue;
import app.model.ValueListener;
import app.renderer.RendererController;
import util.log.DisplayUtils;
import util.FileUtils;
import util.log.Logger2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ServerSettingsViewModel extends ViewModel {
    public static final String TAG = "a2.k0";

    /**
     * Window, in elapsed-realtime milliseconds, during which a locally set brightness or SMB flag
     * overrides other sources. For example, a value set at t=10000 and read at t=13000 (3000 <
     * 3500) is the local value, but a read at t=13600 is not.
     */
    public final long recentWindowMs = 3500L;

    public final String serverTypeName = "MinimServer";
    /**
     * Name shown instead of the server's own. Null means fall back to the saved override or the
     * friendly name, and it is reset whenever serverUuid changes.
     */
    public String overrideName;
    public String serverUuid;
    public String statusText;
    /**
     * The last brightness and SMB values set here, each with the elapsedRealtime of the set. A
     * time of 0 means never set, and isRecent treats that as stale.
     */
    public long fpBrightnessTime;
    public int fpBrightness;
    public boolean smbRequestLogin;
    public long smbRequestLoginTime;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public MutableLiveData settingsUpdated = new MutableLiveData();
    public MutableLiveData overrideNameChanged = new MutableLiveData();
    public MutableLiveData serverUuidChanged = new MutableLiveData();
    public MutableLiveData statusTextChanged = new MutableLiveData();
    public MutableLiveData invalidPortEvent = new MutableLiveData();
    public MutableLiveData rescanEvent = new MutableLiveData();
    public MutableLiveData firmwareCheckEvent = new MutableLiveData();

    /**
     * Uses elapsedRealtime, so the window does not move with wall-clock changes.
     */
    private boolean isRecent(long time) {
        if (time <= 0) {
            return false;
        }
        return (SystemClock.elapsedRealtime() - time) < recentWindowMs;
    }

    public void init() {
        if (RendererController.getInstance().isServerConnected()) {
            // The callbacks post rather than set, so they may run off the main thread. The name
            // event fires only when the reported name differs from the current override.
            RendererController.getInstance().requestServerName(value -> {
                String text = (String) value;
                if (!TextUtils.equals(overrideName, text)) {
                    overrideName = text;
                    overrideNameChanged.postValue(true);
                }
            });
            RendererController.getInstance().requestStatusText(0, value -> {
                statusText = (String) value;
                statusTextChanged.postValue(statusText);
            });

            // Each follow-up request is sent only when its capability check passes.
            if (isServerSettingsEnabled()) {
                RendererController.getInstance().requestServerSettings();
            }
            if (isSmbLoginAllowed()) {
                RendererController.getInstance().requestSmbLogin();
            }
            if (isUpdateSupported()) {
                RendererController.getInstance().requestUpdateInfo();
            }
            if (isRescanSupported()) {
                RendererController.getInstance().requestRescanInfo();
            }
        }

        // Runs whether or not the server is connected. A null saved uuid leaves serverUuid as it
        // is, while an empty one makes setServerUuid open the server option screen.
        String uuid = ConfigManager.getInstance().getAppConfig().getServerUUID();
        if (uuid != null) {
            setServerUuid(uuid);
        }
    }

    /**
     * Resolution order: the in-memory override, then a saved override whose key matches the
     * resolved server's id, then the server's friendly name. The saved device is read only when
     * there is no current server and offline mode is on. With no current server and offline mode
     * off, the result is null.
     */
    public String getServerName() {
        if (overrideName != null) {
            return overrideName;
        } else {
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            DeviceDetails server = RendererController.getInstance().getCurrentServer();
            if (server == null && settings.serverIsOfflineMode()) {
                server = settings.loadServerDevice(serverUuid);
            }
            TimedValue savedName = settings.serverOverrideName.getValue();
            if ((savedName != null) && (server != null) && savedName.matchesKey(server.id)) {
                return savedName.value;
            }
            if (server != null) {
                return server.friendlyName;
            }
            return null;
        }
    }

    public boolean hasStatusText() {
        return !TextUtils.isEmpty(statusText);
    }

    public boolean isOnlineMode() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return !settings.serverIsOfflineMode();
    }

    public boolean isServerOnline() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return !settings.serverIsOfflineMode();
    }

    public boolean isOfflineWithoutRemote() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.serverIsOfflineMode() && !settings.serverIsEnableRemoteMode();
    }

    public String getPort2() {
        String s = "0";
        int port = ConfigManager.getInstance().getAppConfig()
                .getServerInt(serverUuid, "REMOTE_SETTING_PORT", -1);
        if (port != -1) {
            s = String.valueOf(port);
        } else {
            DeviceDetails server = RendererController.getInstance().getCurrentServer();
            if (server == null) {
                return s;
            }
            if (!TextUtils.isEmpty(server.address)) {
                try {
                    URL url = new URL(server.address);
                    s = String.valueOf(url.getPort());
                } catch (Exception e) {
                    Logger2.error(TAG, e.toString());
                }
            }
        }
        return s;
    }

    /**
     * Returns the empty string when no host was saved for this uuid.
     */
    public String getRemoteHost() {
        return ConfigManager.getInstance().getAppConfig()
                .getServerString(serverUuid, "REMOTE_SETTING_HOST", "");
    }

    public boolean isOnlineFlag() {
        return !ConfigManager.getInstance().getAppConfig().serverIsOfflineMode();
    }

    /**
     * Compares the device model to serverTypeName, ignoring case. The current server takes
     * precedence over the saved device, and with neither the result is false.
     */
    public boolean isMinimServer() {
        boolean ret = false;
        DeviceDetails details = RendererController.getInstance().getCurrentServer();
        if (details == null) {
            details = ConfigManager.getInstance().getAppConfig().loadServerDevice(serverUuid);
        }
        if (details != null) {
            ret = serverTypeName.equalsIgnoreCase(details.model);
        }
        return ret;
    }

    /**
     * Both capability checks first need a controller flag to be on. They then classify the current
     * or saved device with DeviceMatcher, and no device means false.
     */
    public boolean isUpdateSupported() {
        if (!RendererController.getInstance().isServerFpBrightnessEnabled()) {
            return false;
        }
        DeviceDetails details = RendererController.getInstance().getCurrentServer();
        if (details == null) {
            details = ConfigManager.getInstance().getAppConfig().loadServerDevice(serverUuid);
        }
        if (details == null) {
            return false;
        }
        DeviceMatcher matcher = new DeviceMatcher(details);
        return matcher.isLuminL2Server();
    }

    public boolean isRescanSupported() {
        if (!RendererController.getInstance().isServerNetworkLedEnabled()) {
            return false;
        }
        DeviceDetails details = RendererController.getInstance().getCurrentServer();
        if (details == null) {
            details = ConfigManager.getInstance().getAppConfig().loadServerDevice(serverUuid);
        }
        if (details == null) {
            return false;
        }
        DeviceMatcher matcher = new DeviceMatcher(details);
        return matcher.isLumin();
    }


    /**
     * An empty uuid redirects to server selection without changing state. The same uuid does
     * nothing, so the change event and the override reset happen only on a real switch.
     */
    public void setServerUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_SERVER_OPTION);
            return;
        }
        if ((serverUuid != null) && serverUuid.equals(uuid)) {
            return;
        }
        serverUuid = uuid;
        serverUuidChanged.postValue(uuid);
        overrideName = null;
    }

    /**
     * Passes the uuid and the last status text to the about screen. statusText may still be null
     * if the request from init has not answered yet.
     */
    public void showAbout() {
        NowPlayingState.SettingsRequest request = new NowPlayingState.SettingsRequest(NowPlayingState.SettingsScreen.SETTING_SERVER_ABOUT);
        request.argument = serverUuid;
        request.detail = statusText;
        NowPlayingState.getInstance().openSettingsRequest(request);
    }

    public void showServerOption() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_SERVER_OPTION);
    }

    public void showNonLuminAbout() {
        NowPlayingState.SettingsRequest request = new NowPlayingState.SettingsRequest(NowPlayingState.SettingsScreen.SETTING_NON_LUMIN_ABOUT);
        request.argument = serverUuid;
        NowPlayingState.getInstance().openSettingsRequest(request);
    }

    public Boolean getNetworkLedEnabled() {
        return ConfigManager.getInstance().getAppConfig().getServerNetworkLEDEnable(serverUuid);
    }

    /**
     * Returns the value set by setFpBrightness for 3.5 s after it was set, and the stored
     * per-server value after that.
     */
    public Integer getFpBrightness() {
        if (isRecent(fpBrightnessTime)) {
            return fpBrightness;
        }
        return ConfigManager.getInstance().getAppConfig().getServerFPBrightness(serverUuid);
    }

    public boolean isOptionSupported() {
        return RendererController.getInstance().isOptionSupported();
    }

    public boolean isServerSettingsEnabled() {
        return RendererController.getInstance().hasServerSettings();
    }

    /**
     * Inside the recent window, returns the value set here. After that it asks the controller
     * rather than storage.
     */
    public boolean isSmbLoginAllowed() {
        if (isRecent(smbRequestLoginTime)) {
            return smbRequestLogin;
        }
        return RendererController.getInstance().getSmbRequestLogin();
    }

    /**
     * Reads the stored preference, unlike isSmbLoginAllowed, which falls back to the controller.
     */
    public boolean isSmbLoginRequested() {
        return ConfigManager.getInstance().getAppConfig().isServerSMBRequestLogin() == Boolean.TRUE;
    }


    public boolean hasServerAddress() {
        return !TextUtils.isEmpty(RendererController.getInstance().getServerAddress());
    }

    public boolean isRemoteModeEnabled() {
        return ConfigManager.getInstance().getAppConfig().serverIsEnableRemoteMode();
    }

    public boolean isSearchEnabled() {
        return ConfigManager.getInstance().getAppConfig().getServerSearchOnOff();
    }

    public boolean isConnected() {
        return RendererController.getInstance().isServerConnected();
    }

    /**
     * Uses the same fixed " " key as setAutoCheckFirmware, so this flag is not tied to serverUuid.
     */
    public boolean isAutoCheckFirmware() {
        return ConfigManager.getInstance().getAppConfig().getServerAutoCheckFirmware(" ");
    }

    public boolean isUsbServer() {
        DeviceDetails details = RendererController.getInstance().getCurrentServer();
        if (details == null) {
            details = ConfigManager.getInstance().getAppConfig().loadServerDevice(serverUuid);
        }
        if (details == null) {
            return false;
        }
        DeviceMatcher matcher = new DeviceMatcher(details);
        return matcher.isUsbServer();
    }

    /**
     * Empty input stores nothing and only posts the change event. A new name is applied only when
     * serverUuid matches the saved active server, ignoring case. It is then sent to the device and
     * saved keyed by the uuid, so getServerName can match it later. The keyboard-hide and
     * settingsUpdated events are posted in every case.
     */
    public void setOverrideName(String name) {
        if (TextUtils.isEmpty(name)) {
            overrideNameChanged.postValue(true);
        } else if (!name.equals(overrideName)) {
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            if (DisplayUtils.equalsIgnoreCaseNullable(serverUuid, settings.getServerUUID())) {
                overrideName = name;
                RendererController.getInstance().sendServerName(overrideName);
                overrideNameChanged.postValue(true);
                settings.serverOverrideName.postValue(new TimedValue(serverUuid, overrideName));
            }
        }
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        settingsUpdated.postValue(true);
    }

    public void setRemoteHost(String host) {
        ConfigManager.getInstance().getAppConfig()
                .setServerString(serverUuid, "REMOTE_SETTING_HOST", host);
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        settingsUpdated.postValue(true);
    }


    /**
     * Accepts 0 through 65535. For example, "8080" is stored, while "70000" or "abc" stores
     * nothing and fires invalidPortEvent after the usual keyboard and update events. Null also
     * ends in the invalid branch, because parseInt throws NumberFormatException for it.
     */
    public void setRemotePort(String value) {
        boolean valid = false;
        try {
            int num = Integer.parseInt(value);
            if ((num >= 0) && (num <= 65535)) {
                ConfigManager.getInstance().getAppConfig()
                        .setServerInt(serverUuid, "REMOTE_SETTING_PORT", num);
                valid = true;
            }
        } catch (NumberFormatException nfe) {
            Logger2.warn(TAG, nfe.toString());
        }
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        settingsUpdated.postValue(true);
        if (!valid) {
            invalidPortEvent.postValue(true);
        }
    }

    /**
     * Writes both the global remote-mode flag and the per-server copy under REMOTE_SETTING_ENABLE.
     */
    public void setRemoteMode(boolean enable) {
        ConfigManager.getInstance().getAppConfig().setServerIsEnableRemoteMode(enable);
        ConfigManager.getInstance().getAppConfig()
                .setServerBoolean(serverUuid, "REMOTE_SETTING_ENABLE", enable);
    }

    /**
     * A null Boolean is ignored. Otherwise storage is updated before the command is sent.
     */
    public void setNetworkLedEnabled(Boolean enable) {
        if (enable == null) {
            return;
        }
        ConfigManager.getInstance().getAppConfig().setServerNetworkLEDEnable(serverUuid, enable);
        RendererController.getInstance().sendNetworkLedEnable(enable);
    }

    /**
     * Stores the value, caches it with a timestamp for isRecent, then sends it. Null is ignored.
     */
    public void setFpBrightness(Integer ledBrightness) {
        if (ledBrightness == null) {
            return;
        }
        ConfigManager.getInstance().getAppConfig().setServerFPBrightness(serverUuid, ledBrightness);
        fpBrightness = ledBrightness;
        fpBrightnessTime = SystemClock.elapsedRealtime();
        RendererController.getInstance().sendFpBrightness(ledBrightness);
    }


    public void setSearchOnOff(boolean enable) {
        ConfigManager.getInstance().getAppConfig().setServerSearchOnOff(enable);
    }

    public void setSmbRequestLogin(Boolean enable) {
        if (enable == null) {
            return;
        }
        ConfigManager.getInstance().getAppConfig().setServerSMBRequestLogin(enable);
        smbRequestLogin = enable;
        smbRequestLoginTime = SystemClock.elapsedRealtime();
        RendererController.getInstance().sendSmbRequestLogin(enable);
    }

    /**
     * A USB server is reloaded only when it is the saved active server, by posting a reload event.
     * Any other server has its cached index wiped on a worker thread and is then reconnected,
     * while the UI moves to home at once.
     */
    public void reloadLibrary() {
        final AppSettings settings = ConfigManager.getInstance().getAppConfig();
        if (isUsbServer()) {
            if (TextUtils.equals(serverUuid, settings.getServerUUID())) {
                NowPlayingState.getInstance().requestSettingsRoot();
                settings.reloadServerDataEvent.postValue(serverUuid);
                NowPlayingState.getInstance().switchBrowseSort.postValue(EBrowseSort.UPNP);
            }
        } else {
            // The busy and deleting states are set on the calling thread, before the worker
            // starts.
            settings.setServerDBProcessing(true);
            settings.setCurrentServerDBState(DeviceState.STATE_DELETING);
            new Thread(() -> {
                settings.clearAll("server_index" + serverUuid);
                NowPlayingState.getInstance().reloadBrowseData.postValue(true);
                RendererController.getInstance().notifyServerDataCleared();
                // wait up to ten rounds for background database work to finish
                int timeout = 10;
                // Each round sleeps 500 ms, so the wait ends after about 5 s. Album art is deleted
                // and the server reconnected even if processing is still running then. An
                // interrupt is logged and still counts as a round.
                while (settings.isServerDBBackgroundProcessing()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeout -= 1;
                    if (timeout <= 0) {
                        break;
                    }
                }
                Logger2.debug(TAG, "pressConfirmReloadLibrary Thread check Processing end");
                // serverUuid is read here, after the wait, not when the thread started.
                String serUUID = serverUuid;

                FileUtils.delete(new File(settings.getAlbumArtFolder(serUUID)));
                // Reconnection runs only from the release callback, after the server has been
                // released.
                RendererController.getInstance().releaseServer(serUUID,
                        () -> RendererController.getInstance().connectServer(serUUID, true));
            }).start();
            NowPlayingState.getInstance().requestSettingsRoot();
            NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
            // The UPnP sort switch is posted 500 ms later on the main looper, after the home
            // navigation has been posted.
            mainHandler.postDelayed(()->{
                NowPlayingState.getInstance().switchBrowseSort.postValue(EBrowseSort.UPNP);
            },500);
        }
    }

    /**
     * The saved server uuid is cleared only in the release callback, while navigation happens at
     * once.
     */
    public void clearServer() {
        RendererController.getInstance().releaseServer(serverUuid,
                () -> ConfigManager.getInstance().getAppConfig().setServerUUID(null));
        NowPlayingState.getInstance().requestSettingsRoot();
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    public void resetDevice() {
        if (RendererController.getInstance().isServerConnected()) {
            RendererController.getInstance().resetServer();
            NowPlayingState.getInstance().requestSettingsRoot();
        }
    }

    /**
     * Only MinimServer models get the restart attempt, and the settings root is requested only in
     * that case.
     */
    public void resetServerIfMinim() {
        if (isMinimServer()) {
            verifyServerRestart();
            NowPlayingState.getInstance().requestSettingsRoot();
        }
    }

    public void notifyRescanEvent() {
        rescanEvent.postValue(true);
    }

    public void notifyFirmwareCheckEvent() {
        firmwareCheckEvent.postValue(true);
    }

    /**
     * Skipped while a database sync is already running. Otherwise it clears the sort snapshots
     * of server_index<serverUuid> and then starts a sync. The settings root is requested either way.
     */
    public void clearServerIndex() {
        if (!RendererController.getInstance().isSyncingServerDatabase()) {
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.clearAll("server_index" + serverUuid);
            RendererController.getInstance().syncServerDatabase(true);
        }
        NowPlayingState.getInstance().requestSettingsRoot();
    }

    /**
     * Starts the rescan sequence at its first stage, with no previous server and retry 0.
     */
    public final void verifyServerRestart() {
        restartServerIfNeeded(null, 0, true);
    }

    public final void restartServerIfNeeded(final DeviceDetails lastServer, final int retry, final boolean first) {
        DeviceDetails currentServer = RendererController.getInstance().getCurrentServer();
        final DeviceDetails server = currentServer == null
                ? ConfigManager.getInstance().getAppConfig().loadServerDevice(serverUuid)
                : currentServer;
        if (server == null) {
            return;
        }
        if (!serverTypeName.equalsIgnoreCase(server.model)) {
            return;
        }
        // Ends the chain when the resolved server's id no longer matches the server from the
        // previous stage.
        if ((lastServer != null) && !TextUtils.equals(lastServer.id, server.id)) {
            return;
        }
        if (first) {
            // the rescan endpoint sits one port below the device URL
            try {
                URL url = new URL(server.address);
                // For example, a device URL on port 8001 gives a POST to the same host on port
                // 8000 with an empty path. A URL with no explicit port gives -2, which the URL
                // constructor rejects, so the catch moves on to the second stage.
                URL url3 = new URL(url.getProtocol(), url.getHost(), url.getPort() - 1, "");
                sendRescanRequest(url3, new ValueListener() {
                            @Override
                            public void onValue(int value) {
                                // Responses below 300 end the chain.
                                if (value >= 300) {
                                    restartServerIfNeeded(server, 0, false);
                                }
                            }
                        },
                        new Callback2() {
                            @Override
                            public void onResult(Object param) {
                                restartServerIfNeeded(server, 0, false);
                            }
                        });
            } catch (MalformedURLException e) {
                e.printStackTrace();
                restartServerIfNeeded(server, 0, false);
            }
            return;
        }
        Callback2 cb2 = new Callback2() {
            @Override
            public void onResult(Object param) {
                String url = (String) param;
                try {
                    URL url2 = new URL(url);
                    // Keeps only the protocol, host and port of the item's URL and drops its path.
                    URL url3 = new URL(url2.getProtocol(), url2.getHost(), url2.getPort(), "");
                    sendRescanRequest(url3, null, null);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };
        // Searches from object "0" with a UPnP criterion matching items derived from
        // object.item.audioItem.
        RendererController.getInstance().searchServer("0", "(upnp:class derivedfrom \"object.item.audioItem\")", 0, 1,
                new Callback2() {
                    @Override
                    public void onResult(Object obj) {
                        ArrayList<MediaItem> items = (ArrayList<MediaItem>) obj;
                        if ((items != null) && !items.isEmpty()) {
                            MediaItem item = items.get(0);
                            String url2 = item.copyright;
                            if (!TextUtils.isEmpty(url2)) {
                                cb2.onResult(url2);
                                return;
                            }
                        }
                        if (retry < 3) {
                            restartServerIfNeeded(server, retry + 1, false);
                        }
                    }
                });
    }

    /**
     * POSTs the text body "rescan" on a new thread. The response code goes to cb and any exception
     * to errorCb, both called on that worker thread, and either may be null. The connection is
     * disconnected in finally whenever it was opened.
     */
    public final void sendRescanRequest(final URL url,
                                   final ValueListener cb,
                                   final Callback2 errorCb) {
        new Thread(() -> {
            StethoURLConnectionManager streamSniffer = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "text/plain");
                String str = "rescan";
                // Content-Length is the body's length in the platform default encoding, which is 6
                // for this ASCII text.
                conn.setRequestProperty("Content-Length",
                        "" + Integer.toString(str.getBytes().length));
                // The Stetho sniffer wraps the exchange only when debug logging is on. postConnect
                // and httpExchangeFailed are gated by the same check.
                if (Logger2.isDebugEnabled()) {
                    streamSniffer = new StethoURLConnectionManager(TAG);
                    streamSniffer.preConnect(conn, null);
                }
                // Send request
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                try {
                    wr.writeBytes(str);
                    wr.flush();
                } finally {
                    wr.close();
                }
                // Get Response
                int responseCode = conn.getResponseCode();
                if (Logger2.isDebugEnabled()) {
                    streamSniffer.postConnect();
                }
                if (cb != null) {
                    cb.onValue(responseCode);
                }
            } catch (Exception connect) {
                if (Logger2.isDebugEnabled() && (connect instanceof IOException) && (streamSniffer != null)) {
                    streamSniffer.httpExchangeFailed((IOException) connect);
                }
                connect.printStackTrace();
                if (errorCb != null) {
                    errorCb.onResult(connect);
                }

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Stores the new value, then acts only on a real change: turning it on starts the firmware
     * checker, turning it off stops it, and both reset the stored cancel time to 0. Null is
     * ignored.
     */
    public void setAutoCheckFirmware(Boolean check) {
        if (check == null) {
            return;
        }
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        boolean last = settings.getServerAutoCheckFirmware(" ");
        settings.setServerAutoCheckFirmware(" ", check);
        if (check.booleanValue() == last) {
            return;
        }
        if (check.booleanValue()) {
            RendererController.getInstance().getFirmwareChecker().start();
        } else {
            RendererController.getInstance().getFirmwareChecker().stop();
        }
        settings.setServerAutoCheckFwCancelMs(0L);
    }
}
