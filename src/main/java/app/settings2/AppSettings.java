/*
 * Keeps app-wide settings in PrefsStore, reading and writing each value by a tag and a key, and
 * mirrors the selected renderer and server in LiveData fields for observers. The tag picks the
 * scope. "DeviceSettingTag" holds app preferences, "RendererStoreDataTag" plus a UUID holds one
 * renderer's values, a raw server UUID holds one server's values, and the empty tag holds one
 * global slot. Per-renderer setters write under the given id first, and most of them post only
 * when that id matches getRendererUUID(). setRendererUUID and setServerUUID clear the caches tied
 * to the previous device and post the reset values. The loading and creating id lists load lazily
 * from storage and are guarded by this object's monitor.
 */
package app.settings2;

import android.content.Context;
import app.device.FileTypeName;
import app.device.SettingId;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import app.browse2.MediaItem;
import androidx.lifecycle.MutableLiveData;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.device.AudioProperties;
import app.device.DeviceState;
import app.device.DownloadKey;
import app.device.OutputMode;
import app.device.PlaybackState;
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
import java.util.HashMap;
import android.text.TextUtils;
import app.device.DeviceDetails;
import util.log.Logger2;
import android.content.SharedPreferences;
import android.os.SystemClock;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drataro.upnpcontroller.data.EBrowseSort;
import java.io.File;
import java.util.List;
import app.model.FilterMode;
import app.model.IdleTimeout;
import app.model.ArtworkMode;
import app.device.BitDepthMode;
import app.device.DsdMode;
import app.model.DisplayBrightness;
import app.browse2.BrowseRequest;
import app.model.TapPlayMode;
import app.model.AlbumSort;
import app.model.ArtistType;
import app.model.ImageAlignment;
import app.model.ChargingState;
import app.model.AudioOutput;
import app.model.FingerprintMode;
import app.model.ToggleMode;
import app.model.PersistenceMode;
import app.browse2.BrowseRequest2;
import app.browse2.BrowseRequest2.OrderDirection;
import app.browse2.BrowseRequest2.OrderField;
import app.browse2.BrowseRequest2.RequestType;
import app.browse2.BrowseRequest.ItemType;
import android.os.Bundle;
import util.log.DisplayUtils;

/**
 * Key names, fixed codes and timeouts, plus per-instance cached state, layered on PrefsStore.
 * Where a string here is used as a stored key, the value is what matters, not the constant's name.
 * Changing a value leaves anything saved under the old string unreachable.
 *
 * Keeps runtime caches for the current server and renderer, plus LiveData counters that observers
 * watch; stored values are read through the inherited getters by tag and key.
 *
 * 设置主类,存放基本设置和APP其它状态参数.
 *
 * Per-renderer settings stored through PrefsStore, plus LiveData mirrors of the renderer that is
 * currently selected. Setters use postValue, so they may be called from any thread. Several posts
 * made before the main thread runs may deliver only the last value.
 */
@SuppressWarnings("UnusedReturnValue")
public class AppSettings extends PrefsStore {

    /**
     * Passed as the tag argument to every Logger2.log and Logger2.debug call in this class.
     */
    public static final String TAG = "u0.a";

    /**
     * getGridItemWidth and setGridItemWidth store this key under the empty tag, not under
     * "DeviceSettingTag", so it sits in the same slot used for null renderer and server ids.
     */
    public static final String GRID_WIDTH_KEY = "Column_Width";
    public static final String BROWSE_SWITCH_POS_KEY = "BROWSE_SWITCH_POS sort:";
    public static final String BROWSE_SWITCH_POS_TRACK_KEY = "(track)";
    public static final String BROWSE_SWITCH_POS_SINGLE_KEY = "(single)";

    /**
     * The per-rate strings below equal the FileTypeName.LOSSLESS entries of resamplingDataKeyMap.
     * The map repeats them as literals, so renaming a constant without editing the map splits
     * reads from writes.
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
    /**
     * Read by getRendererResamplingDSD2PCM, which defaults to DsdMode.DISABLE's value when nothing
     * is stored for the renderer.
     */
    public static final String RESAMPLING_DSDTOPCM = "RENDERER_RESAMPLING_DSDTOPCM";
    public static final String RESAMPLING_RATE_DSD_64 = "RENDERER_RESAMPLING_RATE_DSD64";
    public static final String RESAMPLING_RATE_DSD_128 = "RENDERER_RESAMPLING_RATE_DSD128";
    public static final String RESAMPLING_RATE_DSD_256 = "RENDERER_RESAMPLING_RATE_DSD256";
    public static final String RESAMPLING_RATE_DSD_512 = "RENDERER_RESAMPLING_RATE_DSD512";
    /**
     * The same string is the LOSSLESS entry for SettingId.PCM_OUT_BIT and the key behind
     * getRendererResamplingBitDepth, which defaults to BitDepthMode.UNCHANGE.
     */
    public static final String RESAMPLING_BIT_DEPTH = "RENDERER_RESAMPLING_BIT_DEPTH";
    /**
     * getRendererResamplingDSDFreq reads this with DsdMode._176K's value as the default.
     */
    public static final String RESAMPLING_DSD_FREQ = "RENDERER_RESAMPLING_DSD_SAMPLING_FREQ";

    /**
     * USB keys run from 44K1 up to DSD 512, but the SPF keys below stop at DSD 128. This matches
     * the map, which has no SPDIF entry for DSD256 or DSD512.
     */
    public static final String RESAMP_RATE_USB_44K1 = "RENDERER_RESAMP_RATE_USB_44K1";
    public static final String RESAMP_RATE_USB_48K = "RENDERER_RESAMP_RATE_USB_48K";
    public static final String RESAMP_RATE_USB_88K2 = "RENDERER_RESAMP_RATE_USB_88K2";
    public static final String RESAMP_RATE_USB_96K = "RENDERER_RESAMP_RATE_USB_96K";
    public static final String RESAMP_RATE_USB_176K4 = "RENDERER_RESAMP_RATE_USB_176K4";
    public static final String RESAMP_RATE_USB_192K = "RENDERER_RESAMP_RATE_USB_192K";
    public static final String RESAMP_RATE_USB_352K8 = "RENDERER_RESAMP_RATE_USB_352K8";
    public static final String RESAMP_RATE_USB_384K = "RENDERER_RESAMP_RATE_USB_384K";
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
     * These two, together with RESAMPLING_BIT_DEPTH, are the three PCM_OUT_BIT entries of
     * resamplingDataKeyMap.
     */
    public static final String RESAMP_BIT_USB_DEPTH = "RENDERER_RESAMP_BIT_USB_DEPTH";
    public static final String RESAMP_BIT_SPF_DEPTH = "RENDERER_RESAMP_BIT_SPF_DEPTH";

    /**
     * DEEMPHASIS, INVERT_PHASE and MQA_MODE are read per renderer through getRendererInt. The
     * first two become booleans by testing for nonzero, and MQA_MODE is returned as a raw int that
     * defaults to 0.
     */
    public static final String AUDIO_PROP_DE_EM = "AUDIO_PROPERTY_DEEMPHASIS";
    public static final String AUDIO_PROP_FORMAT_CONV = "AUDIO_PROPERTY_FORMAT_CONVERSION";
    public static final String AUDIO_PROP_INV_PH = "AUDIO_PROPERTY_INVERT_PHASE";
    public static final String AUDIO_PROP_MQA_AUTH = "AUDIO_PROPERTY_MQA_AUTHENTICITY";
    public static final String AUDIO_PROP_MQA_CID = "AUDIO_PROPERTY_MQA_CREATOR_ID";
    public static final String AUDIO_PROP_MQA_MODE = "AUDIO_PROPERTY_MQA_MODE";
    public static final String AUDIO_PROP_MQA_PROV = "AUDIO_PROPERTY_MQA_PROVENANCE";
    public static final String AUDIO_PROP_MQA_SAM_RATE = "AUDIO_PROPERTY_MQA_SAMPLE_RATE";
    public static final String AUDIO_PROP_OUT_BIT_DEP = "AUDIO_PROPERTY_OUTPUT_BIT_DEPTH";
    public static final String AUDIO_PROP_OUT_DE_EMP = "AUDIO_PROPERTY_OUTPUT_DE_EMPHASIS";
    public static final String AUDIO_PROP_OUT_INV_PH = "AUDIO_PROPERTY_OUTPUT_INVERT_PHASE";
    public static final String AUDIO_PROP_OUT_SAM_RATE = "AUDIO_PROPERTY_OUTPUT_SAMPLE_RATE";

    /**
     * Stored under "DeviceSettingTag". getSearchMode defaults to FilterMode.FILTER's code, and
     * setSearchMode posts settingSearchModeLive only when the value changes.
     */
    public static final String SEARCH_MODE ="SearchMode";
    /**
     * Stored per server: getServerSearchOnOff and setServerSearchOnOff use the current server UUID
     * as the tag, defaulting to false.
     */
    public static final String SEARCH_ON_OFF = "SEARCH_ON_OFF_KEY";
    public static final String SHOW_HINT_KEY = "SHOW_HINT_KEY";
    public static final String SHOW_FULL_SCREEN_NOW_PLAYING = "ShowFullScreenNowPlaying";

    /**
     * Renderer keys are written under "RendererStoreDataTag" followed by the renderer UUID, so the
     * same key holds an independent value for each renderer.
     */
    public static final String RENDERER_POWER = "RENDERER_SETTING_POWER";
    public static final String RENDERER_NAME = "RENDERER_SETTING_NAME";
    public static final String RENDERER_OUTPUT_CLK_SOURCE = "RENDERER_SETTING_OUTPUT_CLOCK_SOURCE";
    public static final String RENDERER_PLAYBACK_CLK_SOURCE = "RENDERER_SETTING_PLAYBACK_CLOCK_SOURCE";
    public static final String RENDERER_OUTPUTENABLE_OPTICAL = "RENDERER_SETTING_ENABLE_OPTICAL";
    public static final String RENDERER_OUTPUTENABLE_COAXIAL = "RENDERER_SETTING_ENABLE_COAXIAL";
    public static final String RENDERER_OUTPUTENABLE_AES = "RENDERER_SETTING_ENABLE_AES";
    public static final String RENDERER_OUTPUTENABLE_BNC = "RENDERER_SETTING_ENABLE_BNC";
    public static final String RENDERER_MAX_VOL = "RENDERER_SETTING_MAX_VOLUME";
    /**
     * Holds an OutputMode value as an int. A missing entry reads as OutputMode.ON, and
     * setRendererVolumeControlMode stores ON when given null.
     */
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
    /**
     * Prefixed to a renderer UUID to build its tag. Used alone, it is also the tag for
     * LAST_RENDERER_TAG in getLastUpnpRendererUUID and setLastUpnpRendererUUID.
     */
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
    /**
     * SERVER_NAME through SERVER_MANUFACTURER are keys inside the SharedPreferences file named
     * "ServerInfoDataTag" plus the server UUID. saveServerDevice writes those keys and
     * loadServerDevice reads them.
     */
    public static final String SERVER_NAME = "SERVER_NAME_TAG";
    public static final String SERVER_UUID = "SERVER_UUID_TAG";
    public static final String SERVER_DEVICEURL = "SERVER_URL_TAG";
    public static final String SERVER_ICONURL = "SERVER_ICONURL_TAG";
    public static final String SERVER_MANUFACTURER = "SERVER_MANU_TAG";
    public static final String SERVER_MODELNAME = "SERVER_MODEL_TAG";
    public static final String SERVER_PIC_VER = "SERVER_PIC_VER_TAG";
    /**
     * Tag for LAST_SERVER_TAG, read by getLastUpnpServerUUID and written by setLastUpnpServerUUID.
     */
    public static final String SERVER_STORE_PATH = "ServerStoreDataTag";
    /**
     * loadAllSavedServerDevice strips a fixed 17 characters from matching file names, which is
     * this string's length. Changing the value without that number leaves wrong UUIDs.
     */
    public static final String SERVER_INFO_PATH = "ServerInfoDataTag";
    public static final String SERVER_INDEX_PATH = "server_index";
    public static final String OLD_SERVER_INDEX_PATH = "ServerIndex";
    public static final String AlbumArtFolder = "AlbumArt";

    /**
     * Stored inverted by setDirectPlay: 0 means direct play on, so a missing entry also reads as
     * on in getDirectPlay.
     */
    public static final String DIRECT_PLAY = "DirectPlay";
    /**
     * A stored -1 means follow the system day/night mode. getColorTheme resolves it to DARK or
     * LIGHT and writes the result back.
     */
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
     * Read and written with the single-argument getInt and setInt, without a tag. The stored
     * values are 0 and 1, and -1 stands for never set.
     */
    private static final String PLAYLIST_SAVE_PRESENT = "PLAYLIST_SAVE_PRESENT";
    public static final String RENDERER_PIC_VER = "RENDERER_PIC_VER_TAG";
    public static final String PLAY_NOW_OR_LATER = "PlayNowOrLater";
    /**
     * The value "PlaySongDirect" is also held by the private PLAY_SONGS_DIRECT constant that
     * setDoubleTapPlaylist uses. Both must keep the same string.
     */
    public static final String DOUBLE_TAP_PLAYLIST = "PlaySongDirect";
    public static final String REMOVE_SAME_PLAYLIST = "RemoveSamePlaylist";
    public static final String PLAYLIST_NUMBERING = "PlaylistNumbering";
    /**
     * The capital "CL" is part of the stored key. The private constant CLearWhenPlaylistFull and
     * the literal in getRemoveItemWhenPlaylistFull repeat it exactly.
     */
    public static final String CLEAR_WHEN_PLAYLIST_FULL = "CLearWhenPlaylistFull";
    public static final String MUSIC_PANEL_AT_BOTTOM = "MusicPanelAtBottom";
    public static final String PLAY_WITH_ALBUM = "PlayWithAlbum";
    /**
     * Read and written with the single-argument getBoolean and setBoolean, without a tag. A
     * missing entry reads as true.
     */
    public static final String TABLET_UI = "TabletUI";
    public static final String HIDE_SYSTEM_BAR = "HIDE_SYSTEM_BAR";
    public static final String ARTIST_SECONDARY_SORT = "ArtistSecondarySort";

    public static final String VELTABEX_SERVICE_ID = "veltabex.com";
    public static final String REMOTE_ENABLE = "REMOTE_SETTING_ENABLE";
    public static final String REMOTE_HOST = "REMOTE_SETTING_HOST";
    public static final String REMOTE_PORT = "REMOTE_SETTING_PORT";
    /**
     * Stored under "DeviceSettingTag" with ChargingState.OFF's code as the default.
     * setAutoLockScreen posts autoLockScreenLive on every call, changed or not.
     */
    public static final String AUTO_LOCK_SCREEN = "AutoLockScreen";
    /**
     * Only the reference is fixed; its elements can still be reassigned by any caller.
     * Eleven entries, indices 0 to 10. Code that addresses this array by position depends on the
     * order, so inserting or reordering shifts every later index.
     */
    public static final String LUMIN_SOURCETYPE_INPUT_LIST[] = {"HDMI ARC", "USB", "SPDIF", "Toslink",
            "HDMI 1", "HDMI 2", "HDMI 3", "HDMI 4", "AES", "Analog", "Analog XLR"};
    public static final String ARTWORK_ALIGNMENT = "ArtworkAlignment";
    /**
     * Stored inverted as an int: 0 or missing means shadow on, and 1 means off.
     */
    public static final String ARTWORK_SHADOW = "ArtworkShadow";
    /**
     * Not final, so it can be switched at runtime. While false, getArtworkShadow returns false and
     * setArtworkShadow neither stores nor posts.
     */
    public static boolean SUPPORT_ARTWORK_SHADOW = true;
    public static final String FULLSCREEN_ALBUM_DISPLAY = "FULLSCREEN_ALBUM_DISPLAY";//for fullscreen album display or not
    /**
     * The stored key is "StreamIcon". getSteamIconLocation and setSteamIconLocation use it with
     * ArtworkMode codes.
     */
    public static final String STREAM_ICON_POSITION = "StreamIcon";
    public static final String GROUP_ALBUM_BY_ARTIST_TYPE = "GroupAlbumByArtistType";
    private static final String RELEASE_NOTE_URL = "http://www.audio-vendor.example/firmware-notes.html";
    private static final String SERVER_RELEASE_NOTE_URL = "http://www.audio-vendor.example/l1-firmware-notes.html";
    private static final String SERVER_V2_RELEASE_NOTE_URL = "http://www.audio-vendor.example/l2-firmware-notes.html";
    private static final String ABOUT_URL = "http://www.audio-vendor.example/support-app.html";
    private static final String MANUAL_URL = "https://www.audio-vendor.example/manual/index.html";
    /**
     * Stored as a boolean under "DeviceSettingTag". isTrackGroupingMode reads it with true as the
     * default.
     */
    public static final String TRACK_GROUPING_MODE = "TrackGroupingMode";
    public static final String SHOW_BACK_BUTTON_LAYOUT = "ShowBackButtonLayout";
    public static final boolean SUPPORT_SHOW_BACK_BUTTON_LAYOUT = true;
    public static final String GROUP_BY_ALBUM_IN_PLAYLIST = "GroupByAlbumInPlaylist";

