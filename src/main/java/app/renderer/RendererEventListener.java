/*
 * Turns the events the player layer reports about the connected renderer and media server into
 * application state. Most callbacks tag a value with the current renderer UUID, store it on the
 * renderer manager or publish it with postValue, and then ask the controller to refresh the
 * current media, renderer state or audio format. Slower follow-up work is posted to the
 * controller's handlers instead of running in the callback. The Amazon callbacks share state in
 * two places: this object's counters, and the manager's currentAmzLink, currentAmzMedia and
 * read-list fields. onAmazonListUpdated stores the index array that onAmazonListItemUpdated later
 * turns into media items. The device added and removed callbacks compare ids with the last saved
 * renderer and server UUIDs to decide whether to reconnect.
 */
package app.renderer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.torlenia.models.AmazonAuthInfo;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;

import app.ConfigManager;
import app.amazon.AmazonSource;
import app.browse2.TorleniaEntry;
import app.browse2.MediaItem;
import app.device.DeviceDetails;
import app.device.DeviceState;
import app.device.MqaMode;
import app.device.OutputMode;
import app.device.PlaybackState;
import app.device.SourceType;
import app.device.UpgradeKey;
import app.model.ErrorMessage;
import app.model.IntegerPair;
import app.model.LuminServerState;
import app.model.PopupConfig;
import app.model.RepeatMode;
import app.model.StatusType;
import app.renderer.PlayerController.PlayerEventListener;
import app.settings2.AppSettings.NameValue;
import util.FileUtils;
import util.log.Logger2;

import java.io.File;
import java.util.ArrayList;

/**
 * Every callback reaches shared state through controller.getRendererManager() on each call. The
 * public fields below are the only state this listener keeps itself, and only onPlaybackTime and
 * onAmazonListUpdated use them.
 */
public class RendererEventListener implements PlayerEventListener {
    /**
     * Set once in the constructor; every callback uses it for the manager, the handlers and the
     * follow-up actions.
     */
    public final RendererController controller;

    /**
     * Position from the previous onPlaybackTime call, or -1 before the first one. The next call
     * compares its position with this value plus one.
     */
    public long lastPlaybackTime;
    /**
     * Max duration from the previous onPlaybackTime call, or -1 before the first one. An unchanged
     * value between two calls counts as the same track.
     */
    public long lastMaxDuration;
    /**
     * Position at which onPlaybackTime last requested an Amazon URL, or -1 when none is pending.
     * It keeps those requests more than 5 position units apart.
     */
    public long lastReloadTime;
    /**
     * Set once the Amazon loading reset has run during Amazon playback. It is cleared when a
     * playback time arrives for any other source, so the reset runs at most once per Amazon
     * stretch.
     */
    public boolean amazonPlaybackStarted;

    /** Amazon list updates that did not change the list; the read list is reloaded after 3 of them */
    public int amazonListRetryCount;

    /**
     * The -1 starting values mean there is no previous sample yet. For the first call, maxDuration
     * would have to be -1 to match, and the positive-duration check then rejects it.
     */
    public RendererEventListener(RendererController controller) {
        this.controller = controller;
        this.lastPlaybackTime = -1;
        this.lastMaxDuration = -1;
        this.lastReloadTime = -1;
        this.amazonPlaybackStarted = false;
        this.amazonListRetryCount = 0;
    }

