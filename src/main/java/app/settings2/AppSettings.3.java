package app.settings2;

import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;

import app.browse2.GroupData;
import app.device.DeviceDetails;
import app.device.FileTypeName;
import app.device.SettingId;
import app.device.UpgradeTask;
import app.model.ErrorMessage;
import app.model.IntegerPair;
import app.model.PopupConfig;
import app.model.TimedValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import util.log.Logger2;

public class AppSettings extends PrefsStore {
    private final String tId = "Nk82R3pRTmVMYnpRM0h4YQ";

    public MutableLiveData<Boolean> hardwareLeftCtrlLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> hardwareRightCtrlLive = new MutableLiveData<>();

    private final HashMap<String,Long> reportedRendererModel = new HashMap<>();

    public MutableLiveData<RootViewInfo> rootViewInfo = new MutableLiveData<>();

    public final MutableLiveData<Boolean> playlistSavePresentLive = new MutableLiveData<>();

    public final MutableLiveData<Boolean> isChargingLive = new MutableLiveData<>();

    public final MutableLiveData<UpgradeTask> upgradeDisplay = new MutableLiveData<>();

    private final String ORDER_DIRECT_KEY = "OrderDirection:";

    public final MutableLiveData<Boolean> needRefreshToApplySetting = new MutableLiveData<>();
    public final MutableLiveData<Boolean> browseDirectPlayLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> doubleTapPlaylistLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> removeSameItemWhenPlaylistAddLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> removeItemWhenPlaylistFullLive = new MutableLiveData<>();
    public MutableLiveData<Integer> autoLockScreenLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> artworkAlignmentLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> artworkShadowLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> steamIconLocationLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> groupByAlbumInPlaylistLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> playlistShowTrackNumLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> groupAlbumByArtistTypeLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> artistSecondarySortLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showComposerTabLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> indexBarLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> settingSearchModeLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> trackGroupingModeLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> musicPanelAtBottomLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> hideSystemBarLive = new MutableLiveData<>();
    public boolean isSupportBackButtonLayout = false;
    public final MutableLiveData<Boolean> showBackButtonLayout = new MutableLiveData<>();
    public boolean isSupportHideNavigation = false;
    public boolean isSupportFullScreenNowPlaying = false;
    public boolean isSupportFullScreenNowPlayingSetting = false;
    public final MutableLiveData<Boolean> showFullScreenNowPlaying = new MutableLiveData<>();
    public final MutableLiveData<Boolean> tabletFullScreenLive = new MutableLiveData<>();

    private final String CREATING_COUNT = "CREATING_COUNT";
    private final String CREATING_TAG = "CREATING_TAG_";
    private final String DB_LOADING_COUNT = "DB_LOADING_COUNT";
    private final String DB_LOADING_TAG = "DB_LOADING_TAG";
    private final String ALBUM_LOADING_COUNT = "ALBUM_LOADING_COUNT";
    private final String ALBUM_LOADING_TAG = "ALBUM_LOADING_TAG";

    public MutableLiveData<Float> dbPlistProgress = new MutableLiveData<>();

