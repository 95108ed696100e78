package settings;

import android.os.SystemClock;
import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;
import app.browse2.BrowseRequest;
import app.browse2.MediaItem;
import com.drataro.upnpcontroller.data.EBrowseSort;
import app.device.DeviceState;
import app.device.OutputMode;
import java.util.ArrayList;
import java.util.HashMap;
import log.Logger2;
import app.model.StringPair;
import app.model.Theme;

public class AppSettings extends PrefsStore {
    public static final String TAG;
    public static boolean FIX_PHONE_UI;
    public static boolean FIX_ICON_LOCATION_IN_ALBUM;

    public boolean isSupportBackButtonLayout;
    public boolean isSupportFullScreenNowPlaying;
    private boolean isSupportPlaylistAutoFreeSpaceSetting;
    private boolean isSupportPlaylistRemoveDuplicateSetting;
    private Boolean playlistAutoFreeSpaceDefault;
    private Boolean playlistRemoveDuplicateDefault;

    public final MutableLiveData<Boolean> currentRendererTidalEnable;
    private boolean currentRendererSupportTidalCache;
    private boolean currentRendererTidalEnableCache;
    public final MutableLiveData<Boolean> rendererUSFilterDSDLive;
    public MutableLiveData<Boolean> rendererUSBSPDIFModeLive;
    public final MutableLiveData<OutputMode> rendererVolumeControlMode;

    private boolean isTablet;
    private boolean isTabletFullScreen;

    public final MutableLiveData<String> currentRendererUUID;
    private long currentRendererUUIDTime; // elapsedRealtime of last change in renderer uuid
    private String currentRendererUUIDCache; // cache to avoid obtain renderer data if it is same
    private String currentRendererUSBServerUUIDCache;
    public final MutableLiveData<String> currentRendererUSBServerUUID;
    private ArrayList<MediaItem> amazonCurrentPlaylistCache;
    public MutableLiveData<ArrayList<MediaItem>> amazonCurrentPlaylist;
    public int readPlaylistCount;
    public int expectedPlaylistCount;

    public MutableLiveData<Boolean> currentTidalConnectEnableLive;

    public static class NameValue {
        public String name;
        public String serverName;
    }

    public final MutableLiveData<Integer> rendererVersion;
    private int rendererVersionCache;
    private final ArrayList<String> rendererUUIDListCache;

    public StringPair lastVeltabexLoginInfo;
    public String subscribedServerUUID;

    public final MutableLiveData<String> currentServerUUID;
    public final MutableLiveData<Boolean> currentServerIsUpnpOnlyLive;
    private String currentServerUUIDCache;
    private String currentRendererIPAddress;
    private Boolean currentServerIsUpnpOnly;
    private boolean currentServerIsOfflineMode;
    private boolean currentServerIsEnableRemoteMode;

    public static class ServerDbProgress {
        public boolean backgroundProcessing; // DB UPDATE IS BACKGROUND PROCESSING
        public boolean finished; // only start/stop
        public int total;
        public int count;
        public DeviceState state;
    }

    public MutableLiveData<Boolean> currentServerDBIsProcessingLive;
    /**
     * This single instance is posted by reference on every change, so observers share it, and
     * later field writes are visible through a value that was already delivered.
     */
    private final ServerDbProgress currentServerDBProgress;
    public final MutableLiveData<ServerDbProgress> currentServerDBProgressLive;

    // events
    public MutableLiveData<Boolean> serverDBBusyEvent;

    public MutableLiveData<Boolean> currentServerIsOfflineModeLive;
    public MutableLiveData<Integer> doubleCheckDBProcessLive;
    public int doubleCheckDBProcess;
    public MutableLiveData<String> doubleCheckDBDataLive;
    private String doubleCheckDBDataUUID;

    private String analysisScreenName;
    private String analysisScreenClass;
    private String analysisLastScreenName;
    private String analysisLastScreenClass;

    public String showedErrorPopUpAmzLink;

    private Boolean serverSMBEnable;
    public final MutableLiveData<Boolean> serverIsEnableRemoteModeLive;
    public final MutableLiveData<Boolean> serverSMBEnableLive;
    public final MutableLiveData<Boolean> serverSMBRequestLoginLive;

    public final MutableLiveData<Long> serverAutoCheckFwCancelMs;
    public final MutableLiveData<Integer> serverFPBrightnessLive;
    public final MutableLiveData<Boolean> serverNetworkLEDLive;
    public final MutableLiveData<Boolean> serverSearchOnOffLive;