    public static final String UPDATE_STATE = "RENDERER_UPDATE_STATE";

    public static final long VELTABEX_INIT_TIMEOUT = 10 * 1000;
    public static final long TIDAL_INIT_TIMEOUT = 10 * 1000;
    public static final long BRIVALOR_INIT_TIMEOUT = 10 * 1000;
    public static final long AMAZON_INIT_TIMEOUT = 5* 1000;
    public static final String VELTABEX_SIGNUP_WEB = "http://www.veltabex.com/signup";
    public static final String TIDAL_SIGNUP_WEB = "http://www.tidal.com";

    /**
     * Source type names as plain strings. LUMIN_SOURCETYPE_INPUT_LIST and the INPUT_* constants
     * further down hold a separate set of input names.
     */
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
     * Two-level lookup: SettingId, then FileTypeName, to a key string. Map.get gives null for a
     * missing pair at either level, so both steps need a null check.
     */
    // setting key for each resampling rate and input type
    private static final Map<SettingId, Map<FileTypeName, String>> resamplingDataKeyMap = new HashMap<SettingId, Map<FileTypeName, String>>() {{
        // DSD512 and DSD256 map only LOSSLESS and USB, so asking for SPDIF at these rates gets
        // null from the inner map.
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
        // Bit-depth keys share this map with the rate keys, so getResamplingDataKey serves both
        // kinds of setting.
        put(SettingId.PCM_OUT_BIT, new HashMap<FileTypeName, String>() {{
            put(FileTypeName.LOSSLESS, "RENDERER_RESAMPLING_BIT_DEPTH");
            put(FileTypeName.SPDIF, "RENDERER_RESAMP_BIT_SPF_DEPTH");
            put(FileTypeName.USB, "RENDERER_RESAMP_BIT_USB_DEPTH");
        }});
    }};

    public static final String TIDAL_SERVICE_ID_V1 = "tidalhifi.com";
    public static final String TIDAL_SERVICE_ID_V2 = "tidal.oauth2";

    /**
     * The update-time key stores System.currentTimeMillis() from setTidalRootString.
     * getValidTidalRootString compares against it.
     */
    public static final String TIDAL_ROOT_STRING_KEY = "TIDAL_SERVICE_ROOT_STRING";
    public static final String TIDAL_UPDATE_TIME_KEY = "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day. getValidTidalRootString writes the same window
     * inline as 3600000L * 24.
     */
    private static final long TIDAL_ROOT_STRING_VALID_TIME = 24 * 3600 *1000;

    /**
     * Same pair of keys as the Tidal root string, read by getValidVeltabexRootString through
     * getVeltabexRootStringTime.
     */
    public static final String VELTABEX_ROOT_STRING_KEY = "VELTABEX_SERVICE_ROOT_STRING";
    public static final String VELTABEX_UPDATE_TIME_KEY = "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME";
    public static final String VELTABEX_TIMEZONE = "GMT+1";
    private static final long VELTABEX_ROOT_STRING_VALID_TIME = 24 * 3600 *1000;

    /**
     * Static and mutable. While true, getTabletUI returns false and setTabletUI returns before
     * storing anything.
     */
    public static boolean FIX_PHONE_UI;
    /**
     * While true, getSteamIconLocation returns ArtworkMode.ALBUM_ART's code and
     * setSteamIconLocation does nothing.
     */
    public static boolean FIX_ICON_LOCATION_IN_ALBUM = false;

    public static final int  FP_SAVER_NEVER = 0;
    public static final int  FP_SAVER_15MIN = 1;
    public static final int  FP_SAVER_1HR = 2;

    public static final int ANALOGAUDIO_NORMAL = 0;
    public static final int ANALOGAUDIO_LOW = 1;

    /**
     * These strings repeat entries of LUMIN_SOURCETYPE_INPUT_LIST, apart from the plain "HDMI".
     * Code that compares input names may match against either.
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
    /**
     * The same bit values as PLAY_MODE_SHUFFLE, PLAY_MODE_REPEAT1 and PLAY_MODE_REPEAT, and as the
     * literal masks 1, 2 and 4 in the rendererAmazonMedia* checks.
     */
    public static final int AMAZON_PLAY_MODE_REPEAT1 = 2;
    public static final int AMAZON_PLAY_MODE_REPEAT = 4;

    //for spotify
    public static final String SPOTIFY_APP_NAME = "com.spotify.music";

    public static final String CURRENT_FIRMWARE_DATE = "RENDERER_CURRENT_FIRMWARE";
    public static final String NEW_FIRMWARE_DATE = "RENDERER_NEW_FIRMWARE";
    public static final String CURRENT_FIRMWARE_ID = "RENDERER_CURRENT_FIRMWARE_ID";
    public static final String NEW_FIRMWARE_ID = "RENDERER_NEW_FIRMWARE_ID";
    /**
     * Stored inverted: 0 or missing means auto check on, as read by getRendererAutoCheckFirmware
     * and getServerAutoCheckFirmware.
     */
    public static final String AUTO_CHECK_FIRMWARE = "RENDERER_CHECK_NEW_FIRMWARE";
    /**
     * Written with the tag " " (a single space), not a UUID. TextUtils.isEmpty(" ") is false, so
     * the renderer side gives one shared slot under "RendererStoreDataTag ", and the server side
     * uses " " directly.
     */
    public static final String AUTO_CHECK_FIRMWARE_TIME = "RENDERER_AUTO_CHECK_FIRMWARE_TIME";
    public static final String PROTOCOL_VERSION = "RENDERER_FIRMWARE_PROTOCOL_VERSION";

    /**
     * Null until first use. albumLoadingIsCompleted loads it from storage on demand, and
     * add/remove replace it with the list that addToStringList or removeFromStringList returns.
     */
    private ArrayList<String> albumLoadingList;
    /**
     * Synchronous copy of what was last posted to amazonCurrentPlaylist, so
     * getAmazonCurrentPlaylist does not depend on when the LiveData posts are delivered.
     */
    private ArrayList<MediaItem> amazonCurrentPlaylistCache;
    /**
     * Previous and current screen names and classes. setAnalysisScreen shifts current into last on
     * a change, and reportLastPage copies them back.
     */
    private String analysisLastScreenClass;
    private String analysisLastScreenName;
    private String analysisScreenClass;
    private String analysisScreenName;
    private String analysisScreenRendererManufacturer;
    private String analysisScreenRendererModel;
    /**
     * Also returned by getNativeTable, so setAppId changes both results.
     */
    private String appId;
    /**
     * Held weakly so this object does not keep a Context alive. get() can return null once the
     * Context has been collected, so check it before use.
     * A weak reference does not keep the Context from being garbage collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Ids of files being created. It loads lazily through loadCreatingList and is guarded by
     * synchronized(this) in the add, remove and fileIsCompleted methods.
     */
    private ArrayList<String> creating;
    /**
     * Session fields reset together by clearAmazonDataByLogout, which runs on logout, on a UDID
     * change and from clearRendererSupportAmazonState.
     */
    public String currentAmzLink;
    public int currentAmzLinkIndex;
    public long currentAmzLinkTimeMs;
    public MediaItem currentAmzMedia;
    public ArrayList<MediaItem> currentAmzReadList;
    public int[] currentAmzReadListIndex;
    public String currentInputType;
    /**
     * Starts false, but clearRendererSupportAmazonState resets it to true. setRendererAmazonEnable
     * posts only when the value differs from this cache.
     */
    private boolean currentRendererAmazonEnableCache = false;
    /**
     * Host part of the renderer's URL, set by setRendererIPAddressByURL and cleared by
     * setRendererUUID. cacheMediaServerList matches server hosts against it to find a USB-attached
     * server.
     */
    private String currentRendererIPAddress;
    private boolean currentRendererBrivaLorEnableCache = false;
    private String currentRendererBrivaLorLoginLinkCache = null;
    private String currentRendererBrivaLorReturnStateCache;
    private String currentRendererBrivaLorReturnTokenCache = null;
    private boolean currentRendererVeltabexEnableCache = false;
    private boolean currentRendererSupportAmazonCache = false;
    private boolean currentRendererSupportAmazonUICache = false;
    private boolean currentRendererSupportBrivaLorCache = false;
    private boolean currentRendererSupportBrivaLorUICache = false;
    private boolean currentRendererSupportVeltabexCache = false;
    private boolean currentRendererSupportSpotiyCache = false;
    private boolean currentRendererSupportTidalCache = false;
    private boolean currentRendererTidalEnableCache;
    /**
     * UUID of the server whose host equals the renderer's host, or null. It is kept in step with
     * currentRendererUSBServerUUID.
     */
    private String currentRendererUSBServerUUIDCache;

    /**
     * Snapshot of root view bounds. updateRootViewInfo posts a fresh instance each time, so a
     * delivered value is not changed afterwards.
     */
    public static class RootViewInfo {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public int currentSourceIndex;
    /**
     * Synchronous copy of the last value given to setCurrentSource, read by getCurrentSource.
     */
    private SourceType currentSourceCache;

    /**
     * Every final field here that has no initializer is assigned once in the constructor.
     */
    public final MutableLiveData<String> currentRendererUUID = new MutableLiveData<>();

    /**
     * Synchronous copy of the selected renderer UUID. getRendererUUID returns it, and the
     * per-renderer setters compare their id against it.
     */
    private String currentRendererUUIDCache = null;
    /**
     * elapsedRealtime when setRendererUUID last changed the renderer. 0 means never, which makes
     * isTimeOutAfterSetRenderer true and getRestTimeAfterSetRenderer 0.
     */
    private long currentRendererUUIDTime = 0;
    public final MutableLiveData<String> currentRendererUSBServerUUID = new MutableLiveData<>();

    public final HashMap<String, IntegerPair> rendererUpdateCheckList = new HashMap<>();
    public final MutableLiveData<Boolean> rendererUpdateVolInvalidEvent = new MutableLiveData<>();

    /**
     * -1 until setRendererMagicAudioVersion is called. No method in this class resets it on a
     * renderer change.
     */
    private int currentRendererMagicAudioVersion = -1;
    public final MutableLiveData<TimedValue> rendererOverrideName = new MutableLiveData<>();

    public String lastAccountWarningRendererUUID;
    public StringPair lastVeltabexLoginInfo;
    public String rendererCurrentCodec;
    public String rendererCurrentNonMQACodec;
    public final MutableLiveData<Boolean> rendererUSFilterDSDLive;

    /**
     * Same lazy pattern as albumLoadingList, loaded by reloadDBLoadingList from the DB_LOADING
     * keys.
     */
    private ArrayList<String> dbLoadingList;
    private long devPicVersion;
    /**
     * Null until setDiskDir. getDiskDir then returns "", so getAlbumArtFolder builds a path that
     * starts with the separator.
     */
    private String diskDir;
    // runtier data
    private boolean hardwareLeftCtrl = false;
    /**
     * Both flags are compared before posting, so repeated key-state reports do not notify
     * observers. isHardwareCtrlPressing ORs the two.
     */
    private boolean hardwareRightCtrl = false;
    public MutableLiveData<Boolean> hardwareLeftCtrlLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> hardwareRightCtrlLive = new MutableLiveData<>();
    // 是否是日夜间模式
    private boolean isSystemNight;
    private boolean isTablet = false;
    private boolean isTabletFullScreen = false;
    private boolean landscape;
    public Integer lastDensity;
    /**
     * Null until setAnalysis. The report methods check it and log nothing while it is null.
     */
    private FirebaseAnalytics mFIRAnalytics;
    public boolean nonFirstTimeRun;
    public MediaItem showingPopUpBrowseItem;
    public String showingPopUpBrowseItemServerUUID;
    public String subscribedRendererUUID;
    public String subscribedServerUUID;
    public boolean supportAppHint;
    /**
     * Replaced by setThemeMap and read by getTheme, both under synchronized(this). getTheme
     * returns null until a map is set.
     */
    private HashMap<Theme, Integer> themeMap;
    private final String tId = "Nk82R3pRTmVMYnpRM0h4YQ";
    /**
     * Maps "model+manufacturer" to the elapsedRealtime of the last renderer_add event, limiting
     * repeats to one a day per pair.
     */
    private final HashMap<String,Long> reportedRendererModel = new HashMap<>();
    public MutableLiveData<RootViewInfo> rootViewInfo = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isChargingLive = new MutableLiveData<>();
    public final MutableLiveData<UpgradeTask> upgradeDisplay = new MutableLiveData<>();
    /**
     * Its value, "OrderDirection:", also appears as a literal in the direction getters and
     * setters, which prefix it to an order key.
     */
    private final String ORDER_DIRECT_KEY = "OrderDirection:";

    /**
     * Posted TRUE by setColorTheme, setTabletUI and setAppLang when a change needs a refresh.
     * Nothing here posts false.
     */
    public final MutableLiveData<Boolean> needRefreshToApplySetting = new MutableLiveData<>();

    /**
     * Posted on every setDirectPlay call, changed or not.
     */
    public final MutableLiveData<Boolean> browseDirectPlayLive = new MutableLiveData<>();

    public final MutableLiveData<Boolean> doubleTapPlaylistLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> removeSameItemWhenPlaylistAddLive = new MutableLiveData<>();

    public final MutableLiveData<Boolean> removeItemWhenPlaylistFullLive = new MutableLiveData<>();
    /**
     * Not final, unlike most LiveData here, so a caller can replace the instance that observers
     * hold.
     */
    public MutableLiveData<Integer> autoLockScreenLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> artworkAlignmentLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> artworkShadowLive = new MutableLiveData<>();
    // Steam Icon Location
    public final MutableLiveData<Integer> steamIconLocationLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> groupByAlbumInPlaylistLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> playlistShowTrackNumLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> groupAlbumByArtistTypeLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> artistSecondarySortLive = new MutableLiveData<>();

    public final MutableLiveData<Boolean> showComposerTabLive = new MutableLiveData<>();

    public final MutableLiveData<Integer> indexBarLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> settingSearchModeLive = new MutableLiveData<>();

    // TrackGroupingMode
    public final MutableLiveData<Boolean> trackGroupingModeLive = new MutableLiveData<>(false);

    public final MutableLiveData<Boolean> musicPanelAtBottomLive = new MutableLiveData<>();

    public final MutableLiveData<Boolean> hideSystemBarLive = new MutableLiveData<>();
    /**
     * Gates getShowBackButtonLayout: while false it returns false whatever is stored. Set through
     * setSupportBackButtonLayout.
     */
    public boolean isSupportBackButtonLayout = false;
    public final MutableLiveData<Boolean> showBackButtonLayout = new MutableLiveData<>();
    public boolean isSupportHideNavigation = false;
    /**
     * getShowFullScreenNowPlaying combines these two: the first decides whether the feature
     * exists, and the second whether the stored preference is consulted.
     */
    public boolean isSupportFullScreenNowPlaying = false;
    public boolean isSupportFullScreenNowPlayingSetting = false;
    public final MutableLiveData<Boolean> showFullScreenNowPlaying = new MutableLiveData<>();
    public final MutableLiveData<Boolean> tabletFullScreenLive = new MutableLiveData<>();

