package settings;

import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-renderer settings stored through PrefsStore, plus LiveData mirrors of the renderer that is
 * currently selected. Setters use postValue, so they may be called from any thread. Several posts
 * made before the main thread runs may deliver only the last value.
 */
@SuppressWarnings("UnusedReturnValue")
public class AppSettings extends PrefsStore {

    private final static String RENDERER_SETTING_SPOTIFY_CONNECT = "RENDERER_SETTING_SPOTIFY_CONNECT";
    private final static String RENDERER_SETTING_VELTABEX_CONNECT = "RENDERER_SETTING_VELTABEX_CONNECT";
    private final static String RENDERER_PLEX_ENABLE = "RENDERER_PLEX_ENABLE";
    private final static String RENDERER_PLEX_CODE = "RENDERER_PLEX_CODE";
    private final static String RENDERER_PLEX_USERNAME = "RENDERER_PLEX_USERNAME";
    private final static String RENDERER_PLEX_FRIENDLY_NAME = "RENDERER_PLEX_FRIENDLY_NAME";
    private final static String RENDERER_PLEX_EMAIL = "RENDERER_PLEX_EMAIL";
    private final static String RENDERER_SETTING_DEFAULT_RADIO = "RENDERER_SETTING_DEFAULT_RADIO";
    private final static String RENDERER_PUBLIC_DNS = "RENDERER_PUBLIC_DNS";
    private final static String RENDERER_SETTING_ANALOG_AUDIO = "RENDERER_SETTING_ANALOG_AUDIO";
    private final static String RENDERER_SETTING_ANALOG_BALANCE = "RENDERER_SETTING_ANALOG_BALANCE";
    private final static String RENDERER_SETTING_MAX_VOLUME = "RENDERER_SETTING_MAX_VOLUME";
    /**
     * The persisted key is the string, not the constant name, and here the two differ. Changing
     * the string would orphan values already stored. The same applies to the resampling keys.
     */
    private final static String RENDERER_PLAYBACK_CLOCK_SOURCE = "RENDERER_SETTING_PLAYBACK_CLOCK_SOURCE";
    private final static String RENDERER_OUTPUT_CLOCK_SOURCE = "RENDERER_SETTING_OUTPUT_CLOCK_SOURCE";
    private final static String RENDERER_EXTERNAL_CLOCK_SOURCE = "RENDERER_SETTING_EXTERNAL_CLOCK";


    public final static String RENDERER_CHECK_NEW_FIRMWARE = "RENDERER_CHECK_NEW_FIRMWARE";
    public final static String RENDERER_AUTO_CHECK_FIRMWARE_TIME = "RENDERER_AUTO_CHECK_FIRMWARE_TIME";
    /**
     * Public keys: the string values are what is stored, and they differ from the constant names.
     */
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
    private final static String RENDERER_SPOTIFY_NORMALIZATION = "RENDERER_SPOTIFY_NORMALIZATION";


    private final static String RendererStoreDataTag = "RendererStoreDataTag";
    private final static String emptyString = "";
    /**
     * Also serves as the lock for serverIPListCache in setRendererIPAddressByURL.
     */
    private final ArrayList<String> serverUUIDListCache = new ArrayList<>();
    private final HashMap<String,String> serverIPListCache = new HashMap<>();
    public  final MutableLiveData<String> currentRendererUSBServerUUID = new MutableLiveData<>();
    private String currentRendererUSBServerUUIDCache;
    private int currentRendererMagicAudioVersion;

    public final MutableLiveData<Boolean> currentRendererSupportVeltabex = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererVeltabexEnable = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererVeltabexSupportAndEnable = new MutableLiveData<>();

    public final MutableLiveData<Boolean> currentRendererSupportBrivaLor = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportBrivaLorUI = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererBrivaLorEnable = new MutableLiveData<>();
    /**
     * Both retry counters are decremented only in setRendererBrivaLorEnable and only while above
     * zero, so that method never makes them negative.
     */
    public int currentRendererBrivaLorEnableRetry = 0;
    public int currentRendererBrivaLorDisableRetry = 0;
    public final MutableLiveData<String> currentRendererBrivaLorLoginLink = new MutableLiveData<>();
    public final MutableLiveData<String> currentRendererBrivaLorReturnToken = new MutableLiveData<>();

    private String currentRendererIPAddress;

    /**
     * The plain ...Cache fields hold the newest value at once, while postValue delivers later.
     * Change checks and combined flags read these fields, not LiveData.getValue.
     */
    private boolean currentRendererSupportVeltabexCache = false;
    private boolean currentRendererVeltabexEnableCache = false;

    private boolean currentRendererSupportBrivaLorCache = false;
    private boolean currentRendererSupportBrivaLorUICache = false;
    private boolean currentRendererBrivaLorEnableCache = false;
    private String currentRendererBrivaLorLoginLinkCache = null;
    private String currentRendererBrivaLorReturnTokenCache = null;

