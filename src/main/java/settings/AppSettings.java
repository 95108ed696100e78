package settings;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import app.device.DeviceState;
import app.device.SourceType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import app.model.TapPlayMode;
import app.model.Theme;
import app.model.AlbumSort;
import app.model.ArtistType;
import app.model.ImageAlignment;
import model.AutoLockMode;
import app.model.DisplayBrightness;
import app.model.AudioOutput;
import app.model.FingerprintMode;
import app.model.ToggleMode;
import app.model.PersistenceMode;

import app.browse2.GroupData;
import browse.QobuzRequest;
import browse.QobuzRequest.OrderDirection;
import browse.QobuzRequest.OrderField;
import browse.QobuzRequest.RequestType;
import browse.TidalRequest.ItemType;
import app.browse2.MediaItem;
import logging.Logger2;

public class AppSettings extends PrefsStore {
    public final static String TAG;
    public static boolean SUPPORT_ARTWORK_SHADOW = true;
    private final ServerDbProgress currentServerDBProgress;

    private boolean currentRendererAmazonEnableCache, currentRendererSupportAmazonCache, currentRendererSupportAmazonUICache;
    public final MutableLiveData<Boolean> currentRendererSupportAmazonUI;
    public final MutableLiveData<Boolean> currentRendererSupportAmazon;
    public final MutableLiveData<Boolean> currentRendererAmazonEnable;
    public int currentRendererAmazonEnableRetry = 0, currentRendererAmazonDisableRetry = 0;
    public String currentAmzLink;
    public ArrayList<MediaItem> currentAmzReadList;
    public int[] currentAmzReadListIndex;
    public int currentAmzLinkIndex;
    public MediaItem currentAmzMedia;
    public String lastAccountWarningRendererUUID;
    public final GroupData renderAmzPlayGroup;

    public String showedErrorPopUpAmzLink, showedErrorPopUpAmzTitle, showedErrorPopUpAmzDesc;
    public int showedErrorPopUpAmzIndex;
    public final MutableLiveData<Integer> amazonListUpdated;
    private int amazonListVersion;
    public final MutableLiveData<Integer> rendererAmazonPlayMode;
    public int rendererAmazonPlayModeSupport;
    private int rendererAmazonPlayModeCache;

    private ArrayList<MediaItem> amazonCurrentPlaylistCache;
    public MutableLiveData<ArrayList<MediaItem>> amazonCurrentPlaylist;
    public MutableLiveData<Integer> amazonCurrentPlaylistIndex;

    private boolean currentRendererBrivaLorEnableCache, currentRendererSupportBrivaLorCache, currentRendererSupportBrivaLorUICache;
    private String currentRendererBrivaLorLoginLinkCache, currentRendererBrivaLorReturnStateCache, currentRendererBrivaLorReturnTokenCache;
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLorUI;
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLor;
    public final MutableLiveData<Boolean> currentRendererBrivaLorEnable;
    public int currentRendererBrivaLorEnableRetry, currentRendererBrivaLorDisableRetry;
    public final MutableLiveData<String> currentRendererBrivaLorReturnState;
    public final MutableLiveData<String> currentRendererBrivaLorLoginLink;
    public final MutableLiveData<String> currentRendererBrivaLorReturnToken;

    private String currentServerUUIDCache;

    /** 清空Amazon当前播放的歌单缓存. */
    public void clearAmazonCurrentPlaylist() {
        Logger2.log(TAG, "clearAmazonCurrentPlaylist > clear amazonCurrentPlaylist");
        // Clears the cache synchronously, so getAmazonCurrentPlaylist returns null before the
        // observers receive the posted null values.
        amazonCurrentPlaylistCache = null;
        amazonCurrentPlaylist.postValue(null);
        amazonCurrentPlaylistIndex.postValue(null);
    }

    private ArrayList<String> creating, dbLoadingList, albumLoadingList;

