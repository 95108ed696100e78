/*
 * Device events arrive here as calls named after the event, and each is passed to one of two
 * listeners: a PlayerController.PlayerEventListener or a PlaybackListener. Both are looked up with
 * a fallback from this object's own field to the shared instance's field, and the event is dropped
 * when neither is set. A few callbacks also write static fields before notifying, for example the
 * playback state, the selected source and the firmware version names. The older streamplayer UI
 * reads those fields and uses the static helpers in the second half. Those helpers choose and
 * remember a server, describe it in a properties file and build its browse lists on a background
 * thread. They also choose a renderer, ask for firmware checks and upgrades, and rewrite resource
 * hosts in DIDL text. ClearAllData resets that shared state.
 */
package streamplayer.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velrevo.platinum.DeviceData;
import com.velvenia.LuminController;
import com.velvenia.SQLService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.renderer.PlayerController;

import app.device.DeviceState;
import app.device.OutputMode;
import app.device.UpgradeKey;
import app.device.FileTypeName;
import app.device.SettingId;

import app.settings2.AppSettings;

import app.control.MediaItemMapper;
import app.control.PlaybackListener;

import util.log.Logger2;
import util.log.DisplayUtils;

import streamplayer.browse.BrowseViewController;
import streamplayer.util.ImageCache;

/**
 * The only per-object state is the two listener fields. Everything the older UI reads is static,
 * so every instance shares it.
 */
public class UPnP_Manager {

    /**
     * The shared object. getInstance creates it on first use, and the listener lookups of every
     * other instance fall back to its fields.
     */
    private static UPnP_Manager instance;

    /**
     * Receives playback, source, streaming-account, discovery, scan and firmware events. While it
     * is null, those events are dropped.
     */
    private PlayerController.PlayerEventListener listener;

    /**
     * Receives per-setting device values and database replace notices. While it is null, those are
     * dropped.
     */
    private PlaybackListener internalListener;

    public static final String TAG = UPnP_Manager.class.getSimpleName();

    /**
     * Creates the object lazily on the first call and returns that same object afterwards.
     */
    public static UPnP_Manager getInstance() {
        if (instance == null) {
            instance = new UPnP_Manager();
        }
        return instance;
    }

    /**
     * An object built directly has no listeners of its own. Until some are set on it, its events
     * reach the listeners set on the shared instance.
     */
    public UPnP_Manager() {
    }

