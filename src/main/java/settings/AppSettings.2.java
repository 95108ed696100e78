package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.browse2.BrowseRequest2;
import app.browse2.MediaItem;
import app.device.DeviceDetails;
import app.device.DeviceState;
import app.device.SourceType;
import app.model.StringPair;
import util.log.DisplayUtils;
import util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置主类,存放基本设置和APP其它状态参数.
 */
public class AppSettings extends PrefsStore {
  public static final String TAG;

  private static final String DEVICE_SETTING_TAG = "DeviceSettingTag";
  private static final String CONFIRM_CLEAR = "ConfirmClear";
  private static final String AUTO_LOCK_SCREEN = "AutoLockScreen";
  private static final String Pad_Column_Width = "Column_Width";
  private static final String FULLSCREEN_ALBUM_DISPLAY = "FULLSCREEN_ALBUM_DISPLAY";
  private static final String FOLLOW_NOW_PLAYING = "FollowNowPlaying";
  private static final String PLAY_SONGS_DIRECT = "PlaySongDirect";
  private static final String GROUP_ALBUM_BY_ARTISTTYPE = "GroupAlbumByArtistType";
  private static final String GROUP_BY_ALBUM_IN_PLAYLIST = "GroupByAlbumInPlaylist";
  private static final String PLAY_WITH_ALBUM = "PlayWithAlbum";
  private static final String DIRECTPLAY = "DirectPlay";
  private static final String VELTABEX_SERVICE_ROOT_STRING = "VELTABEX_SERVICE_ROOT_STRING";
  private static final String VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME = "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME";
  private static final String PLAYLIST_NUMBERING = "PlaylistNumbering";
  private static final String COLOR_THEME = "ColorTheme";
  private static final String INDEXBAR_TYPE = "IndexBar";
  private static final String COMPOSER_TAB = "ComposerTab";
  private static final String RemoveSamePlaylist = "RemoveSamePlaylist";
  private static final String ArtistSecondarySort = "ArtistSecondarySort";
  private static final String CLearWhenPlaylistFull = "CLearWhenPlaylistFull";
  private static final String ARTWORK_Alignment = "ArtworkAlignment";
  private static final String ARTWORK_Shadow = "ArtworkShadow";
  private final static String RENDERER_AMAZON_TOKEN = "RENDERER_AMAZON_TOKEN";
  private final static String RENDERER_AMAZON_UDID = "RENDERER_AMAZON_UDID";

  public static boolean SUPPORT_ARTWORK_SHADOW = true;

  private final static String HIDE_SYSTEM_BAR = "HIDE_SYSTEM_BAR";

  private final static String MusicPanelAtBottom = "MusicPanelAtBottom";

  private final static String PLAYLIST_SAVE_PRESENT = "PLAYLIST_SAVE_PRESENT";

  private String appId;
  private long devPicVersion;

  private String analysisScreenName;
  private String analysisScreenClass;
  private String analysisLastScreenName;
  private String analysisLastScreenClass;
  private String analysisScreenRendererModel;
  private String analysisScreenRendererManufacturer;
  private FirebaseAnalytics mFIRAnalytics;
  private final HashMap<String, Long> reportedRendererModel = new HashMap<>();

  /**
   * Nothing is logged when any argument is empty or when analytics has not been set.
   * elapsedRealtime keeps counting through device sleep.
   */
  public void reportAnalysisAddRenderer(String screenName, String model, String manu) {
    if (!TextUtils.isEmpty(screenName) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(manu)) {
      if (mFIRAnalytics != null) {
        long now = SystemClock.elapsedRealtime();
        // The key joins model and manufacturer with '+'. For example, model "A" and maker "B" give
        // "A+B". The map lives only in memory, so the daily limit starts over when the process
        // restarts.
        Long report = reportedRendererModel.get(model + "+" + manu);
        // the same model is reported again at most once a day
        boolean needAdd = report == null || now - report > 24 * 3600 * 1000L;
        if (report == null || needAdd) {
          // The time is recorded before the event is logged.
          reportedRendererModel.put(model + "+" + manu, now);
          Logger2.debug(TAG, "report add :" + model + "," + manu);
          Bundle bundle = new Bundle();
          bundle.putString("renderer_model", model);
          bundle.putString("renderer_manufacturer", manu);
          mFIRAnalytics.logEvent("renderer_add", bundle);
        }
      }
    }
  }