    public final MutableLiveData<Integer> settingSearchModeLive;
    // TrackGroupingMode
    public final MutableLiveData<Boolean> trackGroupingModeLive;
    // Steam Icon Location
    public final MutableLiveData<Integer> steamIconLocationLive;
    public final MutableLiveData<Boolean> showBackButtonLayout;
    public final MutableLiveData<Boolean> showFullScreenNowPlaying;
    public final MutableLiveData<Boolean> currentRendererTidalSupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportTidal;

    public static class RootViewInfo {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public MutableLiveData<RootViewInfo> rootViewInfo;
    public final MutableLiveData<Boolean> tabletFullScreenLive;

    // Server version
    public final MutableLiveData<Integer> serverVersion;
    private int serverVersionCache;
    private final ArrayList<String> serverUUIDListCache;
    private final HashMap<String, String> serverIPListCache;

    private Boolean serverSMBRequestLogin;

    private HashMap<Theme, Integer> themeMap;

    public final MutableLiveData<Boolean> needRefreshToApplySetting;

    private long playlistReplaceRenewalTime;
    private int playlistReplaceRenewalLastId;
    public boolean needPlaylistFullEventFromRenderer;

    public void setTabletFullScreen(boolean tabletFs) {
        // Posts only on change, so observers are not re-notified with the same state.
        if (isTabletFullScreen != tabletFs) {
            isTabletFullScreen = tabletFs;
            tabletFullScreenLive.postValue(tabletFs);
        }
    }

    public void setSupportBackButtonLayout(boolean isSupport) {
        isSupportBackButtonLayout = isSupport;
    }

    public void setSupportFullScreenNowPlaying(boolean isSupport) {
        isSupportFullScreenNowPlaying = isSupport;
    }

    public void setSupportPlaylistAutoFreeSpaceSetting(boolean isSupport) {
        isSupportPlaylistAutoFreeSpaceSetting = isSupport;
    }

    public void setSupportPlaylistAutoFreeSpaceDefault(boolean def) {
        playlistAutoFreeSpaceDefault = def;
    }

    public void setSupportPlaylistRemoveDuplicateSetting(boolean isSupport) {
        isSupportPlaylistRemoveDuplicateSetting = isSupport;
    }

    public void setSupportPlaylistRemoveDuplicateDefault(boolean def) {
        playlistRemoveDuplicateDefault = def;
    }

    public void setServerDBBackgroundProcessing(boolean isProcessing) {
        currentServerDBProgress.backgroundProcessing = isProcessing;
        currentServerDBProgressLive.postValue(currentServerDBProgress);
    }


    public void setShowBackButtonLayout(boolean showBack) {
        // Compared before the write, so the live value is posted only on an actual change while
        // the setting is always stored.
        if (getShowBackButtonLayout() != showBack) {
            showBackButtonLayout.postValue(showBack);
        }
        setBoolean("ShowBackButtonLayout", showBack);
    }
    public void setShowFullScreenNowPlaying(boolean showFullScreen) {
        // Ignored completely on devices without full-screen now playing, and nothing is stored.
        if (!isSupportFullScreenNowPlaying) {
            return;
        }

        if (getShowFullScreenNowPlaying() != showFullScreen) {
            setBoolean("ShowFullScreenNowPlaying", showFullScreen);
            showFullScreenNowPlaying.postValue(showFullScreen);
        }
        else {
            setBoolean("ShowFullScreenNowPlaying", showFullScreen);
        }
    }

    public String getReleaseNoteUrl(String anchor) {
        return getReleaseNoteUrl() + "#" + anchor;
    }

    public OutputMode getRendererVolumeControlMode(String renderer) {
        return OutputMode.fromValue(getRendererInt(renderer, "RENDERER_SETTING_VOL_CONTROL", OutputMode.ON.getValue()));
    }

    public void setRendererVolumeControlMode(String renderer, OutputMode mode) {
        // A null mode is stored as ON, but the live value receives mode exactly as passed.
        setRendererInt(renderer, "RENDERER_SETTING_VOL_CONTROL", mode != null ? mode.getValue() : OutputMode.ON.getValue());
        // The live value is posted only when the uuid matches the current renderer, ignoring case;
        // other renderers are just persisted.
        if ((renderer != null) && (renderer.equalsIgnoreCase(getRendererUUID()))) {
            rendererVolumeControlMode.postValue(mode);
        }
    }

