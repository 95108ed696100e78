package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import com.drataro.upnpcontroller.data.EBrowseSort;
import app.device.OutputMode;
import app.device.DeviceDetails;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.FilterMode;
import app.model.IdleTimeout;
import app.model.ArtworkMode;
import app.model.Theme;
import app.device.BitDepthMode;
import app.device.DsdMode;
import app.model.DisplayBrightness;
import app.browse2.BrowseRequest;

/**
 * Keeps runtime caches for the current server and renderer, plus LiveData counters that observers
 * watch; stored values are read through the inherited getters by tag and key.
 */
public class AppSettings extends Context2 {

    public static boolean FIX_ICON_LOCATION_IN_ALBUM = false;
    public boolean isSupportFullScreenNowPlaying = false;
    public boolean isSupportFullScreenNowPlayingSetting = false;

    public boolean isSupportBackButtonLayout = false;
    private boolean isSupportPlaylistRemoveDuplicateSetting = false;
    private boolean isSupportPlaylistAutoFreeSpaceSetting = false;

    // runtier data
    private boolean hardwareLeftCtrl = false;
    private boolean hardwareRightCtrl = false;

    private Boolean serverSMBEnable = null;
    private Boolean serverSMBRequestLogin = null;

    private String currentServerUUIDCache = null;
    private String currentRendererUUIDCache = null;
    private long currentRendererUUIDTime = 0;
    private boolean currentRendererSupportVeltabexCache = false;
    private boolean currentRendererSupportTidalCache = false;
    private boolean currentRendererSupportBrivaLorCache = false;
    private boolean currentRendererBrivaLorEnableCache = false;
    private boolean currentRendererSupportBrivaLorUICache = false;
    private boolean currentRendererSupportAmazonCache = false;
    private boolean currentRendererAmazonEnableCache = false;
    private boolean lastUpnpRendererStandby = false;
    private boolean currentRendererSupportAmazonUICache = false;
    private int rendererAmazonPlayModeCache = 0;
    public final MutableLiveData<Integer> rendererTidalTokenVer = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> rendererVeltabexTokenVer = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> currentRendererBrivaLorSupportAndEnable = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> currentRendererAmazonSupportAndEnable = new MutableLiveData<>(false);
    private final ArrayList<String> rendererUUIDListCache = new ArrayList<>();

    private WeakReference<Context> contextRef;
    private boolean isTablet = false;

    private HashMap<Theme, Integer> themeMap;
    private boolean isTabletFullScreen = false;
    public static boolean FIX_PHONE_UI;
    public int rendererAmazonPlayModeSupport;

    /**
     * Play mode flags: 4 is repeat, 2 is repeat-one, 1 is shuffle. A mode reports on only when
     * rendererAmazonPlayModeSupport also has that bit. For example, support 5 and cache 7 give
     * repeat and shuffle true but repeat-one false.
     */
    public boolean rendererAmazonMediaIsRepeat() {
        return rendererAmazonMediaCanRepeat() && (rendererAmazonPlayModeCache & 4) != 0;
    }

    public boolean rendererAmazonMediaCanRepeat() {
        return (rendererAmazonPlayModeSupport & 4) != 0;
    }

    public boolean rendererAmazonMediaIsRepeat1() {
        return rendererAmazonMediaCanRepeat1() && (rendererAmazonPlayModeCache & 2) != 0;
    }

    public boolean rendererAmazonMediaCanRepeat1() {
        return (rendererAmazonPlayModeSupport & 2) != 0;
    }

    public boolean rendererAmazonMediaIsShuffle() {
        return rendererAmazonMediaCanShuffle() && (rendererAmazonPlayModeCache & 1) != 0;
    }

    public boolean rendererAmazonMediaCanShuffle() {
        return (rendererAmazonPlayModeSupport & 1) != 0;
    }

    private String doubleCheckDBDataUUID;
    private ArrayList<String> dbLoadingList;
    private ArrayList<String> albumLoadingList;
    private ArrayList<String> creating;
    public boolean getSupportPlaylistAutoFreeSpaceSetting() {
        return isSupportPlaylistAutoFreeSpaceSetting;
    }
    public boolean getSupportPlaylistRemoveDuplicateSetting() {
        return isSupportPlaylistRemoveDuplicateSetting;
    }
    public boolean getSupportFullScreenNowPlaying() {
        return isSupportFullScreenNowPlaying;
    }
    public boolean isHardwareCtrlPressing() {
        return hardwareRightCtrl || hardwareLeftCtrl;
    }
    private int tidalTokenVer = 0;
    private int veltabexTokenVer = 0;

