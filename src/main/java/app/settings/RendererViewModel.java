/*
 * Holds the settings state for the renderer picked by rendererId, reading each option from the
 * AppSettings store of ConfigManager and, on change, writing it back there before pushing it to
 * RendererController. init() rebuilds the capability fields by first clearing them in resetState,
 * then raising them per firmware version in applyMagicAudioVersion, then lowering or forcing them
 * per model. Several setters keep a local value with an elapsed-realtime stamp, so reads within
 * timeoutMs return what the user just chose rather than the stored value. Delayed work runs
 * through a Handler on the main looper, and changes reach observers through MutableLiveData posts
 * and NowPlayingState calls.
 */
package app.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.device.BitDepthMode;
import app.device.DeviceDetails;
import app.device.DeviceFilter;
import app.device.DsdMode;
import app.device.FileType;
import app.device.FileTypeName;
import app.device.OutputMode;
import app.device.SampleRate;
import app.device.SampleRateIndex;
import app.device.SettingId;
import app.model.AudioOutput;
import app.model.ClockSource;
import app.model.IdleTimeout;
import app.model.MqaMode;
import app.model.StreamMode;
import app.model.SupportLevel;
import app.model.TimedValue;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import util.log.DisplayUtils;
import util.log.Logger2;

import java.util.HashMap;

/**
 * Capability fields follow one convention: a level below zero means the option is hidden and zero
 * or more means it is offered, which is what each paired has... method tests. Levels left at 0 by
 * default (bit depth, balance, clockStage) start out offered until init lowers them.
 */
public class RendererViewModel extends ViewModel {
    public static final String TAG = "a2.v";

    /**
     * Window in milliseconds during which isRecentlyUpdated treats a locally stamped value as
     * newer than the stored one; the balance timeout task also runs on this period.
     */
    public final long timeoutMs = 3500;

    /**
     * Set only by applyMagicAudioVersion: 1 for versions 3 and 4, 2 for version 5 and above, and
     * left at 0 otherwise.
     */
    public int audioTier = 0;
    public int getAudioTier() { return audioTier; }

    public int clockStage = 0;
    public boolean hasStageSupport() { return clockStage >= 0; }

    /**
     * Three states: -2 hides both route checks, -1 (set in init for X2 renderers) passes
     * hasStageTwo but not hasRouteSupport, and 0 passes both.
     */
    public int routeStage = -2;
    public boolean hasRouteSupport() { return routeStage >= 0; }
    public boolean hasStageTwo() { return routeStage >= -1; }

    public int analogSupportLevel = -1;
    public boolean hasAnalogSupport() { return analogSupportLevel >= 0; }

    public int dsd2pcmSupportLevel = -1;
    public boolean hasDsd2pcmSupport() { return dsd2pcmSupportLevel >= 0; }

    public int sleepSupportLevel = -1;
    public boolean hasSleepSupport() { return sleepSupportLevel >= 0; }

    public int radioSupportLevel = -1;
    public boolean hasRadioSupport() { return radioSupportLevel >= 0; }

    /**
     * Starts at 0, so bit depth is offered unless init lowers it for basic, DSD or premium-vendor
     * renderers.
     */
    public int bitDepthSupportLevel = 0;
    public boolean hasBitDepthSupport() { return bitDepthSupportLevel >= 0; }

    public int volumeSupportLevel = -1;
    public boolean hasVolumeSupport() { return volumeSupportLevel >= 0; }

    public int spdifSupportLevel = -1;
    public boolean hasSpdifSupport() { return spdifSupportLevel >= 0; }

    /**
     * Set in init for DSD or premium-vendor renderers; it widens the loading flag in
     * refreshPlaybackState and makes setResamplingBitDepth also reapply the DSD64 and DSD128
     * rates.
     */
    public boolean dsdEnabled = false;
    public boolean isDsdEnabled() { return dsdEnabled; }

    /**
     * Set in init when the controller reports an S/PDIF output; it lets resolveFileTypeName pick a
     * file type other than LOSSLESS.
     */
    public boolean spdifMode = false;
    public boolean isSpdifMode() { return spdifMode; }

    public boolean legacyRenderer = false;
    public boolean isLegacyRenderer() { return legacyRenderer; }

    public boolean dsd256Enabled = false;
    public boolean isDsd256Enabled() { return dsd256Enabled; }

    public int balanceSupportLevel = 0;
    public boolean hasBalanceSupport() { return balanceSupportLevel >= 0; }

    public int roonSupportLevel = -1;
    public boolean hasRoonSupport() { return roonSupportLevel >= 0; }

    public int mqaSupportLevel = -1;
    public boolean hasMaxVolSupport() { return mqaSupportLevel >= 0; }

    public int pcm192SupportLevel = -1;
    public boolean hasPcm192Support() { return pcm192SupportLevel >= 0; }

    public int deemphasisSupportLevel = -1;
    public boolean hasDeemphasisSupport() { return deemphasisSupportLevel >= 0; }

    public int pcm384SupportLevel = -1;
    public boolean hasPcm384Support() { return pcm384SupportLevel >= 0; }

    public int sleepTimerSupportLevel = -1;
    public boolean hasSleepTimerSupport() { return sleepTimerSupportLevel >= 0; }

    public int brightnessSupportLevel = -1;
    public boolean hasBrightnessSupport() { return brightnessSupportLevel >= 0; }

    public int dsdFreqSupportLevel = -1;
    public boolean hasDsdFreqSupport() { return dsdFreqSupportLevel >= 0; }

    public int magicPlaySupportLevel = -1;
    public boolean hasMagicPlaySupport() { return magicPlaySupportLevel >= 0; }

    public int fpModeSupportLevel = -1;
    public boolean hasFpModeSupport() { return fpModeSupportLevel >= 0; }

    public int clkSupportLevel = -1;
    public boolean hasClkSupport() { return clkSupportLevel >= 0; }