    private int radioListVersion;
    private Boolean playlistAutoFreeSpaceDefault, playlistRemoveDuplicateDefault;
    private boolean isSupportPlaylistAutoFreeSpaceSetting, isSupportPlaylistRemoveDuplicateSetting;

    // 是否是日夜间模式
    private boolean isSystemNight;

    /**
     * -1 marks no pending expected count. See getExpectedPlaylistCount.
     */
    public int expectedPlaylistCount;
    public long lastAddedPlaylistTime;
    private long playlistReplaceTime;

    private SourceType currentSourceCache;
    private int currentRendererMagicAudioVersion;
    private String rendererMetaTextCache, rendererMetaDataCache;
    private String appId;
    /**
     * A weak reference does not keep the Context from being garbage collected.
     */
    private WeakReference<Context> contextRef;
    private String diskDir, playlistDir;
    private boolean landscape;

    private long devPicVersion;


    public void clearRendererSupportAmazonState() {
        // The cached fields change at once, so the getters see the new values immediately.
        // postValue hands the LiveData update to the main thread later. Enable is reset to true
        // while support is reset to false.
        currentRendererSupportAmazonUICache = currentRendererSupportAmazonCache = false;
        currentRendererAmazonEnableCache = true;
        currentRendererAmazonEnableRetry = currentRendererAmazonDisableRetry = 0;

        currentRendererSupportAmazonUI.postValue(false);
        currentRendererSupportAmazon.postValue(currentRendererSupportAmazonCache);
        currentRendererAmazonEnable.postValue(currentRendererAmazonEnableCache);

        updateAmazonSupportAndEnable();
        // Amazon session data is dropped after the support flags are reset.
        clearAmazonDataByLogout();
    }

    /**
     * Resets every Amazon playback and error-popup field. The sentinels are -1 for the list
     * version and popup index, and 0 for the link index and play mode.
     */
    public void clearAmazonDataByLogout() {
        Logger2.log(TAG, "Amz Test : clearAmazonDataByLogout");
        lastAccountWarningRendererUUID = null;
        currentAmzLink = null;
        currentAmzReadList = null;
        currentAmzReadListIndex = null;
        currentAmzLinkIndex = 0;
        currentAmzMedia = null;
        showedErrorPopUpAmzLink = null;
        showedErrorPopUpAmzIndex = -1;
        showedErrorPopUpAmzTitle = null;
        showedErrorPopUpAmzDesc = null;
        renderAmzPlayGroup.reset();
        amazonListVersion = -1;
        amazonListUpdated.postValue(-1);
        rendererAmazonPlayModeSupport = 0;
        rendererAmazonPlayModeCache = 0;
        rendererAmazonPlayMode.postValue(0);
        clearAmazonCurrentPlaylist();
    }

    public void clearPlaylistReplaceTime() {
        playlistReplaceTime = 0;
    }

    /**
     * Same reset order as for Amazon: flags and retry counters first, then the returned state,
     * token and login link are cleared in both cache and LiveData.
     */
    public void clearRendererSupportBrivaLorState() {
        currentRendererSupportBrivaLorUICache = currentRendererSupportBrivaLorCache = false;
        currentRendererBrivaLorEnableCache = true;
        currentRendererBrivaLorEnableRetry = currentRendererBrivaLorDisableRetry = 0;
        currentRendererSupportBrivaLorUI.postValue(false);
        currentRendererSupportBrivaLor.postValue(currentRendererSupportBrivaLorCache);
        currentRendererBrivaLorEnable.postValue(currentRendererBrivaLorEnableCache);
        updateBrivaLorSupportAndEnable();
        currentRendererBrivaLorReturnStateCache = null;
        currentRendererBrivaLorReturnState.postValue(null);
        currentRendererBrivaLorReturnTokenCache = null;
        currentRendererBrivaLorReturnToken.postValue(null);
        currentRendererBrivaLorLoginLinkCache = null;
        currentRendererBrivaLorLoginLink.postValue(null);
    }