  /**
   * Promotes the previous screen to current before reporting.
   */
  public void reportLastPage() {
    analysisScreenName = analysisLastScreenName;
    analysisScreenClass = analysisLastScreenClass;
    reportPage();
  }

  public void reportPage() {
  }

  /**
   * Renderer details from an earlier analytics instance are dropped.
   */
  public void setAnalysis(FirebaseAnalytics analytics) {
    this.mFIRAnalytics = analytics;
    analysisScreenRendererModel = null;
    analysisScreenRendererManufacturer = null;
  }

  /**
   * The renderer is stored even when no event can be sent. The event needs analytics and a
   * non-empty manufacturer; the model may be empty.
   */
  public void setAnalysisRenderer(String model, String manufacturer) {
    this.analysisScreenRendererModel = model;
    this.analysisScreenRendererManufacturer = manufacturer;
    if (mFIRAnalytics != null && !TextUtils.isEmpty(manufacturer)) {
      Logger2.debug(TAG, "report select :" + model + "," + manufacturer);
      Bundle bundle = new Bundle();
      bundle.putString("renderer_manufacturer", manufacturer);
      bundle.putString("renderer_model", model);
      mFIRAnalytics.logEvent("renderer_current", bundle);
    }
  }

  public void setAnalysisScreen(String screenName) {
    setAnalysisScreen(screenName, screenName);
  }

  /**
   * One instance is reused and posted on every update, so observers all receive the same object,
   * and its fields can change after it has been posted.
   */
  public static class ServerDbProgress {
    public DeviceState state;
    public boolean finished;
    public int count;
    public int total;
    public boolean backgroundProcessing;
  }

  public final MutableLiveData<ServerDbProgress> currentServerDBProgressLive = new MutableLiveData<>();
  private final ServerDbProgress currentServerDBProgress = new ServerDbProgress();
  private String diskDir;
  private String playlistDir;
  private boolean isTablet;
  private boolean landscape;
  private boolean isSystemNight;
  private boolean lastUpnpRendererStandby;
  private boolean hardwareLeftCtrl;
  private boolean hardwareRightCtrl;
  public MutableLiveData<Boolean> hardwareLeftCtrlLive;
  public MutableLiveData<Boolean> hardwareRightCtrlLive;
  public int expectedPlaylistCount;
  public int readPlaylistCount;
  public long lastAddedPlaylistTime;
  public StringPair lastVeltabexLoginInfo;
  public final MutableLiveData<Boolean> needRefreshToApplySetting = new MutableLiveData<>();
  public final MutableLiveData<Boolean> browseDirectPlayLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> doubleTapPlaylistLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> removeSameItemWhenPlaylistAddLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> removeItemWhenPlaylistFullLive = new MutableLiveData<>();
  public MutableLiveData<Integer> autoLockScreenLive;
  public final MutableLiveData<Integer> artworkAlignmentLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> artworkShadowLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> groupByAlbumInPlaylistLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> playlistShowTrackNumLive = new MutableLiveData<>();
  public final MutableLiveData<Integer> groupAlbumByArtistTypeLive = new MutableLiveData<>();
  public final MutableLiveData<Integer> artistSecondarySortLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> showComposerTabLive = new MutableLiveData<>();
  public final MutableLiveData<Integer> indexBarLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> musicPanelAtBottomLive = new MutableLiveData<>();
  public final MutableLiveData<Boolean> hideSystemBarLive = new MutableLiveData<>();

  public MutableLiveData<Float> dbPlistProgress;

  private boolean playlistProcessing;

  private SourceType currentSourceCache;
  public final MutableLiveData<SourceType> currentSource = new MutableLiveData<>();

  private ArrayList<MediaItem> amazonCurrentPlaylistCache;
  public MutableLiveData<ArrayList<MediaItem>> amazonCurrentPlaylist;
  public MutableLiveData<Integer> amazonCurrentPlaylistIndex;

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setDevPicVersion(long devPicVersion) {
    this.devPicVersion = devPicVersion;
  }

  public void setAppLang(String lang) {
    setAppLang(lang, false);
  }

  public void setIsTablet(boolean isTablet) {
    this.isTablet = isTablet;
  }