    public void setRendererVolumeControlMode(OutputMode mode) {
        setRendererVolumeControlMode(getRendererUUID(), mode);
    }

    public void setRendererUUID(String uuid) {
        // A repeat of the current uuid is ignored. Because the cache starts null, a null uuid is
        // never treated as a repeat and always runs the full reset.
        if ((currentRendererUUIDCache != null) && currentRendererUUIDCache.equals(uuid)) {
            return;
        }
        currentRendererUUIDCache = uuid;

        // Monotonic time of the last renderer switch, unaffected by wall-clock changes.
        currentRendererUUIDTime = SystemClock.elapsedRealtime();

        currentRendererUUID.postValue(uuid);

        // The volume mode is read for the new uuid, so observers stop seeing the previous
        // renderer's mode.
        rendererVolumeControlMode.postValue(getRendererVolumeControlMode(uuid));

        onRendererChanged();
        showedErrorPopUpAmzLink = null;

        // With no renderer, every service capability is cleared. Otherwise only the Amazon flag is
        // refreshed here, from whether a stored UDID exists.
        if (uuid == null) {
            setRendererSupportTidal(false, true);
            setRendererSupportVeltabex(false, true);
            setRendererSupportAmazon(false);
            setRendererSupportSpotify(false);
            setRendererSupportRadio(false);
            doubleCheckDBDataUUID = null;
            setAnalysisRenderer(null, null);
        }
        else {
            setRendererSupportAmazon(!TextUtils.isEmpty(getRendererAmazonUDID(uuid)));
        }

        // Playlist counters go back to -1 so counts from the previous renderer are not carried
        // over.
        expectedPlaylistCount = -1;
        readPlaylistCount = -1;
        lastVeltabexLoginInfo = null;

        needPlaylistFullEventFromRenderer = false;

        currentRendererIPAddress = null;
        currentRendererUSBServerUUIDCache = null;
        currentRendererUSBServerUUID.postValue(null);
    }

    public void setRendererSupportTidal(boolean flag, boolean defaultSet) {
        currentRendererSupportTidalCache = flag;
        currentRendererTidalEnableCache = defaultSet;
        currentRendererSupportTidal.postValue(flag);
        currentRendererTidalEnable.postValue(currentRendererTidalEnableCache);
        // The combined value is true only when the renderer supports Tidal and Tidal is enabled.
        currentRendererTidalSupportAndEnable.postValue(currentRendererSupportTidalCache && currentRendererTidalEnableCache);
    }

    public void setRendererTidalEnable(boolean flag) {
        // Posts only on change; the support flag stays as it is.
        if (currentRendererTidalEnableCache != flag) {
            currentRendererTidalEnableCache = flag;
            currentRendererTidalEnable.postValue(currentRendererTidalEnableCache);
            currentRendererTidalSupportAndEnable.postValue(currentRendererSupportTidalCache && currentRendererTidalEnableCache);
        }
    }

    public void setRendererTidalConnectEnable(String uuid, boolean enable) {
        setRendererInt(uuid, "RENDERER_SETTING_TIDAL_CONNECT", enable ? 1 : 0);
        // Posted whatever the uuid, unlike setRendererUSFilterDSD, which posts only for the
        // current renderer.
        currentTidalConnectEnableLive.postValue(enable);
    }

    public void setRendererUSBSPDIFMode(String uuid, boolean enable) {
        setRendererInt(uuid, "RENDERER_SETTING_USB_SPDIF_MODE", enable ? 1 : 0);
        rendererUSBSPDIFModeLive.postValue(enable);
    }

    public void setRendererUSFilterDSD(String uuid, boolean enable) {
        setRendererInt(uuid, "RENDERER_SETTING_USFILTERDSD", enable ? 1 : 0);
        if ((uuid != null) && (uuid.equalsIgnoreCase(getRendererUUID()))) {
            rendererUSFilterDSDLive.postValue(enable);
        }
    }

    public void updateRendererVersionWhenAdd(String uuid) {
        synchronized (rendererUUIDListCache) {
            // Duplicates and null are ignored, so the version moves only when the list really
            // changes.
            if ((uuid != null) && !rendererUUIDListCache.contains(uuid)) {
                rendererUUIDListCache.add(uuid);
                updateRendererVersion();
            }
        }
    }