    /**
     * Storage key names for the three id lists, passed to the PrefsStore list helpers. The remove
     * and reload methods repeat these strings as literals, so the pairs must match, including the
     * trailing underscore on CREATING_TAG.
     */
    private final String CREATING_COUNT = "CREATING_COUNT";
    private final String CREATING_TAG = "CREATING_TAG_";
    private final String DB_LOADING_COUNT = "DB_LOADING_COUNT";
    private final String DB_LOADING_TAG = "DB_LOADING_TAG";
    private final String ALBUM_LOADING_COUNT = "ALBUM_LOADING_COUNT";
    private final String ALBUM_LOADING_TAG = "ALBUM_LOADING_TAG";

    public MutableLiveData<Float> dbPlistProgress = new MutableLiveData<>();

    // <editor-fold defaultstate="collapsed" desc="local variable">
    public int readPlaylistCount = -1;
    /**
     * Predicted playlist size after recent adds, or -1. getExpectedPlaylistCount drops it 90 s
     * after lastAddedPlaylistTime.
     */
    public int expectedPlaylistCount = -1;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer">
    public final MutableLiveData<ErrorMessage> rendererGeneralMsg = new MutableLiveData<>();

    // <editor-fold defaultstate="collapsed" desc="renderer amazon">

    private int rendererAmazonPlayModeCache = 0;
    public final MutableLiveData<Integer> rendererAmazonPlayMode = new MutableLiveData<>();

    /**
     * Bitmask of modes the renderer allows, with the same bit values. The setAmazonSupport*
     * methods add or clear single bits, and setAmazonPlayMode replaces the whole mask.
     */
    public int rendererAmazonPlayModeSupport;

    public final MutableLiveData<Boolean> torleniaTooManyRequestEvent = new MutableLiveData<>();

    // Posted by RendererJobService when a scheduled firmware check of the renderer or server is due
    public final MutableLiveData<Boolean> rendererCheckUpdateEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> serverCheckUpdateEvent = new MutableLiveData<>();

    /**
     * -1 means no error pop-up shown. It is reset to -1 in the constructor and by
     * clearAmazonDataByLogout.
     */
    public int showedErrorPopUpAmzIndex;
    public String showedErrorPopUpAmzTitle, showedErrorPopUpAmzDesc, showedErrorPopUpAmzLink;
    public final MutableLiveData<PopupConfig> rendererAmazonErrorMsg = new MutableLiveData<>();
    public PopupConfig rendererAmazonSkipLimitMsg;
    public final MutableLiveData<PopupConfig> rendererTorleniaActionMsg = new MutableLiveData<>();
    public StatusType rendererAmazonState;
    /**
     * Reset in place by clearAmazonDataByLogout, never replaced, so references to it stay valid.
     */
    public final GroupData renderAmzPlayGroup;

    public final MutableLiveData<String[]> lastAddedPlaylist = new MutableLiveData<>();

    public final MutableLiveData<String> rendererTidalLoginErrorMsg = new MutableLiveData<>();
    /**
     * Starts at 0. tidalTokenVer is pre-incremented before each post, so the first update posts 1.
     */
    public final MutableLiveData<Integer> rendererTidalTokenVer = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> currentRendererTidalSupportAndEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportTidal = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererTidalEnable = new MutableLiveData<>();

    public final MutableLiveData<String> rendererVeltabexLoginErrorMsg = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererVeltabexTokenVer = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> currentRendererVeltabexSupportAndEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportVeltabex = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererVeltabexEnable = new MutableLiveData<>();

    /**
     * Starts false and then follows updateBrivaLorSupportAndEnable, which ANDs the UI support,
     * support and enable caches.
     */
    public final MutableLiveData<Boolean> currentRendererBrivaLorSupportAndEnable = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLorUI = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLor = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererBrivaLorEnable = new MutableLiveData<>();
    /**
     * Both retry counters are decremented only in setRendererBrivaLorEnable and only while above
     * zero, so that method never makes them negative.
     */
    public int currentRendererBrivaLorEnableRetry = 0;
    public int currentRendererBrivaLorDisableRetry = 0;
    public final MutableLiveData<String> currentRendererBrivaLorReturnState = new MutableLiveData<>();
    public final MutableLiveData<String> currentRendererBrivaLorLoginLink = new MutableLiveData<>();
    public final MutableLiveData<String> currentRendererBrivaLorReturnToken = new MutableLiveData<>();

    public final MutableLiveData<Boolean> currentRendererSupportSpotiy;
    public final MutableLiveData<Boolean> currentRendererSpotiySupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportRadio;

    public final MutableLiveData<Boolean> currentRendererAmazonSupportAndEnable;
    public final MutableLiveData<Boolean> currentRendererSupportAmazonUI;
    public final MutableLiveData<Boolean> currentRendererSupportAmazon;
    public final MutableLiveData<Boolean> currentRendererAmazonEnable;
    /**
     * Retry counters consumed by setRendererAmazonEnable the same way as the BrivaLor pair, and
     * zeroed by clearRendererSupportAmazonState.
     */
    public int currentRendererAmazonEnableRetry = 0;
    public int currentRendererAmazonDisableRetry;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer UI essential">
    private int rendererVersionCache;
    public final MutableLiveData<Integer> rendererVersion;

    /**
     * Final list of known renderer UUIDs and its own lock. The cache, add and remove methods
     * mutate it only inside synchronized blocks on it.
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
    public final MutableLiveData<Boolean> playlistFullEvent;
    private int playlistVersion;
    private boolean playlistProcessing;
    private String playlistDir;
    /**
     * Last id handed out by markPlaylistReplaceRenewalMode. It starts at 1 and is pre-incremented,
     * so the first session gets 2.
     */
    private int playlistReplaceRenewalLastId = 1;
    /**
     * elapsedRealtime of the last renewal grant or refresh. 0 means renewal mode is off, and
     * stopPlaylistReplaceRenewalMode resets it to 0.
     */
    private long playlistReplaceRenewalTime = 0;
    /**
     * elapsedRealtime from markPlaylistStartReplace. 0 means no replace running, and
     * clearPlaylistReplaceTime resets it.
     */
    private long playlistReplaceTime = 0;
    public long lastAddedPlaylistTime;
    /**
     * Null until the first setPlaylistSavePresent2 call, so the first call posts whatever value it
     * gets.
     */
    private Boolean isPlaylistSavePresentCache = null;
    // For reduce the fast update because it update too fast at the same time
    public final MutableLiveData<Boolean> playlistSavePresentLive = new MutableLiveData<>(false);
    /**
     * Null until set through setSupportPlaylistAutoFreeSpaceDefault or its RemoveDuplicate twin.
     * The getters then treat null as true.
     */
    private Boolean playlistAutoFreeSpaceDefault;
    private Boolean playlistRemoveDuplicateDefault;
    /**
     * While false, the matching getter ignores any stored value and returns the default.
     */
    private boolean isSupportPlaylistAutoFreeSpaceSetting = false;
    private boolean isSupportPlaylistRemoveDuplicateSetting = false;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer radio">
    private int radioListVersion;
    public final MutableLiveData<Integer> radioListUpdated;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="renderer amazon music">
    public final MutableLiveData<Integer> amazonListUpdated;
    /**
     * The constructor sets it to -1, meaning unknown. amazonListUpdated compares against it to
     * skip repeat counts.
     */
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
    /**
     * Pre-incremented by rendererResamplingDataUpdated before each post.
     */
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
    /**
     * Synchronous copy of the selected server UUID. getServerUUID returns it, and setServerUUID
     * compares against it.
     */
    private String currentServerUUIDCache = null;

    public final MutableLiveData<TimedValue> serverOverrideName;

    public final HashMap<String, String> hostMap;

    private boolean currentServerIsOfflineMode;
    /**
     * Null means not yet known. setServerUUID resets it to null for each new server.
     */
    private Boolean currentServerIsUpnpOnly;
    public final MutableLiveData<Boolean> currentServerIsUpnpOnlyLive;
    public final MutableLiveData<ServerDbProgress> currentServerDBProgressLive;
    /**
     * Final, so this one instance is reused. Anything that kept a reference to it, including a
     * value already posted to currentServerDBProgressLive, sees later field changes in place.
     * This single instance is posted by reference on every change, so observers share it, and
     * later field writes are visible through a value that was already delivered.
     */
    private final ServerDbProgress currentServerDBProgress;
    // events
    public MutableLiveData<Boolean> serverDBBusyEvent;
    public MutableLiveData<Boolean> serverDBScanningEvent;
    public MutableLiveData<NameValue> serverDBReadyEvent;
    public MutableLiveData<Boolean> doingServerUnselect;
    public MutableLiveData<String> reloadServerDataEvent;
    public MutableLiveData<Boolean> currentServerIsOfflineModeLive;
    public final MutableLiveData<Boolean> serverIsEnableRemoteModeLive;
    /**
     * Null means not yet reported. setServerUUID resets both SMB values to null on a server
     * change.
     */
    private Boolean serverSMBEnable = null;
    private Boolean serverSMBRequestLogin = null;
    public final MutableLiveData<Boolean> serverSMBEnableLive;
    public final MutableLiveData<Boolean> serverSMBRequestLoginLive;
    public final MutableLiveData<Integer> serverFPBrightnessLive;
    public final MutableLiveData<Boolean> serverNetworkLEDLive;
    public MutableLiveData<Boolean> currentServerDBIsProcessingLive;
    /**
     * UUID of the server being double-checked. startDoubleCheckDBData and stopDoubleCheckDBData
     * compare against it and ignore calls that match nothing.
     */
    private String doubleCheckDBDataUUID;
    public MutableLiveData<Integer> doubleCheckDBProcessLive;
    /**
     * -1 means no progress yet. The start and stop calls reset it to -1, and
     * updateDoubleCheckingProgress sets it.
     */
    public int doubleCheckDBProcess;
    public int doubleCheckDBMaxProcess;
    public MutableLiveData<String> doubleCheckDBDataLive;
    public final MutableLiveData<Boolean> serverSearchOnOffLive;
    /**
     * Post-incremented by updateServerVersion, so the first post is 0.
     */
    private int serverVersionCache;
    // Server version
    public final MutableLiveData<Integer> serverVersion;
    /**
     * Final list; contents change in place with no notification.
     * Also serves as the lock for serverIPListCache in setRendererIPAddressByURL.
     */
    private final ArrayList<String> serverUUIDListCache;
    /**
     * Server id to host, rebuilt with serverUUIDListCache and guarded by that list's monitor
     * rather than its own.
     */
    private final HashMap<String, String> serverIPListCache;
    public final MutableLiveData<Long> serverAutoCheckFwCancelMs;

    // <editor-fold defaultstate="collapsed" desc="server important setting">
    private boolean lastUpnpRendererStandby = false;
    // </editor-fold>
    // </editor-fold>