    private boolean currentRendererSupportSpotiyCache = false;

    public final MutableLiveData<Boolean> currentRendererSupportSpotiy =  new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSpotiySupportAndEnable =  new MutableLiveData<>();


    public final MutableLiveData<Boolean> currentRendererSupportRadio = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportAmazonUI = new MutableLiveData<>();
    public final MutableLiveData<Boolean> currentRendererSupportAmazon = new MutableLiveData<>();
    private boolean currentRendererSupportAmazonCache = false;
    private boolean currentRendererSupportAmazonUICache = false;
    public final MutableLiveData<Boolean> rendererDeemphasis = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererInvertPhaseEnable = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererMQAMode = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererResamplingEnable = new MutableLiveData<>();
    public final MutableLiveData<String> rendererPlaybackClkSource = new MutableLiveData<>();
    public final MutableLiveData<String> rendererOutputClkSource = new MutableLiveData<>();
    public final MutableLiveData<String> rendererMetaData = new MutableLiveData<>();
    public final MutableLiveData<String> rendererMetaText = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererLeedhVolLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererMaxVolLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererAnalogBalanceLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererAnalogAudioLevelLive = new MutableLiveData<>();

    public final MutableLiveData<Long> rendererAutoCheckFwCancelMs = new MutableLiveData<>();

    public final MutableLiveData<Integer> rendererResamplingDSD2PCMLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererResamplingDSDFreqLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererResamplingBitDepthLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererFPBrightnessLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererFPModeLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererSleepLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererNetworkLEDEnableLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererOutputEnableBnc = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererOutputEnableCoaxial = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererOutputEnableAes = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererOutputEnableOptical = new MutableLiveData<>();
    public final MutableLiveData<Integer> rendererDigitalOutLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererMagicPlayEnableLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererRoonEnableLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererSpotifyEnableLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererSpotifyNormalizationLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rendererSongCastEnableLive = new MutableLiveData<>();

    private String rendererMetaDataCache;
    private String rendererMetaTextCache;

    public MutableLiveData<Boolean> currentVeltabexConnectEnableLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> currentPlexEnableLive = new MutableLiveData<>();
    public MutableLiveData<String> currentPlexCodeLive = new MutableLiveData<>();
    public MutableLiveData<String> currentPlexUsernameLive = new MutableLiveData<>();
    public MutableLiveData<String> currentPlexFriendlyNameLive = new MutableLiveData<>();
    public MutableLiveData<String> currentPlexEmailLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> currentDefaultRadioEnableLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> currentPublicDNSLive = new MutableLiveData<>();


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