    public final MutableLiveData<String> currentRendererUUID = new MutableLiveData<>();
    public final MutableLiveData<String> currentRendererUSBServerUUID = new MutableLiveData<>();
    public final HashMap<String, IntegerPair> rendererUpdateCheckList = new HashMap<>();
    public final MutableLiveData<Boolean> rendererUpdateVolInvalidEvent = new MutableLiveData<>();
    private int currentRendererMagicAudioVersion = -1;
    public final MutableLiveData<TimedValue> rendererOverrideName = new MutableLiveData<>();
    public int readPlaylistCount = -1;
    public int expectedPlaylistCount = -1;
    public final MutableLiveData<ErrorMessage> rendererGeneralMsg = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererAmazonPlayMode = new MutableLiveData<>();
    public final MutableLiveData<Boolean> torleniaTooManyRequestEvent = new MutableLiveData<>();
    public final MutableLiveData<PopupConfig> rendererAmazonErrorMsg = new MutableLiveData<>();
    public final MutableLiveData<PopupConfig> rendererTorleniaActionMsg = new MutableLiveData<>();
    public final MutableLiveData<String[]> lastAddedPlaylist = new MutableLiveData<>();
    public final MutableLiveData<String> rendererTidalLoginErrorMsg = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererTidalTokenVer = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererTidalSupportAndEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportTidal = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererTidalEnable = new MutableLiveData<>();
    public final MutableLiveData<String> rendererVeltabexLoginErrorMsg = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererVeltabexTokenVer = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererVeltabexSupportAndEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportVeltabex = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererVeltabexEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererBrivaLorSupportAndEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLorUI = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLor = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererBrivaLorEnable = new MutableLiveData<>();
    public int currentRendererBrivaLorEnableRetry = 0;
    public int currentRendererBrivaLorDisableRetry = 0;
    public final MutableLiveData<String> currentRendererBrivaLorReturnState = new MutableLiveData<>();
    public final MutableLiveData<String> currentRendererBrivaLorLoginLink = new MutableLiveData<>();
    public final MutableLiveData<String> currentRendererBrivaLorReturnToken = new MutableLiveData<>();

    public int currentRendererAmazonEnableRetry = 0;