    public AppSettings() {
        // Only creates LiveData holders and empty caches and sets starting counters. Nothing reads
        // storage here, so none of it depends on init(Context) having run.
        currentRendererSupportSpotiy = new MutableLiveData<>();
        currentRendererSpotiySupportAndEnable = new MutableLiveData<>();
        currentRendererSupportRadio = new MutableLiveData<>();
        currentRendererAmazonSupportAndEnable = new MutableLiveData<>();
        currentRendererSupportAmazonUI = new MutableLiveData<>();
        currentRendererSupportAmazon = new MutableLiveData<>();
        currentRendererAmazonEnable = new MutableLiveData<>();
        // Both Amazon retry counters start at 0, so setRendererAmazonEnable returns false until a
        // caller raises one of them.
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
        // -1 marks no error pop-up shown. clearAmazonDataByLogout restores this value.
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
        // Starting at -1 means a first amazonListUpdated with any count of 0 or more differs and
        // gets posted.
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
        // The one progress instance for this object's lifetime. Every DB progress setter mutates
        // it and reposts the same reference.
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
        // Both double-check progress counters start at -1, meaning no check running.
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
     * Two map lookups, each of which can miss. For example, (PCM_96K, USB) gives
     * "RENDERER_RESAMP_RATE_USB_96K". (DSD256, SPDIF) finds the outer entry but returns null from
     * the inner map. A SettingId not in the outer map returns null before the second lookup.
     */
    public static String getResamplingDataKey(SettingId settingId, FileTypeName fileType) {
        Map<FileTypeName, String> keys = resamplingDataKeyMap.get(settingId);
        if (keys == null) {
            return null;
        }
        return keys.get(fileType);
    }

    /**
     * Reads the stored flag with true as the default. getTrackGroupingMode wraps it and can also
     * seed the LiveData.
     */
    public final boolean isTrackGroupingMode() {
        return getBoolean("DeviceSettingTag", "TrackGroupingMode", true);
    }

    /**
     * The helper returns the updated list and the result is reassigned, so a list first created
     * inside the helper is kept. The lock covers both the storage write and the field swap.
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
     * Moves an id from album loading to DB loading. The removal takes the lock again separately,
     * so another thread can briefly see the id in both lists.
     */
    public void addToDBLoading(String fileId) {
        synchronized (this) {
            dbLoadingList = addToStringList(DB_LOADING_COUNT, DB_LOADING_TAG, dbLoadingList, fileId);
        }
        removeFromAlbumLoading(fileId);
    }

    /**
     * Loads the list from storage on first use, under the same lock. It returns true when the id
     * is absent, including for any id when the stored list is empty.
     */
    public boolean albumLoadingIsCompleted(String fileId) {
        synchronized (this) {
            if (albumLoadingList == null) {
                loadAlbumLoadingList();
            }
            return !albumLoadingList.contains(fileId);
        }
    }

    /**
     * With version 3, a call with 3 returns false and posts nothing, and a call with 5 stores 5,
     * posts it and returns true. Any negative count sets -1, logs and posts -1, and returns true
     * even when the version was already -1.
     */
    public boolean amazonListUpdated(int count) {
        if (count >= 0) {
            if (amazonListVersion == count) {
                return false;
            } else {
                amazonListVersion = count;
            }
        } else {
            amazonListVersion = -1;
            Logger2.log(TAG, "amazonListUpdated unknown token");
        }
        amazonListUpdated.postValue(amazonListVersion);
        return true;
    }

    /**
     * Clears the now-playing format fields. The plain fields change at once, while the LiveData
     * receive null through postValue. setRendererUUID runs this on each renderer change.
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

    /**
     * The whole map is rebuilt under its own lock. A null list leaves it empty, and entries with
     * an empty id or address are skipped.
     */
    public void cacheMediaServerIP(ArrayList<DeviceDetails> serverList){
        synchronized (connectedServerIPMap) {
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
     * Rebuilds the cache only when the UUID set differs. With cache {A, B}, a new list [B, A]
     * matches and posts nothing, while [A, C] rebuilds. The check and the rebuild take the lock
     * separately.
     */
    public void cacheMediaServerList(ArrayList<DeviceDetails> newServerList) {
        if (newServerList == null) {
            return;
        }
        boolean sameList = false;
        synchronized (serverUUIDListCache) {
            int newListSize = newServerList.size();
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
        // Each server whose host equals the renderer's host becomes the USB server and is posted,
        // so with several matches the last one stays cached. With none, null is posted. The
        // version bump tells observers the list changed.
        if (!sameList) {
            //update cache
            boolean serverUSBConnected = false;
            synchronized (serverUUIDListCache) {
                serverUUIDListCache.clear();
                serverIPListCache.clear();
                for (DeviceDetails server : newServerList) {
                    serverUUIDListCache.add(server.id);
                    // extractHost can return null. Such a server stays in the UUID list but gets
                    // no IP entry, so it cannot be matched to the renderer.
                    String ip = DisplayUtils.extractHost(server.address);
                    if (ip != null) {
                        serverIPListCache.put(server.id, ip);
                        if (TextUtils.equals(ip, currentRendererIPAddress)) {
                            serverUSBConnected = true;
                            this.currentRendererUSBServerUUIDCache = server.id;
                            currentRendererUSBServerUUID.postValue(server.id);
                        }
                    }
                }
            }
            if (!serverUSBConnected) {
                this.currentRendererUSBServerUUIDCache = null;
                currentRendererUSBServerUUID.postValue(null);
            }
            updateServerVersion();
        }
    }

    /**
     * Same change test as cacheMediaServerList, with no IP matching. updateRendererVersion runs
     * only when the UUID set changed.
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

    /**
     * Needs the repeat bit (4) in both masks. With support 5 and mode 4 this returns true, while
     * support 1 with mode 4 returns false.
     */
    public boolean rendererAmazonMediaIsRepeat() {
        return rendererAmazonMediaCanRepeat() && (rendererAmazonPlayModeCache & 4) != 0;
    }

    public boolean rendererAmazonMediaCanRepeat() {
        return (rendererAmazonPlayModeSupport & 4) != 0;
    }

    /**
     * Same test for the repeat-one bit, 2. The shuffle pair below tests bit 1.
     */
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
    public boolean getSupportPlaylistAutoFreeSpaceSetting() {
        return isSupportPlaylistAutoFreeSpaceSetting;
    }
    public boolean getSupportPlaylistRemoveDuplicateSetting() {
        return isSupportPlaylistRemoveDuplicateSetting;
    }
    public boolean getSupportFullScreenNowPlaying() {
        return isSupportFullScreenNowPlaying;
    }
    /**
     * True while either hardware control flag is set. Both are maintained by setHardwareLeftCtrl
     * and setHardwareRightCtrl.
     */
    public boolean isHardwareCtrlPressing() {
        return hardwareRightCtrl || hardwareLeftCtrl;
    }

    /**
     * Pre-increments the counter and posts it, so observers see a new number each time. The two
     * methods below follow the same pattern.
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
     * Keeps only a weak reference. getContext, isStorageValid and the SharedPreferences-based
     * server methods return nothing useful until this has run with a live Context.
     */
    public void init(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public boolean isStorageValid() {
        return getContext() != null;
    }

    /**
     * Not synchronized itself. dbLoadingIsCompleted calls it inside synchronized(this), and the
     * literal keys equal DB_LOADING_COUNT and DB_LOADING_TAG.
     */
    public final void reloadDBLoadingList() {
        dbLoadingList = reloadStringList("DB_LOADING_COUNT", "DB_LOADING_TAG");
    }

    /**
     * The literal keys must equal ALBUM_LOADING_COUNT and ALBUM_LOADING_TAG, which the add side
     * uses. The same holds for the two remove methods below.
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

    /**
     * A null UUID is never the one being checked. Otherwise it must equal the UUID passed to
     * startDoubleCheckDBData.
     */
    public boolean isDoubleCheckingDB(String uuid) {
        return uuid != null && uuid.equals(doubleCheckDBDataUUID);
    }

    /**
     * A null id returns false without a lookup. The lock keeps contains from running during a
     * rebuild in cacheRendererList.
     */
    public boolean rendererFoundInCache(String rendererUUID) {
        synchronized (rendererUUIDListCache) {
            if (rendererUUID == null || !rendererUUIDListCache.contains(rendererUUID)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a 30 s window read by isPlaylistReplacing. clearPlaylistReplaceTime ends it early.
     */
    public void markPlaylistStartReplace() {
        playlistReplaceTime = SystemClock.elapsedRealtime();
    }

    // Only allow one renewal request to decide whether it is allowed to enter the renewal mode
    public int markPlaylistReplaceRenewalMode(int lastRenewalId) {
        // Starting from last id 1: passing -1 grants id 2, stamps the time and returns 2. Passing
        // 2 while the time is nonzero restamps and returns 2. Passing 1, or 2 after a stop,
        // returns -1. The method is not synchronized.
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
     * With a stamp at 100000 ms, a read at 129999 returns true and one at 130000 returns false.
     * elapsedRealtime is monotonic, so the difference cannot go negative.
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
     * Same 30 s test as the renewal check, against the time from markPlaylistStartReplace.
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

    /**
     * Reads the stored mode of the currently selected renderer. A null UUID reads the empty-tag
     * slot.
     */
    public OutputMode getRendererVolumeControlMode() {
        return getRendererVolumeControlMode(getRendererUUID());
    }

    /**
     * With the renderer set at 50000, timeout 10000 and now 53000, this returns 7000. At 65000 it
     * returns -5000, so the result can be negative. No renderer set, or a timeout of 0 or less,
     * returns 0.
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
     * True when no renderer was ever set, when timeout is 0 or less, when the clock reads before
     * the stamp, or once stamp plus timeout is reached. With stamp 50000 and timeout 10000, 59999
     * is false and 60000 is true.
     */
    public boolean isTimeOutAfterSetRenderer(long timeout) {
        if (currentRendererUUIDTime > 0 && timeout > 0) {
            long now = SystemClock.elapsedRealtime();
            return now < currentRendererUUIDTime || now >= (currentRendererUUIDTime + timeout);
        }
        return true;
    }

    /**
     * Server values use the raw UUID as the tag, without a prefix. A null or empty UUID falls back
     * to the empty tag shared by all global values.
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
     * Builds the tag as "RendererStoreDataTag" + UUID, matching setRendererString. A null or empty
     * UUID reads the empty-tag slot.
     */
    public String getRendererString(String rendererUUID, String key, String def) {
        return getString(TextUtils.isEmpty(rendererUUID) ? "" : ("RendererStoreDataTag" + rendererUUID), key, def);
    }


    /**
     * A server with no saved sort (-1) falls back to the global copy that setServerLastSort also
     * writes. An unknown code, UNSORTED or LOADING turns into ALBUM.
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
     * Stored inverted: 0 or missing returns true. setServerAutoCheckFirmware writes 1 to turn
     * checking off.
     */
    public boolean getServerAutoCheckFirmware(String serverUUID) {
        return getServerInt(serverUUID, "RENDERER_CHECK_NEW_FIRMWARE", 0) == 0;
    }

    /**
     * Always reads the " " tag, so one cancel time is shared by all servers, whichever is
     * selected.
     */
    public long getServerAutoCheckFwCancelMs() {
        return getServerLong(" ", "RENDERER_AUTO_CHECK_FIRMWARE_TIME", 0);
    }

    /**
     * Picks the notes page by the saved model of the current server, matched case-insensitively
     * against one fixed model name. A missing device record or model gives the second page.
     */
    public String getServerReleaseNoteUrl() {
        final String serverUUID = getServerUUID();
        DeviceDetails deviceDetails = loadServerDevice(serverUUID);
        if (deviceDetails != null && deviceDetails.model != null && deviceDetails.model.equalsIgnoreCase("LUMIN L1 Music Server")) {
            return "http://www.music-vendor.example/l1-firmware-notes.html";

        } else {
            return "http://www.music-vendor.example/l2-firmware-notes.html";
        }
    }

    /**
     * Reads from the current server's store, so the result changes with setServerUUID even when
     * nothing was rewritten.
     */
    public boolean getServerSearchOnOff() {
        return getServerBoolean(currentServerUUIDCache, "SEARCH_ON_OFF_KEY", false);
    }

    public int getSearchMode() {
        return getInt("DeviceSettingTag", "SearchMode", FilterMode.FILTER.getCode());
    }

    /**
     * Defaults to IdleTimeout.AFTER_15_MIN's code when the renderer has no stored value.
     */
    public int getRendererSleep(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_SETTING_FP_SAVER", IdleTimeout.AFTER_15_MIN.getCode());
    }

    /**
     * Like the other renderer flags below, stored as an int in which any nonzero value reads as
     * true and a missing entry as false.
     */
    public boolean getRendererPublicDNS(String rendererUUID) {
        return getRendererInt(rendererUUID, "RENDERER_PUBLIC_DNS", 0) != 0;
    }

    /**
     * Stored as a boolean under the raw UUID tag with true as the default.
     * getRendererNetworkLEDEnable uses an int under the prefixed tag, so the two are separate
     * entries even for the same id.
     */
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


    /**
     * Each resampling getter falls back to an enum value when the renderer has no stored entry:
     * UNCHANGE here, DISABLE and _176K in the next two.
     */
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

    /**
     * The support and enable getters in this group return synchronous caches set by the matching
     * setters or by setRendererUUID, not values from storage.
     */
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

    /**
     * Posts on every call the AND of UI support, support and enable. With enable true but UI
     * support false, observers get false.
     */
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

    /**
     * Stored under the raw server UUID, with DisplayBrightness.BRIGHT's code as the default.
     */
    public int getServerFPBrightness(String serverUUID) {
        return getServerInt(serverUUID, "RENDERER_SETTING_FP_DISPLAY", DisplayBrightness.BRIGHT.getCode());
    }

    /**
     * Boxed Boolean: null means no report yet for the current server, because setServerUUID resets
     * it.
     */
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
     * Returns null both when no map has been set and when the map has no entry for the theme.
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

    /**
     * The FIX_PHONE_UI override comes first, so the stored value is not read while it is set. A
     * missing entry reads as true.
     */
    public boolean getTabletUI() {
        if (FIX_PHONE_UI) {
            return false;
        }
        return getBoolean("TabletUI", true);
    }

    public boolean getShowAppHint() {
        return getBoolean("DeviceSettingTag", "SHOW_HINT_KEY", true);
    }

    /**
     * Returns false while the layout is unsupported, even if true was stored. Otherwise it reads
     * the untagged boolean with true as the default.
     */
    public boolean getShowBackButtonLayout() {
        if (!isSupportBackButtonLayout) {
            return false;
        }
        return getBoolean("ShowBackButtonLayout", true);
    }

    /**
     * Three outcomes: feature unsupported gives false, supported without a setting gives true, and
     * otherwise the stored value is read with true as the default.
     */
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

    /**
     * The static override wins. Otherwise the stored value is read with ArtworkMode.TITLE's code
     * as the default.
     */
    public int getSteamIconLocation() {
        if (FIX_ICON_LOCATION_IN_ALBUM) {
            return ArtworkMode.ALBUM_ART.getCode();
        }
        return getInt("DeviceSettingTag", "StreamIcon", ArtworkMode.TITLE.getCode());
    }

    /**
     * Resolves the saved sort key for a category. When fromValue gives null, it takes the first
     * key listed for the category in sortKeysByItemType, and when that list is missing or empty,
     * ORDER_DATE.
     */
    @NonNull
    public BrowseRequest.SortKey getTidalOrder(BrowseRequest.ItemType category) {
        BrowseRequest.SortKey order = BrowseRequest.SortKey.fromValue(getString("DeviceSettingTag", getTidalOrderKey(category), null));
        if (order == null) {
            List list = (List) BrowseRequest.sortKeysByItemType.get(category);
            if (list != null && !list.isEmpty()) {
                return (BrowseRequest.SortKey) list.get(0);
            }
            return BrowseRequest.SortKey.ORDER_DATE;
        }
        return order;
    }

    /**
     * The key is "OrderDirection:" plus the category's order key. When nothing parses, it uses the
     * default direction for the resolved order, and if that is missing too, ORDER_DESC.
     */
    @NonNull
    public BrowseRequest.SortDirection getTidalOrderDirect(BrowseRequest.ItemType category) {
        BrowseRequest.SortDirection direction = BrowseRequest.SortDirection.fromValue(getString("DeviceSettingTag", "OrderDirection:" + getTidalOrderKey(category), null));
        if (direction == null) {
            direction = (BrowseRequest.SortDirection) BrowseRequest.defaultDirections.get(getTidalOrder(category));
        }
        if (direction == null) {
            return BrowseRequest.SortDirection.ORDER_DESC;
        }
        return direction;
    }

    public String getTidalRootString() {
        return getString("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING", "");
    }

    /**
     * Valid only while now lies in [update, update + 86,400,000] ms inclusive. A time never stored
     * reads as 0 and has long expired, and a clock set before the stamp also gives "".
     */
    public String getValidTidalRootString() {
        long updateTime = getTidalRootStringTime();
        long now = System.currentTimeMillis();
        if (now >= updateTime && now <= (updateTime + 3600000L * 24)) {
            return getTidalRootString();
        }
        return "";
    }

    /**
     * Same one-day window as the Tidal root string, using the Veltabex update time.
     */
    public String getValidVeltabexRootString() {
        long updateTime = getVeltabexRootStringTime();
        long now = System.currentTimeMillis();
        if (now >= updateTime && now <= (updateTime + 3600000L * 24)) {
            return getVeltabexRootString();
        }
        return "";
    }

    public long getTidalRootStringTime() {
        return getLong("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME", 0L);
    }

    public boolean isServerDBBackgroundProcessing() {
        return currentServerDBProgress.backgroundProcessing;
    }

    /**
     * Returns the finished flag that setServerDBProcessing writes, from the shared progress
     * instance.
     */
    public boolean isServerDBProcessing() {
        return currentServerDBProgress.finished;
    }

    /**
     * Pre-increment then post, so each call gives observers a fresh number. playlistUpdated below
     * works the same way.
     */
    public void radioListUpdated() {
        radioListUpdated.postValue(++radioListVersion);
    }

    public void playlistUpdated() {
        playlistUpdated.postValue(++playlistVersion);
    }

    /**
     * Posts only on a change or on the first call, when the cache is still null. The != compares
     * the unboxed cache with the argument.
     */
    public final void setPlaylistSavePresent2(boolean playlistSavePresent) {
        if (isPlaylistSavePresentCache == null || isPlaylistSavePresentCache != playlistSavePresent) {
            isPlaylistSavePresentCache = playlistSavePresent;
            playlistSavePresentLive.postValue(playlistSavePresent);
        }
    }

    /**
     * Posts the stored value only while the LiveData is empty. With its initial false, it returns
     * the stored value without posting.
     */
    public boolean getTrackGroupingMode() {
        boolean currentValue = isTrackGroupingMode();
        if (trackGroupingModeLive.getValue() == null) {
            trackGroupingModeLive.postValue(currentValue);
        }
        return currentValue;
    }

    /**
     * Scans the app's shared_prefs directory for files whose names start with the server-info
     * prefix. For example, "ServerInfoDataTagabc-123.xml" gives "abc-123". Each UUID goes through
     * loadServerDevice, which drops mismatched records. Without a Context the list is empty.
     */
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
                            uuidList.add(pos >= 0 ? filename.substring(17, pos) : filename.substring(17));
                        }
                    }
                }
            }
            for (String uuid : uuidList) {
                DeviceDetails deviceDetails = loadServerDevice(uuid);
                if (deviceDetails != null) {
                    list.add(deviceDetails);
                }
            }
        }
        return list;
    }

    /**
     * Reads the six fields from the server's own preferences file. It returns null when the stored
     * UUID does not equal the requested one ignoring case, which includes a file with no stored
     * UUID.
     */
    public DeviceDetails loadServerDevice(String serverUUID) {
        if (TextUtils.isEmpty(serverUUID)) {
            return null;
        }
        String storeDataTag = "ServerInfoDataTag" + serverUUID;
        Context context = getContext();
        if (context != null) {
            DeviceDetails details = new DeviceDetails();
            SharedPreferences sharedPreferences = context.getSharedPreferences(storeDataTag, Context.MODE_PRIVATE);
            details.friendlyName = sharedPreferences.getString("SERVER_NAME_TAG", null);
            details.iconUrl = sharedPreferences.getString("SERVER_ICONURL_TAG", null);
            details.id = sharedPreferences.getString("SERVER_UUID_TAG", null);
            details.model = sharedPreferences.getString("SERVER_MODEL_TAG", null);
            details.address = sharedPreferences.getString("SERVER_URL_TAG", null);
            details.manufacturer = sharedPreferences.getString("SERVER_MANU_TAG", null);

            if (!serverUUID.equalsIgnoreCase(details.id)) {
                return null;
            }
            return details;
        }
        return null;
    }

    /** 清空Amazon当前播放的歌单缓存. */
    public void clearAmazonCurrentPlaylist() {
        // The index is posted as null rather than 0, so observers can tell an empty playlist from
        // the first entry.
        Logger2.log(TAG, "clearAmazonCurrentPlaylist > clear amazonCurrentPlaylist");
        amazonCurrentPlaylistCache = null;
        amazonCurrentPlaylist.postValue(null);
        amazonCurrentPlaylistIndex.postValue(null);
    }


    /**
     * Support flags go to false but enable is reset to true, so only a later support report brings
     * the combined flag back. The session data are then wiped through clearAmazonDataByLogout.
     */
    public void clearRendererSupportAmazonState() {
        currentRendererSupportAmazonUICache = currentRendererSupportAmazonCache = false;
        currentRendererAmazonEnableCache = true;
        currentRendererAmazonEnableRetry = currentRendererAmazonDisableRetry = 0;

        currentRendererSupportAmazonUI.postValue(false);
        currentRendererSupportAmazon.postValue(currentRendererSupportAmazonCache);
        currentRendererAmazonEnable.postValue(currentRendererAmazonEnableCache);

        updateAmazonSupportAndEnable();
        clearAmazonDataByLogout();
    }

    /**
     * Resets every Amazon session field and posts -1 for the list version and 0 for the play mode.
     * Because the support mask becomes 0, all three Is* checks return false until support is
     * reported again.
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
     * Mirrors clearRendererSupportAmazonState: support false, enable back to true, retries zeroed.
     * It also clears the return state, token and login link, posting null for each.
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

    /**
     * Clears the same tag that saveServerDevice writes to, so loadServerDevice then returns null
     * for this UUID.
     */
    public void clearServerDevice(String serverUUID) {
        clearAll("ServerInfoDataTag" + serverUUID);
    }

    /**
     * Acts only when the UUID is the current server. setServerUUID(null) then resets every
     * per-server value.
     */
    public void clearServerUUID(String uuid) {
        if (currentServerUUIDCache != null && currentServerUUIDCache.equals(uuid)) {
            setServerUUID(null);
        }
    }

    /**
     * (USER_FAVORITES, ALBUM) gives "Veltabex/favorites/albums". USER_FAVORITES or USER_PURCHASES
     * with a null or unlisted subType fall through to the shared "VeltabexOrderKey". USER_PLAYLIST
     * and ARTIST ignore subType.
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

    /**
     * albumLoadingIsCompleted takes the same monitor again, which Java's reentrant locks allow.
     * The result is true only when the key is absent from both lists.
     */
    public boolean dbLoadingIsCompleted(String key) {
        boolean completed;
        synchronized (this) {
            if (dbLoadingList == null) {
                reloadDBLoadingList();
            }
            completed = !dbLoadingList.contains(key) && albumLoadingIsCompleted(key);
        }
        return completed;
    }

    /**
     * A null or unlisted type shares the catch-all key "TidalOrderKey", so such categories keep
     * one sort setting between them.
     */
    public final String getTidalOrderKey(ItemType type) {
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

    /**
     * Not synchronized itself. albumLoadingIsCompleted calls it inside synchronized(this).
     */
    public final void loadAlbumLoadingList() {
        albumLoadingList = reloadStringList("ALBUM_LOADING_COUNT", "ALBUM_LOADING_TAG");
    }

    /**
     * A null or empty key counts as completed without a lookup. Otherwise the key must be absent
     * from the creating list.
     */
    public boolean fileIsCompleted(String key) {
        boolean completed;
        synchronized (this) {
            if (creating == null) {
                loadCreatingList();
            }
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

    /**
     * With disk dir "/data/x" and folder "srv", this gives "/data/x/srv/AlbumArt". Before
     * setDiskDir the result starts with the separator, for example "/srv/AlbumArt".
     */
    @NonNull
    public String getAlbumArtFolder(String folderName) {
        String diskDir = getDiskDir();
        String separator = File.separator;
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

    /**
     * Converts the stored int through AlbumSort.fromCode. The default is ALBUM_NAME's code.
     */
    public AlbumSort getArtist2ndSortEnum() {
        return AlbumSort.fromCode(getArtistSecondarySort());
    }

    public int getArtistSecondarySort() {
        return getInt("DeviceSettingTag", "ArtistSecondarySort", AlbumSort.ALBUM_NAME.getCode());
    }

    public int getArtworkAlignment() {
        return getInt("DeviceSettingTag", "ArtworkAlignment", ImageAlignment.CENTER.getCode());
    }

    /**
     * Stored inverted: 0 or missing means true. setArtworkShadow writes 1 to turn it off.
     */
    public boolean getArtworkShadow() {
        if (!SUPPORT_ARTWORK_SHADOW) {
            return false;
        } else {
            return getInt("DeviceSettingTag", "ArtworkShadow", 0) == 0;
        }
    }

    public int getAutoLockScreen() {
        return getInt("DeviceSettingTag", "AutoLockScreen", ChargingState.OFF.getCode());
    }

    /**
     * A getter that can write. A stored -1 is resolved once from isSystemNight and saved, so later
     * day/night changes do not affect it. Any other value is returned as stored.
     */
    public int getColorTheme() {
        int theme = getInt("DeviceSettingTag", "ColorTheme", getDefaultColorTheme());
        // -1 means follow the system day/night mode; the resolved theme is stored
        if (theme == -1) {
            if (getIsSystemNight()) {
                theme = Theme.DARK.getCode();
            } else {
                theme = Theme.LIGHT.getCode();
            }
            setInt("DeviceSettingTag", "ColorTheme", theme);
        }
        return theme;
    }

    public boolean getComposerTab() {
        return getInt("DeviceSettingTag", "ComposerTab", 0) != 0;
    }

    /**
     * Null before init or after the Context has been collected. The storage methods depend on this
     * result.
     */
    @Override
    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    public String getCurrentRendererBrivaLorReturnState() {
        return currentRendererBrivaLorReturnStateCache;
    }

    /**
     * A null state reads as STATE_IDLE, the same mapping setCurrentServerDBState applies on write.
     */
    public DeviceState getCurrentServerDBState() {
        DeviceState state = currentServerDBProgress.state;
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

    /**
     * Stored inverted: 0 or missing means direct play on, matching setDirectPlay.
     */
    public boolean getDirectPlay() {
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

    /**
     * With 12 expected items added at 1,000,000 ms, a read at 1,080,000 gives 12. At 1,090,001 the
     * count is cleared and -1 returned. A count with no add time also gives -1.
     */
    public int getExpectedPlaylistCount() {
        if (expectedPlaylistCount >= 0 && lastAddedPlaylistTime > 0L) {
            // the expected count expires 90 seconds after the last add
            if (SystemClock.elapsedRealtime() - lastAddedPlaylistTime > 90000L) {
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
        // The empty tag is shared with values stored for null renderer and server ids, though no
        // other key here is "Column_Width".
        return getInt("", "Column_Width", 0);
    }

    public int getGroupAlbumByArtistType() {
        return getInt("DeviceSettingTag", "GroupAlbumByArtistType", ArtistType.ALBUM_ARTIST.getCode());
    }

    /**
     * Stored inverted: 0 or missing means grouping on, matching setGroupByAlbumInPlaylist.
     */
    public boolean getGroupByAlbumInPlaylist() {
        return getInt("DeviceSettingTag", "GroupByAlbumInPlaylist", 0) == 0;
    }

    /**
     * Untagged boolean with false as the default. setHideSystemBar compares against it before
     * posting.
     */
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

    /**
     * Returns appId, the same value as getAppId.
     */
    @Override
    public String getNativeTable() {
        return appId;
    }

    /**
     * Stored inverted: 0 or missing means play now, matching setPlayNow.
     */
    public boolean getPlayNow() {
        return getInt("DeviceSettingTag", "PlayNowOrLater", 0) == 0;
    }

    /**
     * 获取当前播放的属性
     *
     * @return 播放的属性, 跟随专辑播放或者跟随分类播放
     */
    public int getPlayWithAlbum() {
        // Defaults to TapPlayMode.TAP_PLAY_WITH_ALBUM_FULL's code.
        return getInt("DeviceSettingTag", "PlayWithAlbum", TapPlayMode.TAP_PLAY_WITH_ALBUM_FULL.getCode());
    }

    public boolean getPlaylistConfirmClear() {
        // The default is 1, so confirmation is on until setPlaylistConfirmClear(false) stores 0.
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
        // A getter with a side effect. A stored 0 or 1 also syncs playlistSavePresentLive through
        // setPlaylistSavePresent2. Any other value, including the -1 default, returns null without
        // posting.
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
        // A saved field still listed by orderingsFor is returned. A saved field missing from a
        // non-empty list is replaced by the list's first entry. Nothing saved gives the first
        // entry, or ORDER_DATE when the list is null or empty.
        OrderField defaultType = OrderField.fromValue(getString("DeviceSettingTag", getVeltabexOrderKey(type, subType), null));
        List<OrderField> orderFields = BrowseRequest2.orderingsFor(type, subType);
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
        // Falls back to the default direction of the resolved order, then to ORDER_DESC.
        OrderDirection defaultType = OrderDirection.fromValue(getString("DeviceSettingTag", "OrderDirection:" + getVeltabexOrderKey(type, subType), null));
        if (defaultType == null) defaultType = BrowseRequest2.defaultDirection.get(getVeltabexOrder(type, subType));
        return defaultType == null ? OrderDirection.ORDER_DESC : defaultType;
    }

    public String getVeltabexRootString() {
        return getString("DeviceSettingTag", "VELTABEX_SERVICE_ROOT_STRING", "");
    }

    public long getVeltabexRootStringTime() {
        return getLong("DeviceSettingTag", "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME", 0L);
    }

    public String getVeltabexSignupLink() {
        return "https://www.veltabex.com/signup";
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
        // Unset defaults count as true. While the setting is unsupported the stored value is
        // ignored. With support and nothing stored, the default is written in as 1 or 0 and read
        // back.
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
        // Same rules as getRemoveItemWhenPlaylistFull, using the duplicate-removal support flag
        // and default.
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
        // Stored inverted per renderer: 0 or missing means auto check on.
        return getRendererInt(uuid, "RENDERER_CHECK_NEW_FIRMWARE", 0) == 0;
    }

    public long getRendererAutoCheckFwCancelMs() {
        // Reads the one shared slot under the tag "RendererStoreDataTag " (prefix plus a space),
        // not a per-renderer value.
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

    /**
     * For uuid "abc" the tag is "RendererStoreDataTagabc". Null or "" use the empty tag, which is
     * also where the server helpers put values for an empty id.
     */
    public int getRendererInt(String uuid, String key, int defaultValue) {
        return getInt(TextUtils.isEmpty(uuid) ? "" : "RendererStoreDataTag" + uuid, key, defaultValue);
    }

    public boolean getRendererInvertPhaseEnable(String rendererUuid) {
        return getRendererInt(rendererUuid, "AUDIO_PROPERTY_INVERT_PHASE", 0) != 0;
    }

    // GetRendererLeedhVol
    public boolean getRendererLeedhVol(String renderUuid) {
        return getRendererInt(renderUuid, "RENDERER_SETTING_LEEDH_VOLUME", 0) != 0;
    }

    /**
     * Same tag rule as getRendererInt, applied to long values.
     */
    public long getRendererLong(String uuid, String key, long defaultValue) {
        return getLong(TextUtils.isEmpty(uuid) ? "" : "RendererStoreDataTag" + uuid, key, defaultValue);
    }


    public int getRendererMQAMode(String rendererUuid) {
        return getRendererInt(rendererUuid, "AUDIO_PROPERTY_MQA_MODE", 0);
    }

    /**
     * Returns -1 until setRendererMagicAudioVersion has been called.
     */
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

  /**
   * Private copies of key strings. The setters use these while the getters use literals, so each
   * value must stay identical to its public twin and to the getter's literal.
   */
  private static final String DEVICE_SETTING_TAG = "DeviceSettingTag";
  private static final String CONFIRM_CLEAR = "ConfirmClear";
  private static final String Pad_Column_Width = "Column_Width";
  private static final String PLAY_SONGS_DIRECT = "PlaySongDirect";
  private static final String GROUP_ALBUM_BY_ARTISTTYPE = "GroupAlbumByArtistType";
  private static final String DIRECTPLAY = "DirectPlay";
  private static final String VELTABEX_SERVICE_ROOT_STRING = "VELTABEX_SERVICE_ROOT_STRING";
  private static final String VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME = "VELTABEX_SERVICE_ROOT_STRING_UPDATE_TIME";
  private static final String INDEXBAR_TYPE = "IndexBar";
  private static final String RemoveSamePlaylist = "RemoveSamePlaylist";
  private static final String ArtistSecondarySort = "ArtistSecondarySort";
  private static final String CLearWhenPlaylistFull = "CLearWhenPlaylistFull";
  private static final String ARTWORK_Alignment = "ArtworkAlignment";
  private static final String ARTWORK_Shadow = "ArtworkShadow";

  private final static String MusicPanelAtBottom = "MusicPanelAtBottom";

  /**
   * With a given model and manufacturer logged at time t, the same pair is skipped at t + 1 h and
   * logged again after t + 24 h. The map is not synchronized, and nothing is logged while
   * analytics is unset or any argument is empty.
   */
  public void reportAnalysisAddRenderer(String screenName, String model, String manu) {
    if (!TextUtils.isEmpty(screenName) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(manu)) {
      if (mFIRAnalytics != null) {
        long now = SystemClock.elapsedRealtime();
        Long report = reportedRendererModel.get(model + "+" + manu);
        // the same model is reported again at most once a day
        boolean needAdd = report == null || now - report > 24 * 3600 * 1000L;
        if (report == null || needAdd) {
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
   * Copies the last screen back into the current screen without updating last, so two calls in a
   * row report the same page.
   */
  public void reportLastPage() {
    analysisScreenName = analysisLastScreenName;
    analysisScreenClass = analysisLastScreenClass;
    reportPage();
  }

  /**
   * Sends a screen_view event with the current screen and renderer fields. It is skipped when
   * analytics is null or no screen name is set.
   */
  public void reportPage() {
    if (mFIRAnalytics != null && !TextUtils.isEmpty(analysisScreenName)) {
      Bundle bundle = new Bundle();
      bundle.putString("screen_name", analysisScreenName);
      bundle.putString("screen_class", analysisScreenClass);
      bundle.putString("renderer_model", analysisScreenRendererModel);
      bundle.putString("renderer_manufacturer", analysisScreenRendererManufacturer);
      mFIRAnalytics.logEvent("screen_view", bundle);
    }
  }

  /**
   * Clears the stored renderer model and manufacturer, so later screen reports carry no renderer
   * until setAnalysisRenderer runs.
   */
  public void setAnalysis(FirebaseAnalytics analytics) {
    this.mFIRAnalytics = analytics;
    analysisScreenRendererModel = null;
    analysisScreenRendererManufacturer = null;
  }

  /**
   * The fields are updated even when no event is sent. The event needs analytics and a non-empty
   * manufacturer.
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
    // Uses the name as the class too, so the change check in setAnalysisScreen compares both
    // against the same string.
    setAnalysisScreen(screenName, screenName);
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setDevPicVersion(long devPicVersion) {
    this.devPicVersion = devPicVersion;
  }

  public void setAppLang(String lang) {
    // Passes invert false, so a real language change also posts needRefreshToApplySetting.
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

  public void setLastUpnpRendererUUID(String uuid) {
    // Clears the standby flag whenever a new last renderer is stored, even when it is the same
    // UUID.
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
   * Posts only on a change, so repeated reports of the same key state do not notify observers. The
   * right-hand setter below works the same way.
   */
  public void setHardwareLeftCtrl(boolean hardwareLeftCtrl) {
    if (this.hardwareLeftCtrl != hardwareLeftCtrl) {
      this.hardwareLeftCtrl = hardwareLeftCtrl;
      hardwareLeftCtrlLive.postValue(hardwareLeftCtrl);
    }
  }

  public void setHardwareRightCtrl(boolean hardwareRightCtrl) {
    if (this.hardwareRightCtrl != hardwareRightCtrl) {
      this.hardwareRightCtrl = hardwareRightCtrl;
      hardwareRightCtrlLive.postValue(hardwareRightCtrl);
    }
  }

  /**
   * Updates the synchronous cache before posting, so getCurrentSource gives the new source right
   * away.
   */
  public void setCurrentSource(SourceType source) {
    this.currentSourceCache = source;
    currentSource.postValue(source);
  }

  public void setDBPlistProgress(float progress) {
    dbPlistProgress.postValue(progress);
  }

  /**
   * Mutates the shared progress instance, then sets LOADING, which posts that same instance.
   */
  public void setCurrentDBScanProgress(int count, int total) {
    currentServerDBProgress.count = count;
    currentServerDBProgress.total = total;
    setCurrentServerDBState(DeviceState.STATE_LOADING);
  }

  /**
   * A null state is stored as STATE_IDLE. The post carries the shared instance, so observers read
   * whatever its fields hold when delivery happens.
   */
  public void setCurrentServerDBState(DeviceState state) {
    currentServerDBProgress.state = state == null ? DeviceState.STATE_IDLE : state;
    currentServerDBProgressLive.postValue(currentServerDBProgress);
  }

  /**
   * With no fresh expected count and readPlaylistCount 10, adding 3 gives 13, and adding 2 within
   * 90 s gives 15. After 90 s the base falls back to readPlaylistCount. A null or empty array
   * changes nothing.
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

  /**
   * Stores a fresh pair each time. setRendererUUID clears it on a renderer change.
   */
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
   * The current server counts as not remote unless it is in offline mode. Any other server, or the
   * current one when offline, reads its stored REMOTE_SETTING_ENABLE flag, which defaults to
   * false.
   */
  public boolean serverIsRemoteMode(String serverUUID) {
    if (TextUtils.equals(serverUUID, getServerUUID()) && !serverIsOfflineMode()) {
      return false;
    } else {
      return getServerBoolean(serverUUID, "REMOTE_SETTING_ENABLE", false);
    }
  }

  public Boolean serverIsUpnpOnly() {
    return currentServerIsUpnpOnly;
  }

  /**
   * apply() writes asynchronously. Without a Context or a non-empty id nothing is stored, and
   * loadServerDevice returns null for that server.
   */
  public void saveServerDevice(DeviceDetails device) {
    if (device != null && !TextUtils.isEmpty(device.id)) {
      Context context = getContext();
      if (context != null) {
        SharedPreferences.Editor se = context.getSharedPreferences("ServerInfoDataTag" + device.id, Context.MODE_PRIVATE).edit();
        se.putString("SERVER_NAME_TAG", device.friendlyName);
        se.putString("SERVER_ICONURL_TAG", device.iconUrl);
        se.putString("SERVER_UUID_TAG", device.id);
        se.putString("SERVER_MODEL_TAG", device.model);
        se.putString("SERVER_URL_TAG", device.address);
        se.putString("SERVER_MANU_TAG", device.manufacturer);
        se.apply();
      }
    }
  }

  /**
   * Compares with the stored value before writing. Comparing after setInt would always find them
   * equal and never post.
   */
  public void setArtistSecondarySort(int sort) {
    boolean changed = getArtistSecondarySort() != sort;
    setInt(DEVICE_SETTING_TAG, ArtistSecondarySort, sort);
    if (changed) {
      artistSecondarySortLive.postValue(sort);
    }
  }

  /**
   * Reads before writing for the same reason. The value is stored on every call, but observers
   * hear only of changes.
   */
  public void setArtworkAlignment(int alignment) {
    if (getArtworkAlignment() != alignment) {
      artworkAlignmentLive.postValue(alignment);
    }
    setInt(DEVICE_SETTING_TAG, ARTWORK_Alignment, alignment);
  }

  /**
   * Compares against getArtworkShadow's inverted read, then writes 1 for off and 0 for on.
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
   * Posts on every call. An observer that needs only changes has to filter repeats itself.
   */
  public void setAutoLockScreen(int value) {
    setInt(DEVICE_SETTING_TAG, AUTO_LOCK_SCREEN, value);
    autoLockScreenLive.postValue(value);
  }

  /**
   * getColorTheme may itself write a resolved -1 first. The new theme is stored, and a refresh
   * requested, only when it differs from the resolved value.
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
   * Stores the inverse, with 1 meaning off, and posts the uninverted value on every call.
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

  /**
   * Written under the empty tag, matching getGridItemWidth.
   */
  public void setGridItemWidth(int width) {
    setInt("", Pad_Column_Width, width);
  }

  public void setGroupAlbumByArtistType(int type) {
    setInt(DEVICE_SETTING_TAG, GROUP_ALBUM_BY_ARTISTTYPE, type);
    groupAlbumByArtistTypeLive.postValue(type);
  }

  /**
   * Compares before the inverted write. A missing entry reads as true.
   */
  public void setGroupByAlbumInPlaylist(boolean group) {
    if (getGroupByAlbumInPlaylist() != group) {
      groupByAlbumInPlaylistLive.postValue(group);
    }
    setInt(DEVICE_SETTING_TAG, GROUP_BY_ALBUM_IN_PLAYLIST, !group ? 1 : 0);
  }

  public void setHideSystemBar(boolean hide) {
    if (getHideSystemBar() != hide) {
      hideSystemBarLive.postValue(hide);
    }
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
    setBoolean(MusicPanelAtBottom, atBottom);
  }

  public void setPlayNow(boolean playNow) {
    // Stores 1 for later and 0 for now, matching getPlayNow's test for 0.
    setInt(DEVICE_SETTING_TAG, "PlayNowOrLater", !playNow ? 1 : 0);
  }

  public void setPlayWithAlbum(int value) {
    setInt(DEVICE_SETTING_TAG, PLAY_WITH_ALBUM, value);
  }

  public void setPlaylistConfirmClear(boolean confirm) {
    setInt(DEVICE_SETTING_TAG, CONFIRM_CLEAR, confirm ? 1 : 0);
  }

  public void setPlaylistSavePresent(boolean present) {
    // Untagged write, matching getPlaylistSavePresent. The LiveData post is deduplicated through
    // setPlaylistSavePresent2.
    setInt(PLAYLIST_SAVE_PRESENT, present ? 1 : 0);
    setPlaylistSavePresent2(present);
  }

  public void setPlaylistShowTrackNum(boolean show) {
    setInt(DEVICE_SETTING_TAG, PLAYLIST_NUMBERING, show ? 1 : 0);
    playlistShowTrackNumLive.postValue(show);
  }

  public void setVeltabexOrder(BrowseRequest2.RequestType type, BrowseRequest2.RequestType subType, BrowseRequest2.OrderField order) {
    // A null order is written as "". The getter then falls back to orderingsFor when fromValue
    // gives null.
    setString(DEVICE_SETTING_TAG, getVeltabexOrderKey(type, subType), order != null ? order.getValue() : "");
  }

  public void setVeltabexOrderDirect(BrowseRequest2.RequestType type, BrowseRequest2.RequestType subType, BrowseRequest2.OrderDirection direction) {
    setString(DEVICE_SETTING_TAG, "OrderDirection:" + getVeltabexOrderKey(type, subType), direction != null ? direction.getValue() : "");
  }

  /**
   * Stamps the current wall-clock time, which restarts the one-day window of
   * getValidVeltabexRootString.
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

  /**
   * These bit values must stay 1, 2 and 4 to agree with the literal masks in the
   * rendererAmazonMedia* checks.
   */
  public static final int PLAY_MODE_SHUFFLE = 1;
  public static final int PLAY_MODE_REPEAT1 = 2;
  public static final int PLAY_MODE_REPEAT = 4;

  /**
   * Wraps one item in a new list and posts index 0. The list-taking overload below leaves the
   * index alone.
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
   * With support 5 and mode 5, passing false gives support 4 and mode 4 and posts 4. Passing true
   * when the bit is clear adds it to support only and posts the unchanged mode. Repeating the
   * current support state posts nothing.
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

  /**
   * Same pattern for the repeat-one bit, 2. The repeat variant below uses bit 4.
   */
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
   * Replaces both masks with no bit checks and always posts the new mode.
   */
  public void setAmazonPlayMode(int playMode, int support) {
    rendererAmazonPlayModeSupport = support;
    rendererAmazonPlayModeCache = playMode;
    rendererAmazonPlayMode.postValue(playMode);
  }

  /**
   * Turning off shuffle while it is on clears bit 1 and posts. Turning it on needs the support
   * bit. The result is false only for an on request the renderer does not allow, and an off
   * request when already off returns true.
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

  /**
   * Repeat and repeat-one are exclusive: turning repeat on also clears bit 2. With support 7 and
   * mode 3, this gives mode 5.
   */
  public boolean setAmazonRepeatPlayMode(boolean play) {
    if (rendererAmazonMediaIsRepeat()) {
      if (!play) {
        int playMode = rendererAmazonPlayModeCache;
        playMode &= ~PLAY_MODE_REPEAT;
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      }
    } else {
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

  /**
   * Turning repeat-one on clears the repeat bit. With support 7 and mode 5, this gives mode 3.
   */
  public boolean setAmazonRepeat1PlayMode(boolean play) {
    if (rendererAmazonMediaIsRepeat1()) {
      if (!play) {
        int playMode = rendererAmazonPlayModeCache;
        playMode &= ~PLAY_MODE_REPEAT1;
        rendererAmazonPlayModeCache = playMode;
        rendererAmazonPlayMode.postValue(playMode);
      }
    } else {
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

  public void setCurrentRendererBrivaLorReturnState(String state) {
    this.currentRendererBrivaLorReturnStateCache = state;
    currentRendererBrivaLorReturnState.postValue(state);
  }

  /**
   * Returns true while a pending retry for the opposite state is being consumed.
   */
  public boolean setRendererAmazonEnable(boolean enable) {
    // With disableRetry 2, enable(true) zeroes enableRetry, drops disableRetry to 1 and returns
    // true. The next call drops it to 0 and returns true, and a third returns false. The LiveData
    // change and the retry counting are independent.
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
    // Stores per renderer with no post. An empty id writes to the empty-tag slot.
    setRendererString(rendererId, RENDERER_AMAZON_TOKEN, token);
  }

  /**
   * Compares with the stored UDID before overwriting it, and wipes the session state on any
   * difference, including null versus a value. The post happens on every call.
   */
  public void setRendererAmazonUDID(String rendererId, String udid) {
    if (!TextUtils.equals(getRendererAmazonUDID(rendererId), udid)) {
      clearAmazonDataByLogout();
    }
    setRendererString(rendererId, RENDERER_AMAZON_UDID, udid);
    currentRendererAmazonUDID.postValue(udid);
  }


    private final static String RENDERER_SETTING_SPOTIFY_CONNECT = "RENDERER_SETTING_SPOTIFY_CONNECT";
    private final static String RENDERER_SETTING_VELTABEX_CONNECT = "RENDERER_SETTING_VELTABEX_CONNECT";
    private final static String RENDERER_SETTING_DEFAULT_RADIO = "RENDERER_SETTING_DEFAULT_RADIO";
    private final static String RENDERER_SETTING_ANALOG_AUDIO = "RENDERER_SETTING_ANALOG_AUDIO";
    private final static String RENDERER_SETTING_ANALOG_BALANCE = "RENDERER_SETTING_ANALOG_BALANCE";
    private final static String RENDERER_SETTING_MAX_VOLUME = "RENDERER_SETTING_MAX_VOLUME";
    private final static String RENDERER_PLAYBACK_CLOCK_SOURCE = "RENDERER_SETTING_PLAYBACK_CLOCK_SOURCE";
    private final static String RENDERER_OUTPUT_CLOCK_SOURCE = "RENDERER_SETTING_OUTPUT_CLOCK_SOURCE";
    private final static String RENDERER_EXTERNAL_CLOCK_SOURCE = "RENDERER_SETTING_EXTERNAL_CLOCK";


    public final static String RENDERER_CHECK_NEW_FIRMWARE = "RENDERER_CHECK_NEW_FIRMWARE";
    public final static String RENDERER_AUTO_CHECK_FIRMWARE_TIME = "RENDERER_AUTO_CHECK_FIRMWARE_TIME";
    public final static String RENDERER_SETTING_RESAMPLING_ENABLE = "RENDERER_RESAMPLING_ENABLE";
    public final static String RENDERER_SETTING_RESAMPLING_DSDTOPCM = "RENDERER_RESAMPLING_DSDTOPCM";
    public final static String RENDERER_SETTING_RESAMPLING_DSD_SAMPLING_FREQ = "RENDERER_RESAMPLING_DSD_SAMPLING_FREQ";
    public final static String RENDERER_SETTING_RESAMPLING_BIT_DEPTH = "RENDERER_RESAMPLING_BIT_DEPTH";
    private final static String RENDERER_SETTING_NETWORK_LED = "RENDERER_SETTING_NETWORK_LED";
    private final static String RENDERER_SETTING_ENABLE_OPTICAL = "RENDERER_SETTING_ENABLE_OPTICAL";
    private final static String RENDERER_SETTING_ENABLE_AES = "RENDERER_SETTING_ENABLE_AES";
    private final static String RENDERER_SETTING_ENABLE_COAXIAL = "RENDERER_SETTING_ENABLE_COAXIAL";
    private final static String RENDERER_SETTING_ENABLE_BNC = "RENDERER_SETTING_ENABLE_BNC";
    private final static String RENDERER_SETTING_FP_MODE = "RENDERER_SETTING_FP_MODE";
    private final static String RENDERER_SETTING_FP_DISPLAY = "RENDERER_SETTING_FP_DISPLAY";
    private final static String RENDERER_SETTING_FP_SAVER = "RENDERER_SETTING_FP_SAVER";
    private final static String RENDERER_SETTING_DIGITAL_OUT = "RENDERER_SETTING_DIGITAL_OUT";
    private final static String AUDIO_PROPERTY_DEEMPHASIS = "AUDIO_PROPERTY_DEEMPHASIS";
    private final static String AUDIO_PROPERTY_INVERT_PHASE = "AUDIO_PROPERTY_INVERT_PHASE";
    private final static String AUDIO_PROPERTY_MQA_MODE = "AUDIO_PROPERTY_MQA_MODE";
    private final static String RENDERER_SETTING_ROON_READY ="RENDERER_SETTING_ROON_READY";
    private final static String RENDERER_SETTING_MAGICPLAY = "RENDERER_SETTING_MAGICPLAY";
    private final static String RENDERER_SETTING_LEEDH_VOLUME = "RENDERER_SETTING_LEEDH_VOLUME";
    private final static String RENDERER_SETTING_SONGCAST = "RENDERER_SETTING_SONGCAST";


    /**
     * Equals RENDERER_STORE_PATH. The three setRenderer* storage helpers build their tags from it.
     */
    private final static String RendererStoreDataTag = "RendererStoreDataTag";
    private final static String emptyString = "";


    public void setRendererVeltabexEnable(boolean enable)
    {
        // Posts only on a change, so repeating the same value notifies no one. The combined flag
        // uses the support value cached by setRendererSupportVeltabex.
        if (this.currentRendererVeltabexEnableCache != enable) {
            this.currentRendererVeltabexEnableCache = enable;
            this.currentRendererVeltabexEnable.postValue(this.currentRendererVeltabexEnableCache);
            this.currentRendererVeltabexSupportAndEnable.postValue(this.currentRendererSupportVeltabexCache && this.currentRendererVeltabexEnableCache);
        }
    }

    /**
     * Stores and posts on every call, unlike setRendererSupportAmazonUI, which posts only on a
     * change. The combined flag is reposted either way.
     */
    public void setRendererSupportAmazon(boolean s) {
        this.currentRendererSupportAmazonCache = s;
        this.currentRendererSupportAmazon.postValue(this.currentRendererSupportAmazonCache);
        updateAmazonSupportAndEnable();
    }

    public void setRendererSupportAmazonUI(boolean s) {
        if (this.currentRendererSupportAmazonUICache != s) {
            this.currentRendererSupportAmazonUICache = s;
            this.currentRendererSupportAmazonUI.postValue(this.currentRendererSupportAmazonUICache);
            updateAmazonSupportAndEnable();
        }
    }

    /**
     * The combined flag reads the stored Spotify enable of the current renderer, so it depends on
     * getRendererUUID being set first.
     */
    public void setRendererSupportSpotify(boolean s) {
        this.currentRendererSupportSpotiyCache = s;
        this.currentRendererSupportSpotiy.postValue(this.currentRendererSupportSpotiyCache);
        this.currentRendererSpotiySupportAndEnable.postValue(this.currentRendererSupportSpotiyCache && this.getRendererSpotifyEnable(this.getRendererUUID()));
    }

    public void setRendererSupportRadio(boolean s) {
        this.currentRendererSupportRadio.postValue(s);
    }

    public void setRendererDefaultRadioEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_DEFAULT_RADIO, enable ? 1 : 0);
        // Posted whatever the id is, unlike the setters that check for the current renderer. The
        // Veltabex Connect and Plex setters behave the same way.
        this.currentDefaultRadioEnableLive.postValue(enable);
    }

    /**
     * Like setRendererDefaultRadioEnable, this posts without comparing the id to the current
     * renderer.
     */
    public void setRendererPublicDNS(String id, boolean enable) {
        setRendererInt(id, RENDERER_PUBLIC_DNS, enable ? 1 : 0);
        this.currentPublicDNSLive.postValue(enable);
    }



    /**
     * Stores under the given id, then posts only when the id equals getRendererUUID() ignoring
     * case. Changes for other renderers are stored but reach no observer. Most renderer setters
     * below follow this shape.
     */
    public void setRendererAnalogAudioLevel(String id, int level) {
        setRendererInt(id, RENDERER_SETTING_ANALOG_AUDIO, level);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererAnalogAudioLevelLive.postValue(level);
        }
    }

    public void setRendererAnalogBalance(String id, int balance) {
        setRendererInt(id, RENDERER_SETTING_ANALOG_BALANCE, balance);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererAnalogBalanceLive.postValue(balance);
        }
    }



    /**
     * String settings use setRendererString, so a null src is passed on to setString as is.
     */
    public void setRendererPlaybackClkSource(String id, String src) {

        setRendererString(id, RENDERER_PLAYBACK_CLOCK_SOURCE, src);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererPlaybackClkSource.postValue(src);
        }
    }


    public void setRendererOutputClkSource(String id, String src) {
        setRendererString(id, RENDERER_OUTPUT_CLOCK_SOURCE, src);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererOutputClkSource.postValue(src);
        }
    }

    /**
     * Stores only. There is no LiveData for this setting, so observers are not told.
     */
    public void setRendererExternalClkSource(String id, boolean enable) {
        setRendererInt(id, RENDERER_EXTERNAL_CLOCK_SOURCE, enable ? 1 : 0);
    }

    public void setRendererMaxVol(String id, int vol) {
        setRendererInt(id, RENDERER_SETTING_MAX_VOLUME, vol);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererMaxVolLive.postValue(vol);
        }
    }


    public void setRendererResamplingEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_RESAMPLING_ENABLE, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererResamplingEnable.postValue(enable);
        }
    }

    /**
     * Inverted: enabling stores 0, the value getRendererAutoCheckFirmware reads as true.
     */
    public void setRendererAutoCheckFirmware(String id, boolean enable) {
        setRendererInt(id, RENDERER_CHECK_NEW_FIRMWARE, !enable ? 1 : 0);
    }

    /**
     * Writes the one shared " " slot that getRendererAutoCheckFwCancelMs reads, then posts on
     * every call.
     */
    public void setRendererAutoCheckFwCancelMs(long ms) {
        setRendererLong(" ", RENDERER_AUTO_CHECK_FIRMWARE_TIME, ms);
        this.rendererAutoCheckFwCancelMs.postValue(ms);
    }

    public void setRendererResamplingDSD2PCM(String id, int factor) {
        setRendererInt(id, RENDERER_SETTING_RESAMPLING_DSDTOPCM, factor);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererResamplingDSD2PCMLive.postValue(factor);
        }
    }

    public void setRendererResamplingDSDFreq(String id, int factor) {
        setRendererInt(id, RENDERER_SETTING_RESAMPLING_DSD_SAMPLING_FREQ, factor);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererResamplingDSDFreqLive.postValue(factor);
        }
    }

    public void setRendererResamplingBitDepth(String id, int bit) {
        setRendererInt(id, RENDERER_SETTING_RESAMPLING_BIT_DEPTH, bit);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererResamplingBitDepthLive.postValue(bit);
        }
    }


    public void setRendererNetworkLEDEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_NETWORK_LED, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererNetworkLEDEnableLive.postValue(enable);
        }
    }


    public void setRendererOutputEnableOptical(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_ENABLE_OPTICAL, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererOutputEnableOptical.postValue(enable);
        }
    }

    public void setRendererOutputEnableAes(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_ENABLE_AES, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererOutputEnableAes.postValue(enable);
        }
    }

    public void setRendererOutputEnableCoaxial(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_ENABLE_COAXIAL, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererOutputEnableCoaxial.postValue(enable);
        }
    }

    public void setRendererOutputEnableBnc(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_ENABLE_BNC, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererOutputEnableBnc.postValue(enable);
        }
    }


    public void setRendererFPBrightness(String id, int r) {
        setRendererInt(id, RENDERER_SETTING_FP_DISPLAY, r);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererFPBrightnessLive.postValue(r);
        }
    }

    public void setRendererFPMode(String id, int mode) {
        setRendererInt(id, RENDERER_SETTING_FP_MODE, mode);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererFPModeLive.postValue(mode);
        }
    }