  public void setLandscape(boolean landscape) {
    this.landscape = landscape;
  }

  public void setIsSystemNight(boolean isSystemNight) {
    this.isSystemNight = isSystemNight;
  }

  public void setLastUpnpRendererStandby(boolean lastUpnpRendererStandby) {
    this.lastUpnpRendererStandby = lastUpnpRendererStandby;
  }

  /**
   * Choosing a renderer clears the standby flag kept for the previous one.
   */
  public void setLastUpnpRendererUUID(String uuid) {
    setString("RendererStoreDataTag", "LAST_RENDERER_TAG", uuid);
    lastUpnpRendererStandby = false;
  }

  public void setLastUpnpServerUUID(String uuid) {
    setString("ServerStoreDataTag", "LAST_SERVER_TAG", uuid);
  }

  public void setDiskDir(String diskDir) {
    this.diskDir = diskDir;
  }

  public void setPlaylistDir(String playlistDir) {
    this.playlistDir = playlistDir;
  }

  public void setPlaylistProcessing(boolean pro) {
    this.playlistProcessing = pro;
  }

  /**
   * Posts only on change. hardwareLeftCtrlLive must be assigned before the first change arrives.
   */
  public void setHardwareLeftCtrl(boolean hardwareLeftCtrl) {
    if (this.hardwareLeftCtrl != hardwareLeftCtrl) {
      this.hardwareLeftCtrl = hardwareLeftCtrl;
      hardwareLeftCtrlLive.postValue(hardwareLeftCtrl);
    }
  }

  /**
   * Posts only on change. hardwareRightCtrlLive must be assigned before the first change arrives.
   */
  public void setHardwareRightCtrl(boolean hardwareRightCtrl) {
    if (this.hardwareRightCtrl != hardwareRightCtrl) {
      this.hardwareRightCtrl = hardwareRightCtrl;
      hardwareRightCtrlLive.postValue(hardwareRightCtrl);
    }
  }

  /**
   * The cache holds the value at once, while postValue reaches observers later on the main thread.
   */
  public void setCurrentSource(SourceType source) {
    this.currentSourceCache = source;
    currentSource.postValue(source);
  }

  /**
   * dbPlistProgress must be assigned before this is called.
   */
  public void setDBPlistProgress(float progress) {
    dbPlistProgress.postValue(progress);
  }

  /**
   * Only count and total are updated here; finished and backgroundProcessing keep their previous
   * values.
   */
  public void setCurrentDBScanProgress(int count, int total) {
    currentServerDBProgress.count = count;
    currentServerDBProgress.total = total;
    setCurrentServerDBState(DeviceState.STATE_LOADING);
  }

  public void setCurrentServerDBState(DeviceState state) {
    // A null state is posted as STATE_IDLE.
    currentServerDBProgress.state = state == null ? DeviceState.STATE_IDLE : state;
    currentServerDBProgressLive.postValue(currentServerDBProgress);
  }

  /**
   * The new expected count builds on the stored expectation if it is known (>= 0), otherwise on
   * the playlist count last read, otherwise it is marked unknown (-1). For example, an expectation
   * of 10 plus 3 uris gives 13. A null or empty array changes nothing, including the timestamp.
   */
  public void saveLastAddedPlaylist(String[] uris) {
    if (uris != null && uris.length > 0) {
      int c = getExpectedPlaylistCount();
      if (c >= 0) {
        expectedPlaylistCount = c + uris.length;
      } else if (readPlaylistCount >= 0) {
        expectedPlaylistCount = readPlaylistCount + uris.length;
      } else {
        expectedPlaylistCount = -1;
      }
      lastAddedPlaylistTime = SystemClock.elapsedRealtime();
    }
  }

  public void saveLastVeltabexLoginInfo(String username, String token) {
    StringPair e = new StringPair();
    e.first = username;
    e.second = token;
    lastVeltabexLoginInfo = e;
  }

  public boolean serverIsEnableRemoteMode() {
    return currentServerIsEnableRemoteMode;
  }

  public boolean serverIsOfflineMode() {
    return currentServerIsOfflineMode;
  }

