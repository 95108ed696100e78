package app.settings2;

import android.content.Context;

import app.device.FileTypeName;
import app.device.SettingId;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import app.browse2.MediaItem;

/**
 * Key names, fixed codes and timeouts, plus per-instance cached state, layered on PrefsStore.
 * Where a string here is used as a stored key, the value is what matters, not the constant's name.
 * Changing a value leaves anything saved under the old string unreachable.
 */
public class AppSettings extends PrefsStore {
    /**
     * Blank final: Java requires it to be assigned exactly once in a static initializer, before
     * the class is first used.
     */
    public static final String TAG;

    /**
     * The stored value does not follow the constant name ("Column_Width"); keep the value as it is
     * when renaming the constant.
     */
    public static final String GRID_WIDTH_KEY = "Column_Width";
    public static final String BROWSE_SWITCH_POS_KEY = "BROWSE_SWITCH_POS sort:";
    public static final String BROWSE_SWITCH_POS_TRACK_KEY = "(track)";
    public static final String BROWSE_SWITCH_POS_SINGLE_KEY = "(single)";

    /**
     * The rate suffix puts the decimal point at the K: 44K1 is 44.1 kHz and 352K8 is 352.8 kHz.
     * The 44.1 family doubles as 44.1, 88.2, 176.4, 352.8 and the 48 family as 48, 96, 192, 384.
     */
    public static final String RESAMPLING_ENABLE = "RENDERER_RESAMPLING_ENABLE";
    public static final String RESAMPLING_RATE_44K1 = "RENDERER_RESAMPLING_RATE_44K1";
    public static final String RESAMPLING_RATE_48K = "RENDERER_RESAMPLING_RATE_48K";
    public static final String RESAMPLING_RATE_88K2 = "RENDERER_RESAMPLING_RATE_88K2";
    public static final String RESAMPLING_RATE_96K = "RENDERER_RESAMPLING_RATE_96K";
    public static final String RESAMPLING_RATE_176K4 = "RENDERER_RESAMPLING_RATE_176K4";
    public static final String RESAMPLING_RATE_192K = "RENDERER_RESAMPLING_RATE_192K";
    public static final String RESAMPLING_RATE_352K8 = "RENDERER_RESAMPLING_RATE_352K8";
    public static final String RESAMPLING_RATE_384K = "RENDERER_RESAMPLING_RATE_384K";
    public static final String RESAMPLING_DSDTOPCM = "RENDERER_RESAMPLING_DSDTOPCM";
    /**
     * These keys write DSD64 with no underscore, while the USB and SPF keys below write DSD_64.
     * Each family has to be spelled exactly as written.
     */
    public static final String RESAMPLING_RATE_DSD_64 = "RENDERER_RESAMPLING_RATE_DSD64";
    public static final String RESAMPLING_RATE_DSD_128 = "RENDERER_RESAMPLING_RATE_DSD128";
    public static final String RESAMPLING_RATE_DSD_256 = "RENDERER_RESAMPLING_RATE_DSD256";
    public static final String RESAMPLING_RATE_DSD_512 = "RENDERER_RESAMPLING_RATE_DSD512";
    public static final String RESAMPLING_BIT_DEPTH = "RENDERER_RESAMPLING_BIT_DEPTH";
    public static final String RESAMPLING_DSD_FREQ = "RENDERER_RESAMPLING_DSD_SAMPLING_FREQ";