    public void updateRendererVersionWhenRemove(String uuid) {
        synchronized (rendererUUIDListCache) {
            if ((uuid != null) && rendererUUIDListCache.contains(uuid)) {
                rendererUUIDListCache.remove(uuid);
                updateRendererVersion();
            }
        }
    }

    public void updateRendererVersion() {
        // Post-increment: the first call posts 0, the next 1, and so on. The number is only a
        // change signal for observers of the renderer list.
        rendererVersion.postValue(rendererVersionCache++);
    }


    public void setServerUUID(String svrUuid) {
        if ((currentServerUUIDCache != null) && currentServerUUIDCache.equals(svrUuid)) {
            return;
        }

        currentServerUUIDCache = svrUuid;

        // State of the previous server is cleared to null (unknown) before the new uuid is
        // published.
        setServerIsUpnpOnly(null);
        setCurrentServerDBState(null);
        setServerSMBEnable(null);
        setServerSMBRequestLogin(null);
        serverDBBusyEvent.postValue(null);

        currentServerUUID.postValue(svrUuid);
        // The subscribed uuid follows the current server on every real change.
        subscribedServerUUID = svrUuid;
    }

    public void setServerIsUpnpOnly(Boolean isUpnpOnly) {
        currentServerIsUpnpOnly = isUpnpOnly;
        currentServerIsUpnpOnlyLive.postValue(isUpnpOnly);
    }

    public void setServerIsOfflineMode(boolean isOfflineMode) {
        currentServerIsOfflineMode = isOfflineMode;
        currentServerIsOfflineModeLive.postValue(isOfflineMode);
    }

    public void setServerDBProcessing(boolean isPer) {
        // The finished flag holds isPer itself, so it is true while processing runs. Only a change
        // of state resets total and posts; repeated calls with the same value do nothing.
        if (currentServerDBProgress.finished != isPer) {
            currentServerDBProgress.total = 0;
            currentServerDBProgress.finished = isPer;
            currentServerDBProgressLive.postValue(currentServerDBProgress);
            currentServerDBIsProcessingLive.postValue(isPer);
        }
    }

    public void updateServerVersionWhenRemove(String uuid) {
        synchronized (serverUUIDListCache) {
            if ((uuid != null) && serverUUIDListCache.contains(uuid)) {
                serverUUIDListCache.remove(uuid);
                serverIPListCache.remove(uuid);
                // If the removed server was the current renderer's USB server, that link is
                // dropped as well.
                if (TextUtils.equals(currentRendererUSBServerUUIDCache, uuid)) {
                    currentRendererUSBServerUUIDCache = null;
                    currentRendererUSBServerUUID.postValue(null);
                }
                updateServerVersion();
            }
        }
    }

    public void updateServerVersion() {
        // Same counter scheme as rendererVersion: posts 0, 1, 2 on successive calls, and only the
        // change matters.
        serverVersion.postValue(serverVersionCache++);
    }

    public void setSearchMode(int searchMode) {
        // Same order as the other setters: compare first, then store unconditionally.
        if (getSearchMode() != searchMode) {
            settingSearchModeLive.postValue(searchMode);
        }
        setInt("DeviceSettingTag", "SearchMode", searchMode);
    }

    public void setTrackGroupingMode(boolean isTrackGroupingMode) {
        if (isTrackGroupingMode() != isTrackGroupingMode) {
            trackGroupingModeLive.postValue(isTrackGroupingMode);
        }
        setBoolean("DeviceSettingTag", "TrackGroupingMode",
                isTrackGroupingMode);
    }
    public void setSteamIconLocation(int steamIconLocation) {
        // While the icon location is fixed, calls neither post nor store.
        if (FIX_ICON_LOCATION_IN_ALBUM) {
            return;
        }

        if (getSteamIconLocation() != steamIconLocation) {
            steamIconLocationLive.postValue(steamIconLocation);
        }
        setInt("DeviceSettingTag", "StreamIcon", steamIconLocation);
    }

    public void setTabletUI(boolean isTabletUI) {

        // Also returns without storing, so the stored choice stays as it was.
        if (FIX_PHONE_UI) {
            // The phone layout is forced; the setting is ignored.
            return;
        }

        // A change only requests a refresh; the layout is not switched in place.
        if (getTabletUI() != isTabletUI) {
            setBoolean("TabletUI", isTabletUI);
            needRefreshToApplySetting.postValue(true);
        }
    }