  /**
   * For the current server, only offline mode can make it remote. Any other server uses its stored
   * REMOTE_SETTING_ENABLE flag, which defaults to false.
   */
  public boolean serverIsRemoteMode(String serverUUID) {
    if (DisplayUtils.textEquals(serverUUID, getServerUUID()) && !serverIsOfflineMode()) {
      return false;
    } else {
      return getServerBoolean(serverUUID, "REMOTE_SETTING_ENABLE", false);
    }
  }

  /**
   * This is a boxed Boolean that stays null until assigned, so unboxing it at the call site can
   * throw.
   */
  public Boolean serverIsUpnpOnly() {
    return currentServerIsUpnpOnly;
  }

  /**
   * Writes one preferences file per device id. A null device, an empty id or a missing context is
   * ignored. apply() writes asynchronously.
   */
  public void saveServerDevice(DeviceDetails device) {
    if (device != null && !TextUtils.isEmpty(device.id)) {
      Context context = getContext();
      if (context != null) {
        SharedPreferences.Editor se = context.getSharedPreferences("ServerInfoDataTag" + device.id, Context.MODE_PRIVATE).edit();
        se.putString("SERVER_NAME_TAG", device.firmware);
        se.putString("SERVER_ICONURL_TAG", device.serial);
        se.putString("SERVER_UUID_TAG", device.id);
        se.putString("SERVER_MODEL_TAG", device.model);
        se.putString("SERVER_URL_TAG", device.address);
        se.putString("SERVER_MANU_TAG", device.manufacturer);
        se.apply();
      }
    }
  }

  /**
   * The change check reads the stored value, so it has to run before setInt overwrites it.
   */
  public void setArtistSecondarySort(int sort) {
    boolean changed = getArtistSecondarySort() != sort;
    setInt(DEVICE_SETTING_TAG, ArtistSecondarySort, sort);
    if (changed) {
      artistSecondarySortLive.postValue(sort);
    }
  }

  /**
   * The comparison has to read the old stored value, so it comes before setInt.
   */
  public void setArtworkAlignment(int alignment) {
    if (getArtworkAlignment() != alignment) {
      artworkAlignmentLive.postValue(alignment);
    }
    setInt(DEVICE_SETTING_TAG, ARTWORK_Alignment, alignment);
  }

  /**
   * The whole setter does nothing while SUPPORT_ARTWORK_SHADOW is false.
   */
  public void setArtworkShadow(boolean shadow) {
    if (SUPPORT_ARTWORK_SHADOW) {
      Logger2.debug(TAG, "setArtworkShadow:" + shadow);
      if (getArtworkShadow() != shadow) {
        artworkShadowLive.postValue(shadow);
      }
      // stored inverted: 0 means shadow on
      setInt(DEVICE_SETTING_TAG, ARTWORK_Shadow, !shadow ? 1 : 0);
    }
  }

  /**
   * Posts on every call, even when the value is unchanged. autoLockScreenLive must be assigned
   * first.
   */
  public void setAutoLockScreen(int value) {
    setInt(DEVICE_SETTING_TAG, AUTO_LOCK_SCREEN, value);
    autoLockScreenLive.postValue(value);
  }

  /**
   * Nothing is written when the theme is unchanged. A theme change asks for a refresh instead of
   * posting the theme itself.
   */
  public void setColorTheme(int theme) {
    if (getColorTheme() != theme) {
      setInt(DEVICE_SETTING_TAG, COLOR_THEME, theme);
      needRefreshToApplySetting.postValue(Boolean.TRUE);
    }
  }

  public void setComposerTab(boolean show) {
    setInt(DEVICE_SETTING_TAG, COMPOSER_TAB, show ? 1 : 0);
    showComposerTabLive.postValue(show);
  }

  /**
   * Stored inverted: 0 means direct play is on.
   */
  public void setDirectPlay(boolean direct) {
    setInt(DEVICE_SETTING_TAG, DIRECTPLAY, !direct ? 1 : 0);
    browseDirectPlayLive.postValue(direct);
  }

  public void setDoubleTapPlaylist(boolean doubleTap) {
    setInt(DEVICE_SETTING_TAG, PLAY_SONGS_DIRECT, doubleTap ? 1 : 0);
    doubleTapPlaylistLive.postValue(doubleTap);
  }

  public void setFollowNowPlaying(boolean follow) {
    setInt(DEVICE_SETTING_TAG, FOLLOW_NOW_PLAYING, follow ? 1 : 0);
  }