    /**
     * These fields are inherited, so they are filled in here. The -1 values mark "not known yet".
     * amazonListVersion starts at -1 so that the first non-negative count passed to
     * amazonListUpdated is always treated as a change.
     */
    public AppSettings() {
        currentRendererSupportSpotiy = new MutableLiveData<>();
        currentRendererSpotiySupportAndEnable = new MutableLiveData<>();
        currentRendererSupportRadio = new MutableLiveData<>();
        currentRendererAmazonSupportAndEnable = new MutableLiveData<>();
        currentRendererSupportAmazonUI = new MutableLiveData<>();
        currentRendererSupportAmazon = new MutableLiveData<>();
        currentRendererAmazonEnable = new MutableLiveData<>();
        currentRendererAmazonDisableRetry = 0;
        rendererVersion = new MutableLiveData<>();
        rendererUUIDListCache = new ArrayList<>();
        rendererSourceList = new MutableLiveData<>();
        isLuminU = new MutableLiveData<>();
        isLuminM = new MutableLiveData<>();
        rendererDeemphasis = new MutableLiveData<>();
        rendererInvertPhaseEnable = new MutableLiveData<>();
        rendererMQAMode = new MutableLiveData<>();
        rendererPlaybackClkSource = new MutableLiveData<>();
        rendererOutputClkSource = new MutableLiveData<>();
        rendererCurrentState = new MutableLiveData<>();
        currentSource = new MutableLiveData<>();
        showedErrorPopUpAmzIndex = -1;
        renderAmzPlayGroup = new GroupData();
        rendererVolume = new MutableLiveData<>();
        rendererCurrentDuration = new MutableLiveData<>();
        rendererMuteState = new MutableLiveData<>();
        rendererRepeatState = new MutableLiveData<>();
        rendererShuffleState = new MutableLiveData<>();
        rendererCanRepeat = new MutableLiveData<>();
        rendererCanShuffle = new MutableLiveData<>();
        rendererCanSkipNext = new MutableLiveData<>();
        rendererCanSkipPrev = new MutableLiveData<>();
        rendererCanSeek = new MutableLiveData<>();
        rendererCanPause = new MutableLiveData<>();
        rendererVolumeControlMode = new MutableLiveData<>();
        playlistUpdated = new MutableLiveData<>();
        playlistFullEvent = new MutableLiveData<>();
        radioListUpdated = new MutableLiveData<>();
        amazonListUpdated = new MutableLiveData<>();
        amazonListVersion = -1;
        rendererMetaData = new MutableLiveData<>();
        rendererMetaText = new MutableLiveData<>();
        rendererSongId = new MutableLiveData<>();
        rendererCurrentMedia = new MutableLiveData<>();
        rendererCurrentBitRate = new MutableLiveData<>();
        rendererCurrentBitDepth = 0;
        rendererCurrentBitDepthStr = new MutableLiveData<>();
        rendererCurrentSamplingRate = 0;
        rendererCurrentMQASamplingRate = 0;
        rendererCurrentSamplingRateStr = new MutableLiveData<>();
        rendererCurrentAudioProp = new MutableLiveData<>();
        rendererCurrentCodecStr = new MutableLiveData<>();
        amazonCurrentPlaylist = new MutableLiveData<>();
        amazonCurrentPlaylistIndex = new MutableLiveData<>();
        tidalTokenVer = 0;
        veltabexTokenVer = 0;
        currentRendererAmazonUDID = new MutableLiveData<>();
        rendererUSFilterDSDLive = new MutableLiveData<>();
        rendererLeedhVolLive = new MutableLiveData<>();
        rendererMaxVolLive = new MutableLiveData<>();
        rendererAnalogBalanceLive = new MutableLiveData<>();
        rendererAnalogAudioLevelLive = new MutableLiveData<>();
        rendererAutoCheckFwCancelMs = new MutableLiveData<>();
        rendererResamplingEnable = new MutableLiveData<>();
        rendererResamplingDSD2PCMLive = new MutableLiveData<>();
        rendererResamplingDSDFreqLive = new MutableLiveData<>();
        resamplingDataUpdateVer = 0;
        rendererResamplingDataUpdate = new MutableLiveData<>();
        rendererResamplingBitDepthLive = new MutableLiveData<>();
        rendererFPBrightnessLive = new MutableLiveData<>();
        rendererFPModeLive = new MutableLiveData<>();
        rendererSleepLive = new MutableLiveData<>();
        rendererNetworkLEDEnableLive = new MutableLiveData<>();
        rendererDigitalOutLive = new MutableLiveData<>();
        rendererMagicPlayEnableLive = new MutableLiveData<>();
        rendererRoonEnableLive = new MutableLiveData<>();
        rendererSpotifyEnableLive = new MutableLiveData<>();
        rendererSpotifyNormalizationLive = new MutableLiveData<>();
        rendererSongCastEnableLive = new MutableLiveData<>();
        currentTidalConnectEnableLive = new MutableLiveData<>();
        currentVeltabexConnectEnableLive = new MutableLiveData<>();
        currentRendererSupportPlex = new MutableLiveData<>();
        currentPlexEnableLive = new MutableLiveData<>();
        currentPlexCodeLive = new MutableLiveData<>();
        currentPlexUsernameLive = new MutableLiveData<>();
        currentPlexFriendlyNameLive = new MutableLiveData<>();
        currentPlexEmailLive = new MutableLiveData<>();
        currentDefaultRadioEnableLive = new MutableLiveData<>();
        rendererUSBSPDIFModeLive = new MutableLiveData<>();
        currentPublicDNSLive = new MutableLiveData<>();
        rendererOutputEnableBnc = new MutableLiveData<>();
        rendererOutputEnableCoaxial = new MutableLiveData<>();
        rendererOutputEnableAes = new MutableLiveData<>();
        rendererOutputEnableOptical = new MutableLiveData<>();
        connectedServerIPMap = new HashMap<>();
        currentServerUUID = new MutableLiveData<>();
        serverOverrideName = new MutableLiveData<>();
        hostMap = new HashMap<>();
        currentServerIsUpnpOnlyLive = new MutableLiveData<>();
        currentServerDBProgressLive = new MutableLiveData<>();
        currentServerDBProgress = new ServerDbProgress();
        serverDBBusyEvent = new MutableLiveData<>();
        serverDBScanningEvent = new MutableLiveData<>();
        serverDBReadyEvent = new MutableLiveData<>();
        doingServerUnselect = new MutableLiveData<>();
        reloadServerDataEvent = new MutableLiveData<>();
        currentServerIsOfflineModeLive = new MutableLiveData<>();
        serverIsEnableRemoteModeLive = new MutableLiveData<>();
        serverSMBEnableLive = new MutableLiveData<>();
        serverSMBRequestLoginLive = new MutableLiveData<>();
        serverFPBrightnessLive = new MutableLiveData<>();
        serverNetworkLEDLive = new MutableLiveData<>();
        currentServerDBIsProcessingLive = new MutableLiveData<>();
        doubleCheckDBProcessLive = new MutableLiveData<>();
        doubleCheckDBProcess = -1;
        doubleCheckDBMaxProcess = -1;
        doubleCheckDBDataLive = new MutableLiveData<>();
        serverSearchOnOffLive = new MutableLiveData<>();
        serverVersion = new MutableLiveData<>();
        serverUUIDListCache = new ArrayList<>();
        serverIPListCache = new HashMap<>();
        serverAutoCheckFwCancelMs = new MutableLiveData<>();
    }