    private int resamplingDataUpdateVer = 0;
    public final MutableLiveData<Integer> rendererResamplingDataUpdate = new MutableLiveData<>(0);

    /**
     * The pre-increment means every post carries a new number, so observers fire even when the
     * token itself is unchanged. postValue can merge rapid posts into the last one, so observers
     * may see only the latest version.
     */
    public void rendererTidalTokenUpdated() {
        rendererTidalTokenVer.postValue(++tidalTokenVer);
    }

    public void rendererVeltabexTokenUpdated() {
        rendererVeltabexTokenVer.postValue(++veltabexTokenVer);
    }

    public void rendererResamplingDataUpdated() {
        rendererResamplingDataUpdate.postValue(++resamplingDataUpdateVer);
    }

    /**
     * The Context is held weakly so this object does not keep it from being collected.
     */
    public void init(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * True only while getContext() returns non-null.
     */
    public boolean isStorageValid() {
        return getContext() != null;
    }

    public final void reloadDBLoadingList() {
        dbLoadingList = reloadStringList("DB_LOADING_COUNT", "DB_LOADING_TAG");
    }

    /**
     * Synchronized on this so concurrent removals don't overwrite the field with a stale list; the
     * field is replaced by the returned list.
     */
    public void removeFromAlbumLoading(String uuid) {
        synchronized (this) {
            albumLoadingList = removeFromStringList("ALBUM_LOADING_COUNT", "ALBUM_LOADING_TAG", albumLoadingList, uuid);
        }
    }

    public void removeFromCreating(String uuid) {
        synchronized (this) {
            creating = removeFromStringList("CREATING_COUNT", "CREATING_TAG_", creating, uuid);
        }
    }

    public void removeFromDBLoading(String uuid) {
        synchronized (this) {
            dbLoadingList = removeFromStringList("DB_LOADING_COUNT", "DB_LOADING_TAG", dbLoadingList, uuid);
        }
    }

    public boolean isDoubleCheckingDB(String uuid) {
        return uuid != null && uuid.equals(doubleCheckDBDataUUID);
    }

    /**
     * The check runs under the list's own lock; a null uuid is always reported as not found.
     */
    public boolean rendererFoundInCache(String rendererUUID) {
        synchronized (rendererUUIDListCache) {
            if (rendererUUID == null || !rendererUUIDListCache.contains(rendererUUID)) {
                return false;
            }
        }
        return true;
    }

    private long playlistReplaceTime = 0;

    public void markPlaylistStartReplace() {
        playlistReplaceTime = SystemClock.elapsedRealtime();
    }

    private int playlistReplaceRenewalLastId = 1;
    private long playlistReplaceRenewalTime = 0;

    // Only allow one renewal request to decide whether it is allowed to enter the renewal mode
    public int markPlaylistReplaceRenewalMode(int lastRenewalId) {
        if (lastRenewalId < 0) {
            lastRenewalId = ++playlistReplaceRenewalLastId;
            playlistReplaceRenewalTime = SystemClock.elapsedRealtime();
            return lastRenewalId;
        } else if (lastRenewalId == playlistReplaceRenewalLastId && playlistReplaceRenewalTime != 0) {
            // Renew once after handling the renewal request.
            playlistReplaceRenewalTime = SystemClock.elapsedRealtime();
            return lastRenewalId;
        }
        return -1;
    }

    /**
     * The renewal window is 30000 ms after the last stamp. elapsedRealtime is monotonic, so
     * wall-clock changes don't shorten it; 0 means no renewal has started.
     */
    public boolean isPlaylistReplacingRenewalMode() {
        if (playlistReplaceRenewalTime == 0) {
            return false;
        }
        final long now = SystemClock.elapsedRealtime();
        final long timeout = now - playlistReplaceRenewalTime;
        return timeout < 30000;
    }

    /**
     * Same 30 s window, counted from markPlaylistStartReplace; 0 means no replace has been marked.
     */
    public boolean isPlaylistReplacing() {
        if (playlistReplaceTime == 0) {
            return false;
        }
        final long now = SystemClock.elapsedRealtime();
        final long timeout = now - playlistReplaceTime;
        return timeout < 30000;
    }

    public String getServerUUID() {
        return currentServerUUIDCache;
    }

    public String getRendererUUID() {
        return currentRendererUUIDCache;
    }

    public OutputMode getRendererVolumeControlMode() {
        return getRendererVolumeControlMode(getRendererUUID());
    }

    /**
     * Gives the milliseconds left of timeout since the renderer was set; the result is negative
     * once the time has passed. Example: set at 10000, now 12500, timeout 5000 gives 2500. If the
     * clock reads earlier than the stamp, the full timeout is returned; with no stamp or a
     * non-positive timeout, 0 is returned.
     */
    public long getRestTimeAfterSetRenderer(long timeout) {
        if (currentRendererUUIDTime > 0 && timeout > 0) {
            long now = SystemClock.elapsedRealtime();
            if (now >= currentRendererUUIDTime) {
                return timeout - (now - currentRendererUUIDTime);
            }
            return timeout;
        }
        return 0;
    }

    /**
     * Treated as timed out when there is no stamp, when timeout <= 0, or when now is before the
     * stamp. Example: stamp 10000 and timeout 5000 give false at 14999 and true at 15000.
     */
    public boolean isTimeOutAfterSetRenderer(long timeout) {
        if (currentRendererUUIDTime > 0 && timeout > 0) {
            long now = SystemClock.elapsedRealtime();
            return now < currentRendererUUIDTime || now >= (currentRendererUUIDTime + timeout);
        }
        return true;
    }

    /**
     * A null or empty uuid maps to the "" tag, so all such calls share one store.
     */
    public boolean getServerBoolean(String serverUUID, String key, boolean def) {
        return getBoolean(TextUtils.isEmpty(serverUUID) ? "" : serverUUID, key, def);
    }

    public long getServerLong(String uuid, String key, int def) {
        return getLong(TextUtils.isEmpty(uuid) ? "" : uuid, key, def);
    }

    public int getServerInt(String uuid, String key, int def) {
        return getInt(TextUtils.isEmpty(uuid) ? "" : uuid, key, def);
    }

    public String getServerString(String uuid, String key, String def) {
        return getString(TextUtils.isEmpty(uuid) ? "" : uuid, key, def);
    }

    /**
     * Renderer values live under "RendererStoreDataTag" plus the uuid. An empty uuid falls back to
     * the same "" tag the server getters use.
     */
    public String getRendererString(String rendererUUID, String key, String def) {
        return getString(TextUtils.isEmpty(rendererUUID) ? "" : ("RendererStoreDataTag" + rendererUUID), key, def);
    }


    /**
     * The per-server value comes first, then the value in the "" store, then ALBUM. Missing,
     * unknown, UNSORTED and LOADING all become ALBUM, so none of those is returned.
     */
    public EBrowseSort getServerLastSort(String uuid) {
        int lastSort = getServerInt(uuid, "LAST_SORT_MODE", -1);
        if (lastSort == -1) {
            lastSort = getServerInt(null, "LAST_SORT_MODE", -1);
        }
        @Nullable EBrowseSort sort = EBrowseSort.fromValue(lastSort);
        if (sort == EBrowseSort.UNSORTED || sort == null || sort == EBrowseSort.LOADING) {
            sort = EBrowseSort.ALBUM;
        }
        return sort;
    }

    /**
     * A stored 0 (also the default) means auto-check is on; any other value turns it off.
     */
    public boolean getServerAutoCheckFirmware(String serverUUID) {
        return getServerInt(serverUUID, "RENDERER_CHECK_NEW_FIRMWARE", 0) == 0;
    }

    public long getServerAutoCheckFwCancelMs() {
        return getServerLong(" ", "RENDERER_AUTO_CHECK_FIRMWARE_TIME", 0);
    }

    public String getServerReleaseNoteUrl() {
        final String serverUUID = getServerUUID();
        DeviceDetails deviceDetails = loadServerDevice(serverUUID);
        if (deviceDetails != null && deviceDetails.model != null && deviceDetails.model.equalsIgnoreCase("LUMIN L1 Music Server")) {
            return "http://www.music-vendor.example/l1-firmware-notes.html";

        } else {
            return "http://www.music-vendor.example/l2-firmware-notes.html";
        }
    }

    public boolean getServerSearchOnOff() {
        return getServerBoolean(currentServerUUIDCache, "SEARCH_ON_OFF_KEY", false);
    }

    public int getSearchMode() {
        return getInt("DeviceSettingTag", "SearchMode", FilterMode.FILTER.getCode());
    }

    public int getRendererSleep(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_FP_SAVER", IdleTimeout.AFTER_15_MIN.getCode());
    }

    public boolean getRendererPublicDNS(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_PUBLIC_DNS", 0) != 0;
    }

    public boolean getServerNetworkLEDEnable(String rendererUUID) {
        return getServerBoolean(rendererUUID, "RENDERER_SETTING_NETWORK_LED", true);
    }

    public boolean getRendererRoonEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_ROON_READY", 0) != 0;
    }