    public boolean showArtworkShadow() {
        int colorTheme = getColorTheme();
        // White, black and amber themes never show the shadow, whatever the stored setting.
        if (colorTheme != Theme.WHITE.getValue() && colorTheme != Theme.BLACK.getValue()
                && colorTheme != Theme.AMBER.getValue()) {
            return getArtworkShadow();
        }
        return false;
    }

    public boolean showTabletUI() {
        return isTablet() && getTabletUI();
    }

    public void setAppLang(String lang, boolean invert) {
        if (lang == null) {
            return;
        } else if (lang.equals(getAppLang())) {
            return;
        }
        setString("DeviceSettingTag", "LANGUAGE_TAG", lang);
        // invert suppresses the refresh request; the language is stored either way.
        if (!invert) {
            needRefreshToApplySetting.postValue(true);
        }
    }

    public void setShowAppHint(boolean isShow) {
        setBoolean("DeviceSettingTag", "SHOW_HINT_KEY", isShow);
    }

    public void setAmazonCurrentPlaylist(ArrayList<MediaItem> list) {
        Logger2.debug(TAG, "setAmazonCurrentPlaylist by list");
        // The list is kept by reference, not copied, so later changes to it show in both the cache
        // and the posted value.
        amazonCurrentPlaylistCache = list;
        amazonCurrentPlaylist.postValue(list);
    }

    public void setAnalysisScreen(String screenName, String screenClass) {
        // The previous screen shifts only when name or class changes, but reportPage runs on every
        // call, including repeats.
        if (!TextUtils.equals(this.analysisScreenName, screenName)
                || !TextUtils.equals(this.analysisScreenClass, screenClass)) {
            analysisLastScreenName = analysisScreenName;
            analysisScreenName = screenName;
            analysisLastScreenClass = analysisScreenClass;
            analysisScreenClass = screenClass;
        }
        reportPage();
    }


    public void startDoubleCheckDBData(String uuid) {
        // Starting the same uuid again does nothing. A new uuid resets progress to -1, and the
        // live progress is posted as null.
        if ((uuid != null) && !uuid.equals(doubleCheckDBDataUUID)) {
            doubleCheckDBDataUUID = uuid;
            doubleCheckDBDataLive.postValue(uuid);
            doubleCheckDBProcess = -1;
            doubleCheckDBProcessLive.postValue(null);
        }
    }

    public void stopDoubleCheckDBData(String uuid) {
        // Only the uuid being checked can stop the check; any other uuid is ignored.
        if ((uuid != null) && uuid.equals(doubleCheckDBDataUUID)) {
            doubleCheckDBDataUUID = null;
            doubleCheckDBDataLive.postValue(null);
            doubleCheckDBProcess = -1;
            doubleCheckDBProcessLive.postValue(null);
        }
    }

    public void updateDoubleCheckingProgress(int percent) {
        doubleCheckDBProcess = percent;
        doubleCheckDBProcessLive.postValue(percent);
    }

    public void setServerIsEnableRemoteMode(boolean isEnableRemoteMode) {
        if (serverIsEnableRemoteMode() != isEnableRemoteMode) {
            serverIsEnableRemoteModeLive.postValue(isEnableRemoteMode);
        }
        currentServerIsEnableRemoteMode = isEnableRemoteMode;
    }

    public void setServerSMBEnable(Boolean enable) {
        serverSMBEnable = enable;
        serverSMBEnableLive.postValue(enable);
    }

    public void setServerSMBRequestLogin(Boolean requestLogin) {
        serverSMBRequestLogin = requestLogin;
        serverSMBRequestLoginLive.postValue(requestLogin);
    }

    public void setServerFPBrightness(String uuid, int brightness) {
        setServerInt(uuid, "RENDERER_SETTING_FP_DISPLAY", brightness);
        if ((uuid != null) && (uuid.equalsIgnoreCase(getRendererUUID()))) {
            serverFPBrightnessLive.postValue(brightness);
        }
    }

    public void setServerNetworkLEDEnable(String uuid, boolean enable) {
        setServerBoolean(uuid, "RENDERER_SETTING_NETWORK_LED", enable);
        if ((uuid != null) && (uuid.equalsIgnoreCase(getRendererUUID()))) {
            serverNetworkLEDLive.postValue(enable);
        }
    }

