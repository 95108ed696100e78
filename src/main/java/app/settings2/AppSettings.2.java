package app.settings2;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.AudioProperties;
import app.device.DeviceState;
import app.device.DownloadKey;
import app.device.FileTypeName;
import app.device.OutputMode;
import app.device.PlaybackState;
import app.device.SettingId;
import app.device.SourceType;
import app.device.UpgradeTask;
import app.model.ErrorMessage;
import app.model.IntegerPair;
import app.model.PopupConfig;
import app.model.RepeatMode;
import app.model.StatusType;
import app.model.StringPair;
import app.model.Theme;
import app.model.TimedValue;

import app.browse2.GroupData;
import app.browse2.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppSettings extends Context2 {
    public static final String TAG = "u0.a";

    /**
     * Eleven entries, indices 0 to 10. Code that addresses this array by position depends on the
     * order, so inserting or reordering shifts every later index.
     */
    public static final String LUMIN_SOURCETYPE_INPUT_LIST[] = {"HDMI ARC", "USB", "SPDIF", "Toslink",
            "HDMI 1", "HDMI 2", "HDMI 3", "HDMI 4", "AES", "Analog", "Analog XLR"};

    // setting key for each resampling rate and input type
    private static final Map<SettingId, Map<FileTypeName, String>> resamplingDataKeyMap = new HashMap<SettingId, Map<FileTypeName, String>>() {{
        // Nested lookup: setting, then input type, gives the device key string. For example,
        // get(SettingId.PCM_96K).get(FileTypeName.USB) yields "RENDERER_RESAMP_RATE_USB_96K". A
        // SettingId missing from the outer map returns null, so chaining the second get on it
        // throws NullPointerException.
        put(SettingId.DSD512, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_DSD512");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_DSD_512");
        }});
        put(SettingId.DSD256, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_DSD256");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_DSD_256");
        }});
        put(SettingId.DSD128, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_DSD128");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_DSD_128");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_DSD_128");
        }});
        put(SettingId.DSD64, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_DSD64");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_DSD_64");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_DSD_64");
        }});
        put(SettingId.PCM_384K, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_384K");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_384K");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_384K");
        }});
        put(SettingId.PCM_352K8, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_352K8");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_352K8");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_352K8");
        }});
        put(SettingId.PCM_192K, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_192K");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_192K");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_192K");
        }});
        put(SettingId.PCM_176K4, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_176K4");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_176K4");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_176K4");
        }});
        put(SettingId.PCM_96K, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_96K");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_96K");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_96K");
        }});
        put(SettingId.PCM_88K2, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_88K2");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_88K2");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_88K2");
        }});
        put(SettingId.PCM_48K, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_48K");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_48K");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_48K");
        }});
        put(SettingId.PCM_44K1, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_RATE_44K1");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_RATE_SPF_44K1");
            put(FileTypeName.USB, "RENDERER_RESAMP_RATE_USB_44K1");
        }});
        // Unlike the rate rows above, this row maps to bit-depth keys. It covers the same three
        // inputs as the PCM rates, so adding an input type means adding a key here too.
        put(SettingId.PCM_OUT_BIT, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_BIT_DEPTH");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_BIT_SPF_DEPTH");
            put(FileTypeName.USB, "RENDERER_RESAMP_BIT_USB_DEPTH");
        }});
    }};

    /**
     * Plain holder with public fields. The ints start at 0, the booleans at false, and state at
     * null until set.
     */
    public static class ServerDBProgress {
        public DeviceState state;
        public boolean busy;
        public int current;
        public int total;
        public boolean scanning;
    }

    public static class RootViewInfo {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public static class ServerDBReadyInfo {
        public String uuid;
        public String value;
    }

    public int currentSourceIndex;
    private SourceType currentSourceCache;

    /**
     * Final with no initializer, so every constructor must assign it exactly once. The same holds
     * for every other final field here that has no initializer.
     */
    public final MutableLiveData<String> currentRendererUUID;

    private String currentRendererUUIDCache;
    private long currentRendererUUIDTime;
    public final MutableLiveData<String> currentRendererUSBServerUUID;

    /**
     * Final fixes only the reference; entries can still be added, replaced and removed. A missing
     * key makes get return null.
     */
    public final HashMap<String, IntegerPair> rendererUpdateCheckList;
    /**
     * LiveData notifies on every setValue, even when the value is equal to the last one. A new
     * observer also gets the latest value when it becomes active, so an event already handled can
     * be delivered again.
     */
    public final MutableLiveData<Boolean> rendererUpdateVolInvalidEvent;

    private int currentRendererMagicAudioVersion;
    public final MutableLiveData<TimedValue> rendererOverrideName;

    public String lastAccountWarningRendererUUID;
    public StringPair lastVeltabexLoginInfo;
    public String rendererCurrentCodec;
    public String rendererCurrentNonMQACodec;
    public final MutableLiveData<Boolean> rendererUSFilterDSDLive;

    private ArrayList<String> dbLoadingList;
    private long devPicVersion;
    private String diskDir;
    private boolean hardwareLeftCtrl;
    private boolean hardwareRightCtrl;
    /**
     * Not final, so the field can be swapped for a new instance. Observers attached to the old
     * instance then stop receiving values. The same applies to every other non-final LiveData
     * field here.
     */
    public MutableLiveData<Boolean> hardwareLeftCtrlLive;
    public MutableLiveData<Boolean> hardwareRightCtrlLive;
    private boolean isSystemNight;
    private boolean isTablet;
    private boolean isTabletFullScreen;
    private boolean landscape;
    /**
     * Boxed and public, so it is null until assigned; unboxing it to int before then throws
     * NullPointerException.
     */
    public Integer lastDensity;
    private FirebaseAnalytics mFIRAnalytics;
    public boolean nonFirstTimeRun;
    public MediaItem showingPopUpBrowseItem;
    public String showingPopUpBrowseItemServerUUID;
    public String subscribedRendererUUID;
    public String subscribedServerUUID;
    public boolean supportAppHint;
    private HashMap<Theme, Integer> themeMap;
    /**
     * Final with no initializer, so each constructor must assign it once.
     */
    private final String tId;
    /**
     * Final reference, mutable contents; get on an unknown model returns null, which must not be
     * unboxed to long.
     */
    private final HashMap<String, Long> reportedRendererModel;
    public MutableLiveData<RootViewInfo> rootViewInfo;
    public final MutableLiveData<Boolean> isChargingLive;
    public final MutableLiveData<UpgradeTask> upgradeDisplay;
    private final String ORDER_DIRECT_KEY;

    public final MutableLiveData<Boolean> needRefreshToApplySetting;

    public final MutableLiveData<Boolean> browseDirectPlayLive;

    public final MutableLiveData<Boolean> doubleTapPlaylistLive;
    public final MutableLiveData<Boolean> removeSameItemWhenPlaylistAddLive;

    public final MutableLiveData<Boolean> removeItemWhenPlaylistFullLive;
    public MutableLiveData<Integer> autoLockScreenLive;
    public final MutableLiveData<Integer> artworkAlignmentLive;
    public final MutableLiveData<Boolean> artworkShadowLive;
    public final MutableLiveData<Integer> steamIconLocationLive;
    public final MutableLiveData<Boolean> groupByAlbumInPlaylistLive;
    public final MutableLiveData<Boolean> playlistShowTrackNumLive;
    public final MutableLiveData<Integer> groupAlbumByArtistTypeLive;
    public final MutableLiveData<Integer> artistSecondarySortLive;

    public final MutableLiveData<Boolean> showComposerTabLive;

    public final MutableLiveData<Integer> indexBarLive;
    public final MutableLiveData<Integer> settingSearchModeLive;

    public final MutableLiveData<Boolean> trackGroupingModeLive;

    public final MutableLiveData<Boolean> musicPanelAtBottomLive;

    public final MutableLiveData<Boolean> hideSystemBarLive;
    public boolean isSupportBackButtonLayout;
    public final MutableLiveData<Boolean> showBackButtonLayout;
    public boolean isSupportHideNavigation;
    public boolean isSupportFullScreenNowPlaying;
    public boolean isSupportFullScreenNowPlayingSetting;
    public final MutableLiveData<Boolean> showFullScreenNowPlaying;
    public final MutableLiveData<Boolean> tabletFullScreenLive;

    /**
     * These six keys are final with no initializer, so each one must be assigned exactly once per
     * constructor.
     */
    private final String CREATING_COUNT;
    private final String CREATING_TAG;
    private final String DB_LOADING_COUNT;
    private final String DB_LOADING_TAG;
    private final String ALBUM_LOADING_COUNT;
    private final String ALBUM_LOADING_TAG;

    public MutableLiveData<Float> dbPlistProgress;

    // <editor-fold defaultstate="collapsed" desc="local variable">
    public int readPlaylistCount;
    public int expectedPlaylistCount;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer">
    public final MutableLiveData<ErrorMessage> rendererGeneralMsg;

    // <editor-fold defaultstate="collapsed" desc="renderer amazon">

    private int rendererAmazonPlayModeCache;
    public final MutableLiveData<Integer> rendererAmazonPlayMode;

    public int rendererAmazonPlayModeSupport;

    public final MutableLiveData<Boolean> torleniaTooManyRequestEvent;

    public int showedErrorPopUpAmzIndex;
    public String showedErrorPopUpAmzTitle, showedErrorPopUpAmzDesc, showedErrorPopUpAmzLink;
    public final MutableLiveData<PopupConfig> rendererAmazonErrorMsg;
    public PopupConfig rendererAmazonSkipLimitMsg;
    public final MutableLiveData<PopupConfig> rendererTorleniaActionMsg;
    public StatusType rendererAmazonState;
    public final GroupData renderAmzPlayGroup;

    /**
     * The array itself stays mutable. Observers receive the same array reference, so changing its
     * elements after posting changes what they read.
     */
    public final MutableLiveData<String[]> lastAddedPlaylist;

    public final MutableLiveData<String> rendererTidalLoginErrorMsg;
    public final MutableLiveData<Integer> rendererTidalTokenVer;
    public final MutableLiveData<Boolean> currentRendererTidalSupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportTidal;
    public final MutableLiveData<Boolean> currentRendererTidalEnable;

    public final MutableLiveData<String> rendererVeltabexLoginErrorMsg;
    public final MutableLiveData<Integer> rendererVeltabexTokenVer;
    public final MutableLiveData<Boolean> currentRendererVeltabexSupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportVeltabex;
    public final MutableLiveData<Boolean> currentRendererVeltabexEnable;

    public final MutableLiveData<Boolean> currentRendererBrivaLorSupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLorUI;
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLor;
    public final MutableLiveData<Boolean> currentRendererBrivaLorEnable;
    public int currentRendererBrivaLorEnableRetry;
    public int currentRendererBrivaLorDisableRetry;
    public final MutableLiveData<String> currentRendererBrivaLorReturnState;
    public final MutableLiveData<String> currentRendererBrivaLorLoginLink;
    public final MutableLiveData<String> currentRendererBrivaLorReturnToken;

    public final MutableLiveData<Boolean> currentRendererSupportSpotiy;
    public final MutableLiveData<Boolean> currentRendererSpotiySupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportRadio;

    public final MutableLiveData<Boolean> currentRendererAmazonSupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportAmazonUI;
    public final MutableLiveData<Boolean> currentRendererSupportAmazon;
    public final MutableLiveData<Boolean> currentRendererAmazonEnable;
    public int currentRendererAmazonEnableRetry;
    public int currentRendererAmazonDisableRetry;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer UI essential">
    private int rendererVersionCache;
    public final MutableLiveData<Integer> rendererVersion;

    /**
     * Final list; contents can change in place without any observer being notified.
     */
    private final ArrayList<String> rendererUUIDListCache;
    public final MutableLiveData<ArrayList<DownloadKey>> rendererSourceList;

    public final MutableLiveData<Boolean> isLuminU;
    public final MutableLiveData<Boolean> isLuminM;

    public final MutableLiveData<Boolean> rendererDeemphasis;
    public final MutableLiveData<Boolean> rendererInvertPhaseEnable;
    public final MutableLiveData<Integer> rendererMQAMode;
    public final MutableLiveData<String> rendererPlaybackClkSource;
    public final MutableLiveData<String> rendererOutputClkSource;
    public final MutableLiveData<PlaybackState> rendererCurrentState;
    public final MutableLiveData<SourceType> currentSource;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer playback control">
    public final MutableLiveData<Integer> rendererVolume;
    public long rendererMaxDuration;

    public final MutableLiveData<Long> rendererCurrentDuration;
    public final MutableLiveData<Boolean> rendererMuteState;
    public final MutableLiveData<RepeatMode> rendererRepeatState;
    public final MutableLiveData<Boolean> rendererShuffleState;
    public final MutableLiveData<Boolean> rendererCanRepeat;
    public final MutableLiveData<Boolean> rendererCanShuffle;
    public final MutableLiveData<Boolean> rendererCanSkipNext;
    public final MutableLiveData<Boolean> rendererCanSkipPrev;
    public final MutableLiveData<Boolean> rendererCanSeek;
    public final MutableLiveData<Boolean> rendererCanPause;
    public final MutableLiveData<OutputMode> rendererVolumeControlMode;
    public int rendererMaxVolume;
    public boolean rendererIsDSDMode;
    public boolean rendererNoResample;
    public boolean rendererResampleDSD;
    public boolean rendererSupportRepeat1;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer playlist">
    public final MutableLiveData<Integer> playlistUpdated;
    public boolean needPlaylistFullEventFromRenderer;
    /**
     * Same delivery rule as other event LiveData: the last value is replayed to observers that
     * become active later.
     */
    public final MutableLiveData<Boolean> playlistFullEvent;
    private int playlistVersion;
    private boolean playlistProcessing;
    private String playlistDir;
    private int playlistReplaceRenewalLastId;
    private long playlistReplaceRenewalTime;
    private long playlistReplaceTime;
    public long lastAddedPlaylistTime;
    /**
     * Boxed Boolean starts as null, which gives a third "not yet known" state. Unboxing it to
     * boolean while null throws NullPointerException.
     */
    private Boolean isPlaylistSavePresentCache;
    public final MutableLiveData<Boolean> playlistSavePresentLive;
    /**
     * Null until assigned; same unboxing rule as the other Boolean fields.
     */
    private Boolean playlistAutoFreeSpaceDefault;
    /**
     * Null until assigned; same unboxing rule as the other Boolean fields.
     */
    private Boolean playlistRemoveDuplicateDefault;
    private boolean isSupportPlaylistAutoFreeSpaceSetting;
    private boolean isSupportPlaylistRemoveDuplicateSetting;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer radio">
    private int radioListVersion;
    public final MutableLiveData<Integer> radioListUpdated;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer amazon music">
    public final MutableLiveData<Integer> amazonListUpdated;
    private int amazonListVersion;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer meta data">
    private String rendererMetaDataCache;
    private String rendererMetaTextCache;
    public final MutableLiveData<String> rendererMetaData;
    public final MutableLiveData<String> rendererMetaText;
    public final MutableLiveData<Integer> rendererSongId;

    // current meta/playlist data
    public final MutableLiveData<MediaItem> rendererCurrentMedia;
    public final MutableLiveData<Integer> rendererCurrentBitRate;
    public int rendererCurrentBitDepth;
    public final MutableLiveData<String> rendererCurrentBitDepthStr;
    public int rendererCurrentSamplingRate;
    public int rendererCurrentMQASamplingRate;
    public final MutableLiveData<String> rendererCurrentSamplingRateStr;
    public final MutableLiveData<AudioProperties> rendererCurrentAudioProp;
    public final MutableLiveData<String> rendererCurrentCodecStr;
    /**
     * The list is passed by reference. Changing it after it has been set alters what observers
     * already hold, without a new notification.
     */
    public MutableLiveData<ArrayList<MediaItem>> amazonCurrentPlaylist;
    public MutableLiveData<Integer> amazonCurrentPlaylistIndex;

    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="current renderer variable setting">
    public final MutableLiveData<Boolean> currentRendererSupportPlex;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer Tidal">
    private int tidalTokenVer;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer Veltabex">
    private int veltabexTokenVer;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer Amazon">
    public final MutableLiveData<String> currentRendererAmazonUDID;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer setting">
    public MutableLiveData<Boolean> rendererUSBSPDIFModeLive;

    public final MutableLiveData<Boolean> rendererLeedhVolLive;
    public final MutableLiveData<Integer> rendererMaxVolLive;
    public final MutableLiveData<Integer> rendererAnalogBalanceLive;
    public final MutableLiveData<Integer> rendererAnalogAudioLevelLive;
    public final MutableLiveData<Long> rendererAutoCheckFwCancelMs;
    public final MutableLiveData<Boolean> rendererResamplingEnable;
    public final MutableLiveData<Integer> rendererResamplingDSD2PCMLive;
    public final MutableLiveData<Integer> rendererResamplingDSDFreqLive;
    private int resamplingDataUpdateVer;
    public final MutableLiveData<Integer> rendererResamplingDataUpdate;
    public final MutableLiveData<Integer> rendererResamplingBitDepthLive;
    public final MutableLiveData<Integer> rendererFPBrightnessLive;
    public final MutableLiveData<Integer> rendererFPModeLive;
    public final MutableLiveData<Integer> rendererSleepLive;
    public final MutableLiveData<Boolean> rendererNetworkLEDEnableLive;
    public final MutableLiveData<Integer> rendererDigitalOutLive;
    public final MutableLiveData<Boolean> rendererMagicPlayEnableLive;
    public final MutableLiveData<Boolean> rendererRoonEnableLive;
    public final MutableLiveData<Boolean> rendererSpotifyEnableLive;
    public final MutableLiveData<Boolean> rendererSpotifyNormalizationLive;
    public final MutableLiveData<Boolean> rendererSongCastEnableLive;
    public MutableLiveData<Boolean> currentTidalConnectEnableLive;
    public MutableLiveData<Boolean> currentVeltabexConnectEnableLive;
    public MutableLiveData<Boolean> currentPlexEnableLive;
    public MutableLiveData<String> currentPlexCodeLive;
    public MutableLiveData<String> currentPlexUsernameLive;
    public MutableLiveData<String> currentPlexFriendlyNameLive;
    public MutableLiveData<String> currentPlexEmailLive;
    public MutableLiveData<Boolean> currentDefaultRadioEnableLive;
    public MutableLiveData<Boolean> currentPublicDNSLive;

    public final MutableLiveData<Boolean> rendererOutputEnableBnc;
    public final MutableLiveData<Boolean> rendererOutputEnableCoaxial;
    public final MutableLiveData<Boolean> rendererOutputEnableAes;
    public final MutableLiveData<Boolean> rendererOutputEnableOptical;

    // <editor-fold defaultstate="collapsed" desc="renderer network setting">
    public final HashMap<String, String> connectedServerIPMap;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer other setting">
    private boolean currentServerIsEnableRemoteMode;
    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="current server">
    public final MutableLiveData<String> currentServerUUID;
    private String currentServerUUIDCache;

    public final MutableLiveData<TimedValue> serverOverrideName;

    /**
     * Final reference with mutable entries; get on an unknown key returns null.
     */
    public final HashMap<String, String> hostMap;

    private boolean currentServerIsOfflineMode;
    /**
     * Null until assigned; reading it as a boolean while null throws NullPointerException.
     */
    private Boolean currentServerIsUpnpOnly;
    public final MutableLiveData<Boolean> currentServerIsUpnpOnlyLive;
    public final MutableLiveData<ServerDBProgress> currentServerDBProgressLive;
    /**
     * Final, so this one instance is reused. Anything that kept a reference to it, including a
     * value already posted to currentServerDBProgressLive, sees later field changes in place.
     */
    private final ServerDBProgress currentServerDBProgress;
    public MutableLiveData<Boolean> serverDBBusyEvent;
    public MutableLiveData<Boolean> serverDBScanningEvent;
    public MutableLiveData<ServerDBReadyInfo> serverDBReadyEvent;
    public MutableLiveData<Boolean> doingServerUnselect;
    public MutableLiveData<String> reloadServerDataEvent;
    public MutableLiveData<Boolean> currentServerIsOfflineModeLive;
    public final MutableLiveData<Boolean> serverIsEnableRemoteModeLive;
    /**
     * Null until assigned; same unboxing rule as the other Boolean fields.
     */
    private Boolean serverSMBEnable;
    /**
     * Null until assigned; same unboxing rule as the other Boolean fields.
     */
    private Boolean serverSMBRequestLogin;
    public final MutableLiveData<Boolean> serverSMBEnableLive;
    public final MutableLiveData<Boolean> serverSMBRequestLoginLive;
    public final MutableLiveData<Integer> serverFPBrightnessLive;
    public final MutableLiveData<Boolean> serverNetworkLEDLive;
    public MutableLiveData<Boolean> currentServerDBIsProcessingLive;
    private String doubleCheckDBDataUUID;
    public MutableLiveData<Integer> doubleCheckDBProcessLive;
    public int doubleCheckDBProcess;
    public int doubleCheckDBMaxProcess;
    public MutableLiveData<String> doubleCheckDBDataLive;
    public final MutableLiveData<Boolean> serverSearchOnOffLive;
    private int serverVersionCache;
    public final MutableLiveData<Integer> serverVersion;
    /**
     * Final list; contents change in place with no notification.
     */
    private final ArrayList<String> serverUUIDListCache;
    /**
     * Final map; contents change in place, and an unknown key returns null.
     */
    private final HashMap<String, String> serverIPListCache;
    public final MutableLiveData<Long> serverAutoCheckFwCancelMs;

    // <editor-fold defaultstate="collapsed" desc="server important setting">
    private boolean lastUpnpRendererStandby;
    // </editor-fold>
    // </editor-fold>

}