    /**
     * Separate per-output key sets. The SPF set stops at DSD128, while the USB and general sets go
     * up to DSD512.
     */
    public static final String RESAMP_RATE_USB_44K1 = "RENDERER_RESAMP_RATE_USB_44K1";
    public static final String RESAMP_RATE_USB_48K = "RENDERER_RESAMP_RATE_USB_48K";
    public static final String RESAMP_RATE_USB_88K2 = "RENDERER_RESAMP_RATE_USB_88K2";
    public static final String RESAMP_RATE_USB_96K = "RENDERER_RESAMP_RATE_USB_96K";
    public static final String RESAMP_RATE_USB_176K4 = "RENDERER_RESAMP_RATE_USB_176K4";
    public static final String RESAMP_RATE_USB_192K = "RENDERER_RESAMP_RATE_USB_192K";
    public static final String RESAMP_RATE_USB_352K8 = "RENDERER_RESAMP_RATE_USB_352K8";
    public static final String RESAMP_RATE_USB_384K = "RENDERER_RESAMP_RATE_USB_384K";
    /**
     * DSD64 is 64 × 44.1 kHz = 2.8224 MHz, and each step up doubles it: DSD512 is 22.5792 MHz.
     */
    public static final String RESAMP_RATE_USB_DSD_64 = "RENDERER_RESAMP_RATE_USB_DSD_64";
    public static final String RESAMP_RATE_USB_DSD_128 = "RENDERER_RESAMP_RATE_USB_DSD_128";
    public static final String RESAMP_RATE_USB_DSD_256 = "RENDERER_RESAMP_RATE_USB_DSD_256";
    public static final String RESAMP_RATE_USB_DSD_512 = "RENDERER_RESAMP_RATE_USB_DSD_512";
    public static final String RESAMP_RATE_SPF_44K1 = "RENDERER_RESAMP_RATE_SPF_44K1";
    public static final String RESAMP_RATE_SPF_48K = "RENDERER_RESAMP_RATE_SPF_48K";
    public static final String RESAMP_RATE_SPF_88K2 = "RENDERER_RESAMP_RATE_SPF_88K2";
    public static final String RESAMP_RATE_SPF_96K = "RENDERER_RESAMP_RATE_SPF_96K";
    public static final String RESAMP_RATE_SPF_176K4 = "RENDERER_RESAMP_RATE_SPF_176K4";
    public static final String RESAMP_RATE_SPF_192K = "RENDERER_RESAMP_RATE_SPF_192K";
    public static final String RESAMP_RATE_SPF_352K8 = "RENDERER_RESAMP_RATE_SPF_352K8";
    public static final String RESAMP_RATE_SPF_384K = "RENDERER_RESAMP_RATE_SPF_384K";
    public static final String RESAMP_RATE_SPF_DSD_64 = "RENDERER_RESAMP_RATE_SPF_DSD_64";
    public static final String RESAMP_RATE_SPF_DSD_128 = "RENDERER_RESAMP_RATE_SPF_DSD_128";
    /**
     * Bit depth is kept per output (USB, SPF), unlike the single RESAMPLING_BIT_DEPTH above.
     */
    public static final String RESAMP_BIT_USB_DEPTH = "RENDERER_RESAMP_BIT_USB_DEPTH";
    public static final String RESAMP_BIT_SPF_DEPTH = "RENDERER_RESAMP_BIT_SPF_DEPTH";

    public static final String AUDIO_PROP_DE_EM = "AUDIO_PROPERTY_DEEMPHASIS";
    public static final String AUDIO_PROP_FORMAT_CONV = "AUDIO_PROPERTY_FORMAT_CONVERSION";
    public static final String AUDIO_PROP_INV_PH = "AUDIO_PROPERTY_INVERT_PHASE";
    public static final String AUDIO_PROP_MQA_AUTH = "AUDIO_PROPERTY_MQA_AUTHENTICITY";
    public static final String AUDIO_PROP_MQA_CID = "AUDIO_PROPERTY_MQA_CREATOR_ID";
    public static final String AUDIO_PROP_MQA_MODE = "AUDIO_PROPERTY_MQA_MODE";
    public static final String AUDIO_PROP_MQA_PROV = "AUDIO_PROPERTY_MQA_PROVENANCE";
    public static final String AUDIO_PROP_MQA_SAM_RATE = "AUDIO_PROPERTY_MQA_SAMPLE_RATE";
    public static final String AUDIO_PROP_OUT_BIT_DEP = "AUDIO_PROPERTY_OUTPUT_BIT_DEPTH";
    /**
     * The OUT keys pair with the unprefixed ones above, for example OUT_DE_EMP with DE_EM. The two
     * spellings differ, so match the value, not the constant name.
     */
    public static final String AUDIO_PROP_OUT_DE_EMP = "AUDIO_PROPERTY_OUTPUT_DE_EMPHASIS";
    public static final String AUDIO_PROP_OUT_INV_PH = "AUDIO_PROPERTY_OUTPUT_INVERT_PHASE";
    public static final String AUDIO_PROP_OUT_SAM_RATE = "AUDIO_PROPERTY_OUTPUT_SAMPLE_RATE";

    public static final String SEARCH_MODE ="SearchMode";
    public static final String SEARCH_ON_OFF = "SEARCH_ON_OFF_KEY";
    public static final String SHOW_HINT_KEY = "SHOW_HINT_KEY";
    public static final String SHOW_FULL_SCREEN_NOW_PLAYING = "ShowFullScreenNowPlaying";