    @Override
    public void onPlexFriendlyName(String n) { controller.getRendererManager().setRendererPlexFriendlyName(controller.getRendererManager().getRendererUUID(),n); }
    @Override
    public void onVolumeControlMode (OutputMode n){controller.getRendererManager().setRendererVolumeControlMode(n);}
    @Override
    public void onRepeatState(int n) {
        RepeatMode state = RepeatMode.fromCode(n);
        controller.getRendererManager().rendererRepeatState.postValue(state != null ? state : RepeatMode.NONE);
    }
    @Override
    public void onAmazonLoop(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmzLoop:" + n);
        boolean isRequestNeeded = !controller.getRendererManager().setAmazonRepeatPlayMode(n);
        if (isRequestNeeded) {
            controller.resetAmazonRequest(null);
        }
    }
    @Override
    public void onAmazonRepeat1(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmzRepeat1:" + n);
        boolean isRequestNeeded = !controller.getRendererManager().setAmazonRepeat1PlayMode(n);
        if (isRequestNeeded) {
            controller.resetAmazonRequest(null);
        }
    }
    @Override
    public void onAmazonCanLoop(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmzCanLoop:" + n);
        controller.getRendererManager().setAmazonSupportRepeatPlayMode(n);
    }
    @Override
    public void onAmazonCanRepeat1(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmzCanRepeat1:" + n);
        controller.getRendererManager().setAmazonSupportRepeat1PlayMode(n);
    }
    @Override
    public void onAmazonPlayMode(int mode, int support) {
        Logger2.i(RendererController.TAG, "currentAmzPlayMode:" + mode + " support:" + support);
        controller.getRendererManager().setAmazonPlayMode(mode, support);
    }
    @Override
    public void onShuffleState(boolean n) { controller.getRendererManager().rendererShuffleState.postValue(n); }
    @Override
    public void onAmazonShuffle(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmzShuffle:" + n);
        boolean isRequestNeeded = !controller.getRendererManager().setAmazonShufflePlayMode(n);
        if (isRequestNeeded) {
            controller.resetAmazonRequest(null);
        }
    }
    @Override
    public void onCanShuffle(boolean n) {
        Logger2.i(RendererController.TAG, "currentCanShuffle:" + n);
        controller.getRendererManager().rendererCanShuffle.postValue(n);
    }
    @Override
    public void onAmazonCanShuffle(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmzCanShuffle:" + n);
        controller.getRendererManager().setAmazonSupportShufflePlayMode(n);
    }
    @Override
    public void onCanRepeat(boolean n) {
        Logger2.i(RendererController.TAG, "currentCanRepeat:" + n);
        controller.getRendererManager().rendererCanRepeat.postValue(n);
    }
    @Override
    public void onCanSeek(boolean n) {
        Logger2.i(RendererController.TAG, "currentCanSeek:" + n);
        controller.getRendererManager().rendererCanSeek.postValue(n);
    }
    @Override
    public void onCanSkipNext(boolean n) {
        Logger2.i(RendererController.TAG, "currentCanSkipNext:" + n);
        controller.getRendererManager().rendererCanSkipNext.postValue(n);
    }
    @Override
    public void onCanSkipPrev(boolean n) {
        Logger2.i(RendererController.TAG, "currentCanSkipPrev:" + n);
        controller.getRendererManager().rendererCanSkipPrev.postValue(n);
    }
    @Override
    public void onCanPause(boolean n) {
        Logger2.i(RendererController.TAG, "currentCanPause:" + n);
        controller.getRendererManager().rendererCanPause.postValue(n);
    }
    @Override
    public void onMuteState(boolean isMute) { controller.getRendererManager().rendererMuteState.postValue(isMute); }
    @Override
    public void onVolume(int n) {
        controller.getRendererManager().rendererMaxVolume = 100;
        controller.getRendererManager().rendererVolume.postValue(n);
        String uuid = controller.getRendererManager().getRendererUUID();
        if (uuid != null) {
            IntegerPair pair = controller.getRendererManager().rendererUpdateCheckList.get(uuid);
            if (pair != null && pair.first != null) {
                Logger2.i(RendererController.TAG, "check list vol current:" + n + " target:" + pair.first);
                if (n != pair.first) {
                    controller.getRendererManager().rendererUpdateVolInvalidEvent.postValue(true);
                    pair.second = null;
                }
                pair.first = null;
            }
        }
    }
    @Override
    public void onPlaybackState(int n) {
        PlaybackState state = PlaybackState.fromValue(n);
        controller.getRendererManager().rendererCurrentState.postValue(state);
        if (controller.getRendererManager().rendererCurrentMedia.getValue() == null) {
            Logger2.i(RendererController.TAG, "currentPlaybackState -> updateRendererCurrentMedia");
            controller.updateRendererCurrentMedia();
            // Amazon source without a link yet: request the URL
            if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC
                    && controller.getRendererManager().currentAmzLink == null) {
                controller.requestAmazonUrl(null);
            }
        }
    }
    @Override
    public void onPlaybackTime(long duration, long maxDuration) {
        Logger2.i(RendererController.TAG, "playbackTime:" + duration + "/" + maxDuration);
        controller.getRendererManager().rendererMaxDuration = maxDuration;
        controller.getRendererManager().rendererCurrentDuration.postValue(duration);
        if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            // The else branch handles a changed max duration or Amazon media that is now present.
            // Both reset the reload spacing, so the next matching tick reloads at once.
            if (maxDuration == lastMaxDuration && controller.getRendererManager().currentAmzMedia == null) {
                // A seek or a skipped tick breaks the one-step match. Reloads happen only during
                // steady playback.
                if (maxDuration > 0 && duration == lastPlaybackTime + 1 && controller.getRendererManager().currentAmzMedia == null) {
                    if (lastReloadTime < 0 || duration - lastReloadTime > 5) {
                        Logger2.i(RendererController.TAG, "playbackTime > reload amazon");
                        controller.requestAmazonUrl(null);
                        lastReloadTime = duration;
                    }
                }
            } else {
                lastReloadTime = -1;
            }
            // The loading reset runs at most once per Amazon stretch. It runs only when there is
            // no Amazon account and the source is neither recently loaded nor busy; otherwise a
            // later tick tries again.
            if (!AmazonSource.getInstance().hasAccount() && !amazonPlaybackStarted && !AmazonSource.getInstance().isRecentlyLoaded() && !AmazonSource.getInstance().isBusy()) {
                AmazonSource.getInstance().resetLoading();
                amazonPlaybackStarted = true;
            }
        } else {
            // Leaving the Amazon source clears both markers, so the next Amazon stretch starts
            // fresh.
            lastReloadTime = -1;
            amazonPlaybackStarted = false;
        }
        // Both values are stored for every source, so the next call always compares against this
        // sample.
        lastPlaybackTime = duration;
        lastMaxDuration = maxDuration;
    }
    @Override
    public void onRendererStateChanged() { controller.updateRendererState(); }
    @Override
    public void onPlexEnable(boolean n) {
        String rendererUUID = controller.getRendererManager().getRendererUUID();
        controller.getRendererManager().setRendererPlexEnable(rendererUUID, n);
        if (!n) {
            controller.getRendererManager().setRendererPlexCode(rendererUUID, null);
            controller.getRendererManager().setRendererPlexEmail(rendererUUID, null);
            controller.getRendererManager().setRendererPlexUsername(rendererUUID, null);
            controller.getRendererManager().setRendererPlexFriendlyName(rendererUUID, null);
        } else {
            controller.getHandler().post(controller.getServerController()::getPlexCode2);
            controller.getHandler().post(controller.getServerController()::getPlexUserInfo2);
        }
    }
    @Override
    public void onPlexCode(String code) {
        Logger2.i(RendererController.TAG, "Plex code(" + controller.getRendererManager().getRendererUUID() + "):" + code);
        controller.getRendererManager().setRendererPlexCode(controller.getRendererManager().getRendererUUID(), code);
    }
    @Override
    public void onMqaSampleRate(int n) {
        controller.getRendererManager().setRendererInt(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_MQA_SAMPLE_RATE", n);
        controller.onRendererAudioChanged();
    }
    @Override
    public void onMqaAuthenticity(String n) {
        controller.getRendererManager().setRendererString(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_MQA_AUTHENTICITY", n);
        MqaMode mqaMode = MqaMode.fromLabel(n);
        if (mqaMode == MqaMode.MQA) {
            controller.setAudioFormatValue("MQA");
        } else if (mqaMode == MqaMode.MQA_STUDIO) {
            controller.setAudioFormatValue("MQA Studio");
        } else {
            controller.clearAudioFormatValue();
        }
    }
    @Override
    public void onAmazonState(String n) {
        boolean isRequestNeeded = false;
        Logger2.i(RendererController.TAG, "currentAmazonState:" + n);
        StatusType stateFromDevice = StatusType.fromLabel(n);
        switch (stateFromDevice) {
            case NO_LOGIN:
                // Logged in on the app but not on the renderer
                isRequestNeeded = AmazonSource.getInstance().isLoggedIn();
                // fall through
            case ERROR:
            case INFO:
            case WARNING:
            case NOTICE:
                controller.getHandler().post(controller.getServerController()::getAmazonMessage2);
                break;
        }
        // The state is stored during this call, before the posted message fetch runs.
        // onAmazonMessage compares rendererAmazonState with NORMAL when the message arrives.
        controller.getRendererManager().rendererAmazonState = stateFromDevice;
        // A renderer that reports NO_LOGIN while the app is logged in is a mismatch. The Amazon
        // source is switched away first, then the app's Amazon login data is cleared and the
        // source reset. Media is refreshed only if the source is still Amazon after the switch.
        if (isRequestNeeded) {
            if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
                controller.switchToDefaultSource();
            }
            Logger2.i(RendererController.TAG, "Amz Test : amazonStateMismatch!!!");
            ConfigManager.getInstance().getAppConfig().clearAmazonDataByLogout();
            AmazonSource.getInstance().reset();

            if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
                controller.updateRendererCurrentMedia();
            }
        } else if (stateFromDevice == StatusType.NO_LOGIN) {
            synchronized (RendererController.getRendererLock()) {
                Logger2.i(RendererController.TAG, "Amz Test : clear data by no login");
                controller.getRendererManager().currentAmzMedia = null;
                controller.getRendererManager().currentAmzReadList = null;
                controller.getRendererManager().clearAmazonCurrentPlaylist();
            }
            AmazonSource.getInstance().reset();
            controller.updateRendererCurrentMedia();
        }
    }
    @Override
    public void onGeneralMessage(String message, int code, String detail) {
        String rendererUUID = controller.getRendererManager().getRendererUUID();
        if (rendererUUID != null) {
            ErrorMessage value = controller.getRendererManager().rendererGeneralMsg.getValue();
            if (value == null || !value.matches(rendererUUID, message, code, detail)) {
                if (message != null) {
                    controller.getRendererManager().rendererGeneralMsg.postValue(new ErrorMessage(rendererUUID, message, code, detail));
                } else {
                    controller.getRendererManager().rendererGeneralMsg.postValue(null);
                }
            }
        }
    }
    @Override
    public void onAmazonEnable(boolean n) {
        Logger2.i(RendererController.TAG, "currentAmazonEnable:" + n);
        boolean needReloadServerUI = controller.getRendererManager().setRendererAmazonEnable(n);
        if (needReloadServerUI) {
            controller.getHandler().postDelayed(controller.getServerController()::getAmazonInfo2, 500);
        }

        if (n) {
            if (!AmazonSource.getInstance().hasAccount() && !AmazonSource.getInstance().isBusy()) {
                AmazonSource.getInstance().resetLoading();
            }
            controller.requestAmazonUrl(null);
        }
    }
    @Override
    public void onAmazonInfoJson(String json) {
        Logger2.i(RendererController.TAG, "currentAmazonInfoJson received");
        if (!TextUtils.isEmpty(json)) {
            try {
                AmazonAuthInfo info = (AmazonAuthInfo) AmazonSource.getInstance().fromJson(json, AmazonAuthInfo.class);
                String rendererUUID = controller.getRendererManager().getRendererUUID();
                controller.getRendererManager().setRendererAmazonToken(rendererUUID, info.getUserAgent());
                controller.getRendererManager().setRendererAmazonUDID(rendererUUID, info.getUdid());
            } catch (Exception e) {
                Logger2.e(RendererController.TAG, e.toString());
            }
        }
    }
    @Override
    public void onBrivaLorEnable(boolean n) {
        Logger2.i(RendererController.TAG, "currentBrivaLorEnable:" + n);
        boolean needReloadServerUI = controller.getRendererManager().setRendererBrivaLorEnable(n);
        if (needReloadServerUI) {
            controller.getHandler().postDelayed(controller.getServerController()::getBrivalorAuthState, 500);
        }

        if (n) {
            controller.getHandler().post(controller.getServerController()::getBrivalorAuthCode);
        }
    }
    @Override
    public void onBrivaLorLoginLink(String url) {
        // Order matters: the BrivaLor capability is refreshed first, and a null url stops before the
        // login link is set. The url is also stored as the token only when
        // setRendererBrivaLorLoginLink returns false.
        if (controller.refreshBrivaLorCapability() && controller.getRendererManager().isRendererBrivaLorEnable() && url != null && !controller.getRendererManager().setRendererBrivaLorLoginLink(url)) {
            controller.getRendererManager().setRendererBrivaLorToken(url);
        }
    }
    @Override
    public void onBrivaLorReturnState(String url) {
        if (controller.refreshBrivaLorCapability() && controller.getRendererManager().isRendererBrivaLorEnable()) {
            controller.getRendererManager().setCurrentRendererBrivaLorReturnState(url);
        }
    }
    @Override
    public void onPlexSupport(boolean n) {
        controller.getRendererManager().currentRendererSupportPlex.postValue(n);
        if (n) controller.getHandler().post(controller.getServerController()::getPlexEnable2);
    }
    @Override
    public void onPlaylistFull() {
        if (controller.getRendererManager().needPlaylistFullEventFromRenderer) {
            controller.getRendererManager().playlistFullEvent.postValue(true);
            controller.getRendererManager().needPlaylistFullEventFromRenderer = false;
        }
    }
    @Override
    public void onAudioFormat(String n) { controller.setAudioFormatValue(n); }
    @Override
    public void onDsdMode() {
        if (controller.getRendererManager().rendererIsDSDMode) {
            controller.setAudioFormatValue("DSD");
        }
    }
    @Override
    public void onInvertPhase(String n) {
        controller.getRendererManager().setRendererString(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_OUTPUT_INVERT_PHASE", n);
        controller.updateRendererState();
    }
    @Override
    public void onDeEmphasis(String n) {
        controller.getRendererManager().setRendererString(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_OUTPUT_DE_EMPHASIS", n);
        controller.updateRendererState();
    }
    @Override
    public void onFormatConversion(String n) {
        controller.getRendererManager().setRendererString(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_FORMAT_CONVERSION", n);
        controller.updateRendererState();
    }
    @Override
    public void onTrackNumber(String n) {
        int rendererSongId;
        try {
            rendererSongId = Integer.parseInt(n);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }
        if (rendererSongId < 0) return;

        int songId = controller.getServerController().getCurrentSongId2();
        controller.getRendererManager().rendererSongId.postValue(songId < 0 ? null : songId);
        Logger2.i(RendererController.TAG, "currentTrackNumber(" + n + ") -> updateRendererCurrentMedia");
        controller.updateRendererCurrentMedia();
    }
    @Override
    public void onServerStateUpdated() {
        if (controller.getRendererManager().serverIsUpnpOnly() == Boolean.TRUE && controller.isServerConnected() && !controller.isServerDbProcessing()) {
            int serverState = controller.getServerController().getServerState();
            Logger2.i(RendererController.TAG, "currentServerStateUpdated:" + serverState);
            if (serverState == LuminServerState.LUMIN_SERVER_IDLE.getCode()) {
                FileUtils.delete(new File(controller.getRendererManager().getAlbumArtFolder(controller.getRendererManager().getServerUUID())));
                controller.syncServerDatabase(true);
            }
        }
    }
    @Override
    public void onServerVersionUpdated() {
        if (controller.getRendererManager().serverIsUpnpOnly() == Boolean.FALSE && controller.isServerConnected() && !controller.isServerDbProcessing()) {
            int serverState = controller.getServerController().getServerState();
            Logger2.i(RendererController.TAG, "currentServerVersionUpdated state:" + serverState);
            if (serverState == LuminServerState.LUMIN_SERVER_IDLE.getCode()) {
                int version = controller.getServerController().getServerDbVersion();
                String hash = controller.getServerController().getServerDbHash();
                Logger2.i(RendererController.TAG, "currentServerVersionUpdated version:" + version);
                Logger2.i(RendererController.TAG, "currentServerVersionUpdated hash:" + hash);
                MediaDatabase database = controller.getServerController().getMediaDb();
                int databaseVersion = database.getDbVersion();
                if (databaseVersion != 0xffff_ffff && version != databaseVersion) {
                    Logger2.i(RendererController.TAG, "currentServerVersionUpdated version diff");
                    controller.syncServerDatabase(false);
                } else if (!TextUtils.equals(hash, database.getDatabaseKey())) {
                    Logger2.i(RendererController.TAG, "currentServerVersionUpdated hash diff");
                    controller.syncServerDatabase(false);
                }
            }
        }
    }
    @Override
    public void onBrivaLorUiSupport(boolean n) {
        Logger2.i(RendererController.TAG, "currentBrivaLorUISupport:" + n);
        controller.getRendererManager().setRendererSupportBrivaLorUI(n);
        if (n) controller.getHandler().post(controller.getServerController()::getBrivalorAuthState);
    }
    @Override
    public void onTidalLoginUrl(String tidalUrl, String macAddress) {}
    @Override
    public void onTidalTokenUpdated() { controller.getRendererManager().rendererTidalTokenUpdated(); }
    @Override
    public void onTidalLoginError(String tidalLoginError) { controller.getRendererManager().rendererTidalLoginErrorMsg.postValue(tidalLoginError); }
    @Override
    public void onServerSmbEnable(boolean n) {
        controller.getRendererManager().setServerSMBEnable(n);
        if (!n && RendererController.getInstance().isServerConnected()) {
            controller.getHandler().post(()->controller.getServerController().rescanServer());
        }
    }
    @Override
    public void onServerSmbRequestLogin(boolean n) { controller.getRendererManager().setServerSMBRequestLogin(n); }
    @Override
    public void onVeltabexTokenUpdated() { controller.getRendererManager().rendererVeltabexTokenUpdated(); }
    @Override
    public void onVeltabexLoginError(String veltabexLoginError) { controller.getRendererManager().rendererVeltabexLoginErrorMsg.postValue(veltabexLoginError); }
    @Override
    public void onServicesUpdated() {
        controller.getRendererManager().setRendererTidalEnable(controller.getServerController().isTidalEnabled2());
        controller.getRendererManager().setRendererVeltabexEnable(controller.getServerController().isVeltabexEnabled2());
    }
    @Override
    public void onSelectedSource(String n) {
        controller.clearAlbumArtTasksIfNeeded();
        controller.setCurrentSourceName(n);
        controller.getRendererManager().rendererSourceList.postValue(controller.getServerController().getSourceList());
        Logger2.i(RendererController.TAG, "currentSelectedSource -> updateRendererCurrentMedia");
        controller.updateRendererCurrentMedia();
    }
    @Override
    public void onBitDepth(String n) { controller.setBitDepthValue(n); }
    @Override
    public void onMqaProvenance(String n) {
        controller.getRendererManager().setRendererString(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_MQA_PROVENANCE", n);
        controller.onRendererAudioChanged();
    }
    @Override
    public void onMqaCreatorId(int n) {
        controller.getRendererManager().setRendererInt(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_MQA_CREATOR_ID", n);
        controller.updateRendererState();
    }
    @Override
    public void onSamplingRate(String value) { controller.setSamplingRateValue(value); }
    @Override
    public void onBitRate(String value) {
        if (TextUtils.isEmpty(value) || controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_INPUT) {
            controller.getRendererManager().rendererCurrentBitRate.postValue(null);
        } else {
            try {
                int n = Integer.parseInt(value);
                controller.getRendererManager().rendererCurrentBitRate.postValue(n);
            } catch (NumberFormatException e) {
                Logger2.e(RendererController.TAG, e.toString());
                controller.getRendererManager().rendererCurrentBitRate.postValue(null);
            }
        }
    }
    @Override
    public void onDbScanProgress(int current, int total) {
        controller.getRendererManager().setCurrentDBScanProgress(current, total);
        if (total <= 0) return;

        if (current < total) {
            if (!controller.getRendererManager().dbLoadingIsCompleted(controller.getRendererManager().getRendererUUID())) {
                controller.getRendererManager().addToAlbumLoading(controller.getRendererManager().getRendererUUID());
            }
        } else if (current == total) {
            controller.getRendererManager().removeFromAlbumLoading(controller.getRendererManager().getRendererUUID());
        }
    }
    @Override
    public void onServerDbState(DeviceState n) {
        controller.getRendererManager().setCurrentServerDBState(n);
        if (!controller.isServerDbBackground() && n == DeviceState.STATE_IDLE) {
            controller.getRendererManager().setServerDBProcessing(false);
            controller.getServerHandler().post(() -> {
                controller.getServerController().getMediaDb().isDatabaseEntry(controller.getRendererManager().getServerUUID());
                controller.getRendererManager().setServerIsUpnpOnly(Boolean.FALSE);
            });
        }
    }
    @Override
    public void onServerDbFailed(String n, String dbPath) {
        if (TextUtils.isEmpty(n)) return;

        boolean isLoading = controller.isDbLoading();
        if (isLoading) {
            controller.getRendererManager().removeFromDBLoading(n);
        }

        if (TextUtils.isEmpty(dbPath)) {
            File dbFile = new File(controller.getRendererManager().getDiskDir(), n + ".db");
            dbPath = dbFile.toString();
        }

        controller.getRendererManager().setCurrentServerDBState(DeviceState.STATE_FAIL);
        controller.getRendererManager().setServerDBBackgroundProcessing(controller.isServerDbProcessing());
        NameValue serverDB = new NameValue();
        serverDB.name = n;
        serverDB.value = dbPath;
        controller.getRendererManager().serverDBReadyEvent.postValue(serverDB);

        controller.clearAlbumArtTasks();
        controller.getDbHandler().postDelayed(controller.albumArtTask, 5000);
    }
    @Override
    public void onServerUpgradeInfo(UpgradeKey key, String value) { controller.getServerDbLoader().handleMessage(key, value); }
    @Override
    public void onPlaylistUpdated() {
        controller.getRendererManager().playlistUpdated();
        Logger2.i(RendererController.TAG, "playListUpdated -> updateRendererCurrentMedia");
        controller.updateRendererCurrentMedia();
        // Amazon source: request the URL again after the queue changed
        if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            controller.requestAmazonUrl(null);
        }
    }
    @Override
    public void onRendererStandby() {
        controller.getHandler().post(() -> {
            controller.clearRendererState();
            controller.getRendererManager().setLastUpnpRendererStandby(true);
        });
    }
    @Override
    public void onRendererUpgradeInfo(UpgradeKey key, String value) { controller.getRendererDbLoader().handleMessage(key, value); }
    @Override
    public void onRendererUpgradeProgress(int n) { controller.getRendererDbLoader().onProgress(n); }
    @Override
    public void onServerUpgradeProgress(int n) { controller.getServerDbLoader().onProgress(n); }
    @Override
    public void onPlexUsername(String username) { controller.getRendererManager().setRendererPlexUsername(controller.getRendererManager().getRendererUUID(), username); }
    @Override
    public void onPlexAccount(String username, String friendlyName, String email) {
        controller.getRendererManager().setRendererPlexUsername(controller.getRendererManager().getRendererUUID(), username);
        controller.getRendererManager().setRendererPlexFriendlyName(controller.getRendererManager().getRendererUUID(), friendlyName);
        controller.getRendererManager().setRendererPlexEmail(controller.getRendererManager().getRendererUUID(), email);
    }
    @Override
    public void onPlexEmail(String email) { controller.getRendererManager().setRendererPlexEmail(controller.getRendererManager().getRendererUUID(), email); }
    @Override
    public void onAmazonListUpdated(int n) {
        Logger2.i(RendererController.TAG, "amazonListUpdated(" + n + ")");
        Logger2.i(RendererController.TAG, "Amz Test : amazonListUpdated(" + n + ")");
        boolean shouldClearMedia = controller.getRendererManager().amazonListUpdated(n);
        int[] list = controller.getServerController().getCurrentAmazonList2();
        if (list != null) {
            // The log text lists the ids in order, for example [ 3 5 8 ].
            StringBuilder sb = new StringBuilder("[ ");
            for (int index : list) {
                sb.append(index);
                sb.append(" ");
            }
            sb.append("]");
            Logger2.i(RendererController.TAG, "amazonListUpdated list:" + sb);
            Logger2.i(RendererController.TAG, "Amz Test : amazonListUpdated(" + n + ") list count = " + list.length);
            if (shouldClearMedia) {
                controller.getRendererManager().currentAmzReadListIndex = list;
                controller.updateAmazonReadList(list);
                amazonListRetryCount = 0;
            } else {
                // After 3 updates without media, read the list anyway
                if (++amazonListRetryCount >= 3 && controller.getRendererManager().currentAmzMedia == null) {
                    Logger2.i(RendererController.TAG, "amazonListUpdated by retry");
                    controller.updateAmazonReadList(list);
                    amazonListRetryCount = 0;
                }
            }
        } else {
            // An empty list is ignored within 3000 ms of the last Amazon link time, and also while
            // a MIX entry is playing. Otherwise the index, play group, media, read list and
            // current playlist are all cleared. The media is refreshed only on the Amazon source.
            long elapsed = SystemClock.elapsedRealtime() - controller.getRendererManager().currentAmzLinkTimeMs;
            if (elapsed <= 3000) {
                Logger2.i(RendererController.TAG, "Amz Test : amazonListUpdated(" + n + ")  > empty case, but not clear");
                return;
            }
            if (controller.getRendererManager().currentAmzMedia instanceof TorleniaEntry) {
                EEntryType currentMediaType = ((TorleniaEntry) controller.getRendererManager().currentAmzMedia).entryType;
                if (currentMediaType == EEntryType.MIX) {
                    Logger2.i(RendererController.TAG, "Amz Test : amazonListUpdated(" + n + ")  > empty case, but not clear for mix media");
                    return;
                }
            }

            controller.getRendererManager().currentAmzReadListIndex = null;
            Logger2.i(RendererController.TAG, "Amz Test : amazonListUpdated(" + n + ") list is null");
            controller.getRendererManager().renderAmzPlayGroup.clear();
            controller.getRendererManager().currentAmzMedia = null;
            controller.getRendererManager().currentAmzReadList = null;
            controller.getRendererManager().clearAmazonCurrentPlaylist();
            if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
                controller.updateRendererCurrentMedia();
            }
        }
    }

    @Override
    public void onAmazonListItem(String uri, String metaData, int id) {
        Logger2.i(RendererController.TAG, "amazonListItem id:" + id);
        Logger2.i(RendererController.TAG, "amazonListItem uri:" + uri);
        Logger2.i(RendererController.TAG, "amazonListItem metaData:" + metaData);
        MediaItem mediaItem = controller.getServerController().parseMediaObject(metaData);
        if (mediaItem != null) {
            Logger2.i(RendererController.TAG, "amazonListItem metaData-uri:" + mediaItem.sourceUrl);
            Logger2.i(RendererController.TAG, "amazonListItem metaData-album:" + mediaItem.albumName);
            Logger2.i(RendererController.TAG, "amazonListItem metaData-albumArt:" + mediaItem.coverUrl);
            new TorleniaEntry().copyFrom(mediaItem);
        }
    }
    @Override
    public void onAmazonListItemUpdated() {
        Logger2.i(RendererController.TAG, "amazonListItemUpdated");
        String key = controller.getRendererManager().currentAmzLink;
        Logger2.i(RendererController.TAG, "Amz Test : amazonListItemUpdated key:" + key);
        int[] idList = controller.getRendererManager().currentAmzReadListIndex;
        if (idList != null && idList.length > 0) {
            controller.getDownloadHandler().post(() -> {
                Logger2.i(RendererController.TAG, "Amz Test : amazonListItemUpdated TP1 key:" + key);
                if (TextUtils.equals(key, controller.getRendererManager().currentAmzLink)) {
                    Logger2.i(RendererController.TAG, "Amz Test : amazonListItemUpdated TP2 key:" + key + "idList size:" + idList.length);
                    ArrayList<MediaItem> updateList = new ArrayList<>();
                    // Retrieving data based on the index
                    for (int index : idList) {
                        MediaItem item = controller.getAmazonMediaItem(index);
                        if (item != null) {
                            item.parentKey = key;
                            updateList.add(item);
                            Logger2.i(RendererController.TAG, "amazonListItemUpdated media(" + index + ")-title:" + item.title);
                        } else {
                            Logger2.i(RendererController.TAG, "amazonListItemUpdated media(" + index + ") null");
                        }
                    }
                    controller.getRendererManager().currentAmzReadList = updateList;
                    // Only playlist and album groups take the item list
                    EEntryType groupType = controller.getRendererManager().renderAmzPlayGroup.entryType;
                    if (groupType == EEntryType.PLAYLIST || groupType == EEntryType.ALBUM) {
                        if (controller.getRendererManager().getAmazonCurrentPlaylist() == null) {
                            Logger2.i(RendererController.TAG, "amazonListItemUpdated > setAmazonCurrentPlaylist(" + updateList.size() + ")");
                            controller.getRendererManager().setAmazonCurrentPlaylist(updateList);
                        }
                        controller.getRendererManager().renderAmzPlayGroup.fill(key, updateList);
                    }
                } else {
                    Logger2.i(RendererController.TAG, "Amz Test : amazonListItemUpdated key changed:" + key + " -> " + controller.getRendererManager().currentAmzLink);
                }
            });
        } else {
            if (idList == null) {
                Logger2.i(RendererController.TAG, "Amz Test : amazonListItemUpdated null case");
            } else {
                Logger2.i(RendererController.TAG, "Amz Test : amazonListItemUpdated list 0 count");
            }
        }
    }
    @Override
    public void onRestoreAudioInfo() {
        if (controller.getRendererManager().rendererCurrentBitDepth > 0) {
            int bitDepth = controller.getRendererManager().rendererCurrentBitDepth;
            controller.getRendererManager().rendererCurrentBitDepth = 0;
            controller.setBitDepthValue(String.valueOf(bitDepth));
        }
        if (controller.getRendererManager().rendererCurrentSamplingRate > 0) {
            int samplingRate = controller.getRendererManager().rendererCurrentSamplingRate;
            controller.getRendererManager().rendererCurrentSamplingRate = 0;
            controller.setSamplingRateValue(String.valueOf(samplingRate));
        }
    }
    @Override
    public void onOutputSampleRate(int n) {
        controller.getRendererManager().setRendererInt(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_OUTPUT_SAMPLE_RATE", n);
        controller.onRendererAudioChanged();
    }
    @Override
    public void onOutputBitDepth(int n) {
        controller.getRendererManager().setRendererInt(controller.getRendererManager().getRendererUUID(), "AUDIO_PROPERTY_OUTPUT_BIT_DEPTH", n);
        controller.onRendererBitDepthChanged();
    }
    @Override
    public void onMetaText(String msg) {
        Logger2.i(RendererController.TAG, "currentMetaText:" + msg);
        controller.resetMetaState();
        controller.getRendererManager().setRendererMetaText(msg);
        Logger2.i(RendererController.TAG, "currentMetaText(" + msg + ") -> updateRendererCurrentMedia");
        controller.updateRendererCurrentMedia();
    }
    @Override
    public void onMetaData(String msg) {
        Logger2.i(RendererController.TAG, "currentMetaData:" + msg);
        controller.resetMetaState();
        controller.getRendererManager().setRendererMetaData(msg);
        Logger2.i(RendererController.TAG, "currentMetaData(" + msg + ") -> updateRendererCurrentMedia");
        controller.updateRendererCurrentMedia();
        if (controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            Logger2.i(RendererController.TAG, "currentMetaData & SOURCE_TYPE_AMAZON_MUSIC");
            // Request the URL only when the last metadata is more than a second old
            if (SystemClock.elapsedRealtime() - controller.getLastMetaDataTime() > 1000) {
                controller.requestAmazonUrl(null);
            }
        }
    }
    @Override
    public void onAmazonMessage(String n) {
        Logger2.i(RendererController.TAG, "currentAmazonMsg:" + n);
        boolean shouldNotifyUi = controller.getRendererManager().rendererAmazonState != StatusType.NORMAL;
        if (controller.getAmazonErrorTime() != 0 && SystemClock.elapsedRealtime() - controller.getAmazonErrorTime() < 5000) {
            shouldNotifyUi = true;
            controller.getRendererManager().showedErrorPopUpAmzDesc = null;
        }

        if (shouldNotifyUi) {
            PopupConfig msg = AmazonSource.getInstance().parseDialogEvent(n);
            if (msg != null) {
                controller.getRendererManager().rendererAmazonErrorMsg.postValue(msg);
                try {
                    // A message counts as the skip limit only when its data list holds "amazon" at
                    // position 0 and "skip-limit" at position 2. Any other list, or a failed cast
                    // or index, clears the stored skip-limit message.
                    ArrayList<String> list = (ArrayList<String>)msg.firstData;
                    if ("amazon".equals(list.get(0)) && "skip-limit".equals(list.get(2))) {
                        controller.getRendererManager().rendererAmazonSkipLimitMsg = msg;
                    } else {
                        controller.getRendererManager().rendererAmazonSkipLimitMsg = null;
                    }
                } catch (Exception e) {
                    Logger2.e(RendererController.TAG, e.toString());
                    controller.getRendererManager().rendererAmazonSkipLimitMsg = null;
                }
            }
        }

        // The error time is cleared after every message, so the 5000 ms window applies to one
        // message only.
        controller.setAmazonErrorTime(0);
    }

    @Override
    public void onAmazonUiSupport(boolean n) {
        // Support is stored; the Amazon info is fetched only when support is true.
        Logger2.i(RendererController.TAG, "currentAmazonUISupport:" + n);
        controller.getRendererManager().setRendererSupportAmazonUI(n);
        if (n) {
            controller.getHandler().post(controller.getServerController()::getAmazonInfo2);
        }
    }
    @Override
    public void onAmazonUrl(String url, int index) {
        Logger2.i(RendererController.TAG, "currentAmazonUrl:" + url + " (" + index + ")");
        Logger2.i(RendererController.TAG, "Amz Test : currentAmazonUrl:" + url + " (" + index + ")");
        controller.getAmazonUrlCache().put(url, index);
        controller.onAmazonUrlChanged();
    }
    @Override
    public void onChannelChanged() {
        if (controller.resetMetaState() || controller.getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_RADIO) {
            Logger2.i(RendererController.TAG, "currentChannelChanged -> updateRendererCurrentMedia");
            controller.updateRendererCurrentMedia();
        }
    }
    @Override
    public void onRadioListUpdated() {
        controller.getRendererManager().radioListUpdated();
    }
    @Override
    public void onRendererAdded(DeviceDetails deviceDetails) {
        if (deviceDetails != null && controller.getRendererManager().isStorageValid() && !controller.getServerController().isStopped()) {
            String lastRendererId;
            if (controller.getRendererManager().isLastUpnpRendererStandby()) {
                lastRendererId = "";
            } else {
                lastRendererId = controller.getRendererManager().getLastUpnpRendererUUID();
            }

            if (lastRendererId.equalsIgnoreCase(deviceDetails.id)) {
                // The lock is the handler object itself. Code that locks the same handler sees the
                // refreshing flag and the pending runnable set together with their posting.
                synchronized (controller.getHandler()) {
                    controller.setRendererRefreshing(true);
                    controller.getHandler().postDelayed(() -> {
                        controller.loadRenderer(lastRendererId);
                        controller.setRendererRefreshing(false);
                    }, 200);
                }
            } else {
                synchronized (controller.getHandler()) {
                    if (controller.isServerSwitching() || controller.isRendererSwitching() || controller.getPendingRunnable() != null) {
                        return;
                    }

                    controller.setPendingRunnable(() -> controller.runLoadRenderer());
                    long delay = TextUtils.isEmpty(lastRendererId) ? 200 : 10000;
                    controller.getHandler().postDelayed(controller.getPendingRunnable(), delay);
                }
            }
        }

        // The renderer list is refreshed for every added device, including a null one.
        controller.getRendererList();

        try {
            // The add is reported for analysis only for a renderer already in the cache that has a
            // non-empty product room path. Any exception here is printed and does not stop the
            // callback.
            if (deviceDetails != null && controller.getRendererManager().rendererFoundInCache(deviceDetails.id)) {
                String rendererModel = deviceDetails.model;
                String rendererManufacturer = deviceDetails.manufacturer;
                String dbPath = controller.getServerController().getProductRoom2(deviceDetails.id);
                if (!TextUtils.isEmpty(dbPath)) {
                    controller.getRendererManager().reportAnalysisAddRenderer(deviceDetails.id, rendererModel, rendererManufacturer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServerAdded(DeviceDetails deviceDetails) {
        if (deviceDetails != null && controller.getRendererManager().isStorageValid()) {
            // kept, so that its library can be shown while the server is away
            controller.getRendererManager().saveServerDevice(deviceDetails);
            if (controller.getServerController().getCurrentServer2() == null) {
                String lastServerId = controller.getRendererManager().getLastUpnpServerUUID();
                if (lastServerId.equalsIgnoreCase(deviceDetails.id)) {
                    controller.getRendererManager().setServerIsOfflineMode(false);
                    controller.getWorkerHandler().postDelayed(() -> controller.connectServer(lastServerId, false), 200);
                }
            }
        }

        controller.getRendererManager().cacheMediaServerIP(controller.getMediaServerList());
    }
    @Override
    public void onServerRemoved(DeviceDetails deviceDetails) {
        if (deviceDetails != null && controller.getRendererManager().isStorageValid()) {
            String lastServerId = controller.getRendererManager().getLastUpnpServerUUID();
            if (lastServerId.equalsIgnoreCase(deviceDetails.id)) {
                // A library downloaded from it is browsed offline, from the local copy, while it is away.
                controller.getRendererManager().setServerIsOfflineMode(controller.getServerController().serverDbExist(lastServerId));
                DeviceDetails current = controller.getServerController().getCurrentServer2();
                if (current != null && lastServerId.equalsIgnoreCase(current.id)) {
                    ServerWaitTask task = new ServerWaitTask(this, deviceDetails);
                    controller.getWorkerHandler().postDelayed(task, 200);
                } else {
                    controller.getWorkerHandler().post(() -> controller.reconnectServer(lastServerId, true));
                }
            }
        }

        controller.getRendererManager().cacheMediaServerIP(controller.getMediaServerList());
        if (deviceDetails != null) {
            controller.getRendererManager().updateServerVersionWhenRemove(deviceDetails.id);
        }
    }

    @Override
    public void onRendererRemoved(DeviceDetails deviceDetails, boolean n) {
        if (n) controller.clearRendererState();
        controller.getRendererList();
        if (deviceDetails != null) {
            controller.getRendererManager().updateRendererVersionWhenRemove(deviceDetails.id);
        }
    }

}