  public void setFullScreenAlbumDisplayMode(int mode) {
    setInt(DEVICE_SETTING_TAG, FULLSCREEN_ALBUM_DISPLAY, mode);
  }

  public void setGridItemWidth(int width) {
    setInt("", Pad_Column_Width, width);
  }

  public void setGroupAlbumByArtistType(int type) {
    setInt(DEVICE_SETTING_TAG, GROUP_ALBUM_BY_ARTISTTYPE, type);
    groupAlbumByArtistTypeLive.postValue(type);
  }

  public void setGroupByAlbumInPlaylist(boolean group) {
    if (getGroupByAlbumInPlaylist() != group) {
      groupByAlbumInPlaylistLive.postValue(group);
    }
    // Stored inverted: 0 means grouping by album is on.
    setInt(DEVICE_SETTING_TAG, GROUP_BY_ALBUM_IN_PLAYLIST, !group ? 1 : 0);
  }

  public void setHideSystemBar(boolean hide) {
    if (getHideSystemBar() != hide) {
      hideSystemBarLive.postValue(hide);
    }
    // Stored through setBoolean under its own key, not in the DEVICE_SETTING_TAG section.
    setBoolean(HIDE_SYSTEM_BAR, hide);
  }

  public void setIndexBar(int type) {
    setInt(DEVICE_SETTING_TAG, INDEXBAR_TYPE, type);
    indexBarLive.postValue(type);
  }

  public void setMusicPanelAtBottom(boolean atBottom) {
    if (getMusicPanelAtBottom() != atBottom) {
      musicPanelAtBottomLive.postValue(atBottom);
    }
    // Stored through setBoolean, like the system bar flag.
    setBoolean(MusicPanelAtBottom, atBottom);
  }

  public void setPlayNow(boolean playNow) {
    // Stored inverted: 0 means play now.
    setInt(DEVICE_SETTING_TAG, "PlayNowOrLater", !playNow ? 1 : 0);
  }

  public void setPlayWithAlbum(int value) {
    setInt(DEVICE_SETTING_TAG, PLAY_WITH_ALBUM, value);
  }

  public void setPlaylistConfirmClear(boolean confirm) {
    setInt(DEVICE_SETTING_TAG, CONFIRM_CLEAR, confirm ? 1 : 0);
  }

  public void setPlaylistSavePresent(boolean present) {
    setInt(PLAYLIST_SAVE_PRESENT, present ? 1 : 0);
    applyPlaylistSavePresent(present);
  }

  public void setPlaylistShowTrackNum(boolean show) {
    setInt(DEVICE_SETTING_TAG, PLAYLIST_NUMBERING, show ? 1 : 0);
    playlistShowTrackNumLive.postValue(show);
  }

  public void setVeltabexOrder(BrowseRequest2.Type type, BrowseRequest2.Type subType, BrowseRequest2.Order order) {
    setString(DEVICE_SETTING_TAG, getVeltabexOrderKey(type, subType), order != null ? order.key() : "");
  }

  public void setVeltabexOrderDirect(BrowseRequest2.Type type, BrowseRequest2.Type subType, BrowseRequest2.OrderDirection direction) {
    // The "OrderDirection:" prefix keeps the direction apart from the order stored under the same
    // key.
    setString(DEVICE_SETTING_TAG, "OrderDirection:" + getVeltabexOrderKey(type, subType), direction != null ? direction.key() : "");
  }

  /**
   * The update time uses the wall clock, not elapsedRealtime, so it stays comparable after a
   * reboot.
   */
  public void setVeltabexRootString(String root) {
    setString(DEVICE_SETTING_TAG, VELTABEX_SERVICE_ROOT_STRING, root);
    setVeltabexRootStringTime(System.currentTimeMillis());
  }

  public void setVeltabexRootStringTime(long time) {
    setLong(DEVICE_SETTING_TAG, VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME, time);
  }

  public void setRemoveItemWhenPlaylistFull(boolean remove) {
    setInt(DEVICE_SETTING_TAG, CLearWhenPlaylistFull, remove ? 1 : 0);
    removeItemWhenPlaylistFullLive.postValue(remove);
  }