    /**
     * Returns null when the setting has no key map, or when the map has no entry for this file
     * type.
     */
    public static String getResamplingDataKey(SettingId settingId, FileTypeName fileType) {
        Map<FileTypeName, String> keys = resamplingDataKeyMap.get(settingId);
        if (keys == null) {
            return null;
        }
        return keys.get(fileType);
    }

    public final boolean isTrackGroupingMode() {
        // Track grouping mode is on unless the stored preference says otherwise.
        return getBoolean("DeviceSettingTag", "TrackGroupingMode", true);
    }

    /**
     * Each list is persisted under its own count key and tag key. The list returned by
     * addToStringList replaces the field, all under the lock on this object.
     */
    public void addToAlbumLoading(String albumId) {
        synchronized (this) {
            albumLoadingList = addToStringList(ALBUM_LOADING_COUNT, ALBUM_LOADING_TAG, albumLoadingList, albumId);
        }
    }

    public void addToCreating(String fileId) {
        synchronized (this) {
            creating = addToStringList(CREATING_COUNT, CREATING_TAG, creating, fileId);
        }
    }

    /**
     * The id is moved from album loading into DB loading. The removal runs outside this lock, so
     * the id can briefly appear in both lists.
     */
    public void addToDBLoading(String fileId) {
        synchronized (this) {
            dbLoadingList = addToStringList(DB_LOADING_COUNT, DB_LOADING_TAG, dbLoadingList, fileId);
        }
        removeFromAlbumLoading(fileId);
    }

    /**
     * The album list is loaded lazily on the first query. An id counts as completed when it is
     * absent from the list, which includes ids that were never added.
     */
    public boolean albumLoadingIsCompleted(String fileId) {
        synchronized (this) {
            if (albumLoadingList == null) {
                loadAlbumLoadingList();
            }
            return !albumLoadingList.contains(fileId);
        }
    }

    public boolean amazonListUpdated(int count) {
        if (count >= 0) {
            // A non-negative count equal to the stored version means nothing changed. In that case
            // nothing is posted and false is returned.
            if (amazonListVersion == count) {
                return false;
            } else {
                amazonListVersion = count;
            }
        } else {
            // A negative count always resets the version to -1, the same sentinel the constructor
            // uses. It then posts and returns true, even if the version was already -1.
            amazonListVersion = -1;
            Logger2.log(TAG, "amazonListUpdated unknown token");
        }
        // Observers receive the stored version rather than the raw count, so any negative input
        // reaches them as -1.
        amazonListUpdated.postValue(amazonListVersion);
        return true;
    }

    /**
     * Every per-track audio value goes back to its empty state: null for live values, 0 for the
     * numeric rates and depths, and false for the flags. postValue is used so this can be called
     * from a non-main thread.
     */
    public final void resetRendererAudioState() {
        rendererNoResample = false;
        rendererIsDSDMode = false;
        this.rendererResampleDSD = false;
        rendererCurrentMedia.postValue(null);
        rendererCurrentBitRate.postValue(null);
        rendererCurrentBitDepth = 0;
        rendererCurrentBitDepthStr.postValue(null);
        rendererCurrentSamplingRate = 0;
        rendererCurrentMQASamplingRate = 0;
        rendererCurrentSamplingRateStr.postValue(null);
        rendererCurrentAudioProp.postValue(null);
        rendererCurrentCodec = null;
        rendererCurrentNonMQACodec = null;
        rendererCurrentCodecStr.postValue(null);
        rendererSupportRepeat1 = false;
    }

