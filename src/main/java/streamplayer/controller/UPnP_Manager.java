package streamplayer.controller;

import com.velrevo.platinum.DeviceData;

import app.renderer.PlayerController;

import app.device.DeviceState;
import app.device.OutputMode;
import app.device.UpgradeKey;

import app.control.MediaItemMapper;
import app.control.PlaybackListener;

import log.Logger2;

/**
 * Relays device callbacks to two listeners held here. Device and output settings go to the
 * PlaybackListener. Playback, streaming-service, discovery and firmware events go to the
 * PlayerController.PlayerEventListener. Each relay drops its event when the listener it needs is
 * null, so setting only one listener delivers only that half. Many settings reuse PlaybackListener
 * handlers with other names: the analog balance arrives through onSizeChanged and the maximum
 * volume through onCountChanged. A handler's meaning therefore depends on which relay calls it.
 */
public class UPnP_Manager {

    /**
     * Set only by getInstance. Objects built with the public constructor never replace it.
     */
    private static UPnP_Manager instance;

    private PlayerController.PlayerEventListener listener;

    private PlaybackListener internalListener;

    public static final String TAG = UPnP_Manager.class.getSimpleName();

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static UPnP_Manager getInstance() {
        if (instance == null) {
            instance = new UPnP_Manager();
        }
        return instance;
    }

    /**
     * Public, so separate managers can exist beside the shared one. Each falls back to the shared
     * instance's listeners while its own are null.
     */
    public UPnP_Manager() {
    }