    public void setRendererSleep(String id, int min) {
        setRendererInt(id, RENDERER_SETTING_FP_SAVER, min);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererSleepLive.postValue(min);
        }
    }

    public void setRendererDigitalOut(String id, int res) {
        setRendererInt(id, RENDERER_SETTING_DIGITAL_OUT, res);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererDigitalOutLive.postValue(res);
        }
    }


    public void setRendererDeemphasis(String id, boolean enable) {
        setRendererInt(id, AUDIO_PROPERTY_DEEMPHASIS, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererDeemphasis.postValue(enable);
        }
    }

    public void setRendererInvertPhaseEnable(String id, boolean enable) {
        setRendererInt(id, AUDIO_PROPERTY_INVERT_PHASE, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererInvertPhaseEnable.postValue(enable);
        }
    }

    public void setRendererMQAMode(String id, int mode) {
        setRendererInt(id, AUDIO_PROPERTY_MQA_MODE, mode);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererMQAMode.postValue(mode);
        }
    }

    public void setRendererLeedhVol(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_LEEDH_VOLUME, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererLeedhVolLive.postValue(enable);
        }
    }

    public void setRendererRoonEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_ROON_READY, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererRoonEnableLive.postValue(enable);
        }
    }

    /**
     * Also refreshes the combined flag with the cached support value, which
     * setRendererSupportSpotify set earlier.
     */
    public void setRendererSpotifyEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_SPOTIFY_CONNECT, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererSpotifyEnableLive.postValue(enable);
            this.currentRendererSpotiySupportAndEnable.postValue(this.currentRendererSupportSpotiyCache && enable);
        }
    }

    public void setRendererSpotifyNormalization(String id, boolean enable) {
        setRendererInt(id, RENDERER_SPOTIFY_NORMALIZATION, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererSpotifyNormalizationLive.postValue(enable);
        }
    }

    public void setRendererSongCastEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_SONGCAST, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererSongCastEnableLive.postValue(enable);
        }
    }

    public void setRendererMagicPlayEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_MAGICPLAY, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            rendererMagicPlayEnableLive.postValue(enable);
        }
    }

    /**
     * Only stores the number. Nothing is posted, and setRendererUUID does not reset it.
     */
    public void setRendererMagicAudioVersion(int majorVersion) {
        this.currentRendererMagicAudioVersion = majorVersion;
    }

    public void setRendererVeltabexConnectEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_VELTABEX_CONNECT, enable ? 1 : 0);
        currentVeltabexConnectEnableLive.postValue(enable);
    }

    public void setRendererPlexEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_PLEX_ENABLE, enable ? 1 : 0);
        currentPlexEnableLive.postValue(enable);
    }

    public void setRendererPlexCode(String id, String code) {
        setRendererString(id, RENDERER_PLEX_CODE, code);
        currentPlexCodeLive.postValue(code);
    }

    public void setRendererPlexUsername(String id, String name) {
        setRendererString(id, RENDERER_PLEX_USERNAME, name);
        currentPlexUsernameLive.postValue(name);
    }

    public void setRendererPlexFriendlyName(String id, String name) {
        setRendererString(id, RENDERER_PLEX_FRIENDLY_NAME, name);
        currentPlexFriendlyNameLive.postValue(name);
    }

    public void setRendererPlexEmail(String id, String email) {
        setRendererString(id, RENDERER_PLEX_EMAIL, email);
        currentPlexEmailLive.postValue(email);
    }


    /**
     * Updates the cache before posting, so getRendererMetaData returns the new text before
     * observers run. setRendererMetaText does the same.
     */
    public void setRendererMetaData(String metaData) {
        this.rendererMetaDataCache = metaData;
        this.rendererMetaData.postValue(this.rendererMetaDataCache);
    }

    public void setRendererMetaText(String metaText) {
        this.rendererMetaTextCache = metaText;
        this.rendererMetaText.postValue(this.rendererMetaTextCache);
    }


    // Rejects values that look like a URL; returns whether the token was taken.
    public boolean setRendererBrivaLorToken(String token) {
        // Null clears the token and returns true. A value starting with "http" is refused and
        // leaves the cache as it was. Any other value is stored and posted.
        if (token == null) {
            this.currentRendererBrivaLorReturnTokenCache = null;
            this.currentRendererBrivaLorReturnToken.postValue(null);
            return true;
        }
        if (token.startsWith("http"))
            return false;
        this.currentRendererBrivaLorReturnTokenCache = token;
        this.currentRendererBrivaLorReturnToken.postValue(this.currentRendererBrivaLorReturnTokenCache);
        return true;
    }

    // Accepts only values that look like a URL; returns whether the link was taken.
    public boolean setRendererBrivaLorLoginLink(String link) {
        // The reverse test of setRendererBrivaLorToken: a non-null value must start with "http" to
        // be stored, otherwise it returns false and changes nothing.
        if (link == null) {
            this.currentRendererBrivaLorLoginLinkCache = null;
            this.currentRendererBrivaLorLoginLink.postValue(null);
            return true;
        }
        if (!link.startsWith("http"))
            return false;
        this.currentRendererBrivaLorLoginLinkCache = link;
        this.currentRendererBrivaLorLoginLink.postValue(this.currentRendererBrivaLorLoginLinkCache);
        return true;
    }

    // Returns true when a pending retry in the opposite direction was consumed.
    public boolean setRendererBrivaLorEnable(boolean enable) {
        // Observers and the combined BrivaLor state are refreshed only on a real change. The retry
        // bookkeeping below runs on every call.
        if (this.currentRendererBrivaLorEnableCache != enable) {
            this.currentRendererBrivaLorEnableCache = enable;
            this.currentRendererBrivaLorEnable.postValue(this.currentRendererBrivaLorEnableCache);
            updateBrivaLorSupportAndEnable();
        }

        // With enableRetry 1, disabling zeroes disableRetry, drops enableRetry to 0 and returns
        // true. A second disable returns false.
        if (enable) {
            currentRendererBrivaLorEnableRetry = 0;
            if (currentRendererBrivaLorDisableRetry > 0) {
                currentRendererBrivaLorDisableRetry--;
                return true;
            }
            return false;
        }
        else {
            currentRendererBrivaLorDisableRetry = 0;
            if (currentRendererBrivaLorEnableRetry > 0) {
                currentRendererBrivaLorEnableRetry--;
                return true;
            }
            return false;
        }
    }

    /**
     * Stores and posts on every call, while the UI variant below posts only on a change. Both
     * refresh the combined flag.
     */
    public void setRendererSupportBrivaLor(boolean support) {
        this.currentRendererSupportBrivaLorCache = support;
        this.currentRendererSupportBrivaLor.postValue(this.currentRendererSupportBrivaLorCache);
        updateBrivaLorSupportAndEnable();
    }

    public void setRendererSupportBrivaLorUI(boolean support) {
        if (this.currentRendererSupportBrivaLorUICache != support) {
            this.currentRendererSupportBrivaLorUICache = support;
            this.currentRendererSupportBrivaLorUI.postValue(this.currentRendererSupportBrivaLorUICache);
            updateBrivaLorSupportAndEnable();
        }
    }

    public void setRendererSupportVeltabex(boolean support,boolean enable) {
        // Overwrites both caches and posts all three values on every call, even when unchanged.
        // Later calls to setRendererVeltabexEnable compare against this enable value.
        this.currentRendererSupportVeltabexCache = support;
        this.currentRendererVeltabexEnableCache = enable;

        this.currentRendererSupportVeltabex.postValue(this.currentRendererSupportVeltabexCache);
        this.currentRendererVeltabexEnable.postValue(this.currentRendererVeltabexEnableCache);
        this.currentRendererVeltabexSupportAndEnable.postValue(this.currentRendererSupportVeltabexCache && this.currentRendererVeltabexEnableCache);
    }

    /**
     * Links the renderer to the first cached server with the same host. With no match, an earlier
     * USB link is kept. The host is stored even when null. Whichever of this and
     * cacheMediaServerList runs second makes the link.
     */
    public void setRendererIPAddressByURL(String ipUrl) {
        String ipAddress = DisplayUtils.extractHost(ipUrl);
        if (null != ipAddress) {
            synchronized (serverUUIDListCache) {
                for (Map.Entry<String, String> entry : serverIPListCache.entrySet()) {
                    if (TextUtils.equals(entry.getValue(), ipAddress)) {
                        currentRendererUSBServerUUIDCache = entry.getKey();
                        currentRendererUSBServerUUID.postValue(currentRendererUSBServerUUIDCache);
                        break;
                    }
                }
            }
        }

        currentRendererIPAddress = ipAddress;
    }



    /**
     * An empty id writes the value under the empty tag, shared with other global values.
     */
    public void setRendererString(String id, String key, String value) {
        if (TextUtils.isEmpty(id))
            setString(emptyString, key, value);
        else
            setString(RendererStoreDataTag + id, key, value);
    }

    public void setRendererLong(String id, String key, long value) {
        if (TextUtils.isEmpty(id))
            setLong(emptyString, key, value);
        else
            setLong(RendererStoreDataTag + id, key, value);
    }

    /**
     * Tag rule: "RendererStoreDataTag" + id, or "" for a null or empty id. The getRenderer*
     * readers apply the same rule.
     */
    public void setRendererInt(String id, String key, int value) {
        if (TextUtils.isEmpty(id))
            setInt(emptyString, key, value);
        else
            setInt(RendererStoreDataTag + id, key, value);
    }

    /**
     * Payload type of serverDBReadyEvent.
     */
    public static class NameValue {
        public String name;
        public String value;
    }

    /**
     * Mutable progress record. One instance is shared and reposted, so readers see its current
     * fields, not a snapshot.
     */
    public static class ServerDbProgress {
        public boolean backgroundProcessing; // DB UPDATE IS BACKGROUND PROCESSING
        public boolean finished; // only start/stop
        public int total;
        public int count;
        public DeviceState state;
    }

    /**
     * Posts only on a change and updates the field first, so getTabletFullScreen agrees with what
     * was posted.
     */
    public void setTabletFullScreen(boolean tabletFs) {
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

    /**
     * Boxes the value. Until this runs the field stays null and getRemoveItemWhenPlaylistFull
     * treats it as true.
     */
    public void setSupportPlaylistAutoFreeSpaceDefault(boolean def) {
        playlistAutoFreeSpaceDefault = def;
    }

    public void setSupportPlaylistRemoveDuplicateSetting(boolean isSupport) {
        isSupportPlaylistRemoveDuplicateSetting = isSupport;
    }

    public void setSupportPlaylistRemoveDuplicateDefault(boolean def) {
        playlistRemoveDuplicateDefault = def;
    }

    /**
     * Mutates the shared progress record and reposts it on every call.
     */
    public void setServerDBBackgroundProcessing(boolean isProcessing) {
        currentServerDBProgress.backgroundProcessing = isProcessing;
        currentServerDBProgressLive.postValue(currentServerDBProgress);
    }


    /**
     * Compares with the getter, which returns false while the layout is unsupported. So storing
     * true in that state posts true, yet the getter still returns false.
     */
    public void setShowBackButtonLayout(boolean showBack) {
        if (getShowBackButtonLayout() != showBack) {
            showBackButtonLayout.postValue(showBack);
        }
        setBoolean("ShowBackButtonLayout", showBack);
    }
    /**
     * Nothing is stored while the feature is unsupported. When
     * isSupportFullScreenNowPlayingSetting is false the getter returns true whatever is stored, so
     * writing false here posts false without changing later reads.
     */
    public void setShowFullScreenNowPlaying(boolean showFullScreen) {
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
        // Appends "#" and the anchor. String concatenation turns a null anchor into "#null".
        return getReleaseNoteUrl() + "#" + anchor;
    }

    public OutputMode getRendererVolumeControlMode(String renderer) {
        // Missing entries read as OutputMode.ON's value. fromValue then maps the stored int back
        // to an enum.
        return OutputMode.fromValue(getRendererInt(renderer, "RENDERER_SETTING_VOL_CONTROL", OutputMode.ON.getValue()));
    }

    public void setRendererVolumeControlMode(String renderer, OutputMode mode) {
        // A null mode is stored as ON but posted as null, so observers and storage can disagree
        // until the next read.
        setRendererInt(renderer, "RENDERER_SETTING_VOL_CONTROL", mode != null ? mode.getValue() : OutputMode.ON.getValue());
        if ((renderer != null) && (renderer.equalsIgnoreCase(getRendererUUID()))) {
            rendererVolumeControlMode.postValue(mode);
        }
    }

    public void setRendererVolumeControlMode(OutputMode mode) {
        setRendererVolumeControlMode(getRendererUUID(), mode);
    }

    /**
     * Same-id calls return at once. Otherwise the cache and timestamp change first, then the posts
     * go out, the audio state is reset, and the service flags are recomputed. An id of null
     * repeats all of this on every call, because the equality check needs a non-null cache.
     */
    public void setRendererUUID(String uuid) {
        if ((currentRendererUUIDCache != null) && currentRendererUUIDCache.equals(uuid)) {
            return;
        }
        currentRendererUUIDCache = uuid;

        currentRendererUUIDTime = SystemClock.elapsedRealtime();

        // The cache was updated just before, so observers that call getRendererUUID while handling
        // this post get the new id.
        currentRendererUUID.postValue(uuid);

        rendererVolumeControlMode.postValue(getRendererVolumeControlMode(uuid));

        resetRendererAudioState();
        showedErrorPopUpAmzLink = null;

        // Deselecting clears every service's support, with Tidal and Veltabex enable left at true.
        // A selected renderer counts as Amazon-capable when a UDID is stored for it.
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

        // Playlist count predictions belong to the old renderer, so both go back to -1.
        expectedPlaylistCount = -1;
        readPlaylistCount = -1;
        lastVeltabexLoginInfo = null;

        needPlaylistFullEventFromRenderer = false;

        // The USB server link is dropped here. setRendererIPAddressByURL or the next changed
        // server list has to rebuild it for the new renderer.
        currentRendererIPAddress = null;
        currentRendererUSBServerUUIDCache = null;
        currentRendererUSBServerUUID.postValue(null);
    }

    /**
     * Overwrites both caches and posts all three values on every call. setRendererTidalEnable then
     * posts only on a change.
     */
    public void setRendererSupportTidal(boolean flag, boolean defaultSet) {
        currentRendererSupportTidalCache = flag;
        currentRendererTidalEnableCache = defaultSet;
        currentRendererSupportTidal.postValue(flag);
        currentRendererTidalEnable.postValue(currentRendererTidalEnableCache);
        currentRendererTidalSupportAndEnable.postValue(currentRendererSupportTidalCache && currentRendererTidalEnableCache);
    }

    public void setRendererTidalEnable(boolean flag) {
        if (currentRendererTidalEnableCache != flag) {
            currentRendererTidalEnableCache = flag;
            currentRendererTidalEnable.postValue(currentRendererTidalEnableCache);
            currentRendererTidalSupportAndEnable.postValue(currentRendererSupportTidalCache && currentRendererTidalEnableCache);
        }
    }

    /**
     * Posts whatever the uuid, like setRendererUSBSPDIFMode below. The USFilterDSD setter checks
     * for the current renderer.
     */
    public void setRendererTidalConnectEnable(String uuid, boolean enable) {
        setRendererInt(uuid, "RENDERER_SETTING_TIDAL_CONNECT", enable ? 1 : 0);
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

    /**
     * The version bump happens only when the UUID is new, and it is posted while the list lock is
     * held.
     */
    public void updateRendererVersionWhenAdd(String uuid) {
        synchronized (rendererUUIDListCache) {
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

    /**
     * Post-increment: the value posted is the count before this call, so the first post is 0.
     */
    public void updateRendererVersion() {
        rendererVersion.postValue(rendererVersionCache++);
    }


    /**
     * The same non-null UUID returns early. Otherwise every server-scoped value is reset before
     * the new UUID is posted, so observers of currentServerUUID already find cleared state.
     */
    public void setServerUUID(String svrUuid) {
        if ((currentServerUUIDCache != null) && currentServerUUIDCache.equals(svrUuid)) {
            return;
        }

        currentServerUUIDCache = svrUuid;

        // Reset order: UPnP-only unknown, offline off, DB state idle, SMB unknown, busy event
        // null. None of these touch storage.
        setServerIsUpnpOnly(null);
        setServerIsOfflineMode(false);
        setCurrentServerDBState(null);
        setServerSMBEnable(null);
        setServerSMBRequestLogin(null);
        serverDBBusyEvent.postValue(null);

        currentServerUUID.postValue(svrUuid);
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

    /**
     * Acts only on a change. It also zeroes total and posts both the shared record and the
     * boolean.
     */
    public void setServerDBProcessing(boolean isPer) {
        if (currentServerDBProgress.finished != isPer) {
            currentServerDBProgress.total = 0;
            currentServerDBProgress.finished = isPer;
            currentServerDBProgressLive.postValue(currentServerDBProgress);
            currentServerDBIsProcessingLive.postValue(isPer);
        }
    }

    /**
     * Removes the server from both caches. If it was the renderer's USB server the link is cleared
     * and null posted, and then the version is bumped.
     */
    public void updateServerVersionWhenRemove(String uuid) {
        synchronized (serverUUIDListCache) {
            if ((uuid != null) && serverUUIDListCache.contains(uuid)) {
                serverUUIDListCache.remove(uuid);
                serverIPListCache.remove(uuid);
                if (TextUtils.equals(currentRendererUSBServerUUIDCache, uuid)) {
                    currentRendererUSBServerUUIDCache = null;
                    currentRendererUSBServerUUID.postValue(null);
                }
                updateServerVersion();
            }
        }
    }

    public void updateServerVersion() {
        serverVersion.postValue(serverVersionCache++);
    }

    /**
     * Compares before writing, then stores on every call. Observers see only changes.
     */
    public void setSearchMode(int searchMode) {
        if (getSearchMode() != searchMode) {
            settingSearchModeLive.postValue(searchMode);
        }
        setInt("DeviceSettingTag", "SearchMode", searchMode);
    }

    /**
     * Same compare-before-write shape as setSearchMode, for the boolean that isTrackGroupingMode
     * reads.
     */
    public void setTrackGroupingMode(boolean isTrackGroupingMode) {
        if (isTrackGroupingMode() != isTrackGroupingMode) {
            trackGroupingModeLive.postValue(isTrackGroupingMode);
        }
        setBoolean("DeviceSettingTag", "TrackGroupingMode",
                isTrackGroupingMode);
    }
    /**
     * Returns before storing while the icon location is pinned, so nothing stored changes while
     * the override is on.
     */
    public void setSteamIconLocation(int steamIconLocation) {
        if (FIX_ICON_LOCATION_IN_ALBUM) {
            return;
        }

        if (getSteamIconLocation() != steamIconLocation) {
            steamIconLocationLive.postValue(steamIconLocation);
        }
        setInt("DeviceSettingTag", "StreamIcon", steamIconLocation);
    }

    public void setTabletUI(boolean isTabletUI) {

        if (FIX_PHONE_UI) {
            // The phone layout is forced; the setting is ignored.
            return;
        }

        // Only a real change is stored and triggers a refresh request. The comparison already
        // reflects the FIX_PHONE_UI override.
        if (getTabletUI() != isTabletUI) {
            setBoolean("TabletUI", isTabletUI);
            needRefreshToApplySetting.postValue(true);
        }
    }

    /**
     * Themes WHITE, BLACK and AMBER show no shadow whatever is stored. getColorTheme may write
     * back a resolved theme first.
     */
    public boolean showArtworkShadow() {
        int colorTheme = getColorTheme();
        if (colorTheme != Theme.WHITE.getCode() && colorTheme != Theme.BLACK.getCode()
                && colorTheme != Theme.AMBER.getCode()) {
            return getArtworkShadow();
        }
        return false;
    }

    /**
     * Both must hold: a tablet device and the tablet UI setting, which FIX_PHONE_UI turns off.
     */
    public boolean showTabletUI() {
        return isTablet() && getTabletUI();
    }

    /**
     * Null or an unchanged language returns without writing. When invert is true the value is
     * saved but no refresh is posted.
     */
    public void setAppLang(String lang, boolean invert) {
        if (lang == null) {
            return;
        } else if (lang.equals(getAppLang())) {
            return;
        }
        setString("DeviceSettingTag", "LANGUAGE_TAG", lang);
        if (!invert) {
            needRefreshToApplySetting.postValue(true);
        }
    }

    public void setShowAppHint(boolean isShow) {
        setBoolean("DeviceSettingTag", "SHOW_HINT_KEY", isShow);
    }

    /**
     * Replaces the cache and posts the list. The index is left as it was, unlike the single-item
     * overload.
     */
    public void setAmazonCurrentPlaylist(ArrayList<MediaItem> list) {
        Logger2.debug(TAG, "setAmazonCurrentPlaylist by list");
        amazonCurrentPlaylistCache = list;
        amazonCurrentPlaylist.postValue(list);
    }

    /**
     * The current screen moves into last only when the name or class changes, but a report is sent
     * on every call.
     */
    public void setAnalysisScreen(String screenName, String screenClass) {
        if (!TextUtils.equals(this.analysisScreenName, screenName)
                || !TextUtils.equals(this.analysisScreenClass, screenClass)) {
            analysisLastScreenName = analysisScreenName;
            analysisScreenName = screenName;
            analysisLastScreenClass = analysisScreenClass;
            analysisScreenClass = screenClass;
        }
        reportPage();
    }


    /**
     * A null or unchanged UUID is ignored. A new check resets progress to -1 and posts null.
     */
    public void startDoubleCheckDBData(String uuid) {
        if ((uuid != null) && !uuid.equals(doubleCheckDBDataUUID)) {
            doubleCheckDBDataUUID = uuid;
            doubleCheckDBDataLive.postValue(uuid);
            doubleCheckDBProcess = -1;
            doubleCheckDBProcessLive.postValue(null);
        }
    }

    /**
     * Stops only the check in progress for this UUID. Other UUIDs are ignored.
     */
    public void stopDoubleCheckDBData(String uuid) {
        if ((uuid != null) && uuid.equals(doubleCheckDBDataUUID)) {
            doubleCheckDBDataUUID = null;
            doubleCheckDBDataLive.postValue(null);
            doubleCheckDBProcess = -1;
            doubleCheckDBProcessLive.postValue(null);
        }
    }

    /**
     * No range check. The percent is stored and posted as given.
     */
    public void updateDoubleCheckingProgress(int percent) {
        doubleCheckDBProcess = percent;
        doubleCheckDBProcessLive.postValue(percent);
    }

    /**
     * Compares before assigning, so the post fires only on a real change and the field is updated
     * after it.
     */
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

    /**
     * Stored under the raw server UUID, but the post is gated on the id matching the current
     * renderer UUID.
     */
    public void setServerFPBrightness(String uuid, int brightness) {
        setServerInt(uuid, "RENDERER_SETTING_FP_DISPLAY", brightness);
        if ((uuid != null) && (uuid.equalsIgnoreCase(getRendererUUID()))) {
            serverFPBrightnessLive.postValue(brightness);
        }
    }

    /**
     * The same gating as setServerFPBrightness: a boolean under the raw UUID tag, posted only when
     * the id equals the renderer UUID.
     */
    public void setServerNetworkLEDEnable(String uuid, boolean enable) {
        setServerBoolean(uuid, "RENDERER_SETTING_NETWORK_LED", enable);
        if ((uuid != null) && (uuid.equalsIgnoreCase(getRendererUUID()))) {
            serverNetworkLEDLive.postValue(enable);
        }
    }

    public void setServerAutoCheckFirmware(String uuid, boolean enable) {
        // Inverted: enabling stores 0, which getServerAutoCheckFirmware reads as true.
        setServerInt(uuid, "RENDERER_CHECK_NEW_FIRMWARE", enable ? 0 : 1);
    }

    public void setServerAutoCheckFwCancelMs(long value) {
        // Writes the shared " " slot read by getServerAutoCheckFwCancelMs, then posts on every
        // call.
        setServerLong(" ", "RENDERER_AUTO_CHECK_FIRMWARE_TIME", value);
        serverAutoCheckFwCancelMs.postValue(value);
    }

    /**
     * Stored under the current server, with a post only when that server's stored value differs.
     */
    public void setServerSearchOnOff(boolean searchOnOfe) {
        if (getServerSearchOnOff() != searchOnOfe) {
            serverSearchOnOffLive.postValue(searchOnOfe);
        }
        setServerBoolean(currentServerUUIDCache, "SEARCH_ON_OFF_KEY", searchOnOfe);
    }

    public void setServerLastSort(String uuid, EBrowseSort sort) {
        // Null becomes UNSORTED, which getServerLastSort reads back as ALBUM. A non-empty uuid
        // also updates the global slot that other servers fall back to.
        if (sort == null) {
            sort = EBrowseSort.UNSORTED;
        }
        setServerInt(uuid, "LAST_SORT_MODE", sort.getValue());
        if (!TextUtils.isEmpty(uuid)) {
            // serve with default.
            setServerInt(null, "LAST_SORT_MODE", sort.getValue());
        }
    }

    public void setServerInt(String uuid, String key, int i) {
        // Tag rule for server values: the raw UUID, or "" when it is null or empty. The other
        // setServer* helpers use the same rule.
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
        // A null key is written as "", and getTidalOrder then falls back to the category's first
        // sort key when fromValue gives null.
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
        // Stamps the current wall-clock time, restarting the one-day window of
        // getValidTidalRootString.
        setString("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING", rootString);
        setTidalRootStringTime(System.currentTimeMillis());
    }

    public void setTidalRootStringTime(long rootStringTime) {
        setLong("DeviceSettingTag", "TIDAL_SERVICE_ROOT_STRING_UPDATE_TIME",
                rootStringTime);
    }


    /**
     * Keeps the caller's map itself under the lock. Changes the caller makes to it later show
     * through getTheme.
     */
    public void setThemeMap(HashMap<Theme, Integer> map) {
        synchronized (this) {
            themeMap = map;
        }
    }


    /**
     * Builds a new RootViewInfo for each post, so an earlier value held by an observer keeps its
     * old bounds.
     */
    public void updateRootViewInfo(int left, int top, int right, int bottom) {
        RootViewInfo rootViewInfo = new RootViewInfo();
        rootViewInfo.left = left;
        rootViewInfo.top = top;
        rootViewInfo.right = right;
        rootViewInfo.bottom = bottom;
        this.rootViewInfo.postValue(rootViewInfo);
    }

    /**
     * A negative id ends renewal unconditionally. A matching id ends only the current session.
     * With session 3 active, stop(2) is ignored and stop(3) ends it.
     */
    public void stopPlaylistReplaceRenewalMode(int id) {
        if (id < 0) {
            playlistReplaceRenewalTime = 0L;
        } else if ((id == playlistReplaceRenewalLastId) && (playlistReplaceRenewalTime != 0)) {
            playlistReplaceRenewalTime = 0L;
        }
    }
}