  public void setRemoveSameItemWhenPlaylistAdd(boolean remove) {
    setInt(DEVICE_SETTING_TAG, RemoveSamePlaylist, remove ? 1 : 0);
    removeSameItemWhenPlaylistAddLive.postValue(remove);
  }

  private boolean currentServerIsOfflineMode;
  private boolean currentServerIsEnableRemoteMode;
  private Boolean currentServerIsUpnpOnly;

  /**
   * These are bit flags that combine with OR. For example, shuffle with repeat is 1 | 4 = 5. The
   * setters below never leave REPEAT and REPEAT1 set together.
   */
  public static final int PLAY_MODE_SHUFFLE = 1;
  public static final int PLAY_MODE_REPEAT1 = 2;
  public static final int PLAY_MODE_REPEAT = 4;
  public final MutableLiveData<Integer> rendererAmazonPlayMode = new MutableLiveData<>();
  public int rendererAmazonPlayModeSupport;
  private int rendererAmazonPlayModeCache;

  /**
   * Replaces the playlist with a single item and points the index at it.
   */
  public void setAmazonCurrentPlaylist(MediaItem item) {
    Logger2.debug(TAG, "setAmazonCurrentPlaylist by media");
    ArrayList<MediaItem> list = new ArrayList<>();
    list.add(item);
    amazonCurrentPlaylistCache = list;
    amazonCurrentPlaylist.postValue(list);
    amazonCurrentPlaylistIndex.postValue(0);
  }

  public void setAmazonCurrentPlaylistIndex(int index) {
    amazonCurrentPlaylistIndex.postValue(index);
  }

  /**
   * Withdrawing support clears the bit from both the support mask and the current mode. Granting
   * support leaves the mode alone but reposts it so observers re-check what is allowed.
   */
  public void setAmazonSupportShufflePlayMode(boolean support) {
    if (rendererAmazonMediaCanShuffle()) {
      if (!support) {
        rendererAmazonPlayModeSupport &= ~PLAY_MODE_SHUFFLE;
        rendererAmazonPlayModeCache &= ~PLAY_MODE_SHUFFLE;
        rendererAmazonPlayMode.postValue(rendererAmazonPlayModeCache);
      }
    } else {
      if (support) {
        rendererAmazonPlayModeSupport |= PLAY_MODE_SHUFFLE;
        rendererAmazonPlayMode.postValue(rendererAmazonPlayModeCache);
      }
    }
  }

  public void setAmazonSupportRepeat1PlayMode(boolean support) {
    if (rendererAmazonMediaCanRepeat1()) {
      if (!support) {
        rendererAmazonPlayModeSupport &= ~PLAY_MODE_REPEAT1;
        rendererAmazonPlayModeCache &= ~PLAY_MODE_REPEAT1;
        rendererAmazonPlayMode.postValue(rendererAmazonPlayModeCache);
      }
    } else {
      if (support) {
        rendererAmazonPlayModeSupport |= PLAY_MODE_REPEAT1;
        rendererAmazonPlayMode.postValue(rendererAmazonPlayModeCache);
      }
    }
  }

  public void setAmazonSupportRepeatPlayMode(boolean support) {
    if (rendererAmazonMediaCanRepeat()) {
      if (!support) {
        rendererAmazonPlayModeSupport &= ~PLAY_MODE_REPEAT;
        rendererAmazonPlayModeCache &= ~PLAY_MODE_REPEAT;
        rendererAmazonPlayMode.postValue(rendererAmazonPlayModeCache);
      }
    } else {
      if (support) {
        rendererAmazonPlayModeSupport |= PLAY_MODE_REPEAT;
        rendererAmazonPlayMode.postValue(rendererAmazonPlayModeCache);
      }
    }
  }

  /**
   * Replaces both masks wholesale, with no check that playMode only uses supported bits.
   */
  public void setAmazonPlayMode(int playMode, int support) {
    rendererAmazonPlayModeSupport = support;
    rendererAmazonPlayModeCache = playMode;
    rendererAmazonPlayMode.postValue(playMode);
  }