    /**
     * Passing null here makes this manager fall back to the shared instance's event listener
     * again.
     */
    public void setListener(PlayerController.PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null here makes this manager fall back to the shared instance's internal listener
     * again.
     */
    public void setInternalListener(PlaybackListener internalListener) {
        this.internalListener = internalListener;
    }

    // Falls back to the shared instance's listener when this one has none
    private PlaybackListener getInternalListener() {
        if (internalListener != null) return internalListener;
        return (instance != null) ? instance.internalListener : null;
    }

    /**
     * Same fallback as getInternalListener, for the event listener. The shared instance is read on
     * every call, so a listener set on it later also reaches managers created earlier.
     */
    private PlayerController.PlayerEventListener getListener() {
        if (listener != null) return listener;
        return (instance != null) ? instance.listener : null;
    }

    /**
     * The server's about string reaches the internal listener as onAlbumChanged. As in every relay
     * here, the listener is read once into a local, so the null check and the call use the same
     * object.
     */
    public void AboutStringForServer(String about) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onAlbumChanged(about);
        }
    }

    /**
     * The current about string goes to onTitleChanged, not to onAlbumChanged like the server's
     * about string.
     */
    public void CurrentAboutString(String about) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onTitleChanged(about);
        }
    }

    public void CurrentAmazonEnable(boolean enable) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonEnableChanged(enable);
        }
    }

    public void CurrentAmazonInfoJson(String info) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonInfoJson(info);
        }
    }

    public void CurrentAmazonMsg(String msg) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonMessage(msg);
        }
    }

    public void CurrentAmazonPlayMode(int mode, int repeat) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonPlayModeChanged(mode, repeat);
        }
    }

    public void CurrentAmazonReadListItem(String json, String version, int result) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonReadListItem(json, version, result);
        }
    }

    public void CurrentAmazonReadListUpdated() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonReadListUpdated();
        }
    }

    public void CurrentAmazonState(String state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonStateChanged(state);
        }
    }

    public void CurrentAmazonUDID(String deviceType, String csrfToken) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonUdid(deviceType, csrfToken);
        }
    }

    public void CurrentAmazonUISupport(boolean supported) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonUiSupportChanged(supported);
        }
    }

    public void CurrentAmazonUrl(String url, int time) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonUrl(url, time);
        }
    }

    public void CurrentAmzCanLoop(boolean canLoop) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonCanLoopChanged(canLoop);
        }
    }

    public void CurrentAmzCanRepeat1(boolean canRepeat1) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonCanRepeatOneChanged(canRepeat1);
        }
    }

    public void CurrentAmzCanShuffle(boolean canShuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonCanShuffleChanged(canShuffle);
        }
    }

    public void CurrentAmzLoop(boolean loop) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonLoopChanged(loop);
        }
    }

    public void CurrentAmzRepeat1(boolean repeat1) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonRepeatOneChanged(repeat1);
        }
    }

    public void CurrentAmzShuffle(boolean shuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonShuffleChanged(shuffle);
        }
    }

    public void CurrentAnalogBalance(int balance) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onSizeChanged(balance);
        }
    }

    /**
     * The output level is passed unchanged as the int of onRatingChanged. No range check is made
     * here.
     */
    public void CurrentAnalogOutputLevel(int level) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onRatingChanged(level);
        }
    }

    public void CurrentAppMessage(String title, int type, String desc) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAppMessage(title, type, desc);
        }
    }

    public void CurrentBitDepth(String depth) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBitDepthChanged(depth);
        }
    }

    public void CurrentBitRate(String rate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBitRateChanged(rate);
        }
    }

    public void CurrentCanPause(boolean canPause) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanPauseChanged(canPause);
        }
    }

    public void CurrentCanRepeat(boolean canRepeat) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanRepeatChanged(canRepeat);
        }
    }

    public void CurrentCanSeek(boolean canSeek) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanSeekChanged(canSeek);
        }
    }

    public void CurrentCanShuffle(boolean canShuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanShuffleChanged(canShuffle);
        }
    }

    public void CurrentCanSkipNext(boolean canSkipNext) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanSkipNextChanged(canSkipNext);
        }
    }

    public void CurrentCanSkipPrev(boolean canSkipPrev) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanSkipPrevChanged(canSkipPrev);
        }
    }

    public void CurrentChannelChanged() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onChannelChanged();
        }
    }

    public void CurrentCodecName(String codec) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCodecNameChanged(codec);
        }
    }

    /**
     * Both listeners are told, the internal one first, and each is skipped on its own when null.
     * Only the internal listener receives the int, through onStateChanged. The event listener gets
     * a bare onDsd2PcmChanged and has to obtain the value some other way.
     */
    public void CurrentDSD2PCM(int enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onStateChanged(enabled);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onDsd2PcmChanged();
        }
    }

    public void CurrentDXFormatConversion(String json) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onFormatConversionChanged(json);
        }
    }

    public void CurrentDXMQACreatorId(int creatorId) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaCreatorIdChanged(creatorId);
        }
    }

    public void CurrentDXMQAProvenance(String name) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaProvenanceChanged(name);
        }
    }

    public void CurrentDXMQASampleRate(int sampleRate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaSampleRateChanged(sampleRate);
        }
    }

    public void CurrentDXOutputBitDepth(int bitDepth) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onOutputBitDepthChanged(bitDepth);
        }
    }

    public void CurrentDXOutputDeemphasis(String deemphasis) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onOutputDeemphasisChanged(deemphasis);
        }
    }

    public void CurrentDXOutputInvertPhase(String invertPhase) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onOutputInvertPhaseChanged(invertPhase);
        }
    }

    public void CurrentDXOutputSampleRate(int sampleRate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onOutputSampleRateChanged(sampleRate);
        }
    }

    /**
     * The flag reaches the internal listener through onEnabledChanged before
     * onOutputSettingsChanged fires, and that second call carries no value. Keep this order if the
     * event listener reads state that the internal listener updates.
     */
    public void CurrentDeemphasisMode(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onEnabledChanged(enabled);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onOutputSettingsChanged();
        }
    }

    public void CurrentDefaultRadioEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onLikedChanged(enabled);
        }
    }

    /**
     * The int is passed unchanged to onIndexChanged and is not reduced to a boolean, unlike the
     * other enable flags.
     */
    public void CurrentDigitalAudioEnable(int enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onIndexChanged(enabled);
        }
    }

    public void CurrentExternalClkEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onRepeatOneChanged(enabled);
        }
    }

    public void CurrentFPBrightness(int brightness) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onSelectionChanged(brightness);
        }
    }

    /**
     * The front-panel mode arrives at the internal listener as onTrackChanged.
     */
    public void CurrentFPMode(int mode) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onTrackChanged(mode);
        }
    }

    public void CurrentFirmwareDownloadProgress(int progress) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onFirmwareDownloadProgress(progress);
        }
    }

    /**
     * Same order as CurrentDeemphasisMode. The flag goes to onReadyChanged first, then the
     * argument-less onOutputSettingsChanged fires.
     */
    public void CurrentInvertPhaseEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onReadyChanged(enabled);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onOutputSettingsChanged();
        }
    }

    public void CurrentBrivaLorAuthCode(String authCode) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivalorAuthCode(authCode);
        }
    }

    public void CurrentBrivaLorAuthState(String state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivalorAuthStateChanged(state);
        }
    }

    public void CurrentBrivaLorEnable(boolean enable) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivalorEnableChanged(enable);
        }
    }

    public void CurrentBrivaLorUISupport(boolean supported) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivalorUiSupportChanged(supported);
        }
    }

    public void CurrentLeedhVolumeEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onPlayingChanged(enabled);
        }
    }

    public void CurrentLuminServerFPBrightness(int brightness) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onPositionChanged(brightness);
        }
    }

    public void CurrentLuminServerFirmwareDownloadProgress(int progress) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerFirmwareDownloadProgress(progress);
        }
    }

    /**
     * The server name reaches the internal listener through onMessageChanged.
     */
    public void CurrentLuminServerName(String serverName) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onMessageChanged(serverName);
        }
    }

    public void CurrentLuminServerNetworkLED(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onConnectedChanged(enabled);
        }
    }

    public void CurrentLuminServerSMBEnableRespond(boolean enabled) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerSmbEnableResponse(enabled);
        }
    }

    public void CurrentLuminServerSMBLoginSupportRespond(boolean enabled) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerSmbLoginSupportResponse(enabled);
        }
    }

    public void CurrentLuminServerStateRespond() {
        Logger2.log(TAG, "!!!!!!!!!!CurrentLuminServerStateRespond");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerStateResponse();
        }
    }

    public void CurrentLuminServerVersionRespond() {
        Logger2.log(TAG, "!!!!!!!!!!CurrentLuminServerVersionRespond");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerVersionResponse();
        }
    }

    public void CurrentMQAAuthenticity(String titleId) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaAuthenticityChanged(titleId);
        }
    }

    /**
     * The mode goes to onPageChanged, followed by the argument-less onOutputSettingsChanged, in
     * the same order as the other output settings.
     */
    public void CurrentMQAMode(int mode) {
        Logger2.log("Testing", "CurrentMQAMode:" + mode);
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onPageChanged(mode);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onOutputSettingsChanged();
        }
    }

    public void CurrentMQASupport(int mode) {
    }

    public void CurrentMagicPlayEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onSeekableChanged(enabled);
        }
    }

    public void CurrentMaxVolume(int volume) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onCountChanged(volume);
        }
    }

    public void CurrentMetaData(String metaData) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMetaDataChanged(metaData);
        }
    }

    public void CurrentMetaText(String metaText) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMetaTextChanged(metaText);
        }
    }

    public void CurrentMuteState(boolean isMute) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMuteStateChanged(isMute);
        }
    }

    public void CurrentNetworkLEDEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onRepeatChanged(enabled);
        }
    }

    public void CurrentOutputClkSource(String source) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onArtistChanged(source);
        }
    }

    /**
     * Both ints pass unchanged to onRangeChanged, enabled first and then reason. Neither value is
     * checked here.
     */
    public void CurrentOutputEnable(int enabled, int reason) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onRangeChanged(enabled, reason);
        }
    }

    /**
     * The playback clock source arrives as onUriChanged, while the output clock source arrives as
     * onArtistChanged.
     */
    public void CurrentPlaybackClkSource(String source) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onUriChanged(source);
        }
    }

    public void CurrentPlaybackState(int state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaybackStateChanged(state);
        }
    }

    public void CurrentPlaylistFull() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaylistFull();
        }
    }

    public void CurrentPlexCode(String code) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexCode(code);
        }
    }

    public void CurrentPlexEmail(String email) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexEmail(email);
        }
    }

    public void CurrentPlexEnable(boolean enabled) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexEnableChanged(enabled);
        }
    }

    public void CurrentPlexFriendlyName(String name) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexFriendlyName(name);
        }
    }

    public void CurrentPlexSupport(boolean supported) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexSupportChanged(supported);
        }
    }

    public void CurrentPlexUserInfo(String id, String url, String token) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexUserInfo(id, url, token);
        }
    }

    public void CurrentPlexUsername(String name) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexUsername(name);
        }
    }

    public void CurrentPublicDNS(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onShuffleChanged(enabled);
        }
    }

    public void CurrentVeltabexConnectEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onFinishedChanged(enabled);
        }
    }

    public void CurrentRAATEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onFavoriteChanged(enabled);
        }
    }

    public void CurrentRendererVolume(int volume) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererVolumeChanged(volume);
        }
    }

    public void CurrentRepeatState(int state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRepeatStateChanged(state);
        }
    }

    public void CurrentResamplingMode(int stateType) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onDurationChanged(stateType);
        }
    }

    /**
     * The four strings are passed in this order to onTrackInfoChanged. Afterwards the event
     * listener is only told that the details changed, with no values.
     */
    public void CurrentResamplingModeDetails(String samplerate, String outputBitDepth, String outputFormat, String converterLibrary) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onTrackInfoChanged(samplerate, outputBitDepth, outputFormat, converterLibrary);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onResamplingDetailsChanged();
        }
    }

    public void CurrentSampleRate(String sampleRate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onSampleRateChanged(sampleRate);
        }
    }

    /**
     * Mode and timeout pass unchanged as onProgressChanged(mode, timeout), and the timeout stays a
     * long.
     */
    public void CurrentScreensaverMode(int mode, long timeout) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onProgressChanged(mode, timeout);
        }
    }

    public void CurrentSelectedSource(String source) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onSelectedSourceChanged(source);
        }
    }

    public void CurrentShuffleState(boolean isShuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onShuffleStateChanged(isShuffle);
        }
    }

    public void CurrentSongcastMode(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onBufferingChanged(enabled);
        }
    }

    public void CurrentSpotifyEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onDirtyChanged(enabled);
        }
    }

    public void CurrentSpotifyNormalization(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onLoadingChanged(enabled);
        }
    }

    public void CurrentTidalConnectEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onSavedChanged(enabled);
        }
    }

    public void CurrentTrackNumber(String trackNumber) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onTrackNumberChanged(trackNumber);
        }
    }

    public void CurrentUSBSPDIFMode(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onMutedChanged(enabled);
        }
    }

    /**
     * The int is passed as is to onVolumeChanged, so a handler there receives the DSD filter
     * setting and not a volume.
     */
    public void CurrentUltraSonicFilterDSDEnable(int enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onVolumeChanged(enabled);
        }
    }

    public void CurrentVolumeControl(int mode) {
    }

    /**
     * The raw int is converted by OutputMode.fromValue only when a listener exists. Whatever
     * fromValue yields for an unknown value is delivered without a check.
     */
    public void CurrentVolumeControlEnable(int mode) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onVolumeControlChanged(OutputMode.fromValue(mode));
        }
    }

    /**
     * The SQL text and artwork pass to onMetaChanged without being inspected here.
     */
    public void DBReplaceCallback(String sql, String artwork) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onMetaChanged(sql, artwork);
        }
    }

    /**
     * The DeviceData is mapped through MediaItemMapper on every call and only when a listener
     * exists, so nothing is converted while no listener is set. The other three add and remove
     * relays below follow the same rule.
     */
    public void MRAddToController(DeviceData data) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererAdded(MediaItemMapper.fromDeviceData(data));
        }
    }

    /**
     * The removed flag is passed unchanged next to the mapped renderer. Servers removed through
     * MSRemovedFromController carry no such flag.
     */
    public void MRRemovedFromController(DeviceData data, boolean removed) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererRemoved(MediaItemMapper.fromDeviceData(data), removed);
        }
    }

    public void MSAddToController(DeviceData data) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerAdded(MediaItemMapper.fromDeviceData(data));
        }
    }

    public void MSRemovedFromController(DeviceData data) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerRemoved(MediaItemMapper.fromDeviceData(data));
        }
    }

    /**
     * Time and duration pass through unchanged. A time beyond the duration, or a zero duration, is
     * not caught here.
     */
    public void PlaybackTime(long time, long duration) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaybackTime(time, duration);
        }
    }

    public void PlistUpdateCallback(String updateId, String menuId) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaylistUpdated(updateId, menuId);
        }
    }

    public void VeltabexLoginError(String errorMessage) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onVeltabexLoginError(errorMessage);
        }
    }

    public void VeltabexTokenUpdatedCallback() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onVeltabexTokenUpdated();
        }
    }

    public void ReloadAmazonList(int loadingList) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onReloadAmazonList(loadingList);
        }
    }

    public void ReloadPlayList() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onReloadPlaylist();
        }
    }

    public void ReloadRadioList() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onReloadRadioList();
        }
    }

    /**
     * The state label is turned into an UpgradeKey before delivery. Unlike ScanStateCallback, this
     * relay applies no null check to the converted value.
     */
    public void RendererFirmwareMessage(String state, String message) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererFirmwareMessage(UpgradeKey.fromLabel(state), message);
        }
    }

    public void RendererGoesToStandby() {
        Logger2.log(TAG, "RendererGoesToStandby");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererStandby();
        }
    }

    /**
     * Both counts are passed raw, so any percentage must be worked out by the listener. For
     * example, 30 of 120 is 25%.
     */
    public void ScanProgressStatusReturn(int current, int total) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onScanProgress(current, total);
        }
    }

    /**
     * A state that DeviceState.fromValue maps to null is dropped, so the listener never receives a
     * null state.
     */
    public void ScanStateCallback(int state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            DeviceState enumState = DeviceState.fromValue(state);
            if (enumState != null) {
                l.onScanStateChanged(enumState);
            }
        }
    }

    /**
     * Uses the same label conversion as RendererFirmwareMessage, also without a null check.
     */
    public void ServerFirmwareMessage(String state, String message) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerFirmwareMessage(UpgradeKey.fromLabel(state), message);
        }
    }

    public void SongcastAddToController(DeviceData data) {
        Logger2.log(TAG, "SongcastAddToController");
    }

    public void SongcastRemovedFromController(DeviceData data) {
        Logger2.log(TAG, "SongcastRemovedFromController");
    }

    public void SubscriptionServiceChangedCallback() {
        Logger2.log(TAG, "SubscriptionServiceChangedCallback");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onSubscriptionServiceChanged();
        }
    }

    public void TidalLoginErrorCallback(String errorMessage) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onTidalLoginError(errorMessage);
        }
    }

    public void TidalTokenUpdatedCallback() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onTidalTokenUpdated();
        }
    }

    public void UnlockMovingNonCurrentSongThread(String id) {
    }

    public void PositionInfoFromController(long current, long total) {
    }

    public void BadTuneInIdCallback() {
    }

    public void CurrentBrivaLorAllowPlayback(boolean status, String id) {
    }

}