    public static final String RENDERER_POWER = "RENDERER_SETTING_POWER";
    public static final String RENDERER_NAME = "RENDERER_SETTING_NAME";
    public static final String RENDERER_OUTPUT_CLK_SOURCE = "RENDERER_SETTING_OUTPUT_CLOCK_SOURCE";
    public static final String RENDERER_PLAYBACK_CLK_SOURCE = "RENDERER_SETTING_PLAYBACK_CLOCK_SOURCE";
    public static final String RENDERER_OUTPUTENABLE_OPTICAL = "RENDERER_SETTING_ENABLE_OPTICAL";
    public static final String RENDERER_OUTPUTENABLE_COAXIAL = "RENDERER_SETTING_ENABLE_COAXIAL";
    public static final String RENDERER_OUTPUTENABLE_AES = "RENDERER_SETTING_ENABLE_AES";
    public static final String RENDERER_OUTPUTENABLE_BNC = "RENDERER_SETTING_ENABLE_BNC";
    public static final String RENDERER_MAX_VOL = "RENDERER_SETTING_MAX_VOLUME";
    public static final String RENDERER_VOL_CONTROL = "RENDERER_SETTING_VOL_CONTROL";
    public static final String RENDERER_LEEDH_VOL = "RENDERER_SETTING_LEEDH_VOLUME";
    public static final String RENDERER_NETLED = "RENDERER_SETTING_NETWORK_LED";
    public static final String RENDERER_SPOTIFY = "RENDERER_SETTING_SPOTIFY_CONNECT";
    public static final String RENDERER_TIDAL_CONNECT = "RENDERER_SETTING_TIDAL_CONNECT";
    public static final String RENDERER_VELTABEX_CONNECT = "RENDERER_SETTING_VELTABEX_CONNECT";
    public static final String RENDERER_ROON = "RENDERER_SETTING_ROON_READY";
    public static final String RENDERER_SPOTIFY_NORMALIZATION = "RENDERER_SPOTIFY_NORMALIZATION";
    public static final String RENDERER_TUNEIN_RADIO = "RENDERER_SETTING_TUNEIN_RADIO";
    public static final String RENDERER_SONGCAST = "RENDERER_SETTING_SONGCAST";
    public static final String RENDERER_USB_SPDIF_MODE = "RENDERER_SETTING_USB_SPDIF_MODE";
    public static final String RENDERER_USFILTERDSD = "RENDERER_SETTING_USFILTERDSD";
    public static final String RENDERER_PLEX_ENABLE = "RENDERER_PLEX_ENABLE";
    public static final String RENDERER_PLEX_USERNAME = "RENDERER_PLEX_USERNAME";
    public static final String RENDERER_PLEX_EMAIL = "RENDERER_PLEX_EMAIL";
    public static final String RENDERER_PLEX_FRIENDLY_NAME = "RENDERER_PLEX_FRIENDLY_NAME";
    public static final String RENDERER_PLEX_CODE = "RENDERER_PLEX_CODE";
    public static final String RENDERER_STORE_PATH = "RendererStoreDataTag";
    public static final String RENDERER_ID = "RENDERER_ID";
    public static final String RENDERER_UPGRADE = "RENDERER_SETTING_UPGRADE";
    public static final String RENDERER_DEFAULT_RADIO = "RENDERER_SETTING_DEFAULT_RADIO";
    public static final String RENDERER_ANALOG_AUDIO = "RENDERER_SETTING_ANALOG_AUDIO";
    public static final String RENDERER_ANALOG_BALANCE = "RENDERER_SETTING_ANALOG_BALANCE";
    public static final String RENDERER_DIGITAL_OUT = "RENDERER_SETTING_DIGITAL_OUT";
    public static final String RENDERER_EXT_CLK = "RENDERER_SETTING_EXTERNAL_CLOCK";
    public static final String RENDERER_FP_MODE = "RENDERER_SETTING_FP_MODE";
    public static final String RENDERER_FP_DISPLAY = "RENDERER_SETTING_FP_DISPLAY";
    public static final String RENDERER_FP_SAVER = "RENDERER_SETTING_FP_SAVER";
    public static final String RENDERER_MAGICPLAY = "RENDERER_SETTING_MAGICPLAY";
    public static final String RENDERER_PUBLIC_DNS = "RENDERER_PUBLIC_DNS";