  /**
   * Returns false only when turning shuffle on is asked for and rendererAmazonMediaCanShuffle
   * refuses. Turning it off, or asking for the state already in effect, returns true.
   */
  public boolean setAmazonShufflePlayMode(boolean play) {
    if (rendererAmazonMediaIsShuffle()) {
      if (!play) {
        int playMode = rendererAmazonPlayModeCache;
        playMode &= ~PLAY_MODE_SHUFFLE;//&~：先把PLAY_MODE_SHUFFLE取反，再在对应位上做&操作
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      }
    } else {
      if (play && rendererAmazonMediaCanShuffle()) {
        int playMode = rendererAmazonPlayModeCache;
        playMode |= PLAY_MODE_SHUFFLE;//|：对应位上做|操作
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      } else {
        return !play;
      }
    }
    return true;
  }

  public boolean setAmazonRepeatPlayMode(boolean play) {
    if (rendererAmazonMediaIsRepeat()) {
      if (!play) {
        int playMode = rendererAmazonPlayModeCache;
        playMode &= ~PLAY_MODE_REPEAT;
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      }
    } else {
      // Repeat and repeat-one exclude each other, so enabling repeat clears repeat-one. For
      // example, mode 3 (shuffle + repeat-one) becomes 5 (shuffle + repeat).
      if (play && rendererAmazonMediaCanRepeat()) {
        int playMode = rendererAmazonPlayModeCache;
        playMode = playMode | PLAY_MODE_REPEAT;
        playMode = playMode & ~PLAY_MODE_REPEAT1;
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      } else {
        return !play;
      }
    }
    return true;
  }

  public boolean setAmazonRepeat1PlayMode(boolean play) {
    if (rendererAmazonMediaIsRepeat1()) {
      if (!play) {
        int playMode = rendererAmazonPlayModeCache;
        playMode &= ~PLAY_MODE_REPEAT1;
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      }
    } else {
      // Enabling repeat-one clears repeat. For example, mode 5 becomes 3.
      if (play && rendererAmazonMediaCanRepeat1()) {
        int playMode = rendererAmazonPlayModeCache;
        playMode = playMode | PLAY_MODE_REPEAT1;
        playMode = playMode & ~PLAY_MODE_REPEAT;
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      } else {
        return !play;
      }
    }
    return true;
  }

  public final MutableLiveData<Boolean> currentRendererAmazonEnable = new MutableLiveData<>();
  public final MutableLiveData<String> currentRendererAmazonUDID = new MutableLiveData<>();
  public final MutableLiveData<String> currentRendererBrivaLorReturnState = new MutableLiveData<>();
  private String currentRendererBrivaLorReturnStateCache;
  public int currentRendererAmazonEnableRetry;
  public int currentRendererAmazonDisableRetry;
  private boolean currentRendererAmazonEnableCache;

  /**
   * The cache is set synchronously because the posted value arrives on the main thread later.
   */
  public void setCurrentRendererBrivaLorReturnState(String state) {
    this.currentRendererBrivaLorReturnStateCache = state;
    currentRendererBrivaLorReturnState.postValue(state);
  }

  /**
   * Returns true while a pending retry for the opposite state is being consumed.
   */
  public boolean setRendererAmazonEnable(boolean enable) {
    if (currentRendererAmazonEnableCache != enable) {
      currentRendererAmazonEnableCache = enable;
      currentRendererAmazonEnable.postValue(enable);
      updateAmazonSupportAndEnable();
    }
    if (enable) {
      currentRendererAmazonEnableRetry = 0;
      if (currentRendererAmazonDisableRetry > 0) {
        currentRendererAmazonDisableRetry--;
        return true;
      }
    } else {
      currentRendererAmazonDisableRetry = 0;
      if (currentRendererAmazonEnableRetry > 0) {
        currentRendererAmazonEnableRetry--;
        return true;
      }
    }
    return false;
  }

  public void setRendererAmazonToken(String rendererId, String token) {
    setRendererString(rendererId, RENDERER_AMAZON_TOKEN, token);
  }

  /**
   * A different UDID for this renderer clears login data first. The comparison has to run before
   * setRendererString overwrites the stored value. Null and non-null count as different.
   */
  public void setRendererAmazonUDID(String rendererId, String udid) {
    if (!TextUtils.equals(getRendererAmazonUDID(rendererId), udid)) {
      clearAmazonDataByLogout();
    }
    setRendererString(rendererId, RENDERER_AMAZON_UDID, udid);
    currentRendererAmazonUDID.postValue(udid);
  }
}