    public void setServerAutoCheckFirmware(String uuid, boolean enable) {
        // Inverted encoding: enabling auto check stores 0 and disabling stores 1.
        setServerInt(uuid, "RENDERER_CHECK_NEW_FIRMWARE", enable ? 0 : 1);
    }

    public void setServerAutoCheckFwCancelMs(long value) {
        // A single space is not empty for TextUtils.isEmpty, so this value is stored under the " "
        // group, not the "" default group.
        setServerLong(" ", "RENDERER_AUTO_CHECK_FIRMWARE_TIME", value);
        serverAutoCheckFwCancelMs.postValue(value);
    }

    public void setServerSearchOnOff(boolean searchOnOfe) {
        if (getServerSearchOnOff() != searchOnOfe) {
            serverSearchOnOffLive.postValue(searchOnOfe);
        }
        setServerBoolean(currentServerUUIDCache, "SEARCH_ON_OFF_KEY", searchOnOfe);
    }

    public void setServerLastSort(String uuid, EBrowseSort sort) {
        if (sort == null) {
            // A null sort is stored as UNSORTED, never as a missing value.
            sort = EBrowseSort.UNSORTED;
        }
        setServerInt(uuid, "LAST_SORT_MODE", sort.getValue());
        // When a uuid is given, the sort is also written to the "" group, so servers without their
        // own entry share the last choice. With an empty uuid the first write already went there.
        if (!TextUtils.isEmpty(uuid)) {
            // serve with default.
            setServerInt(null, "LAST_SORT_MODE", sort.getValue());
        }
    }

    public void setServerInt(String uuid, String key, int i) {
        // A null or empty uuid is stored under the "" group; the other setServer* helpers below
        // follow the same rule.
        setInt(TextUtils.isEmpty(uuid) ? "" : uuid, key, i);
    }


    public void setServerBoolean(String uuid, String key, boolean flag) {
        setBoolean(TextUtils.isEmpty(uuid) ? "" : uuid, key, flag);
    }

    public void setServerLong(String uuid, String key, long value) {
        setLong(TextUtils.isEmpty(uuid) ? "" : uuid, key, value);
    }

    public void setServerString(String uuid, String key, String value) {
        setString(TextUtils.isEmpty(uuid) ? "" : uuid, key, value);
    }

    public void setTidalOrder(BrowseRequest.ItemType itemType, BrowseRequest.SortKey sortKey) {
        setString("DeviceSettingTag", getTidalOrderKey(itemType),
                sortKey == null ? "" : sortKey.getValue());
    }

    public void setTidalOrderDirect(BrowseRequest.ItemType itemType,
                                    BrowseRequest.SortDirection direction) {
        setString("DeviceSettingTag",
                "OrderDirection:" + getTidalOrderKey(itemType),
                direction == null ? "" : direction.getValue());
    }

    public void setTidalRootString(String rootString) {
        setString("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING", rootString);
        // Wall-clock time is stored, unlike the elapsedRealtime used for renderer switches.
        setTidalRootStringTime(System.currentTimeMillis());
    }

    public void setTidalRootStringTime(long rootStringTime) {
        setLong("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME",
                rootStringTime);
    }


    public void setThemeMap(HashMap<Theme, Integer> map) {
        // Guarded by this so readers synchronized on the same lock see a whole map.
        synchronized (this) {
            themeMap = map;
        }
    }


    public void updateRootViewInfo(int left, int top, int right, int bottom) {
        RootViewInfo rootViewInfo = new RootViewInfo();
        rootViewInfo.left = left;
        rootViewInfo.top = top;
        rootViewInfo.right = right;
        rootViewInfo.bottom = bottom;
        // A new RootViewInfo is built on each call, so a posted value is never changed after
        // delivery, unlike the shared ServerDbProgress.
        this.rootViewInfo.postValue(rootViewInfo);
    }

    public void stopPlaylistReplaceRenewalMode(int id) {
        // A negative id always ends the mode. Otherwise it ends only for the last id and while a
        // time is set; 0 means the mode is inactive.
        if (id < 0) {
            playlistReplaceRenewalTime = 0L;
        } else if ((id == playlistReplaceRenewalLastId) && (playlistReplaceRenewalTime != 0)) {
            playlistReplaceRenewalTime = 0L;
        }
    }

}