    public static final String SERVER_ID = "SERVER_ID";
    public static final String SERVER_NAME = "SERVER_NAME_TAG";
    public static final String SERVER_UUID = "SERVER_UUID_TAG";
    public static final String SERVER_DEVICEURL = "SERVER_URL_TAG";
    public static final String SERVER_ICONURL = "SERVER_ICONURL_TAG";
    public static final String SERVER_MANUFACTURER = "SERVER_MANU_TAG";
    public static final String SERVER_MODELNAME = "SERVER_MODEL_TAG";
    public static final String SERVER_PIC_VER = "SERVER_PIC_VER_TAG";
    public static final String SERVER_STORE_PATH = "ServerStoreDataTag";
    public static final String SERVER_INFO_PATH = "ServerInfoDataTag";
    /**
     * Both the current and the older index name are kept, so data stored under either string can
     * still be found.
     */
    public static final String SERVER_INDEX_PATH = "server_index";
    public static final String OLD_SERVER_INDEX_PATH = "ServerIndex";
    public static final String AlbumArtFolder = "AlbumArt";

    public static final String DIRECT_PLAY = "DirectPlay";
    public static final String COLOR_THEME = "ColorTheme";
    public static final String FOLLOW_NOW_PLAYING = "FollowNowPlaying";
    public static final String INDEX_BAR = "IndexBar";
    public static final String RENDERER_AMAZON_UDID = "RENDERER_AMAZON_UDID";
    public static final String RENDERER_AMAZON_TOKEN = "RENDERER_AMAZON_TOKEN";
    public static final String COMPOSER_TAB = "ComposerTab";
    public static final String PLAYLIST_CONFIRM_CLEAR = "ConfirmClear";
    public static final String DEVICE_SETTING = "DeviceSettingTag";
    public static final String LANG_KEY = "LANGUAGE_TAG";
    public static final String LAST_SORT = "LAST_SORT_MODE";
    public static final String LAST_SERVER = "LAST_SERVER_TAG";
    public static final String LAST_RENDERER = "LAST_RENDERER_TAG";
    /**
     * Private, unlike its neighbours, so only this class can read or write this key.
     */
    private static final String PLAYLIST_SAVE_PRESENT = "PLAYLIST_SAVE_PRESENT";
    public static final String RENDERER_PIC_VER = "RENDERER_PIC_VER_TAG";
    public static final String PLAY_NOW_OR_LATER = "PlayNowOrLater";
    /**
     * The value is "PlaySongDirect", not a form of the constant name; lookups match the value.
     */
    public static final String DOUBLE_TAP_PLAYLIST = "PlaySongDirect";
    public static final String REMOVE_SAME_PLAYLIST = "RemoveSamePlaylist";
    public static final String PLAYLIST_NUMBERING = "PlaylistNumbering";
    /**
     * The value's capitalisation ("CLear…") is what is stored. Normalising it would stop matching
     * existing saved entries.
     */
    public static final String CLEAR_WHEN_PLAYLIST_FULL = "CLearWhenPlaylistFull";
    public static final String MUSIC_PANEL_AT_BOTTOM = "MusicPanelAtBottom";
    public static final String PLAY_WITH_ALBUM = "PlayWithAlbum";
    public static final String TABLET_UI = "TabletUI";
    public static final String HIDE_SYSTEM_BAR = "HIDE_SYSTEM_BAR";
    public static final String ARTIST_SECONDARY_SORT = "ArtistSecondarySort";