    public void setRendererSupportAmazon(boolean s) {
        // Posts on every call, unlike setRendererSupportAmazonUI, which posts only on a change.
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

    public void setRendererSupportSpotify(boolean s) {
        this.currentRendererSupportSpotiyCache = s;
        this.currentRendererSupportSpotiy.postValue(this.currentRendererSupportSpotiyCache);
        // The combined flag reads the stored Spotify setting for whatever getRendererUUID returns
        // at this moment.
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

    public void setRendererPublicDNS(String id, boolean enable) {
        setRendererInt(id, RENDERER_PUBLIC_DNS, enable ? 1 : 0);
        this.currentPublicDNSLive.postValue(enable);
    }



    public void setRendererAnalogAudioLevel(String id, int level) {
        setRendererInt(id, RENDERER_SETTING_ANALOG_AUDIO, level);
        // Common pattern in the per-renderer setters: the value is persisted for any id, but
        // observers hear of it only when the id matches the current renderer's UUID, ignoring
        // case. A null id persists to the empty group and posts nothing.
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

    public void setRendererExternalClkSource(String id, boolean enable) {
        // Persisted only. No live data is posted for this setting.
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

    public void setRendererAutoCheckFirmware(String id, boolean enable) {
        // The stored flag is the inverse of the argument: 1 means auto-check is off and 0 means it
        // is on. Anything reading RENDERER_CHECK_NEW_FIRMWARE must apply the same inversion.
        setRendererInt(id, RENDERER_CHECK_NEW_FIRMWARE, !enable ? 1 : 0);
    }

    public void setRendererAutoCheckFwCancelMs(long ms) {
        // The id is a single space, which TextUtils.isEmpty does not count as empty. The value is
        // therefore stored in the group "RendererStoreDataTag " that all renderers share, not in
        // the empty-id group. Reads have to pass the same " " id.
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

    public void setRendererSpotifyEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_SPOTIFY_CONNECT, enable ? 1 : 0);
        if (null != id && id.equalsIgnoreCase(getRendererUUID())) {
            this.rendererSpotifyEnableLive.postValue(enable);
            // The combined flag is refreshed only for the current renderer. Writes for other
            // renderers leave it untouched.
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

    public void setRendererMagicAudioVersion(int majorVersion) {
        // Kept in memory only: neither persisted nor posted.
        this.currentRendererMagicAudioVersion = majorVersion;
    }

    public void setRendererVeltabexConnectEnable(String id, boolean enable) {
        setRendererInt(id, RENDERER_SETTING_VELTABEX_CONNECT, enable ? 1 : 0);
        // Posted whatever the id is, so a write for another renderer still changes what observers
        // see.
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


    public void setRendererMetaData(String metaData) {
        // Cached and posted on every call, including null, with no comparison to the previous
        // value.
        this.rendererMetaDataCache = metaData;
        this.rendererMetaData.postValue(this.rendererMetaDataCache);
    }

    public void setRendererMetaText(String metaText) {
        this.rendererMetaTextCache = metaText;
        this.rendererMetaText.postValue(this.rendererMetaTextCache);
    }


    // Rejects values that look like a URL; returns whether the token was taken.
    public boolean setRendererBrivaLorToken(String token) {
        // Null clears the token and always counts as accepted.
        if (token == null) {
            this.currentRendererBrivaLorReturnTokenCache = null;
            this.currentRendererBrivaLorReturnToken.postValue(null);
            return true;
        }
        // The prefix check is case-sensitive, so "https..." is refused but "HTTP..." is accepted
        // as a token.
        if (token.startsWith("http"))
            return false;
        this.currentRendererBrivaLorReturnTokenCache = token;
        this.currentRendererBrivaLorReturnToken.postValue(this.currentRendererBrivaLorReturnTokenCache);
        return true;
    }

    // Accepts only values that look like a URL; returns whether the link was taken.
    public boolean setRendererBrivaLorLoginLink(String link) {
        // Null clears the link and always counts as accepted.
        if (link == null) {
            this.currentRendererBrivaLorLoginLinkCache = null;
            this.currentRendererBrivaLorLoginLink.postValue(null);
            return true;
        }
        // Links starting with "https" pass. Upper-case "HTTP" links are refused.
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

        // Confirming enable drops any pending enable retries and uses up one pending disable
        // retry, if any. Example: with a disable retry count of 2, this call leaves 1 and returns
        // true.
        if (enable) {
            currentRendererBrivaLorEnableRetry = 0;
            if (currentRendererBrivaLorDisableRetry > 0) {
                currentRendererBrivaLorDisableRetry--;
                return true;
            }
            return false;
        }
        else {
            // Mirror of the enable branch: pending disable retries are dropped and one pending
            // enable retry is used up.
            currentRendererBrivaLorDisableRetry = 0;
            if (currentRendererBrivaLorEnableRetry > 0) {
                currentRendererBrivaLorEnableRetry--;
                return true;
            }
            return false;
        }
    }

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

    public void setRendererIPAddressByURL(String ipUrl) {
        String ipAddress = extractHost(ipUrl);
        if (null != ipAddress) {
            // The lock taken is serverUUIDListCache, although the loop walks serverIPListCache.
            // Every writer of the IP map must take this same lock for the iteration to be covered.
            synchronized (serverUUIDListCache) {
                // HashMap order is unspecified, so if two servers share one IP, the UUID that gets
                // picked can vary. If nothing matches, the previous USB server UUID is left as it
                // was.
                for (Map.Entry<String, String> entry : serverIPListCache.entrySet()) {
                    if (TextUtils.equals(entry.getValue(), ipAddress)) {
                        currentRendererUSBServerUUIDCache = entry.getKey();
                        currentRendererUSBServerUUID.postValue(currentRendererUSBServerUUIDCache);
                        break;
                    }
                }
            }
        }

        // Assigned even when extractHost gives null, which clears the current IP.
        currentRendererIPAddress = ipAddress;
    }



    /**
     * Same grouping rule as setRendererInt: a null or empty id goes to the empty-string group.
     */
    public void setRendererString(String id, String key, String value) {
        if (TextUtils.isEmpty(id))
            setString(emptyString, key, value);
        else
            setString(RendererStoreDataTag + id, key, value);
    }

    /**
     * Same grouping rule as setRendererInt: a null or empty id goes to the empty-string group.
     */
    public void setRendererLong(String id, String key, long value) {
        if (TextUtils.isEmpty(id))
            setLong(emptyString, key, value);
        else
            setLong(RendererStoreDataTag + id, key, value);
    }

    /**
     * A null or empty id writes to the group named by the empty string. Any other id becomes the
     * group tag plus the id as given, e.g. "A1" gives "RendererStoreDataTagA1". So "a1" and "A1"
     * are separate stores, even though the live-data checks compare ids ignoring case.
     */
    public void setRendererInt(String id, String key, int value) {
        if (TextUtils.isEmpty(id))
            setInt(emptyString, key, value);
        else
            setInt(RendererStoreDataTag + id, key, value);
    }

}