    // Drops the scheme prefix and the port, leaving the host part.
    public final String extractHost(String address){
        if(address != null ){
            int start = address.indexOf("://");
            if (start > 0) {
                address = address.substring(start + 3);
            }
            int end = address.indexOf(":");
            if (end > 0) {
                address = address.substring(0, end);
            }
        }
        return address;
    }

    public void cacheMediaServerIP(ArrayList<DeviceDetails> serverList){
        synchronized (connectedServerIPMap) {
            // Clearing first means a null or empty list leaves the map empty. Entries with a null
            // server, or an empty id or address, are skipped rather than stored.
            connectedServerIPMap.clear();
            if (serverList != null) {
                for (DeviceDetails server : serverList) {
                    if (server != null && !TextUtils.isEmpty(server.id)  && !TextUtils.isEmpty(server.address)) {
                        connectedServerIPMap.put(server.id, server.address);
                    }
                }
            }
        }
    }

    /**
     * A null list is ignored and leaves both server caches as they were, unlike
     * cacheMediaServerIP, which clears its map on null. The version refresh at the end runs only
     * when the set of server ids has changed.
     */
    public void cacheMediaServerList(ArrayList<DeviceDetails> newServerList) {
        if (newServerList == null) {
            return;
        }
        boolean sameList = false;
        synchronized (serverUUIDListCache) {
            int newListSize = newServerList.size();
            // The lists count as the same when the sizes match and every new id is already cached.
            // Order is ignored, so a reordered list with the same ids causes no rebuild and no
            // version refresh.
            if (newListSize == serverUUIDListCache.size()) {
                sameList = true;
                for (DeviceDetails server : newServerList) {
                    if (!serverUUIDListCache.contains(server.id)) {
                        sameList = false;
                        break;
                    }
                }
            }
        }
        if (!sameList) {
            //update cache
            boolean serverUSBConnected = false;
            synchronized (serverUUIDListCache) {
                // The id list and the id-to-host map are rebuilt together under one lock, so a
                // server dropped from the new list loses its host entry as well.
                serverUUIDListCache.clear();
                serverIPListCache.clear();
                for (DeviceDetails server : newServerList) {
                    serverUUIDListCache.add(server.id);
                    // Only the host is kept, so a server is matched to the current renderer by
                    // host alone, whatever port or scheme its address has.
                    String ip = extractHost(server.address);
                    if (ip != null) {
                        serverIPListCache.put(server.id, ip);
                        // A server on the same host as the current renderer is taken as that
                        // renderer's USB server. If several match, the last one in the list is the
                        // one left in the cache field.
                        if (TextUtils.equals(ip, currentRendererIPAddress)) {
                            serverUSBConnected = true;
                            this.currentRendererUSBServerUUIDCache = server.id;
                            currentRendererUSBServerUUID.postValue(server.id);
                        }
                    }
                }
            }
            // With no host match, the cache field and the live value are both cleared, so
            // observers never keep a USB server from an earlier list.
            if (!serverUSBConnected) {
                this.currentRendererUSBServerUUIDCache = null;
                currentRendererUSBServerUUID.postValue(null);
            }
            updateServerVersion();
        }
    }

    /**
     * This follows the same rule as cacheMediaServerList. Null is ignored, the cache is rebuilt
     * only when the set of ids differs, and updateRendererVersion runs only after a rebuild.
     */
    public void cacheRendererList(ArrayList<DeviceDetails> newList) {
        if (newList == null) {
            return;
        }
        boolean sameList = false;
        synchronized (rendererUUIDListCache) {
            int newListSize = newList.size();
            if (newListSize == rendererUUIDListCache.size()) {
                sameList = true;
                for (DeviceDetails server : newList) {
                    if (!rendererUUIDListCache.contains(server.id)) {
                        sameList = false;
                        break;
                    }
                }
            }
        }
        if (!sameList) {
            //update cache
            synchronized (rendererUUIDListCache) {
                rendererUUIDListCache.clear();
                for (DeviceDetails server : newList) {
                    rendererUUIDListCache.add(server.id);
                }
            }
            updateRendererVersion();
        }
    }
}