    public static final String VELTABEX_SERVICE_ID = "veltabex.com";
    public static final String REMOTE_ENABLE = "REMOTE_SETTING_ENABLE";
    public static final String REMOTE_HOST = "REMOTE_SETTING_HOST";
    public static final String REMOTE_PORT = "REMOTE_SETTING_PORT";
    public static final String AUTO_LOCK_SCREEN = "AutoLockScreen";
    /**
     * Blank final array. Only the reference is fixed; its elements can still be reassigned by any
     * caller.
     */
    public static final String LUMIN_SOURCETYPE_INPUT_LIST[];
    public static final String ARTWORK_ALIGNMENT = "ArtworkAlignment";
    public static final String ARTWORK_SHADOW = "ArtworkShadow";
    /**
     * Not final, so any class can flip it at run time. The final flag at
     * SUPPORT_SHOW_BACK_BUTTON_LAYOUT is instead a compile-time constant inlined into callers.
     */
    public static boolean SUPPORT_ARTWORK_SHADOW = true;
    public static final String FULLSCREEN_ALBUM_DISPLAY = "FULLSCREEN_ALBUM_DISPLAY";//for fullscreen album display or not
    public static final String STREAM_ICON_POSITION = "StreamIcon";
    public static final String GROUP_ALBUM_BY_ARTIST_TYPE = "GroupAlbumByArtistType";
    private static final String RELEASE_NOTE_URL = "http://www.audio-vendor.example/firmware-notes.html";
    private static final String SERVER_RELEASE_NOTE_URL = "http://www.audio-vendor.example/l1-firmware-notes.html";
    private static final String SERVER_V2_RELEASE_NOTE_URL = "http://www.audio-vendor.example/l2-firmware-notes.html";
    private static final String ABOUT_URL = "http://www.audio-vendor.example/support-app.html";
    private static final String MANUAL_URL = "https://www.audio-vendor.example/manual/index.html";
    public static final String TRACK_GROUPING_MODE = "TrackGroupingMode";
    public static final String SHOW_BACK_BUTTON_LAYOUT = "ShowBackButtonLayout";
    /**
     * Compile-time constant: other classes copy its value when compiled, so changing it needs them
     * rebuilt too.
     */
    public static final boolean SUPPORT_SHOW_BACK_BUTTON_LAYOUT = true;
    public static final String GROUP_BY_ALBUM_IN_PLAYLIST = "GroupByAlbumInPlaylist";

    public static final String UPDATE_STATE = "RENDERER_UPDATE_STATE";

    /**
     * Milliseconds: 10 * 1000 = 10,000 ms = 10 s. The Amazon timeout below is 5 s.
     */
    public static final long VELTABEX_INIT_TIMEOUT = 10 * 1000;
    public static final long TIDAL_INIT_TIMEOUT = 10 * 1000;
    public static final long BRIVALOR_INIT_TIMEOUT = 10 * 1000;
    public static final long AMAZON_INIT_TIMEOUT = 5* 1000;
    public static final String VELTABEX_SIGNUP_WEB = "http://www.veltabex.com/signup";
    public static final String TIDAL_SIGNUP_WEB = "http://www.tidal.com";

    public static final String LUMIN_SOURCETYPE_AMAZON_MUSIC = "AmazonMusic";
    public static final String LUMIN_SOURCETYPE_BrivaLor = "BrivaLor";
    public static final String LUMIN_SOURCETYPE_UPNPAV = "UpnpAv";
    public static final String LUMIN_SOURCETYPE_SONGCAST = "Receiver";
    public static final String LUMIN_SOURCETYPE_QUEUE = "Queue";
    public static final String LUMIN_SOURCETYPE_NETAUX = "NetAux";
    public static final String LUMIN_SOURCETYPE_SPOTIFY = "Spotify";
    public static final String LUMIN_SOURCETYPE_RADIO = "Radio";
    public static final String LUMIN_SOURCETYPE_PLAYLIST = "Playlist";

    /**
     * Two-level lookup: SettingId, then FileTypeName, to a key string. Blank final, so it is built
     * once in a static initializer. Map.get gives null for a missing pair at either level, so both
     * steps need a null check.
     */
    private static final Map<SettingId, Map<FileTypeName, String>> resamplingDataKeyMap;

    public static final String TIDAL_SERVICE_ID_V1 = "tidalhifi.com";
    public static final String TIDAL_SERVICE_ID_V2 = "tidal.oauth2";

    public static final String TIDAL_ROOT_STRING_KEY = "TIDAL_SERVICE_ROOT_STRING";
    public static final String TIDAL_UPDATE_TIME_KEY = "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day. The product is computed in int and only then
     * widened to long. It fits below 2,147,483,647, but 25 days (2.16e9) would overflow unless one
     * factor is written as a long.
     */
    private static final long TIDAL_ROOT_STRING_VALID_TIME = 24 * 3600 *1000;

    public static final String VELTABEX_ROOT_STRING_KEY = "VELTABEX_SERVICE_ROOT_STRING";
    public static final String VELTABEX_UPDATE_TIME_KEY = "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME";
    /**
     * A fixed offset ID: as a java.util.TimeZone ID it stays at +01:00 all year and never shifts
     * for daylight saving.
     */
    public static final String VELTABEX_TIMEZONE = "GMT+1";
    /**
     * Same one-day span as the Tidal value, with the same int-arithmetic limit.
     */
    private static final long VELTABEX_ROOT_STRING_VALID_TIME = 24 * 3600 *1000;

    /**
     * Mutable public flags, false until something sets them.
     */
    public static boolean FIX_PHONE_UI;
    public static boolean FIX_ICON_LOCATION_IN_ALBUM;