    /**
     * Renderer labels by id; every access locks on the map because the label callback in
     * getRendererLabel writes to it as well.
     */
    public final HashMap<String, String> nameCache = new HashMap<>();

    public String rendererId;
    /**
     * Memo of the display name: getRendererName fills it on first read, renameRenderer replaces
     * it, and a switch to a new renderer id clears it.
     */
    public String overrideName;

    public MutableLiveData<Boolean> nameChanged = new MutableLiveData<>();
    public void putCachedName(String id, String name) {
        synchronized (nameCache) {
            nameCache.put(id, name);
        }
    }

    public MutableLiveData<Boolean> nameEdited = new MutableLiveData<>();


    public MutableLiveData<String> idChanged = new MutableLiveData<>();
    /**
     * An empty id leaves the current id in place and sends the user to the renderer options
     * screen. A repeated id does nothing, so idChanged observers fire only when the renderer
     * really changes.
     */
    public void setRendererId(String rendererId) {
        if (TextUtils.isEmpty(rendererId)) {
            NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION);
        } else {
            if (this.rendererId == null || !this.rendererId.equals(rendererId)) {
                this.rendererId = rendererId;

                idChanged.postValue(rendererId);
                // Clearing the memo makes the next getRendererName resolve the name again for the
                // new renderer.
                overrideName = null;
            }
        }
    }

    public MutableLiveData<Boolean> editDone = new MutableLiveData<>();

    public MutableLiveData<Boolean> balanceChanged = new MutableLiveData<>();

    public MutableLiveData<Boolean> volumeReset = new MutableLiveData<>();

    /**
     * Requested mode and its realtime stamp from setVolumeControlMode, compared against the stored
     * mode for timeoutMs afterwards.
     */
    public boolean volumeControlRequested;
    public long volumeControlTime;
    /**
     * The stored mode counts as on unless it is OFF. While a recent request disagrees with it, the
     * requested value is returned and a volume refresh is posted 1000 ms later; each such read
     * posts another refresh, so the store is polled until it agrees or the window ends.
     */
    public Boolean getVolumeControlMode() {
        OutputMode value = ConfigManager.getInstance().getAppConfig().getRendererVolumeControlMode(rendererId);
        boolean actual = value != OutputMode.OFF;
        if (isRecentlyUpdated(volumeControlTime) && actual != volumeControlRequested ) {
            handler.postDelayed(() -> {
                RendererController.getInstance().refreshVolume();
            }, 1000);
            return volumeControlRequested;
        }
        return actual;
    }
    /**
     * The request and its stamp are recorded before anything is sent, so reads during the round
     * trip already show the new mode. Turning control off also posts volumeReset and puts the
     * stored maximum volume back to 100.
     */
    public void setVolumeControlMode(Boolean mode) {
        if (mode != null) {
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            RendererController controller = RendererController.getInstance();
            volumeControlRequested = mode;
            volumeControlTime = SystemClock.elapsedRealtime();
            OutputMode outputMode = mode ? OutputMode.ON : OutputMode.OFF;

            appConfig.setRendererVolumeControlMode(rendererId, outputMode);
            controller.setVolumeControlMode(outputMode.getValue());
            controller.refreshVolume();
            if (!mode) {
                volumeReset.postValue(true);
                appConfig.setRendererMaxVol(rendererId, 100);
            }
        }
    }

    /**
     * Only the switch to off reloads the renderer; switching on needs no reload here.
     */
    public void onVolumeControlChanged(boolean newMode) {
        if (!newMode) {
            RendererController con = RendererController.getInstance();
            con.reloadRenderer();
        }
    }

    public int maxVolumeValue = 0;
    public long maxVolumeTime;
    /**
     * A recent local maximum is trusted only while volume control reads as on. Otherwise the stamp
     * is cleared, so this and later reads fall through to the stored value until setMaxVolume
     * stamps it again.
     */
    public int getMaxVolume() {
        if (isRecentlyUpdated(maxVolumeTime)) {
            if (getVolumeControlMode())
                return maxVolumeValue;
            maxVolumeTime = 0;
        }
        return ConfigManager.getInstance().getAppConfig().getRendererMaxVol(rendererId);
    }
    /**
     * Values outside 30 to 100 are dropped without being stored. In-range values are always
     * stored, but the same value within 1000 ms of the last send is not sent again; for example 80
     * at t=5000 and again at t=5600 sends once, while 80 at t=6200 sends a second time.
     */
    public void setMaxVolume(int maxVal) {
        if (maxVal < 30 || maxVal > 100)
            return;
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.setRendererMaxVol(rendererId, maxVal);
        long newtime = SystemClock.elapsedRealtime();
        if (maxVolumeValue == maxVal && newtime - maxVolumeTime <= 1000)
            return;
        maxVolumeValue = maxVal;
        maxVolumeTime = newtime;
        RendererController.getInstance().setMaxVol(maxVolumeValue);
    }

    public boolean unknownFormat;
    public boolean isUnknownFormat() { return unknownFormat; }

    public boolean isPlexSupported() {
        // Compares the LiveData value with Boolean.TRUE, so a null or false value both read as
        // unsupported.
        return ConfigManager.getInstance().getAppConfig().currentRendererSupportPlex.getValue() == Boolean.TRUE;
    }
    public boolean isQronoSupported() {
        return RendererController.getInstance().getSupportLevel() == SupportLevel.SUPPORT_QRONO;
    }

    /**
     * Any code other than ANALOG reads as digital, USB included.
     */
    public Boolean isDigitalOut() {
        return getDigitalOut() != AudioOutput.ANALOG.getCode();
    }
    /**
     * Despite the name, true selects S/PDIF and false selects analog, matching the sense of
     * isDigitalOut.
     */
    public void setAnalogOut(Boolean val) {
        if (val != null) {
            int mode = val ? AudioOutput.SPDIF.getCode() : AudioOutput.ANALOG.getCode();
            setDigitalOut(mode);
        }
    }
    public Integer getDigitalOut() {
        return ConfigManager.getInstance().getAppConfig().getRendererDigitalOut(rendererId);
    }
    public void setDigitalOut(Integer output) {
        if (output != null) {
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            RendererController renCon = RendererController.getInstance();
            // Before switching to analog, a DSD-to-PCM mode other than DISABLE is turned off in
            // both the store and the controller; it is left untouched when already off.
            if (output == AudioOutput.ANALOG.getCode()) {
                int old = appConfig.getRendererResamplingDSD2PCM(rendererId);
                int off = DsdMode.DISABLE.getValue();
                if (old != off) {
                    appConfig.setRendererResamplingDSD2PCM(rendererId, off);
                    renCon.setResamplingDsd2Pcm(off);
                }
            }
            appConfig.setRendererDigitalOut(rendererId, output);
            renCon.setDigitalOut(output);
        }
    }

    public Boolean getUsFilterDsd() {
        return ConfigManager.getInstance().getAppConfig().getRendererUSFilterDSD(rendererId);
    }
    public void setUsFilterDsd(Boolean usFilterDsd) {
        if (usFilterDsd != null) {
            ConfigManager.getInstance().getAppConfig().setRendererUSFilterDSD(rendererId, usFilterDsd);
            RendererController.getInstance().setUsFilterDsd(usFilterDsd);
        }
    }

    public Boolean getRoonEnable() {
        return ConfigManager.getInstance().getAppConfig().getRendererRoonEnable(rendererId);
    }
    public void setRoonEnable(Boolean roonEnable) {
        if (roonEnable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererRoonEnable(rendererId, roonEnable);
            RendererController.getInstance().setRoonEnable(roonEnable);
        }
    }

    /**
     * A stored FORCE is reported as ANALOG_OUT, so a list bound here never shows FORCE;
     * isMqaForced is how the forced state is read.
     */
    public Integer getMqaMode() {
        int mode = ConfigManager.getInstance().getAppConfig().getRendererMQAMode(rendererId);
        if (mode == MqaMode.FORCE.getCode())
            return MqaMode.ANALOG_OUT.getCode();
        return mode;
    }
    public Boolean isMqaForced() {
        return ConfigManager.getInstance().getAppConfig().getRendererMQAMode(rendererId) == MqaMode.FORCE.getCode();
    }
    /**
     * Sends only when the forced state changes. Clearing it writes ANALOG_OUT, whatever mode was
     * stored before it was forced.
     */
    public void setMqaForced(Boolean enable) {
        if (enable != null) {
            Boolean value = isMqaForced();
            if (!enable.equals(value)) {
                AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
                int mode = enable ? MqaMode.FORCE.getCode() : MqaMode.ANALOG_OUT.getCode();
                appConfig.setRendererMQAMode(rendererId, mode);
                RendererController.getInstance().setMqaMode(mode);
            }
        }
    }
    /**
     * Compares with the mapped mode from getMqaMode, so passing ANALOG_OUT while FORCE is stored
     * counts as no change and nothing is written.
     */
    public void setMqaMode(Integer mode) {
        if (mode != null) {
            Integer value = getMqaMode();
            if (!mode.equals(value)) {
                ConfigManager.getInstance().getAppConfig().setRendererMQAMode(rendererId, mode);
                RendererController.getInstance().setMqaMode(mode);
            }
        }
    }

    /**
     * A stored label that StreamMode cannot parse falls back to DISABLE.
     */
    public StreamMode getOutputClkSource() {
        String mode = ConfigManager.getInstance().getAppConfig().getRendererOutputClkSource(rendererId);
        StreamMode enu = StreamMode.fromLabel(mode);
        if (enu != null)
            return enu;
        return StreamMode.DISABLE;
    }
    public void setOutputClkSource(StreamMode streamMode) {
        if (streamMode != null) {
            ConfigManager.getInstance().getAppConfig().setRendererOutputClkSource(rendererId, streamMode.getLabel());
            RendererController.getInstance().setOutputClkSource(streamMode.getLabel());
        }
    }

    public Boolean getExternalClkSource() {
        return ConfigManager.getInstance().getAppConfig().getRendererExternalClkSource(rendererId);
    }
    public void setExternalClkSource(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererExternalClkSource(rendererId, enable);
            RendererController.getInstance().setExternalClkSource(enable);
        }
    }

    /**
     * A stored label that ClockSource cannot parse falls back to DISCRETE.
     */
    public ClockSource getPlaybackClkSource() {
        String mode = ConfigManager.getInstance().getAppConfig().getRendererPlaybackClkSource(rendererId);
        ClockSource enu = ClockSource.fromLabel(mode);
        if (enu != null)
            return enu;
        return ClockSource.DISCRETE;
    }
    public void setPlaybackClkSource(ClockSource clockSource) {
        if (clockSource != null) {
            ConfigManager.getInstance().getAppConfig().setRendererPlaybackClkSource(rendererId, clockSource.getLabel());
            RendererController.getInstance().setPlaybackClkSource(clockSource.getLabel());
        }
    }

    public BitDepthMode getBitDepth() {
        int value = ConfigManager.getInstance().getAppConfig().getRendererResamplingBitDepth(rendererId);
        return BitDepthMode.fromValue(value);
    }
    /**
     * After the new depth is stored and sent, every stored rate is applied again from highest to
     * lowest so the controller gets them all under the new depth. The DSD64 and DSD128 rates are
     * included only when dsdEnabled is set, and DSD256 is never included.
     */
    public void setResamplingBitDepth(BitDepthMode bitDepthMode) {
        if (bitDepthMode == null)
            return;
        ConfigManager.getInstance().getAppConfig().setRendererResamplingBitDepth(rendererId, bitDepthMode.getValue());
        RendererController.getInstance().setResamplingBitDepth(bitDepthMode);
        if (dsdEnabled) {
            applyResamplingRate(SettingId.DSD128, getResamplingRate(SettingId.DSD128));
            applyResamplingRate(SettingId.DSD64, getResamplingRate(SettingId.DSD64));
        }
        applyResamplingRate(SettingId.PCM_384K, getResamplingRate(SettingId.PCM_384K));
        applyResamplingRate(SettingId.PCM_352K8, getResamplingRate(SettingId.PCM_352K8));
        applyResamplingRate(SettingId.PCM_192K, getResamplingRate(SettingId.PCM_192K));
        applyResamplingRate(SettingId.PCM_176K4, getResamplingRate(SettingId.PCM_176K4));
        applyResamplingRate(SettingId.PCM_96K, getResamplingRate(SettingId.PCM_96K));
        applyResamplingRate(SettingId.PCM_88K2, getResamplingRate(SettingId.PCM_88K2));
        applyResamplingRate(SettingId.PCM_48K, getResamplingRate(SettingId.PCM_48K));
        applyResamplingRate(SettingId.PCM_44K1, getResamplingRate(SettingId.PCM_44K1));
    }

    public Boolean getResamplingEnable() {
        return ConfigManager.getInstance().getAppConfig().getRendererResamplingEnable(rendererId);
    }
    public void setResamplingEnable(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererResamplingEnable(rendererId, enable);
            RendererController.getInstance().setResamplingEnable(enable);
            // The loading flag depends on the resampling switch, so it is worked out again at
            // once.
            refreshPlaybackState();
        }
    }

    public boolean active;
    /**
     * activate and deactivate change active before refreshing, since the loading flag can only be
     * on while the screen is active.
     */
    public void activate() { this.active = true; refreshPlaybackState();}
    public void deactivate() { this.active = false; refreshPlaybackState();}
    /**
     * Sets the now-playing loading flag to true only when the screen is active, the renderer is in
     * DSD or S/PDIF mode, and resampling is on. A null resampling value leaves the flag as it was.
     */
    public final void refreshPlaybackState() {
        Boolean enable = getResamplingEnable();
        if (enable != null)  {
            boolean value = active && (dsdEnabled || spdifMode) && enable;
            NowPlayingState.getInstance().setLoading(value);
        }
    }

    public DsdMode getDsdFreq() {
        int mode = ConfigManager.getInstance().getAppConfig().getRendererResamplingDSDFreq(rendererId);
        return DsdMode.fromValue(mode);
    }
    public void setDsdFreq(DsdMode dsdMode) {
        if (dsdMode != null) {
            ConfigManager.getInstance().getAppConfig().setRendererResamplingDSDFreq(rendererId, dsdMode.getValue());
            RendererController.getInstance().setResamplingDsdFreq(dsdMode);
        }
    }

    public DsdMode getDsd2pcmMode() {
        int mode = ConfigManager.getInstance().getAppConfig().getRendererResamplingDSD2PCM(rendererId);
        return DsdMode.fromValue(mode);
    }
    public void setDsd2pcmMode(DsdMode dsdMode) {
        if (dsdMode != null) {
            ConfigManager.getInstance().getAppConfig().setRendererResamplingDSD2PCM(rendererId, dsdMode.getValue());
            RendererController.getInstance().setResamplingDsd2Pcm(dsdMode.getValue());
        }
    }

    public Boolean getInvertPhase() {
        return ConfigManager.getInstance().getAppConfig().getRendererInvertPhaseEnable(rendererId);
    }
    public void setInvertPhase(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererInvertPhaseEnable(rendererId, enable);
            RendererController.getInstance().setInvertPhase(enable);
        }
    }

    public Boolean getMagicPlayEnable() {
        return ConfigManager.getInstance().getAppConfig().getRendererMagicPlayEnable(rendererId);
    }
    public void setMagicPlayEnable(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererMagicPlayEnable(rendererId, enable);
            RendererController.getInstance().setMagicPlayEnable(enable);
        }
    }

    public Boolean getNetworkLedEnable() {
        return ConfigManager.getInstance().getAppConfig().getRendererNetworkLEDEnable(rendererId);
    }
    public void setNetworkLed(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererNetworkLEDEnable(rendererId, enable);
            RendererController.getInstance().setNetworkLed(enable);
        }
    }

    /**
     * Each of these checks returns the result of the controller's refresh call, so calling one may
     * make the controller update its capability data.
     */
    public boolean isHardwareVolumeAvailable() {
        return RendererController.getInstance().refreshVeltabexCapability();
    }

    public boolean isReady() {
        return RendererController.getInstance().isReady();
    }
    public boolean isNetworkReady() {
        return RendererController.getInstance().refreshBrivaLorCapability();
    }
    public boolean isDeviceReady() {
        return RendererController.getInstance().refreshAmazonCapability();
    }
    public boolean isLicensed() {
        return RendererController.getInstance().refreshTidalCapability();
    }

    // each firmware version also gets the features of all lower versions
    public final void applyMagicAudioVersion(int magicVersion) {
        // Both stay null unless a case assigns them, so the fields they feed keep their current
        // values for versions that skip those cases.
        Integer tier = null;
        Integer volumeLevel = null;
        RendererController renController = RendererController.getInstance();
        // Zero or negative versions return at once and leave even unknownFormat untouched.
        if (magicVersion <= 0)
            return;
        unknownFormat = false;
        switch (magicVersion) {
            // Any version the switch does not name lands here; it is marked unknown unless it is
            // 18, then falls through every lower case. For example, 20 sets unknownFormat and can
            // raise every level, while 18 does the same without marking it unknown.
            default:
                if (magicVersion != 18)
                    unknownFormat = true;
                if (renController.supportsDsdFreq()) {
                    dsdFreqSupportLevel = 0;
                }
            case 14:
                if (renController.supportsSleepTimer()) {
                    sleepTimerSupportLevel = 0;
                }
                if (renController.supportsBrightness()) {
                    brightnessSupportLevel = 0;
                } else {
                    // Without brightness support the volume level becomes -1, and the later null
                    // checks keep it, so volumeSupportLevel ends at -1 for these versions.
                    volumeLevel = -1;
                }
                if (renController.supportsMagicPlay()) {
                    magicPlaySupportLevel = 0;
                    fpModeSupportLevel = 0;
                }
            case 13:
                if (renController.supportsPcm384()) {
                    pcm384SupportLevel = 0;
                }
            case 12:
            case 11:
                if (renController.supportsDeemphasis()) {
                    deemphasisSupportLevel = 0;
                }
            case 10:
                if (renController.supportsPcm192()) {
                    pcm192SupportLevel = 0;
                }
            case 9:
                SupportLevel qronoLevel = renController.getSupportLevel();
                if (qronoLevel == SupportLevel.SUPPORT || qronoLevel == SupportLevel.SUPPORT_QRONO) {
                    roonSupportLevel = 0;
                }
                if (renController.supportsMqa()) {
                    mqaSupportLevel = 0;
                }
            case 8:
                // Case 8 and above give volume level 1 unless case 14 already chose -1; versions 2
                // to 7 reach the assignment in case 2 and get 0.
                if (volumeLevel == null)
                    volumeLevel = 1;
            case 7:
            case 6:
            case 5:
                // Versions 5 to 7 and everything above them get tier 2; for versions 3 and 4 tier
                // is still null when case 3 sets it to 1.
                tier = 2;
            case 4:
                clockStage = 1;
            case 3:
                if (tier == null)
                    tier = 1;
            case 2:
                analogSupportLevel = 0;
                dsd2pcmSupportLevel = 0;
                if (volumeLevel == null)
                    volumeLevel = 0;
            case 1:
                // Every positive version reaches this line, so any known firmware version at least
                // passes hasRouteSupport before init applies its model checks. For example,
                // version 9 ends with tier 2, clockStage 1, analog and DSD-to-PCM at 0, volume at
                // 1 and routeStage 0.
                routeStage = 0;
        }
        // Applied after the switch so the per-case choices settle first; the class fields are
        // changed only by these two writes and the direct assignments in the cases.
        if (volumeLevel != null)
            volumeSupportLevel = volumeLevel;
        if (tier != null)
            audioTier = tier;
    }

    /**
     * Order matters: the reset clears the previous renderer's levels, the version step only raises
     * levels, and the model checks after it lower or force them. supportsSleep comes last so it
     * can enable sleep again after any earlier check turned it off.
     */
    public void init() {
        resetState();
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        RendererController renController = RendererController.getInstance();
        DeviceDetails renderer = renController.getCurrentRenderer();
        // With no current renderer the reset state stays in place and the user is sent to the
        // renderer options screen.
        if (renderer == null) {
            NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION);
            return;
        }

        if (renController.isReady() && renController.getPlayerController().isRadioSupported())
            radioSupportLevel = 0;

        int magicVersion = appConfig.getRendererMagicAudioVersion();
        applyMagicAudioVersion(magicVersion);
        // S/PDIF support is cleared after the version step and set again only for DSD or
        // premium-vendor renderers with a firmware version above 7.
        spdifSupportLevel = -1;
        // The current renderer is fetched again rather than reusing the earlier one, and each
        // later check that reads it first tests for null.
        renderer = renController.getCurrentRenderer();

        if (renderer != null && renderer.model != null && renderer.model.equals("S1"))
            sleepSupportLevel = -1;

        if (renController.isBasicModel()) {
            routeStage = -2;
            sleepSupportLevel = -1;
            bitDepthSupportLevel = -1;
            volumeSupportLevel = -1;
            balanceSupportLevel = -1;
        }

        if (renController.isDsdModel() || DeviceFilter.isPremiumVendor(renderer)) {
            routeStage = -2;
            sleepSupportLevel = -1;
            bitDepthSupportLevel = -1;
            dsd2pcmSupportLevel = -1;
            dsdEnabled = true;
            // Volume becomes 1 only when the earlier steps left it supported; a renderer already
            // at -1 stays hidden.
            if (volumeSupportLevel != -1)
                volumeSupportLevel = 1;
            if (magicVersion > 7)
                spdifSupportLevel = 1;
        }

        if (renController.hasSpdifOutput()) {
            sleepSupportLevel = -1;
            spdifMode = true;
            if (volumeSupportLevel != -1)
                volumeSupportLevel = 1;
        }

        if (renController.isLegacyModel())
            legacyRenderer = true;

        // X2 renderers drop to -1 only when they would have had full route support, so a renderer
        // already at -2 stays at -2.
        if (routeStage >= 0 && DeviceFilter.isX2Model(renderer))
            routeStage = -1;

        dsd256Enabled = renController.supportsDsd256();

        if (renController.supportsSleep())
            sleepSupportLevel = 0;


        refreshPlaybackState();
    }


    /**
     * Puts every capability field back to its declared default; rendererId, the names, the stamped
     * local values and active are not touched.
     */
    public final void resetState() {
        audioTier = 0;
        clockStage = 0;
        routeStage = -2;
        analogSupportLevel = -1;
        dsd2pcmSupportLevel = -1;
        sleepSupportLevel = -1;
        radioSupportLevel = -1;
        bitDepthSupportLevel = 0;
        volumeSupportLevel = -1;
        spdifSupportLevel = -1;
        dsdEnabled = false;
        spdifMode = false;
        legacyRenderer = false;
        balanceSupportLevel = 0;
        roonSupportLevel = -1;
        mqaSupportLevel = -1;
        pcm192SupportLevel = -1;
        deemphasisSupportLevel = -1;
        pcm384SupportLevel = -1;
        sleepTimerSupportLevel = -1;
        brightnessSupportLevel = -1;
        dsdFreqSupportLevel = -1;
        magicPlaySupportLevel = -1;
        fpModeSupportLevel = -1;
        clkSupportLevel = -1;
    }

    public Boolean getLeedhVolume() {
        return ConfigManager.getInstance().getAppConfig().getRendererLeedhVol(rendererId);
    }
    public void setLeedhVolume(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererLeedhVol(rendererId, enable);
            RendererController.getInstance().setLeedhVol(enable);
        }
    }

    public Boolean getDeemphasis() {
        return ConfigManager.getInstance().getAppConfig().getRendererDeemphasis(rendererId);
    }
    public void setDeemphasis(Boolean enable) {
        if (enable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererDeemphasis(rendererId, enable);
            RendererController.getInstance().setDeemphasis(enable);
        }
    }

    //region about
    public String getRendererLabel() {
        // Returns the cached label at once, which may be null or empty on a miss. A miss also asks
        // the controller for the label, so a caller sees the label only when nameChanged fires and
        // it reads again.
        String renderer;
        synchronized (nameCache) {
            renderer = nameCache.get(rendererId);
        }
        if (TextUtils.isEmpty(renderer)) {
            RendererController controller = RendererController.getInstance();
            DeviceDetails dev = controller.getCurrentRenderer();
            if (dev != null && dev.id != null) {
                // The id is captured now, and the callback stores its result only if the view
                // model still points at that renderer, so a late reply for a renderer that was
                // switched away from is dropped.
                String id = dev.id;
                controller.requestRendererLabel(0, name -> {
                    String current = rendererId;
                    if (current != null && current.equals(id)) {
                        synchronized (nameCache) {
                            nameCache.put(id, (String) name);
                        }
                        nameChanged.postValue(true);
                    }
                });
            }
        }
        return renderer;
    }
    /**
     * The stored override name is used only when its key matches the current renderer id;
     * otherwise the controller's name is used. Whichever is chosen is memoised in overrideName
     * until the id changes or a rename replaces it.
     */
    public String getRendererName() {
        if (overrideName != null)
            return overrideName;

        String display = null;
        TimedValue value = ConfigManager.getInstance().getAppConfig().rendererOverrideName.getValue();
        if (value != null && value.matchesKey(rendererId)) {
            display = value.value;
        } else {
            display = RendererController.getInstance().getRendererName();
        }
        if (overrideName == null)
            overrideName = display;
        return display;
    }

    /**
     * An empty name only posts nameEdited. A name starting with "#" goes to setRendererName
     * without being stored as the name. Any other new name is stored only when rendererId matches
     * the stored renderer UUID. In every case hideKeyBoard and editDone are posted.
     */
    public void renameRenderer(String editedName) {
        Logger2.debug(TAG,"editedName:" + editedName + ",displayName:" + overrideName);
        if (TextUtils.isEmpty(editedName)) {
            Logger2.debug(TAG,"editedName empty -> reset");
            nameEdited.postValue(true);
        } else if (editedName.startsWith("#")) {
            Logger2.debug(TAG,"editedName special char");
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            if (DisplayUtils.equalsIgnoreCaseNullable(rendererId, settings.getRendererUUID())) {
                RendererController.getInstance().setRendererName(editedName);
                nameEdited.postValue(true);
            }
        } else if (!editedName.equals(overrideName)) {
            Logger2.debug(TAG,"editedName diff name");
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            if (DisplayUtils.equalsIgnoreCaseNullable(rendererId, settings.getRendererUUID())) {
                Logger2.debug(TAG,"editedName uuid pass");
                overrideName = editedName;
                RendererController.getInstance().setRendererName(editedName);
                nameEdited.postValue(true);
                settings.rendererOverrideName.postValue(new TimedValue(rendererId, editedName));
            }
        }
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        editDone.postValue(true);
    }
    //endregion


    //region firmware
    public Boolean getAutoCheckFirmware() {
        // The auto-check flag is read and written under the same fixed key for every renderer, so
        // it is not tied to rendererId.
        return ConfigManager.getInstance().getAppConfig().getRendererAutoCheckFirmware(" ");
    }

    /**
     * The value is always stored, but the firmware checker is started or stopped, and the cancel
     * time cleared, only when the value actually changes.
     */
    public void setAutoCheckFirmware(Boolean autoCheck) {
        if (autoCheck == null)
            return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        boolean was = settings.getRendererAutoCheckFirmware(" ");
        settings.setRendererAutoCheckFirmware(" ", autoCheck);
        if (autoCheck != was) {
            if (autoCheck) {
                RendererController.getInstance().getFirmwareChecker().start();
            } else {
                RendererController.getInstance().getFirmwareChecker().stop();
            }
            settings.setRendererAutoCheckFwCancelMs(0);
        }
    }
    //endregion

    //region output setting
    public Integer getDefaultValue() { return 0; }
    public void ignoreSetting(Integer level) { }

    /**
     * The storage key depends on both the setting and the current file type, so the same rate
     * setting keeps separate values for lossless, S/PDIF and USB output. It returns null when
     * there is no key for the pair and 0 when a key exists but nothing is stored.
     */
    public final Integer getResamplingRate(SettingId id) {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        FileTypeName fileTypeName = resolveFileTypeName();
        String dataKey = AppSettings.getResamplingDataKey(id, fileTypeName);
        if (dataKey != null)
            return settings.getRendererInt(rendererId, dataKey, 0);
        return null;
    }
    /**
     * Null values and values that SampleRate does not recognise are dropped. A recognised rate is
     * stored only when a key exists, but it is sent to the controller in either case, using the
     * same file type that picked the key.
     */
    public final void applyResamplingRate(SettingId id, Integer value) {
        if (value == null)
            return;
        SampleRate rate = SampleRate.fromValue(value);
        if (rate == null)
            return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        FileTypeName fileTypeName = resolveFileTypeName();
        String dataKey = AppSettings.getResamplingDataKey(id, fileTypeName);
        if (dataKey != null)
            settings.setRendererInt(rendererId, dataKey, value);
        RendererController.getInstance().configureResampling(FileType.fromName(resolveFileTypeName()), SampleRateIndex.fromSetting(id), SampleRateIndex.fromSampleRate(rate));
    }

    /**
     * Only S/PDIF-mode renderers can leave LOSSLESS, and only when the stored digital output is
     * S/PDIF or USB; analog output or a null value keeps LOSSLESS.
     */
    public final FileTypeName resolveFileTypeName() {
        FileTypeName fileTypeName = FileTypeName.LOSSLESS;
        if (spdifMode) {
            Integer brOut = getDigitalOut();
            if (brOut != null) {
                if (brOut == AudioOutput.SPDIF.getCode())
                    fileTypeName = FileTypeName.SPDIF;
                else if (brOut == AudioOutput.USB.getCode())
                    fileTypeName = FileTypeName.USB;
            }
        }
        return fileTypeName;
    }

    public Integer getDsd64Rate() {
        return getResamplingRate(SettingId.DSD64);
    }
    public void setDsd64Rate(Integer rate) {
        applyResamplingRate(SettingId.DSD64, rate);
    }

    public Integer getDsd128Rate() {
        return getResamplingRate(SettingId.DSD128);
    }
    public void setDsd128Rate(Integer rate) {
        applyResamplingRate(SettingId.DSD128, rate);
    }

    /**
     * Returns 0 rather than the stored value when the renderer lacks DSD256, and the setter below
     * ignores writes in that case.
     */
    public Integer getDsd256Rate() {
        if (dsd256Enabled)
            return getResamplingRate(SettingId.DSD256);
        return 0;
    }
    public void setDsd256Rate(Integer rate) {
        if (!dsd256Enabled)
            return;
        applyResamplingRate(SettingId.DSD256, rate);
    }

    public Integer getPcm384kRate() {
        return getResamplingRate(SettingId.PCM_384K);
    }
    public void setPcm384kRate(Integer rate) {
        applyResamplingRate(SettingId.PCM_384K, rate);
    }

    public Integer getPcm352k8Rate() {
        return getResamplingRate(SettingId.PCM_352K8);
    }
    public void setPcm352k8Rate(Integer rate) {
        applyResamplingRate(SettingId.PCM_352K8, rate);
    }


    public Integer getPcm192kRate() {
        return getResamplingRate(SettingId.PCM_192K);
    }
    public void setPcm192kRate(Integer rate) {
        applyResamplingRate(SettingId.PCM_192K, rate);
    }

    public Integer getPcm176k4Rate() {
        return getResamplingRate(SettingId.PCM_176K4);
    }
    public void setPcm176k4Rate(Integer rate) {
        applyResamplingRate(SettingId.PCM_176K4, rate);
    }


    public Integer getPcm96kRate() {
        return getResamplingRate(SettingId.PCM_96K);
    }
    public void setPcm96kRate(Integer rate) {
        applyResamplingRate(SettingId.PCM_96K, rate);
    }

    public Integer getPcm88k2Rate() {
        return getResamplingRate(SettingId.PCM_88K2);
    }
    public void setPcm88k2Rate(Integer rate) {
        applyResamplingRate(SettingId.PCM_88K2, rate);
    }


    public Integer getPcm48kRate() {
        return getResamplingRate(SettingId.PCM_48K);
    }
    public void setPcm48kRate(Integer rate) {
        applyResamplingRate(SettingId.PCM_48K, rate);
    }

    public Integer getPcm44k1Rate() {
        return getResamplingRate(SettingId.PCM_44K1);
    }
    public void setPcm44k1Rate(Integer rate) {
        applyResamplingRate(SettingId.PCM_44K1, rate);
    }


    /**
     * State for setAnalogBalance: the last value and its stamp, the time of the last send, whether
     * a delayed send is waiting, and the self-rescheduling timeout task.
     */
    public long analogBalanceTime;
    public long balanceDebounceTime;
    public boolean balancePending;
    public Runnable balanceTimeoutTask;
    public int analogBalanceValue;
    /**
     * A stamp of zero or below means no local value has been set. Otherwise it is recent for
     * timeoutMs after the stamp; for example, a stamp at 10000 counts at 12000 (2000 elapsed) but
     * not at 14000 (4000 elapsed).
     */
    private boolean isRecentlyUpdated(long timeMs) {
        if (timeMs <= 0)
            return false;
        return SystemClock.elapsedRealtime() - timeMs < timeoutMs;

    }
    /**
     * The result is clamped to -20 to 20 whether it comes from the recent local value or from the
     * store.
     */
    public int getAnalogBalance() {
        int last;
        if (isRecentlyUpdated(analogBalanceTime)) {
            last = analogBalanceValue;
        } else {
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            last = settings.getRendererAnalogBalance(rendererId);
        }
        last = Math.min(last, 20);
        return Math.max(last, -20);
    }
    /**
     * Out-of-range values are dropped without being stored. The same value within 1000 ms of its
     * last stamp is stored but not sent again.
     */
    public void setAnalogBalance(int balance) {
        if (balance < -20 || balance > 20)
            return;
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        appConfig.setRendererAnalogBalance(rendererId, balance);
        long newtime = SystemClock.elapsedRealtime();

        if (analogBalanceValue == balance && newtime - analogBalanceTime <= 1000)
            return;
        analogBalanceValue = balance;
        analogBalanceTime = newtime;

        // Sends closer than 500 ms apart are merged. If the last send was at 1000 and this call
        // comes at 1300, one send is queued for 200 ms later. At 1450 the gap of 50 is raised to
        // the 100 ms floor. Later calls during the wait only update analogBalanceValue, which the
        // queued send reads when it runs.
        if (balanceDebounceTime > 0 && newtime - balanceDebounceTime <= 500) {
            if (!balancePending) {
                balancePending = true;
                long delayed = 500 - (newtime - balanceDebounceTime);
                delayed = Math.max(100, delayed);
                handler.postDelayed(() -> {
                    if (balancePending) {
                        RendererController.getInstance().setAnalogBalance(analogBalanceValue);
                        balancePending = false;
                        balanceDebounceTime = SystemClock.elapsedRealtime();
                    }
                }, delayed);
            }
        } else {
            RendererController.getInstance().setAnalogBalance(balance);
            balancePending = false;
            balanceDebounceTime = SystemClock.elapsedRealtime();
        }
        // Only one timeout task exists at a time. It reschedules itself until timeoutMs has passed
        // since the last change (waiting at least 500 ms each time), then compares the local value
        // with the now-stored value and posts balanceChanged if they differ.
        if (balanceTimeoutTask == null) {
            balanceTimeoutTask = () -> {
                Runnable task = balanceTimeoutTask;
                if (task == null)
                    return;
                if (isRecentlyUpdated(analogBalanceTime)) {
                    long delayed2 = timeoutMs - (SystemClock.elapsedRealtime() - analogBalanceTime);
                    delayed2 = Math.max(500, delayed2);
                    handler.postDelayed(task, delayed2);
                    return;
                }

                // By this point the stamp is no longer recent, so getAnalogBalance reads the
                // clamped stored value.
                if (analogBalanceValue != getAnalogBalance())
                    balanceChanged.postValue(true);
                balanceTimeoutTask = null;
            };
            handler.postDelayed(balanceTimeoutTask, timeoutMs);
        }
    }

    /**
     * Tied to the main looper, so every delayed task in this class runs on the main thread and
     * shares its fields without locks.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public int brightnessValue;
    public long brightnessTime;
    /**
     * For timeoutMs after a set, the locally stamped value wins over the store.
     */
    public Integer getFpBrightness() {
        if (isRecentlyUpdated(brightnessTime))
            return brightnessValue;
        return ConfigManager.getInstance().getAppConfig().getRendererFPBrightness(rendererId);
    }
    public void setFpBrightness(Integer brightness) {
        if (brightness != null) {
            ConfigManager.getInstance().getAppConfig().setRendererFPBrightness(rendererId, brightness);
            brightnessValue = brightness;
            brightnessTime = SystemClock.elapsedRealtime();
            RendererController.getInstance().setFpBrightness(brightness);
        }
    }

    public int fpModeValue;
    public long fpModeTime;
    /**
     * Uses the same recent-value rule as getFpBrightness, with its own stamp.
     */
    public Integer getFpMode() {
        if (isRecentlyUpdated(fpModeTime))
            return fpModeValue;
        return ConfigManager.getInstance().getAppConfig().getRendererFPMode(rendererId);
    }
    public void setFpMode(Integer mode) {
        if (mode != null) {
            ConfigManager.getInstance().getAppConfig().setRendererFPMode(rendererId, mode);
            fpModeValue = mode;
            fpModeTime = SystemClock.elapsedRealtime();
            RendererController.getInstance().setFpMode(mode);
        }
    }

    public Integer getSleepTimer() {
        return ConfigManager.getInstance().getAppConfig().getRendererSleep(rendererId);
    }
    public void setSleepTimer(Integer level) {
        if (level != null) {
            ConfigManager.getInstance().getAppConfig().setRendererSleep(rendererId, level);

            // Codes that IdleTimeout does not know are treated as NEVER. The default branch sends
            // (0, 0), while the two timed cases send 1 with 15 or 60 minutes.
            IdleTimeout time = IdleTimeout.fromCode(level);
            if (time == null)
                time = IdleTimeout.NEVER;
            switch (time) {
                default:
                    RendererController.getInstance().setSleepTimer(0, 0);
                    break;
                case AFTER_15_MIN:
                    RendererController.getInstance().setSleepTimer(1, 15);
                    break;
                case AFTER_1_HOUR:
                    RendererController.getInstance().setSleepTimer(1, 60);
                    break;
            }
        }
    }

    public Boolean getAnalogAudioLevel() {
        // Any nonzero stored level reads as true; the setter writes only 1 or 0.
        return ConfigManager.getInstance().getAppConfig().getRendererAnalogAudioLevel(rendererId) != 0;
    }
    public void setAnalogAudioLevel(Boolean is11) {
        if (is11 != null) {
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            int value = is11 ? 1 : 0;
            appConfig.setRendererAnalogAudioLevel(rendererId, value);
            RendererController.getInstance().setAnalogAudioLevel(value);
        }
    }



    public Boolean getSongCastEnable() {
        return ConfigManager.getInstance().getAppConfig().getRendererSongCastEnable(rendererId);
    }
    public void setSongCastEnable(Boolean scEnable) {
        if (scEnable != null) {
            ConfigManager.getInstance().getAppConfig().setRendererSongCastEnable(rendererId, scEnable);
            RendererController.getInstance().setSongCastEnable(scEnable);
        }
    }

    //endregion

    //region navigation
    public void openRadioSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_RADIO);
    }
    public void openTidalSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_TIDAL);
    }
    public void openVeltabexSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_VELTABEX);
    }
    public void openSpotifySettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_SPOTIFY);
    }
    public void openAmazonSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_AMAZON);
    }
    public void openBrivalorSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_BRIVALOR);
    }
    public void openSongCastSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_SONG_CAST);
    }
    public void openPlexSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_PLEX);
    }

    public void openOutputSettings() {
        NowPlayingState.getInstance().openSettingsScreen(NowPlayingState.SettingsScreen.SETTING_OUTPUT);
    }
    public void openRendererOptions() {
        NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION);
    }
    /**
     * The parameter shadows the field: the request's argument is the view model's current renderer
     * id, while detail is the id passed in.
     */
    public void openAbout(String rendererId) {
        NowPlayingState.SettingsRequest nextSettings = new NowPlayingState.SettingsRequest(NowPlayingState.SettingsScreen.SETTING_RENDERER_ABOUT);
        nextSettings.argument = this.rendererId;
        nextSettings.detail = rendererId;
        NowPlayingState.getInstance().openSettingsRequest(nextSettings);
    }
    public void onOptionsDismissed(boolean activityCancel) {
        // Only a dismissal that was not a cancel goes back to the settings root, marks a refresh
        // as pending and clears the controller's renderer state.
        if (!activityCancel) {
            NowPlayingState.getInstance().requestSettingsRoot();
            RendererController controller = RendererController.getInstance();
            controller.setRefreshPending(true);
            controller.clearRendererState();
        }
    }
    //endregion
}