    public void clearServerDevice(String serverUUID) {
        // Removes the whole per-server group "ServerInfoDataTag" + uuid.
        clearAll("ServerInfoDataTag" + serverUUID);
    }

    public void clearServerUUID(String uuid) {
        // Only the server currently cached is cleared. A null cache or a different uuid leaves it
        // unchanged.
        if (currentServerUUIDCache != null && currentServerUUIDCache.equals(uuid)) {
            setServerUUID(null);
        }
    }

    /**
     * Favorites or purchases with a null or unlisted subtype fall through to the generic key, so
     * all of those share one stored order. The direction is stored under the same key prefixed
     * with "OrderDirection:".
     */
    public final String getVeltabexOrderKey(RequestType type, RequestType subType) {
        if (type == RequestType.USER_FAVORITES) {
            if (subType != null) {
                switch (subType) {
                    case ARTIST:
                        return "Veltabex/favorites/artists";
                    case ALBUM:
                        return "Veltabex/favorites/albums";
                    case TRACK:
                        return "Veltabex/favorites/tracks";
                }
            }
        } else if (type == RequestType.USER_PURCHASES) {
            if (subType != null) {
                switch (subType) {
                    case ARTIST:
                        return "Veltabex/purchases/artists";
                    case ALBUM:
                        return "Veltabex/purchases/albums";
                    case TRACK:
                        return "Veltabex/purchases/tracks";
                }
            }
        } else if (type == RequestType.USER_PLAYLIST) {
            return "Veltabex/playlist";
        } else if (type == RequestType.ARTIST) {
            return "Veltabex/artist";
        }

        return "VeltabexOrderKey";
    }

    public boolean dbLoadingIsCompleted(String key) {
        boolean completed;
        // The lazy load and the membership check are done under one lock so the list is never read
        // half-loaded. A key counts as done only if it is absent from the DB loading list and its
        // album loading is also complete.
        synchronized (this) {
            if (dbLoadingList == null) {
                loadDbLoadingList();
            }
            completed = !dbLoadingList.contains(key) && albumLoadingIsCompleted(key);
        }
        return completed;
    }

    /**
     * Null and unlisted types fall through to the fixed string below.
     */
    public final String getFavoritePath(ItemType type) {
        if (type != null) {
            switch (type) {
                case ALBUM:
                    return "/favorites/albums";
                case TRACK:
                    return "/favorites/tracks";
                case ARTIST:
                    return "/favorites/artists";
                case PLAYLIST:
                    return "/favorites/playlists";
                case USER_PLAYLIST:
                    return "/playlists";
                case PLAYLIST_TRACK:
                    return "/playlists/tracks";
            }
        }
        return "TidalOrderKey";
    }

    public final void loadAlbumLoadingList() {
        albumLoadingList = reloadStringList("ALBUM_LOADING_COUNT", "ALBUM_LOADING_TAG");
    }

    public boolean fileIsCompleted(String key) {
        boolean completed;
        synchronized (this) {
            if (creating == null) {
                loadCreatingList();
            }
            // An empty or null key always counts as completed.
            completed = TextUtils.isEmpty(key) || !creating.contains(key);
        }
        return completed;
    }

    public final void loadCreatingList() {
        creating = reloadStringList("CREATING_COUNT", "CREATING_TAG_");
    }

    public String getAboutUrl() {
        return "http://www.audio-vendor.example/support-app.html";
    }

    @NonNull
    public String getAlbumArtFolder(String folderName) {
        String diskDir = getDiskDir();
        String separator = File.separator;
        // Example: disk dir "/data/x" and folder "Music" give "/data/x/Music/AlbumArt". With no
        // disk dir the result starts with the separator.
        return diskDir + separator + folderName + separator + "AlbumArt";
    }

    public ArrayList<MediaItem> getAmazonCurrentPlaylist() {
        return amazonCurrentPlaylistCache;
    }