    /**
     * Codes, not durations: what gets compared or stored is 0, 1 or 2, not a number of minutes.
     */
    public static final int  FP_SAVER_NEVER = 0;
    public static final int  FP_SAVER_15MIN = 1;
    public static final int  FP_SAVER_1HR = 2;

    /**
     * Codes 0 and 1, not levels in any unit.
     */
    public static final int ANALOGAUDIO_NORMAL = 0;
    public static final int ANALOGAUDIO_LOW = 1;

    /**
     * Input names are matched as exact strings. The HDMI entries contain a space ("HDMI 1"), and
     * the RCA input's value is "SPDIF".
     */
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_USB = "USB";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_OPTICAL = "Toslink";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_RCA = "SPDIF";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_AES = "AES";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_HDMI = "HDMI";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_HDMI1 = "HDMI 1";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_HDMI2 = "HDMI 2";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_HDMI3 = "HDMI 3";
    public static final String LUMIN_SOURCETYPE_INPUT_DIGITAL_HDMI4 = "HDMI 4";
    public static final String LUMIN_SOURCETYPE_INPUT_HDMI_ARC = "HDMI ARC";

    public static final String LUMIN_SOURCETYPE_INPUT_ANALOG_RCA = "Analog";
    public static final String LUMIN_SOURCETYPE_INPUT_ANALOG_BALANCE = "Analog XLR";
    public static final int LUMIN_SOURCETYPE_INDEX_AIRPLAY = 2;

    //for amazon
    public static final int AMAZON_PLAY_MODE_SHUFFLE = 1;
    public static final int AMAZON_PLAY_MODE_REPEAT1 = 2;
    public static final int AMAZON_PLAY_MODE_REPEAT = 4;

    //for spotify
    public static final String SPOTIFY_APP_NAME = "com.spotify.music";

    public static final String CURRENT_FIRMWARE_DATE = "RENDERER_CURRENT_FIRMWARE";
    public static final String NEW_FIRMWARE_DATE = "RENDERER_NEW_FIRMWARE";
    public static final String CURRENT_FIRMWARE_ID = "RENDERER_CURRENT_FIRMWARE_ID";
    public static final String NEW_FIRMWARE_ID = "RENDERER_NEW_FIRMWARE_ID";
    public static final String AUTO_CHECK_FIRMWARE = "RENDERER_CHECK_NEW_FIRMWARE";
    public static final String AUTO_CHECK_FIRMWARE_TIME = "RENDERER_AUTO_CHECK_FIRMWARE_TIME";
    public static final String PROTOCOL_VERSION = "RENDERER_FIRMWARE_PROTOCOL_VERSION";

    private ArrayList<String> albumLoadingList;
    private ArrayList<MediaItem> amazonCurrentPlaylistCache;
    private String analysisLastScreenClass;
    private String analysisLastScreenName;
    private String analysisScreenClass;
    private String analysisScreenName;
    private String analysisScreenRendererManufacturer;
    private String analysisScreenRendererModel;
    private String appId;
    /**
     * Held weakly so this object does not keep a Context alive. get() can return null once the
     * Context has been collected, so check it before use.
     */
    private WeakReference<Context> contextRef;
    private ArrayList<String> creating;
    public String currentAmzLink;
    public int currentAmzLinkIndex;
    public long currentAmzLinkTimeMs;
    public MediaItem currentAmzMedia;
    public ArrayList<MediaItem> currentAmzReadList;
    /**
     * Array reference is public and mutable; callers share whatever array is assigned here.
     */
    public int[] currentAmzReadListIndex;
    public String currentInputType;
    private boolean currentRendererAmazonEnableCache;
    private String currentRendererIPAddress;
    private boolean currentRendererBrivaLorEnableCache;
    private String currentRendererBrivaLorLoginLinkCache;
    private String currentRendererBrivaLorReturnStateCache;
    private String currentRendererBrivaLorReturnTokenCache;
    private boolean currentRendererVeltabexEnableCache;
    private boolean currentRendererSupportAmazonCache;
    private boolean currentRendererSupportAmazonUICache;
    private boolean currentRendererSupportBrivaLorCache;
    private boolean currentRendererSupportBrivaLorUICache;
    private boolean currentRendererSupportVeltabexCache;
    private boolean currentRendererSupportSpotiyCache;
    private boolean currentRendererSupportTidalCache;
    private boolean currentRendererTidalEnableCache;
    private String currentRendererUSBServerUUIDCache;
}