    public boolean getRendererSpotifyEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_SPOTIFY_CONNECT", 0) != 0;
    }

    public boolean getRendererSpotifyNormalization(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SPOTIFY_NORMALIZATION", 0) != 0;
    }

    public boolean getRendererSongCastEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_SONGCAST", 0) != 0;
    }

    public boolean getRendererVeltabexConnectEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_VELTABEX_CONNECT", 0) != 0;
    }

    public boolean getRendererTidalConnectEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_TIDAL_CONNECT", 0) != 0;
    }

    public String getRendererPlexEmail(String rendererUUID) {
        return getRendererString(rendererUUID, "RENDERER_PLEX_EMAIL", null);
    }

    public String getRendererPlexFriendlyName(String rendererUUID) {
        return getRendererString(rendererUUID, "RENDERER_PLEX_FRIENDLY_NAME", null);
    }


    public String getRendererPlexUsername(String rendererUUID) {
        return getRendererString(rendererUUID, "RENDERER_PLEX_USERNAME", null);
    }

    public String getRendererPlexCode(String rendererUUID) {
        return getRendererString(rendererUUID, "RENDERER_PLEX_CODE", null);
    }

    public boolean getRendererPlexEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_PLEX_ENABLE", 0) != 0;
    }


    public int getRendererResamplingBitDepth(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_RESAMPLING_BIT_DEPTH", BitDepthMode.UNCHANGE.getValue());
    }

    public int getRendererResamplingDSD2PCM(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_RESAMPLING_DSDTOPCM", DsdMode.DISABLE.getValue());
    }

    public int getRendererResamplingDSDFreq(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_RESAMPLING_DSD_SAMPLING_FREQ", DsdMode._176K.getValue());
    }

    public boolean getRendererResamplingEnable(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_RESAMPLING_ENABLE", 0) != 0;
    }

    public boolean getRendererOutputEnableOptical(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_ENABLE_OPTICAL", 0) != 0;
    }

    public boolean getRendererOutputEnableCoaxial(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_ENABLE_COAXIAL", 0) != 0;
    }

    public boolean getRendererOutputEnableBnc(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_ENABLE_BNC", 0) != 0;
    }

    public boolean getRendererUSFilterDSD(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_USFILTERDSD", 0) != 0;
    }

    public boolean getRendererUSBSPDIFMode(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_USB_SPDIF_MODE", 0) != 0;
    }

    public String getRendererPlaybackClkSource(String rendererUUID) {
        return getRendererString(rendererUUID, "RENDERER_SETTING_PLAYBACK_CLOCK_SOURCE", null);
    }

    public boolean getRendererSupportBrivaLor() {
        return currentRendererSupportBrivaLorCache;
    }

    public boolean getRendererSupportAmazon() {
        return currentRendererSupportAmazonCache;
    }

    public boolean isRendererBrivaLorEnable() {
        return currentRendererBrivaLorEnableCache;
    }

    public boolean isRendererAmazonEnable() {
        return currentRendererAmazonEnableCache;
    }

    public final void updateBrivaLorSupportAndEnable() {
        currentRendererBrivaLorSupportAndEnable.postValue(currentRendererSupportBrivaLorUICache && currentRendererSupportBrivaLorCache && currentRendererBrivaLorEnableCache);
    }

    public final void updateAmazonSupportAndEnable() {
        currentRendererAmazonSupportAndEnable.postValue(currentRendererSupportAmazonUICache && currentRendererSupportAmazonCache && currentRendererAmazonEnableCache);
    }

    public boolean getRendererSupportBrivaLorUI() {
        return currentRendererSupportBrivaLorUICache;
    }

    public boolean getRendererSupportAmazonUI() {
        return currentRendererSupportAmazonUICache;
    }

    public boolean getRendererSupportVeltabex() {
        return currentRendererSupportVeltabexCache;
    }

    public boolean getRendererSupportTidal() {
        return currentRendererSupportTidalCache;
    }

    public int getServerFPBrightness(String serverUUID) {
        return getServerInt(serverUUID, "RENDERER_SETTING_FP_DISPLAY", DisplayBrightness.BRIGHT.getCode());
    }

    public Boolean isServerSMBEnable() {
        return serverSMBEnable;
    }

    public Boolean isServerSMBRequestLogin() {
        return serverSMBRequestLogin;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public String getTid() {
        return "Nk82R3pRTmVMYnpRM0h4YQ";
    }

    public boolean isLastUpnpRendererStandby() {
        return lastUpnpRendererStandby;
    }

    /**
     * Read under the instance lock; returns null until themeMap is set.
     */
    public Integer getTheme(Theme theme) {
        synchronized (this) {
            if (themeMap == null) {
                return null;
            }
            return themeMap.get(theme);
        }
    }

    public boolean getTabletFullScreen() {
        return isTabletFullScreen;
    }

    public boolean getTabletUI() {
        // FIX_PHONE_UI overrides the stored preference.
        if (FIX_PHONE_UI) {
            return false;
        }
        return getBoolean("TabletUI", true);
    }

    public boolean getShowAppHint() {
        return getBoolean("DeviceSettingTag", "SHOW_HINT_KEY", true);
    }

    public boolean getShowBackButtonLayout() {
        // Without support the stored value is ignored.
        if (!isSupportBackButtonLayout) {
            return false;
        }
        return getBoolean("ShowBackButtonLayout", true);
    }

    public boolean getShowFullScreenNowPlaying() {
        if (!isSupportFullScreenNowPlaying) {
            return false;
        }
        // Without the setting the full screen now playing is always shown
        if (!isSupportFullScreenNowPlayingSetting) {
            return true;
        }
        return getBoolean("ShowFullScreenNowPlaying", true);
    }

    public int getSteamIconLocation() {
        // FIX_ICON_LOCATION_IN_ALBUM forces album art whatever is stored.
        if (FIX_ICON_LOCATION_IN_ALBUM) {
            return ArtworkMode.ALBUM_ART.getCode();
        }
        return getInt("DeviceSettingTag", "StreamIcon", ArtworkMode.TITLE.getCode());
    }

    @NonNull
    public BrowseRequest.Order getTidalOrder(BrowseRequest.Category category) {
        // Uses the stored order first, then the first default for the category, then ORDER_DATE,
        // so the result is never null.
        BrowseRequest.Order order = BrowseRequest.Order.fromValue(getString("DeviceSettingTag", getTidalOrderKey(category), null));
        if (order == null) {
            List list = (List) BrowseRequest.DEFAULT_ORDERS.get(category);
            if (list != null && !list.isEmpty()) {
                return (BrowseRequest.Order) list.get(0);
            }
            return BrowseRequest.Order.ORDER_DATE;
        }
        return order;
    }

    @NonNull
    public BrowseRequest.OrderDirection getTidalOrderDirect(BrowseRequest.Category category) {
        // Uses the stored direction first, then the default for the resolved order (which may
        // itself come from storage), then ORDER_DESC.
        BrowseRequest.OrderDirection direction = BrowseRequest.OrderDirection.fromValue(getString("DeviceSettingTag", "OrderDirection:" + getTidalOrderKey(category), null));
        if (direction == null) {
            direction = (BrowseRequest.OrderDirection) BrowseRequest.DEFAULT_DIRECTIONS.get(getTidalOrder(category));
        }
        if (direction == null) {
            return BrowseRequest.OrderDirection.ORDER_DESC;
        }
        return direction;
    }

    public String getTidalRootString() {
        return getString("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING", "");
    }

    public String getValidTidalRootString() {
        long updateTime = getTidalRootStringTime();
        long now = System.currentTimeMillis();
        // The value is valid for 24 h (86,400,000 ms) of wall-clock time after the stored update
        // time. A clock set before that time also rejects it, and so does a missing time (0) on
        // any current clock.
        if (now >= updateTime && now <= (updateTime + 3600000L * 24)) {
            return getTidalRootString();
        }
        return "";
    }

    public String getValidVeltabexRootString() {
        long updateTime = getVeltabexRootStringTime();
        long now = System.currentTimeMillis();
        // Same 24 h wall-clock window as the Tidal root string.
        if (now >= updateTime && now <= (updateTime + 3600000L * 24)) {
            return getVeltabexRootString();
        }
        return "";
    }

    public long getTidalRootStringTime() {
        return getLong("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME", 0L);
    }

    private final ServerDbProgress currentServerDBProgress = new ServerDbProgress();

    public boolean isServerDBBackgroundProcessing() {
        return currentServerDBProgress.backgroundProcessing;
    }

    public boolean isServerDBProcessing() {
        return currentServerDBProgress.processing;
    }

    private int radioListVersion;
    public final MutableLiveData<Integer> radioListUpdated = new MutableLiveData<>(0);

    public void radioListUpdated() {
        radioListUpdated.postValue(++radioListVersion);
    }

    private int playlistVersion;
    public final MutableLiveData<Integer> playlistUpdated = new MutableLiveData<>(0);

    public void playlistUpdated() {
        playlistUpdated.postValue(++playlistVersion);
    }

    private Boolean isPlaylistSavePresentCache = null;

    // For reduce the fast update because it update too fast at the same time
    public final MutableLiveData<Boolean> playlistSavePresentLive = new MutableLiveData<>(false);

    /**
     * Posts only when the value changes; the first call always posts because the cache starts
     * null.
     */
    public final void setPlaylistSavePresent2(boolean playlistSavePresent) {
        if (isPlaylistSavePresentCache == null || isPlaylistSavePresentCache != playlistSavePresent) {
            isPlaylistSavePresentCache = playlistSavePresent;
            playlistSavePresentLive.postValue(playlistSavePresent);
        }
    }

    public final MutableLiveData<Boolean> trackGroupingModeLive = new MutableLiveData<>(false);

    public boolean getTrackGroupingMode() {
        boolean currentValue = isTrackGroupingModeEnabled();
        // Seeds the LiveData only when it holds null; otherwise observers keep the last posted
        // value.
        if (trackGroupingModeLive.getValue() == null) {
            trackGroupingModeLive.postValue(currentValue);
        }
        return currentValue;
    }

    @NonNull
    public ArrayList<DeviceDetails> loadAllSavedServerDevice() {
        ArrayList<DeviceDetails> list = new ArrayList<>();
        Context context = getContext();
        if (context != null) {
            ArrayList<String> uuidList = new ArrayList<>();
            File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            if (dir.exists() && dir.isDirectory()) {
                final String[] fileArr = dir.list();
                if (fileArr != null) {
                    for (String filename : fileArr) {
                        if (filename != null && filename.startsWith("ServerInfoDataTag")) {
                            final int pos = filename.lastIndexOf(".");
                            // 17 is the length of "ServerInfoDataTag", and the extension is cut at
                            // the last dot: "ServerInfoDataTagabc.xml" gives "abc".
                            uuidList.add(pos >= 0 ? filename.substring(17, pos) : filename.substring(17));
                        }
                    }
                }
            }
            for (String uuid : uuidList) {
                DeviceDetails deviceDetails = loadServerDevice(uuid);
                // Files whose stored id doesn't match their name are dropped here, because
                // loadServerDevice returns null for them.
                if (deviceDetails != null) {
                    list.add(deviceDetails);
                }
            }
        }
        return list;
    }

    public DeviceDetails loadServerDevice(String serverUUID) {
        // Returns null for an empty uuid or a missing Context.
        if (TextUtils.isEmpty(serverUUID)) {
            return null;
        }
        String storeDataTag = "ServerInfoDataTag" + serverUUID;
        Context context = getContext();
        if (context != null) {
            DeviceDetails details = new DeviceDetails();
            SharedPreferences sharedPreferences = context.getSharedPreferences(storeDataTag, Context.MODE_PRIVATE);
            details.firmware = sharedPreferences.getString("SERVER_NAME_TAG", null);
            details.serial = sharedPreferences.getString("SERVER_ICONURL_TAG", null);
            details.id = sharedPreferences.getString("SERVER_UUID_TAG", null);
            details.model = sharedPreferences.getString("SERVER_MODEL_TAG", null);
            details.address = sharedPreferences.getString("SERVER_URL_TAG", null);
            details.manufacturer = sharedPreferences.getString("SERVER_MANU_TAG", null);

            // The stored id must match the uuid, ignoring case. This also rejects a store that was
            // never written, where the id reads null.
            if (!serverUUID.equalsIgnoreCase(details.id)) {
                return null;
            }
            return details;
        }
        return null;
    }
}