    public int getAmazonListVersion() {
        return amazonListVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppLang() {
        return getString("DeviceSettingTag", "LANGUAGE_TAG", null);
    }

    public AlbumSort getArtist2ndSortEnum() {
        return AlbumSort.fromCode(getArtistSecondarySort());
    }

    public int getArtistSecondarySort() {
        return getInt("DeviceSettingTag", "ArtistSecondarySort", AlbumSort.ALBUM_NAME.getCode());
    }

    public int getArtworkAlignment() {
        return getInt("DeviceSettingTag", "ArtworkAlignment", ImageAlignment.CENTER.getCode());
    }

    public boolean getArtworkShadow() {
        if (!SUPPORT_ARTWORK_SHADOW) {
            return false;
        } else {
            // The stored flag is inverted: 0, the default, means the shadow is shown and any other
            // value hides it.
            return getInt("DeviceSettingTag", "ArtworkShadow", 0) == 0;
        }
    }

    public int getAutoLockScreen() {
        return getInt("DeviceSettingTag", "AutoLockScreen", AutoLockMode.OFF.getCode());
    }

    public int getColorTheme() {
        int theme = getInt("DeviceSettingTag", "ColorTheme", getDefaultColorTheme());
        // -1 means follow the system day/night mode; the resolved theme is stored
        if (theme == -1) {
            if (getIsSystemNight()) {
                theme = Theme.DARK.getCode();
            } else {
                theme = Theme.LIGHT.getCode();
            }
            // Once written, the stored theme no longer follows later day/night changes.
            setInt("DeviceSettingTag", "ColorTheme", theme);
        }
        return theme;
    }

    public boolean getComposerTab() {
        return getInt("DeviceSettingTag", "ComposerTab", 0) != 0;
    }

    @Override
    public Context getContext() {
        // The context is held weakly, so this returns null once it has been collected or before
        // one is set.
        return contextRef != null ? contextRef.get() : null;
    }

    public String getCurrentRendererBrivaLorReturnState() {
        return currentRendererBrivaLorReturnStateCache;
    }

    public DeviceState getCurrentServerDBState() {
        DeviceState state = currentServerDBProgress.state;
        // A null progress state is reported as idle.
        return state != null ? state : DeviceState.STATE_IDLE;
    }

    public SourceType getCurrentSource() {
        return currentSourceCache;
    }


    public int getDefaultColorTheme() {
        return Theme.LIGHT.getCode();
    }

    public long getDevPicVersion() {
        return devPicVersion;
    }

    public boolean getDirectPlay() {
        // Inverted flag: a stored 0, also the default, means direct play is on.
        return getInt("DeviceSettingTag", "DirectPlay", 0) == 0;
    }

    @NonNull
    public String getDiskDir() {
        return diskDir != null ? diskDir : "";
    }

    public boolean displayBitDepthWithSpace() {
        return true;
    }

    public boolean getDoubleTapPlaylist() {
        return getInt("DeviceSettingTag", "PlaySongDirect", 0) != 0;
    }

    public boolean displaySampleRateWithSpace() {
        return true;
    }

    public int getExpectedPlaylistCount() {
        // -1 means the expected count is unknown. A count is only reported while one is set and a
        // last-add time has been recorded.
        if (expectedPlaylistCount >= 0 && lastAddedPlaylistTime > 0L) {
            // the expected count expires 90 seconds after the last add
            if (SystemClock.elapsedRealtime() - lastAddedPlaylistTime > 90000L) {
                // Example: last add at elapsedRealtime 100000 and a call at 191000 gives 91000 >
                // 90000, so the count is dropped. elapsedRealtime keeps counting through
                // wall-clock changes.
                expectedPlaylistCount = -1;
                return -1;
            }
            return expectedPlaylistCount;
        }
        return -1;
    }

    public boolean getFollowNowPlaying() {
        return getInt("DeviceSettingTag", "FollowNowPlaying", 0) != 0;
    }

    /**
     * 获取用户设置的专辑显示模式
     */
    public int getFullScreenAlbumDisplayMode() {
        return getInt("DeviceSettingTag", "FULLSCREEN_ALBUM_DISPLAY", PersistenceMode.TRANSIENT.getCode());
    }

    /**
     * get grid view current item width setting
     *
     * @return grid item width if setting 0 if has not been set
     */
    public int getGridItemWidth() {
        // Read from the shared "" group, not the device settings group. 0 means the width has not
        // been set.
        return getInt("", "Column_Width", 0);
    }

    public int getGroupAlbumByArtistType() {
        return getInt("DeviceSettingTag", "GroupAlbumByArtistType", ArtistType.ALBUM_ARTIST.getCode());
    }

    public boolean getGroupByAlbumInPlaylist() {
        // Inverted flag: a stored 0, also the default, means grouping by album is on.
        return getInt("DeviceSettingTag", "GroupByAlbumInPlaylist", 0) == 0;
    }

    public boolean getHideSystemBar() {
        return getBoolean("HIDE_SYSTEM_BAR", false);
    }

    public int getIndexBar() {
        return getInt("DeviceSettingTag", "IndexBar", ToggleMode.ON.getCode());
    }

    public boolean getIsSystemNight() {
        return isSystemNight;
    }

    public boolean getLandscape() {
        return landscape;
    }

    @NonNull
    public String getLastUpnpRendererUUID() {
        return getString("RendererStoreDataTag", "LAST_RENDERER_TAG", "");
    }

    @NonNull
    public String getLastUpnpServerUUID() {
        return getString("ServerStoreDataTag", "LAST_SERVER_TAG", "");
    }

    public String getManualUrl() {
        return "https://www.audio-vendor.example/manual/index.html";
    }

    public boolean getMusicPanelAtBottom() {
        return getBoolean("MusicPanelAtBottom", false);
    }

    @Override
    public String getNativeTable() {
        return appId;
    }

    public boolean getPlayNow() {
        // Inverted flag: a stored 0, also the default, means play now rather than later.
        return getInt("DeviceSettingTag", "PlayNowOrLater", 0) == 0;
    }

    /**
     * 获取当前播放的属性
     *
     * @return 播放的属性, 跟随专辑播放或者跟随分类播放
     */
    public int getPlayWithAlbum() {
        return getInt("DeviceSettingTag", "PlayWithAlbum", TapPlayMode.TAP_PLAY_WITH_ALBUM_FULL.getCode());
    }

    public boolean getPlaylistConfirmClear() {
        // The default 1 means clearing asks for confirmation until the user turns it off.
        return getInt("DeviceSettingTag", "ConfirmClear", 1/**1确认*/) != 0;
    }

    @NonNull
    public String getPlaylistDir() {
        return this.playlistDir != null ? this.playlistDir : "";
    }

    /**
     * 获取歌单保存预设
     *
     * @return 未设置时返回null
     */
    public Boolean getPlaylistSavePresent() {
        // The default -1 marks "never set" and returns null. So does any value other than 0 or 1.
        // Each read of 0 or 1 also calls setPlaylistSavePresent2 with the matching boolean.
        switch (getInt("PLAYLIST_SAVE_PRESENT", -1)) {
            case 0:
                setPlaylistSavePresent2(false);
                return false;
            case 1:
                setPlaylistSavePresent2(true);
                return true;
        }
        return null;
    }

    public boolean getPlaylistShowTrackNum() {
        return getInt("DeviceSettingTag", "PlaylistNumbering", 0) != 0;
    }

    /**
     * get veltabex order
     */
    @NonNull
    public OrderField getVeltabexOrder(RequestType type, RequestType subType) {
        OrderField defaultType = OrderField.fromValue(getString("DeviceSettingTag", getVeltabexOrderKey(type, subType), null));
        List<OrderField> orderFields = QobuzRequest.orderingsFor(type, subType);
        // With nothing stored, use the first ordering allowed for this request type, or ORDER_DATE
        // when none is listed.
        if (defaultType == null) {
            defaultType = orderFields == null || orderFields.isEmpty() ? OrderField.ORDER_DATE : orderFields.get(0);
        } else if (orderFields != null && !orderFields.isEmpty() && !orderFields.contains(defaultType)) {
            defaultType = orderFields.get(0);
        }
        return defaultType;
    }

    /**
     * get veltabex order direction
     */
    @NonNull
    public OrderDirection getVeltabexOrderDirect(RequestType type, RequestType subType) {
        OrderDirection defaultType = OrderDirection.fromValue(getString("DeviceSettingTag", "OrderDirection:" + getVeltabexOrderKey(type, subType), null));
        // With no stored direction, use the default for the resolved order field, and ORDER_DESC
        // as the last resort.
        if (defaultType == null) defaultType = (OrderDirection) QobuzRequest.defaultDirection.get(getVeltabexOrder(type, subType));
        return defaultType == null ? OrderDirection.ORDER_DESC : defaultType;
    }

    public String getVeltabexRootString() {
        return getString("DeviceSettingTag", "VELTABEX_SERVICE_ROOT_STRING", "");
    }

    public long getVeltabexRootStringTime() {
        return getLong("DeviceSettingTag", "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME", 0L);
    }

    public String getVeltabexSignupLink() {
        return "http://www.veltabex.com/signup";
    }

    public boolean getVeltabexSignupLinkOpenByInternal() {
        return true;
    }

    public int getRadioListVersion() {
        return radioListVersion;
    }

    public String getReleaseNoteUrl() {
        return "http://www.audio-vendor.example/firmware-notes.html";
    }

    /**
     * 获取歌单已满时,是否移除旧项
     *
     * @return 布尔结果
     */
    public boolean getRemoveItemWhenPlaylistFull() {
        // With no device default known, removal defaults to true. The user setting, stored as 1 or
        // 0, is only read when the renderer supports it. Keep the key string exactly as is so
        // values already stored are still found.
        boolean defaultRemove = playlistAutoFreeSpaceDefault != null ? playlistAutoFreeSpaceDefault : true;
        if (isSupportPlaylistAutoFreeSpaceSetting) {
            return getInt("DeviceSettingTag", "CLearWhenPlaylistFull", defaultRemove ? 1 : 0) != 0;
        } else {
            return defaultRemove;
        }
    }

    /**
     * 获取添加到歌单时,是否去掉相同项
     *
     * @return 布尔结果
     */
    public boolean getRemoveSameItemWhenPlaylistAdd() {
        // Same rule as getRemoveItemWhenPlaylistFull: the device default, else true, and the
        // stored 1 or 0 only when the setting is supported.
        boolean defaultRemove = playlistRemoveDuplicateDefault != null ? playlistRemoveDuplicateDefault : true;
        if (isSupportPlaylistRemoveDuplicateSetting) {
            return getInt("DeviceSettingTag", "RemoveSamePlaylist", defaultRemove ? 1 : 0) != 0;
        } else {
            return defaultRemove;
        }
    }

    public int getRendererAmazonPlayMode() {
        return rendererAmazonPlayModeCache;
    }

    public String getRendererAmazonToken(String uuid) {
        return getRendererString(uuid, "RENDERER_AMAZON_TOKEN", null);
    }

    /**
     * 获取Renderer的Amazon UDID
     *
     * @param uuid renderer UUID
     * @return Amazon UDID
     */
    public String getRendererAmazonUDID(String uuid) {
        return getRendererString(uuid, "RENDERER_AMAZON_UDID", null);
    }

    public int getRendererAnalogAudioLevel(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_ANALOG_AUDIO", 0);
    }

    // GetRendererAnalogBalance
    public int getRendererAnalogBalance(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_ANALOG_BALANCE", 0);
    }

    public boolean getRendererAutoCheckFirmware(String uuid) {
        // Inverted flag: a stored 0, also the default, means automatic firmware checks are on.
        return getRendererInt(uuid, "RENDERER_CHECK_NEW_FIRMWARE", 0) == 0;
    }

    public long getRendererAutoCheckFwCancelMs() {
        // A single space is not empty to TextUtils.isEmpty, so this reads the group
        // "RendererStoreDataTag " with a trailing space, not the shared "" group.
        return getRendererLong(" ", "RENDERER_AUTO_CHECK_FIRMWARE_TIME", 0);
    }

    public boolean getRendererDeemphasis(String rendererUuid) {
        return getRendererInt(rendererUuid, "AUDIO_PROPERTY_DEEMPHASIS", 0) != 0;
    }

    public boolean getRendererDefaultRadioEnable(String uuid) {
        return getRendererInt(uuid, "RENDERER_SETTING_DEFAULT_RADIO", 0) != 0;
    }

    // GetRendererDigitalOut
    public int getRendererDigitalOut(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_DIGITAL_OUT", AudioOutput.SPDIF.getCode());
    }

    // GetRendererExternalClkSource
    public boolean getRendererExternalClkSource(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_EXTERNAL_CLOCK", 0) != 0;
    }

    public int getRendererFPBrightness(String uuid) {
        return getRendererInt(uuid, "RENDERER_SETTING_FP_DISPLAY", DisplayBrightness.BRIGHT.getCode());
    }

    public int getRendererFPMode(String uuid) {
        return getRendererInt(uuid, "RENDERER_SETTING_FP_MODE", FingerprintMode.FPMODE_PLAYTIME.getCode());
    }

    public int getRendererInt(String uuid, String key, int defaultValue) {
        // A null or empty uuid reads from the shared "" group, so such values are common to all
        // renderers; otherwise each renderer has its own group "RendererStoreDataTag" + uuid.
        return getInt(TextUtils.isEmpty(uuid) ? "" : "RendererStoreDataTag" + uuid, key, defaultValue);
    }

    public boolean getRendererInvertPhaseEnable(String rendererUuid) {
        return getRendererInt(rendererUuid, "AUDIO_PROPERTY_INVERT_PHASE", 0) != 0;
    }

    // GetRendererLeedhVol
    public boolean getRendererLeedhVol(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_LEEDH_VOLUME", 0) != 0;
    }

    public long getRendererLong(String uuid, String key, long defaultValue) {
        // Same grouping rule as getRendererInt: a null or empty uuid falls back to the shared ""
        // group.
        return getLong(TextUtils.isEmpty(uuid) ? "" : "RendererStoreDataTag" + uuid, key, defaultValue);
    }


    public int getRendererMQAMode(String rendererUuid) {
        return getRendererInt(rendererUuid, "AUDIO_PROPERTY_MQA_MODE", 0);
    }

    public int getRendererMagicAudioVersion() {
        return currentRendererMagicAudioVersion;
    }

    public boolean getRendererMagicPlayEnable(String uuid) {
        return getRendererInt(uuid, "RENDERER_SETTING_MAGICPLAY", 0) != 0;
    }

    // GetRendererMaxVol
    public int getRendererMaxVol(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_MAX_VOLUME", 0);
    }

    public String getRendererMetaData() {
        return rendererMetaDataCache;
    }

    public String getRendererMetaText() {
        return rendererMetaTextCache;
    }

    public boolean getRendererNetworkLEDEnable(String uuid) {
        return getRendererInt(uuid, "RENDERER_SETTING_NETWORK_LED", 0) != 0;
    }

    public String getRendererOutputClkSource(String renderUuid) {
        return getRendererString(renderUuid, "RENDERER_SETTING_OUTPUT_CLOCK_SOURCE", null);
    }

    public boolean getRendererOutputEnableAes(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_ENABLE_AES", 0) != 0;
    }

}