    public void setListener(PlayerController.PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setInternalListener(PlaybackListener internalListener) {
        this.internalListener = internalListener;
    }

    // Falls back to the shared instance's listener when this one has none
    private PlaybackListener getInternalListener() {
        if (internalListener != null) return internalListener;
        return (instance != null) ? instance.internalListener : null;
    }

    /**
     * Same fallback as getInternalListener, for the event listener. On the shared instance itself
     * both branches read the same field, so null means no one has called setListener.
     */
    private PlayerController.PlayerEventListener getListener() {
        if (listener != null) return listener;
        return (instance != null) ? instance.listener : null;
    }

    /**
     * Most forwarding methods below share one shape: look up the listener, return quietly if it is
     * null, else call one listener method with the arguments unchanged. Events that arrive before
     * a listener is set are lost, not queued.
     */
    public void AboutStringForServer(String about) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onAlbumChanged(about);
        }
    }

    public void CurrentAboutString(String about) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onTitleChanged(about);
        }
    }

    /**
     * The Amazon, Tidal, Plex and BrivaLor account events in this file all go to the event
     * listener, never to the internal one.
     */
    public void CurrentAmazonEnable(boolean enable) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonEnable(enable);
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
            l.onAmazonPlayMode(mode, repeat);
        }
    }

    public void CurrentAmazonReadListItem(String json, String version, int result) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonListItem(json, version, result);
        }
    }

    public void CurrentAmazonReadListUpdated() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonListItemUpdated();
        }
    }

    public void CurrentAmazonState(String state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonState(state);
        }
    }

    /**
     * The two strings go out as the arguments of onTidalLoginUrl, so the receiver handles this
     * Amazon-named event as a Tidal login URL event.
     */
    public void CurrentAmazonUDID(String deviceType, String csrfToken) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onTidalLoginUrl(deviceType, csrfToken);
        }
    }

    public void CurrentAmazonUISupport(boolean supported) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonUiSupport(supported);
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
            l.onAmazonCanLoop(canLoop);
        }
    }

    public void CurrentAmzCanRepeat1(boolean canRepeat1) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonCanRepeat1(canRepeat1);
        }
    }

    public void CurrentAmzCanShuffle(boolean canShuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonCanShuffle(canShuffle);
        }
    }

    public void CurrentAmzLoop(boolean loop) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonLoop(loop);
        }
    }

    public void CurrentAmzRepeat1(boolean repeat1) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonRepeat1(repeat1);
        }
    }

    public void CurrentAmzShuffle(boolean shuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onAmazonShuffle(shuffle);
        }
    }

    /**
     * Device settings such as this balance go to the internal listener, each on a PlaybackListener
     * method of its own. No two callbacks in this file share an internal-listener method, so a
     * receiver can tell the settings apart by the method that fires. Rerouting one setting onto
     * another's method would merge the two.
     */
    public void CurrentAnalogBalance(int balance) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onSizeChanged(balance);
        }
    }

    public void CurrentAnalogOutputLevel(int level) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onRatingChanged(level);
        }
    }

    public void CurrentAppMessage(String title, int type, String desc) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onGeneralMessage(title, type, desc);
        }
    }

    public void CurrentBitDepth(String depth) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBitDepth(depth);
        }
    }

    public void CurrentBitRate(String rate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBitRate(rate);
        }
    }

    public void CurrentCanPause(boolean canPause) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanPause(canPause);
        }
    }

    public void CurrentCanRepeat(boolean canRepeat) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanRepeat(canRepeat);
        }
    }

    public void CurrentCanSeek(boolean canSeek) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanSeek(canSeek);
        }
    }

    public void CurrentCanShuffle(boolean canShuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanShuffle(canShuffle);
        }
    }

    public void CurrentCanSkipNext(boolean canSkipNext) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanSkipNext(canSkipNext);
        }
    }

    public void CurrentCanSkipPrev(boolean canSkipPrev) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onCanSkipPrev(canSkipPrev);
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
            l.onAudioFormat(codec);
        }
    }

    /**
     * Both listeners are told, the internal one first, and each is skipped on its own when null.
     * Only the internal listener receives the int, through onStateChanged. The event listener gets
     * a bare onDsdMode and has to obtain the value some other way.
     */
    public void CurrentDSD2PCM(int enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onStateChanged(enabled);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onDsdMode();
        }
    }

    public void CurrentDXFormatConversion(String json) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onFormatConversion(json);
        }
    }

    public void CurrentDXMQACreatorId(int creatorId) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaCreatorId(creatorId);
        }
    }

    public void CurrentDXMQAProvenance(String name) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaProvenance(name);
        }
    }

    public void CurrentDXMQASampleRate(int sampleRate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaSampleRate(sampleRate);
        }
    }

    public void CurrentDXOutputBitDepth(int bitDepth) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onOutputBitDepth(bitDepth);
        }
    }

    public void CurrentDXOutputDeemphasis(String deemphasis) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onDeEmphasis(deemphasis);
        }
    }

    public void CurrentDXOutputInvertPhase(String invertPhase) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onInvertPhase(invertPhase);
        }
    }

    public void CurrentDXOutputSampleRate(int sampleRate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onOutputSampleRate(sampleRate);
        }
    }

    /**
     * The flag reaches the internal listener through onEnabledChanged before
     * onRendererStateChanged fires, and that second call carries no value. Keep this order if the
     * event listener reads state that the internal listener updates.
     */
    public void CurrentDeemphasisMode(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onEnabledChanged(enabled);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onRendererStateChanged();
        }
    }

    public void CurrentDefaultRadioEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onLikedChanged(enabled);
        }
    }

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

    public void CurrentFPMode(int mode) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onTrackChanged(mode);
        }
    }

    public void CurrentFirmwareDownloadProgress(int progress) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererUpgradeProgress(progress);
        }
    }

    /**
     * Same order as CurrentDeemphasisMode. The flag goes to onReadyChanged first, then the
     * argument-less onRendererStateChanged fires.
     */
    public void CurrentInvertPhaseEnable(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onReadyChanged(enabled);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onRendererStateChanged();
        }
    }

    public void CurrentBrivaLorAuthCode(String authCode) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivaLorLoginLink(authCode);
        }
    }

    public void CurrentBrivaLorAuthState(String state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivaLorReturnState(state);
        }
    }

    public void CurrentBrivaLorEnable(boolean enable) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivaLorEnable(enable);
        }
    }

    public void CurrentBrivaLorUISupport(boolean supported) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onBrivaLorUiSupport(supported);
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

    /**
     * Server download progress has its own event, so a receiver can show it separately from the
     * renderer progress that CurrentFirmwareDownloadProgress reports.
     */
    public void CurrentLuminServerFirmwareDownloadProgress(int progress) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerUpgradeProgress(progress);
        }
    }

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
            l.onServerSmbEnable(enabled);
        }
    }

    public void CurrentLuminServerSMBLoginSupportRespond(boolean enabled) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerSmbRequestLogin(enabled);
        }
    }

    public void CurrentLuminServerStateRespond() {
        Logger2.log(TAG, "!!!!!!!!!!CurrentLuminServerStateRespond");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerStateUpdated();
        }
    }

    public void CurrentLuminServerVersionRespond() {
        Logger2.log(TAG, "!!!!!!!!!!CurrentLuminServerVersionRespond");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerVersionUpdated();
        }
    }

    public void CurrentMQAAuthenticity(String titleId) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMqaAuthenticity(titleId);
        }
    }

    /**
     * The mode goes to onPageChanged, followed by the argument-less onRendererStateChanged, in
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
            l2.onRendererStateChanged();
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
            l.onMetaData(metaData);
        }
    }

    public void CurrentMetaText(String metaText) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMetaText(metaText);
        }
    }

    public void CurrentMuteState(boolean isMute) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onMuteState(isMute);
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
     * Each answer to a LoadOutputEnable request lands here, with both ints passed to
     * onRangeChanged unchanged.
     */
    public void CurrentOutputEnable(int enabled, int reason) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onRangeChanged(enabled, reason);
        }
    }

    public void CurrentPlaybackClkSource(String source) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onUriChanged(source);
        }
    }

    public void CurrentPlaybackState(int state) {
        // Stored before the listener is told, so a listener that reads CurrentState inside
        // onPlaybackState already sees the new value.
        CurrentState = state;
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaybackState(state);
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
            l.onPlexEnable(enabled);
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
            l.onPlexSupport(supported);
        }
    }

    public void CurrentPlexUserInfo(String id, String url, String token) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlexAccount(id, url, token);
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
            l.onVolume(volume);
        }
    }

    public void CurrentRepeatState(int state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRepeatState(state);
        }
    }

    public void CurrentResamplingMode(int stateType) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onDurationChanged(stateType);
        }
    }

    /**
     * The four strings go to the internal listener first. Then onRestoreAudioInfo fires with no
     * arguments, so an event listener that needs the details must read them from state the
     * internal listener keeps.
     */
    public void CurrentResamplingModeDetails(String samplerate, String outputBitDepth, String outputFormat, String converterLibrary) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onTrackInfoChanged(samplerate, outputBitDepth, outputFormat, converterLibrary);
        }
        PlayerController.PlayerEventListener l2 = getListener();
        if (l2 != null) {
            l2.onRestoreAudioInfo();
        }
    }

    public void CurrentSampleRate(String sampleRate) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onSamplingRate(sampleRate);
        }
    }

    public void CurrentScreensaverMode(int mode, long timeout) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onProgressChanged(mode, timeout);
        }
    }

    public void CurrentSelectedSource(String source) {
        // The number is the list position plus one. For example, "Radio" is at index 4, so
        // CurrentSource becomes 5. An unknown name, or null, gives indexOf -1 and so 0, and it is
        // set before the listener hears the raw string.
        CurrentSource = SOURCE_TYPES.indexOf(source) + 1;
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onSelectedSource(source);
        }
    }

    public void CurrentShuffleState(boolean isShuffle) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onShuffleState(isShuffle);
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
            l.onTrackNumber(trackNumber);
        }
    }

    public void CurrentUSBSPDIFMode(boolean enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onMutedChanged(enabled);
        }
    }

    public void CurrentUltraSonicFilterDSDEnable(int enabled) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onVolumeChanged(enabled);
        }
    }

    public void CurrentVolumeControl(int mode) {
    }

    /**
     * The int is converted with OutputMode.fromValue before it is passed, so the listener receives
     * the enum value rather than the raw mode.
     */
    public void CurrentVolumeControlEnable(int mode) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onVolumeControlMode(OutputMode.fromValue(mode));
        }
    }

    /**
     * Database replace notices go to the internal listener, unlike scan progress and scan state,
     * which go to the event listener.
     */
    public void DBReplaceCallback(String sql, String artwork) {
        PlaybackListener l = getInternalListener();
        if (l != null) {
            l.onMetaChanged(sql, artwork);
        }
    }

    /**
     * The DeviceData is converted with MediaItemMapper.fromDeviceData only when an event listener
     * exists, so with no listener the conversion is skipped. The removal variants pass the removed
     * flag through unchanged.
     */
    public void MRAddToController(DeviceData data) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererAdded(MediaItemMapper.fromDeviceData(data));
        }
    }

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

    public void PlaybackTime(long time, long duration) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaybackTime(time, duration);
        }
    }

    /**
     * updateId and menuId are ignored. This fires the same onPlaylistUpdated as ReloadPlayList, so
     * the listener cannot tell the two causes apart.
     */
    public void PlistUpdateCallback(String updateId, String menuId) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaylistUpdated();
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
            l.onAmazonListUpdated(loadingList);
        }
    }

    public void ReloadPlayList() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onPlaylistUpdated();
        }
    }

    public void ReloadRadioList() {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRadioListUpdated();
        }
    }

    public void RendererFirmwareMessage(String state, String message) {
        // A message whose state maps to UpgradeKey.CurrentVersion saves the text before the
        // listener is called, so GetFirmwareName(false) already returns it inside
        // onRendererUpgradeInfo. Messages with any other key only reach the listener.
        if (UpgradeKey.fromLabel(state) == UpgradeKey.CurrentVersion) {
            rendererFirmwareName = message;
        }
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererUpgradeInfo(UpgradeKey.fromLabel(state), message);
        }
    }

    public void RendererGoesToStandby() {
        Logger2.log(TAG, "RendererGoesToStandby");
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onRendererStandby();
        }
    }

    public void ScanProgressStatusReturn(int current, int total) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onDbScanProgress(current, total);
        }
    }

    /**
     * A state value that DeviceState.fromValue maps to null is dropped, and the listener is not
     * called for it.
     */
    public void ScanStateCallback(int state) {
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            DeviceState enumState = DeviceState.fromValue(state);
            if (enumState != null) {
                l.onServerDbState(enumState);
            }
        }
    }

    public void ServerFirmwareMessage(String state, String message) {
        // Mirrors RendererFirmwareMessage for the server: a CurrentVersion message updates what
        // GetFirmwareName(true) returns, before onServerUpgradeInfo fires.
        if (UpgradeKey.fromLabel(state) == UpgradeKey.CurrentVersion) {
            serverFirmwareName = message;
        }
        PlayerController.PlayerEventListener l = getListener();
        if (l != null) {
            l.onServerUpgradeInfo(UpgradeKey.fromLabel(state), message);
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
            l.onServicesUpdated();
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

    // The older UI (streamplayer.*) keeps its state in the static members below and calls the
    // methods after them.

    /**
     * UUID of the media server that the older UI shows. That server's preferences file has the
     * same name.
     */
    public static String CurrentServerData;

    /**
     * Name of the preferences file of the renderer chosen in the older UI: the file the new app
     * keeps for that renderer.
     */
    public static String RendererData;

    /**
     * The source CurrentSelectedSource last reported: 1 Playlist, 2 UpnpAv, 3 NetAux, 4 Queue,
     * 5 Radio, 6 Spotify, 0 any other.
     */
    public static int CurrentSource;

    /**
     * The transport state CurrentPlaybackState last reported.
     */
    public static int CurrentState;

    /**
     * True while the chosen renderer's model name starts with "U".
     */
    public static boolean IsLumin_U;

    /**
     * Set while the older UI's window is paused.
     */
    public static boolean StopDownloadCover;

    /**
     * The order of this list defines the CurrentSource codes. Inserting or reordering entries
     * changes the numbers that older-UI code compares against.
     */
    private static final List<String> SOURCE_TYPES = Arrays.asList("Playlist", "UpnpAv", "NetAux", "Queue", "Radio", "Spotify");

    // The version names that the firmware messages with state "Current" carried
    private static String rendererFirmwareName = "";
    private static String serverFirmwareName = "";

    /**
     * Reads the uuid that LoadServer saved. It returns "" when none was ever saved or after
     * ClearLastServer. It needs MainWindowController.mainWindow to be set.
     */
    public static String getLastServer() {
        return MainWindowController.mainWindow.getSharedPreferences("ServerStoreDataTag", Context.MODE_PRIVATE).getString("LAST_SERVER_TAG", "");
    }

    /**
     * The description that LoadServer stored for this server in the "Server" folder, or null when
     * there is none.
     */
    public static DeviceData LoadServerDevice(String uuid) {
        // Null or empty uuids return null before any file is opened. A missing or unreadable file
        // also returns null through the IOException branch.
        if (uuid == null || uuid.length() == 0) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(DisplayUtils.getStorageFile(MainWindowController.mainWindow, "/Server"), uuid))) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        // A key absent from the file gives a null field. Files written by storeServerDevice hold
        // "" instead of null for every field except UUID.
        return new DeviceData(p.getProperty("UUID"), p.getProperty("FriendlyName"), p.getProperty("ModelName"),
                p.getProperty("ManufacturerName"), p.getProperty("IconUrl"), p.getProperty("DeviceURL"));
    }

    /**
     * Writes the server's description as a properties file named by its UUID in the Server folder,
     * which LoadServerDevice reads back. The caller must pass a non-null UUID, because both the
     * file name and the UUID property use it unguarded.
     */
    private static void storeServerDevice(DeviceData server) {
        File dir = DisplayUtils.getStorageFile(MainWindowController.mainWindow, "/Server");
        // The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
        // below fails and the IOException is printed and swallowed.
        dir.mkdirs();
        Properties p = new Properties();
        p.setProperty("UUID", server.getUUID());
        // Properties rejects null values, so each optional field is written as "" when the device
        // has none.
        p.setProperty("FriendlyName", server.getFriendlyName() != null ? server.getFriendlyName() : "");
        p.setProperty("ModelName", server.getModelName() != null ? server.getModelName() : "");
        p.setProperty("ManufacturerName", server.getManufacturerName() != null ? server.getManufacturerName() : "");
        p.setProperty("IconUrl", server.getIconUrl() != null ? server.getIconUrl() : "");
        p.setProperty("DeviceURL", server.getDeviceURL() != null ? server.getDeviceURL() : "");
        try (OutputStream out = new FileOutputStream(new File(dir, server.getUUID()))) {
            p.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the server current and remembers it, then, off the calling thread, scans it when it
     * has no database yet, builds the browse lists from its database and shows them.
     */
    public void LoadServer(final String uuid) {
        // The window is captured once, so the background thread below keeps using it even if
        // mainWindow changes later.
        final MainWindowController window = MainWindowController.mainWindow;
        CurrentServerData = uuid;
        // commit writes synchronously, so getLastServer returns the new uuid as soon as this line
        // returns.
        window.getSharedPreferences("ServerStoreDataTag", Context.MODE_PRIVATE).edit().putString("LAST_SERVER_TAG", uuid).commit();
        LuminController.getInstance().setCurrentServer(uuid);
        // Read after setCurrentServer so that the stored description belongs to the server just
        // selected. It is skipped when the controller has no device, or no UUID, for it.
        DeviceData server = LuminController.getInstance().getCurrentServer();
        if (server != null && server.getUUID() != null) {
            storeServerDevice(server);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A server with no database is analysed first, on this background thread, so the
                // calling thread is not held up by the scan.
                if (!SQLService.getInstance().ServerDBExist(uuid)) {
                    SQLService.getInstance().AnalyzeServer(uuid);
                }
                final BrowseViewController browse = window.browseViewController;
                // The browse lists are built only when the database file uuid.db exists in
                // ImageCache.DirString and the window has a browse controller. Otherwise the
                // thread ends without showing anything.
                File db = new File(ImageCache.DirString, uuid + ".db");
                if (browse == null || !db.exists()) {
                    return;
                }
                // The list is generated on the background thread. Only the reload and the tab
                // refresh are posted to Android's main thread, where changes to views must be
                // made.
                browse.Generateplist(uuid, db.toString());
                window.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        browse.dataStore.loadData();
                        browse.UpdateTab();
                    }
                });
            }
        }).start();
    }

    public void ClearLastServer() {
        // After this, getLastServer returns "" until LoadServer saves a uuid again.
        // CurrentServerData itself is left as it is.
        MainWindowController.mainWindow.getSharedPreferences("ServerStoreDataTag", Context.MODE_PRIVATE).edit().remove("LAST_SERVER_TAG").commit();
    }

    /**
     * Updates the current server's database; inBackground runs the update on its own thread.
     */
    public static void BackGroundUpdateDB(boolean inBackground) {
        // The uuid is read once, when the method is called, so a later LoadServer does not
        // redirect an update that is already queued. The server kind, though, is checked only when
        // the update runs.
        final String uuid = CurrentServerData;
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // A Lumin server gets BGUpdateDatabase. Any other server gets
                // BGUpdateNonLuminServer with the album root that SQLService has recorded for that
                // uuid.
                if (LuminController.getInstance().IsLuminServer()) {
                    SQLService.getInstance().BGUpdateDatabase(uuid);
                } else {
                    SQLService.getInstance().BGUpdateNonLuminServer(uuid, SQLService.getInstance().GetAlbumRoot(uuid));
                }
            }
        };
        // With false, the update runs on the caller's thread and the method returns only when it
        // is done. With true, the method returns at once.
        if (inBackground) {
            new Thread(update).start();
        } else {
            update.run();
        }
    }

    public void LoadRenderer(String uuid) {
        LuminController.getInstance().setCurrentRenderer(uuid);
        // The preferences file name is the fixed prefix followed by the uuid. For example, uuid
        // "abc" gives "RendererStoreDataTagabc", which RendererUpdateState then writes to.
        RendererData = "RendererStoreDataTag" + uuid;
        DeviceData renderer = LuminController.getInstance().getCurrentRenderer();
        // Read after setCurrentRenderer, so the flag reflects the renderer just chosen. A missing
        // device or model name leaves it false.
        IsLumin_U = renderer != null && renderer.getModelName() != null && renderer.getModelName().startsWith("U");
    }

    public void unloadRenderer() {
        // Clears both static renderer fields, so later code that reads RendererData finds no
        // renderer chosen.
        LuminController.getInstance().UnselectMediaRenderer();
        RendererData = null;
        IsLumin_U = false;
    }

    /**
     * Asks the renderer for its resampling mode; the answer arrives through CurrentResamplingMode.
     */
    public void loadResamplingInfo() {
        LuminController.getInstance().getResampling();
    }

    /**
     * Asks the renderer for each output's enable state (outputs 0 to 3); the answers arrive
     * through CurrentOutputEnable.
     */
    public static void LoadOutputEnable() {
        for (int i = 0; i < 4; i++) {
            LuminController.getInstance().GetOutputEnable(i);
        }
    }

    /**
     * The preferences key of a resampling row: table is the row's SettingId value and fileType
     * the digital output (0 lossless, 1 SPDIF, 2 USB).
     */
    public static String ResampleDataKeyForTableID(int table, int fileType) {
        // fileType indexes FileTypeName.values(), so the mapping follows the enum's declaration
        // order. A value outside that range throws ArrayIndexOutOfBoundsException.
        return AppSettings.getResamplingDataKey(SettingId.fromValue(table), FileTypeName.values()[fileType]);
    }

    /**
     * Points the resource URLs of a DIDL item at the current server: at the remote host and port
     * in remote mode, else at the host the server has now. Offline, or with no current server,
     * the DIDL is returned unchanged.
     */
    public static String checkAndFixIP(String didl) {
        // Only the first res element is matched. A null DIDL is matched as "", finds nothing, and
        // is returned as null.
        Matcher m = Pattern.compile("<res[^>]*>([^<]+)</res>").matcher(didl != null ? didl : "");
        DeviceData server = LuminController.getInstance().getCurrentServer();
        if (!m.find()) {
            return didl;
        }
        // Only this URL's scheme and authority are used to build the replacement, but the replace
        // below acts on the whole DIDL.
        String oldUrl = m.group(1);
        String newUrl;
        // Remote mode is checked first and wins over offline mode. Its host and port come from the
        // preferences file named by CurrentServerData, with "" and 0 when they were never saved.
        if (BrowseViewController.remoteMode) {
            SharedPreferences serverPref = MainWindowController.mainWindow.getSharedPreferences(CurrentServerData, Context.MODE_PRIVATE);
            newUrl = DisplayUtils.replaceHostAndPort(oldUrl, serverPref.getString("REMOTE_SETTING_HOST", ""), serverPref.getInt("REMOTE_SETTING_PORT", 0));
        } else if (!BrowseViewController.offlineMode && server != null && server.getDeviceURL() != null) {
            newUrl = DisplayUtils.replaceHost(oldUrl, Uri.parse(server.getDeviceURL()).getHost());
        } else {
            return didl;
        }
        // Both URLs are parsed so that only the scheme and authority change. Paths and query
        // strings in the DIDL are left alone.
        Uri from = Uri.parse(oldUrl);
        Uri to = Uri.parse(newUrl);
        return didl.replace(from.getScheme() + "://" + from.getEncodedAuthority(), to.getScheme() + "://" + to.getEncodedAuthority());
    }

    /**
     * The current firmware's version name of the renderer, or of the server.
     */
    public static String GetFirmwareName(boolean isServer) {
        // Returns "" until a CurrentVersion firmware message arrives for that device, and again
        // after ClearAllData.
        return isServer ? serverFirmwareName : rendererFirmwareName;
    }

    /**
     * Stores the firmware update state of the renderer in its preferences.
     */
    public void RendererUpdateState(int state) {
        // Writes to the preferences file named by RendererData, so LoadRenderer must have chosen a
        // renderer first.
        MainWindowController.mainWindow.getSharedPreferences(RendererData, Context.MODE_PRIVATE).edit().putInt("RENDERER_UPDATE_STATE", state).commit();
    }

    public void ServerUpdateState(int state) {
        // Uses the same key as RendererUpdateState, but in the server's own preferences file named
        // by CurrentServerData, so the two states are kept apart by file, not by key.
        MainWindowController.mainWindow.getSharedPreferences(CurrentServerData, Context.MODE_PRIVATE).edit().putInt("RENDERER_UPDATE_STATE", state).commit();
    }

    /**
     * Asks the renderer for its current firmware and for a newer one; the answers arrive through
     * RendererFirmwareMessage.
     */
    public void RendererCheckFirmwareThread() {
        // Both requests are made in order on a new thread, so the caller returns at once. Answers
        // come back later through the callbacks, not as return values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuminController.getInstance().MagicAudio_FirmwareGetCurrent(0);
                LuminController.getInstance().MagicAudio_FirmwareCheckNew(0);
            }
        }).start();
    }

    /**
     * The server counterpart of RendererCheckFirmwareThread: the current version is asked for
     * first, then a newer one, both on a new thread.
     */
    public void ServerCheckFirmwareThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuminController.getInstance().LuminServer_FirmwareGetCurrent(0);
                LuminController.getInstance().LuminServer_FirmwareCheckNew(0);
            }
        }).start();
    }

    /**
     * The answer to the upgrade question for the renderer: 1 downloads and installs the new
     * firmware, -1 leaves it.
     */
    public void PopUpMessageReply(int reply) {
        // Any value above zero starts the download. Zero, like any negative value, does nothing.
        if (reply > 0) {
            LuminController.getInstance().MagicAudio_FirmwareDownloadUpgrade(0);
        }
    }

    public void PopUpServerReply(int reply) {
        // As in PopUpMessageReply, only a positive reply starts the server firmware download and
        // install.
        if (reply > 0) {
            LuminController.getInstance().LuminServer_FirmwareDownloadUpgrade(0);
        }
    }

    /**
     * Forgets the older UI's state when its window closes.
     */
    public static void ClearAllData() {
        // Only the static fields are reset. The listeners and the saved LAST_SERVER_TAG stay, so
        // getLastServer still returns the last server after this.
        CurrentServerData = null;
        RendererData = null;
        CurrentSource = 0;
        CurrentState = 0;
        IsLumin_U = false;
        StopDownloadCover = false;
        rendererFirmwareName = "";
        serverFirmwareName = "";
    }

}
