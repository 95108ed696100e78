/*
 * Keeps the player screen's state for the current renderer in LiveData fields, turns user gestures
 * (seek, volume, repeat, shuffle, like, open or close views) into RendererController and
 * NowPlayingState calls, and reconciles renderer reports back into the display. Every timer
 * (hideControlsTask, autoHideTask, seekTask, resetProgressTask, volumeTask) runs on the one
 * main-looper Handler h, and each is cancelled before it is posted again. Local changes stamp a
 * time in setProgress or setVolumeDirect, and onProgressUpdate and setVolume use that stamp to
 * drop or defer renderer reports that arrive within volumeDebounceMs, so the UI does not jump
 * back. New media, sources and renderers arrive through updateMedia, setSource, setPlaylistIndex
 * and onRendererChanged, which clear the display through resetMediaState and refresh repeat and
 * shuffle.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.drataro.upnpcontroller.manager.torlenia.models.ActionResponse;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;

import app.ConfigManager;
import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumEntry;
import app.browse2.AlbumRef;
import app.browse2.CopiedItem;
import app.browse2.IndexedEntry;
import app.browse2.InputSource;
import app.browse2.LocalItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.NamedItem;
import app.browse2.RequestBase;
import app.browse2.SortedItem;
import app.browse2.StreamService;
import app.browse2.TrackItem;
import torlenia.TorleniaMapper;
import app.device.DeviceDetails;
import app.device.PlaybackState;
import app.device.SourceType;
import app.model.MediaType;
import app.model.PopupConfig;
import app.model.RepeatMode;
import app.model.TimedValue;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import util.log.Logger2;
import util.log.UiUtils;

public class PlayerViewModel extends ViewModel {

    /**
     * Log tag passed to every Logger2 call in this class.
     */
    public static final String TAG = "y1.n";
    /**
     * Delay before hideControlsTask hides the controls; it is static and mutable, so a change
     * applies to every instance.
     */
    public static int uiTimeoutMs = 10000;
    /**
     * Every Runnable in this class is posted here, so all delayed work runs on the main thread.
     */
    public final Handler h = new Handler(Looper.getMainLooper());
    public MutableLiveData<String> rendererName = new MutableLiveData<String>();
    /**
     * setPlaying compares against getValue(), which reflects a postValue only after the main
     * thread dispatches it.
     */
    public final MutableLiveData<Boolean> playingState = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> lockedState = new MutableLiveData<>(Boolean.FALSE);
    public MutableLiveData<Integer> volumeLive = new MutableLiveData<>();
    public MutableLiveData<Long> progressLive = new MutableLiveData<>();
    public MutableLiveData<String> titleLive = new MutableLiveData<>();
    public MutableLiveData<String> artistLive = new MutableLiveData<>();
    public MutableLiveData<String> albumLive = new MutableLiveData<>();
    public MutableLiveData<StreamService> statusLive = new MutableLiveData<>();
    public MutableLiveData<InputSource> artworkLive = new MutableLiveData<>();
    public MutableLiveData<SourceType> sourceLive = new MutableLiveData<>();
    public MutableLiveData<MediaItem> mediaLive = new MutableLiveData<>();
    /**
     * Mirrors the controlsVisible field; the field, not this LiveData, drives every visibility
     * decision.
     */
    public MutableLiveData<Boolean> controlsVisibleLive = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> pausedLive = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> mutedLive = new MutableLiveData<>(false);
    public MutableLiveData<RepeatMode> repeatLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> shuffleLive = new MutableLiveData<>();
    /**
     * Written only by setSource; when it is null, neither the playlist, radio nor Amazon branches
     * match.
     */
    public SourceType sourceType;
    public int sourceSubtype;
    /**
     * True after a local volume change until setVolume accepts a renderer report.
     */
    public boolean volumeChanged;
    public boolean controlsVisible;
    /**
     * Set by setProgress and cleared when onProgressUpdate accepts a report or resetMediaState
     * runs.
     */
    public boolean seekPending;
    /**
     * errorReported and retryCount together limit the duration-mismatch recovery in
     * onProgressUpdate to one requestAmazonUrl call per media item; updateMedia resets both.
     */
    public boolean errorReported;
    public boolean paused;
    public boolean muted;
    public int retryCount;
    /**
     * Taken from accepted setVolume reports; 0 means no report yet, and adjustVolume then does
     * nothing.
     */
    public int maxVolume;
    public int lastVolume;
    /**
     * A null index while the source is SOURCE_TYPE_PLAYLIST clears the displayed media.
     */
    public Integer playlistIndex;
    public MediaItem currentMedia;
    public boolean isLoading;
    /**
     * Throttles the delayed refreshPosition in updateMedia to one per 1500 ms; onRendererChanged
     * resets it to 0 so the next update syncs.
     */
    public long lastSyncTime;
    /**
     * Stamped by togglePlayback when play is requested and read by isRecentlyStarted; 0 means no
     * recent request.
     */
    public long lastStopTime = 0;
    /**
     * Stamp of the last local volume change; 0 means no debounce window is open.
     */
    public long volumeSetTime;
    /**
     * Stamp of the last local seek; 0 means renderer progress reports are accepted without the
     * settle checks.
     */
    public long lastSeekTime;
    public final long shortDelayMs = 1500;
    public final long longDelayMs = 4000;
    /**
     * Current track duration; 0 means unknown, and seekBy and scheduleSeek then do nothing.
     */
    public long durationMs;
    /**
     * durationBaseMs and basePositionMs snapshot the values given to setProgress so
     * onProgressUpdate can tell an echo of the local seek from a stale report.
     */
    public long durationBaseMs;
    public long basePositionMs;
    public long lastUpdateTime;
    /**
     * Also serves as the seek settle window in onProgressUpdate, not only for volume.
     */
    public final long volumeDebounceMs = 3500;
    public float bitRateTextSize;
    public float deviceTextSize;
    public PlayerViewModel() {

    }

    public LiveData getPlaying() {
        return playingState;
    }

    /**
     * Posting true starts a 10000 ms autoHideTask that posts false again, so the playing flag
     * lapses unless updateControlsAutoHide keeps renewing it; posting false cancels that timer.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            if (playingState.getValue() != Boolean.TRUE) {
                playingState.postValue(Boolean.TRUE);
                scheduleAutoHide(true);
            }
        } else {
            if (playingState.getValue() != Boolean.FALSE) {
                playingState.postValue(false);
                cancelTask(autoHideTask);
            }
        }
    }

    public LiveData<Boolean> getLocked() {
        return lockedState;
    }

    /**
     * Posts only on a change, so repeated calls with the same value send no extra updates to
     * observers.
     */
    public void setLocked(boolean locked) {
        if (locked) {
            if (lockedState.getValue() != Boolean.TRUE)
                lockedState.postValue(Boolean.TRUE);
        } else {
            if (lockedState.getValue() != Boolean.FALSE)
                lockedState.postValue(locked);
        }
    }

    /**
     * Restarts the full uiTimeoutMs countdown, but only while controls are shown; hidden controls
     * stay hidden.
     */
    public void restartHideTimer() {
        if (controlsVisible) {
            cancelTask(hideControlsTask);
            h.postDelayed(hideControlsTask, uiTimeoutMs);
        }
    }

    /**
     * The timer is cancelled even when the controls are already hidden, so no stale hide fires
     * later.
     */
    public void hideControls() {
        cancelTask(hideControlsTask);
        if (controlsVisible) {
            controlsVisible = false;
            controlsVisibleLive.postValue(false);
        }
    }

    /**
     * Returns true only when this call made the controls visible; the hide countdown restarts in
     * both cases.
     */
    public boolean showControls() {
        cancelTask(hideControlsTask);
        h.postDelayed(hideControlsTask, uiTimeoutMs);
        if (!controlsVisible) {
            controlsVisible = true;
            controlsVisibleLive.postValue(true);
            return true;
        }
        return false;
    }

    /**
     * Pausing while muted also unmutes. Trace paused=false, muted=true: setPaused(true), then
     * toggleMuted sets muted=false and stops because muted is no longer true, leaving paused=true
     * and muted=false; the two toggles never leave both flags true.
     */
    public void togglePaused() {
        setPaused(!isPaused());
        if (isPaused() && isMuted()) {
            toggleMuted();
        }
    }

    /**
     * Reports are filtered only when they look like echoes of the last local seek (same duration,
     * or zero duration with non-zero progress) and arrive within volumeDebounceMs of it.
     */
    public void onProgressUpdate(long progress, long duration) {
        // ignore renderer reports while a local seek is still settling
        if (((duration != 0 && durationBaseMs == duration) || (duration == 0 && progress != 0))
                && lastSeekTime != 0 && SystemClock.elapsedRealtime() - lastSeekTime < volumeDebounceMs) {
            // Example after setProgress(60000, 200000): a report of 30000 is dropped because it is
            // below the base, 60003 is accepted because it lies within base to base+4, and any
            // report is dropped while seekTask has not yet sent that same position.
            if (pendingSeek != -1 && pendingSeek == basePositionMs) {
                return;
            } else if (basePositionMs > progress || progress > basePositionMs + 4) {
                return;
            } else if (duration == 0) {
                return;
            }
        } else {
            // Outside the window, or with a different duration, the stamp is cleared so later
            // reports pass without checks.
            lastSeekTime = 0l;
        }
        seekPending = false;
        cancelTask(resetProgressTask);
        durationMs = duration;
        progressLive.postValue(progress);
        if (currentMedia instanceof TorleniaEntry) {
            // For TorleniaEntry media, each report whose duration differs from the media's own
            // counts as a retry; on the fourth in a row (retryCount > 3) a new URL is requested
            // once; a match or either duration being 0 resets the count.
            if (duration > 0 && currentMedia.duration > 0 && duration != currentMedia.duration) {
                Logger2.debug(TAG, "data mismatch dur=" + duration + " media dur=" + currentMedia.duration);
                if (!errorReported) {
                    if (++retryCount > 3) {
                        RendererController.getInstance().requestAmazonUrl(null);
                        errorReported = true;
                    }
                }
            } else {
                retryCount = 0;
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        pausedLive.postValue(paused);
    }

    public void toggleMuted() {
        setMuted(!isMuted());
        if (isPaused() && isMuted()) {
            togglePaused();
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        mutedLive.postValue(muted);
    }

    /**
     * Posted by showControls and restartHideTimer after uiTimeoutMs.
     */
    public final Runnable hideControlsTask = () -> {
        if (controlsVisible) {
            hideControls();
        }
    };

    /**
     * Maps a slider position onto the track, e.g. duration 200000, max 1000, progress 250 gives
     * 200000*250/1000 = 50000; when max equals the duration the progress is used as is.
     * pendingSeek is set after setProgress because setProgress resets it to -1. While isLoading,
     * no seek is scheduled here.
     */
    public void seekToFraction(int progress, int maxProgress) {
        long durationMs = this.durationMs;
        if (durationMs > 0 && maxProgress > 0) {
            long newPosition = durationMs == maxProgress ? progress : durationMs * progress / maxProgress;
            setProgress(newPosition, durationMs);
            pendingSeek = (int) newPosition;
            if (!isLoading) {
                scheduleSeek(0);
            }
        }
        updateControlsAutoHide();
    }

    /**
     * Moves the position back by 2 through seekBy, which clamps at 0 and sends the seek after 500
     * ms.
     */
    public void skipPrevious() {
        if (!isLoading) {
            seekBy(-2);
            updateControlsAutoHide();
        }
    }

    /**
     * Moves the position forward by 2 through seekBy, which clamps at durationMs.
     */
    public void seekForward() {
        if (!isLoading) {
            seekBy(2);
            updateControlsAutoHide();
        }
    }

    /**
     * Renews the playing flag's 10000 ms timer only while it is true; it never sets it to true.
     */
    public void updateControlsAutoHide() {
        scheduleAutoHide(playingState.getValue() == Boolean.TRUE);
    }

    /**
     * For TorleniaEntry media, a renderer that reports FALSE for skip-next and a configured limit
     * message get the popup instead of the skip; showedErrorPopUpAmzDesc is cleared first. A null
     * capability counts as allowed. markPlaybackTime follows next() only for these entries.
     */
    public void skipForward() {
        if (currentMedia instanceof TorleniaEntry) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            if (config.rendererCanSkipNext.getValue() == Boolean.FALSE) {
                PopupConfig msg = config.rendererAmazonSkipLimitMsg;
                if (msg != null) {
                    config.showedErrorPopUpAmzDesc = null;
                    config.rendererAmazonErrorMsg.postValue(msg);
                    return;
                }
            }
            RendererController.getInstance().next();
            RendererController.getInstance().markPlaybackTime();
        } else {
            RendererController.getInstance().next();
        }
    }

    /**
     * True only for the NETAUX source with subtype 2.
     */
    public boolean isNetAuxSource() {
        return sourceType == SourceType.SOURCE_TYPE_NETAUX && sourceSubtype == 2;
    }

    /**
     * For Amazon sources the cycle depends on capability: NONE goes to REPEAT if allowed, else
     * REPEAT1; REPEAT goes to REPEAT1 if allowed, else NONE; REPEAT1 goes to NONE. With only
     * REPEAT allowed, NONE goes to REPEAT and back to NONE. With neither allowed, only the display
     * is resynced.
     */
    public void cycleRepeat() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (!isAmazonMusicSource()) {
            RendererController.getInstance().setRepeat(nextRepeatMode(config.rendererRepeatState.getValue()));
            return;
        }
        boolean canRepeat1 = config.rendererAmazonMediaCanRepeat1();
        boolean canRepeat = config.rendererAmazonMediaCanRepeat();
        if (!canRepeat1 && !canRepeat) {
            refreshRepeat();
            return;
        }
        Boolean shuffle = shuffleLive.getValue();
        RepeatMode currentMode = repeatLive.getValue();
        // Both values must be known because applyRepeatMode sends shuffle and repeat together in
        // one call.
        if (currentMode != null && shuffle != null) {
            RepeatMode newMode = currentMode;
            // cycle repeat mode
            switch (currentMode) {
                case NONE:
                    newMode = canRepeat ? RepeatMode.REPEAT : RepeatMode.REPEAT1;
                    break;
                case REPEAT:
                    newMode = canRepeat1 ? RepeatMode.REPEAT1 : RepeatMode.NONE;
                    break;
                case REPEAT1:
                    newMode = RepeatMode.NONE;
                    break;
            }
            if (newMode != currentMode) {
                applyRepeatMode(shuffle, newMode);
            }
        }
    }

    public void openNowPlaying() {
        openPlayer(false);
    }

    public void volumeUp() {
        adjustVolumeAndRefresh(1);
    }

    /**
     * Sends seek(0) directly rather than through seekTask, while setProgress marks it as a local
     * seek so stale reports in the settle window are dropped.
     */
    public void restartTrack() {
        if (!isLoading) {
            ConfigManager.getInstance().getAppConfig();
            RendererController.getInstance().seek(0);
            setProgress(0, durationMs);
            updateControlsAutoHide();
        }
    }

    public void volumeDown() {
        adjustVolumeAndRefresh(-1);
    }

    /**
     * Outside Amazon sources the renderer's shuffle state is inverted, with null treated as off so
     * it becomes on. For Amazon sources shuffle is flipped through applyRepeatMode with the
     * current repeat mode kept.
     */
    public void toggleShuffle() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (!isAmazonMusicSource()) {
            boolean shuffle = !(config.rendererShuffleState.getValue() == Boolean.TRUE);
            RendererController.getInstance().setShuffle(shuffle);
        } else {
            Boolean shuffleBoolean = shuffleLive.getValue();
            RepeatMode currentMode = repeatLive.getValue();
            if (currentMode != null && shuffleBoolean != null) {
                applyRepeatMode(!shuffleBoolean, currentMode);
            }
        }
    }

    /**
     * With a known mute state the inverse is sent; when it is unknown, mute and volume are queried
     * so a later press has a state to invert.
     */
    public void toggleMute() {
        Boolean muted = ConfigManager.getInstance().getAppConfig().rendererMuteState.getValue();
        if (muted != null)
            RendererController.getInstance().setMute(!muted);
        else {
            RendererController.getInstance().refreshMuteState();
            RendererController.getInstance().refreshVolume();
        }
        refreshMute();
    }

    /**
     * Acts only with a renderer UUID and current media. On tablets with full-screen now playing it
     * opens play-now unless the current request is already NOW_PLAY_V2; on other layouts with full
     * screen it posts to the sub-page; otherwise it does nothing.
     */
    public void openNowPlayingFull() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        String uuid = config.getRendererUUID();
        if (uuid != null && currentMedia != null) {
            boolean tablet = config.showTabletUI();
            NowPlayingState state = NowPlayingState.getInstance();
            if (tablet && config.getShowFullScreenNowPlaying()) {
                NowPlayingState.PlayRequest req = (NowPlayingState.PlayRequest) state.playRequest.getValue();
                if (req != null && req.mode == NowPlayingState.PlayMode.NOW_PLAY_V2);
                else
                    state.togglePlayNow(true);
            } else if (config.getShowFullScreenNowPlaying()) {
                NowPlayingState.getInstance().gotoNowPlayingSubPage.postValue(true);
            }
        }
    }

    /**
     * Same checks as openNowPlayingFull, but it falls through to togglePlayFullAlbum(true) when a
     * tablet request is already NOW_PLAY_V2, when full screen is off, or when force is set on a
     * non-tablet layout.
     */
    public void openPlayer(boolean force) {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        String uuid = config.getRendererUUID();
        if (uuid != null && currentMedia != null) {
            boolean tablet = config.showTabletUI();
            NowPlayingState state = NowPlayingState.getInstance();
            if (tablet && config.getShowFullScreenNowPlaying()) {
                NowPlayingState.PlayRequest req = (NowPlayingState.PlayRequest) state.playRequest.getValue();
                if (req == null || req.mode != NowPlayingState.PlayMode.NOW_PLAY_V2) {
                    state.togglePlayNow(true);
                    return;
                }
            } else if (!force && config.getShowFullScreenNowPlaying()) {
                NowPlayingState.getInstance().gotoNowPlayingSubPage.postValue(true);
                return;
            }
            state.togglePlayFullAlbum(true);
        }
    }

    public void closeNowPlaying() {
        NowPlayingState state = NowPlayingState.getInstance();
        state.togglePlayNow(false);
    }

    /**
     * Returns whether a like action was sent. The entry's durationMs holds the elapsedRealtime of
     * the last like or dislike; a tap within longDelayMs returns false, e.g. stamp 10000 and tap
     * at 12000 gives 2000 < 4000. The stamp is renewed before the favorite and action checks, so a
     * refused tap also restarts the 4000 ms window.
     */
    public boolean playAmazonLike(boolean add) {
        boolean like = true;
        if (currentMedia instanceof TorleniaEntry) {
            TorleniaEntry torleniaEntry = (TorleniaEntry) currentMedia;
            long now = SystemClock.elapsedRealtime();
            if (now - torleniaEntry.durationMs < longDelayMs) {
                like = false;
            } else {
                torleniaEntry.durationMs = now;
                if (torleniaEntry.favorite)
                    if (add && torleniaEntry.artist != null) {
                        AmazonSource.getInstance().performAction(torleniaEntry.artist, result -> {
                            String url = (String) result;
                            Logger2.debug(TAG, "likeActionUrl result:" + url);
                            // An unparseable result passes null to updateMediaByLikeType, and a
                            // popup appears only when the response message maps to a PopupConfig.
                            ActionResponse response = AmazonSource.getInstance().parseActionResponse(url);
                            RendererController.getInstance().updateMediaByLikeType(response == null ? null : TorleniaMapper.toMediaItem(response.getContent()));
                            PopupConfig config = response == null ? null : AmazonSource.getInstance().toDialogMessage(response.getMessage());
                            if (config != null) {
                                NowPlayingState.getInstance().showAmazonActionPopUp.postValue(config);
                            }
                        });
                    } else if (!add && torleniaEntry.genre != null) {
                        AmazonSource.getInstance().performAction(torleniaEntry.genre, result -> {
                            String url = (String) result;
                            Logger2.debug(TAG, "resetLikeAction");
                            ActionResponse response = AmazonSource.getInstance().parseActionResponse(url);
                            RendererController.getInstance().updateMediaByLikeType(response == null ? null : TorleniaMapper.toMediaItem(response.getContent()));
                            PopupConfig config = response == null ? null : AmazonSource.getInstance().toDialogMessage(response.getMessage());
                            if (config != null) {
                                NowPlayingState.getInstance().showAmazonActionPopUp.postValue(config);
                            }
                        });
                    } else{
                        like = false;
                    }
                else {
                    like = false;
                }
            }
        } else {
            like = false;
        }
        return like;
    }

    /**
     * liked is a nullable Boolean; null makes both this and isFavoriteMix return false.
     */
    public boolean isNotFavorite() {
        return currentMedia instanceof TorleniaEntry && ((TorleniaEntry) currentMedia).liked == Boolean.FALSE;
    }

    public boolean isFavoriteMix() {
        return currentMedia instanceof TorleniaEntry && ((TorleniaEntry) currentMedia).liked == Boolean.TRUE;
    }

    /**
     * Applies a slider value only when its max matches the last reported maxVolume and the value
     * lies in 0 to maxVolume, e.g. with maxVolume 100, (50, 100) is sent but (50, 60) is ignored.
     * setVolumeDirect opens the debounce window used by setVolume.
     */
    public void volumeChanged(int vol, int max) {
        if (max > 0 && max == maxVolume && vol >= 0 && vol <= maxVolume) {
            RendererController.getInstance().setVolume(vol);
            RendererController.getInstance().refreshVolume();
            setVolumeDirect(vol);
        }
        refreshMute();
    }

    public void refreshMute() {
        Boolean muted = lockedState.getValue();
    }

    /**
     * Any earlier pending seekTask is dropped first, so only the latest pendingSeek is sent; delay
     * 0 still posts, so the seek runs on a later loop pass.
     */
    public final void scheduleSeek(int delay) {
        cancelTask(seekTask);
        if (durationMs == 0) {
            return;
        }
        if (delay == 0) {
            h.post(seekTask);
        } else {
            h.postDelayed(seekTask, delay);
        }
    }

    public String getDisplayTitle() {
        // hide in standby
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (config.isLastUpnpRendererStandby()) {
            return null;
        }
        // Without a device, or with a device whose id is null, the controller's renderer name is
        // returned unchanged.
        RendererController controller = RendererController.getInstance();
        DeviceDetails device = controller.getCurrentRenderer();
        String state = controller.getRendererName();
        if (device != null) {
            if (device.id != null) {
                boolean sameRenderer = TextUtils.equals(device.id, rendererName.getValue());
                if (sameRenderer) {
                    TimedValue val = config.rendererOverrideName.getValue();
                    // The override name is used only when its key matches the current device id,
                    // so an override for a previous renderer is ignored.
                    if (val != null && val.matchesKey(device.id)) {
                        state = val.value;
                    }
                } else {
                    // hide when renderer is changing
                    state = null;
                }
            }
        }
        return state;
    }

    /**
     * The playlist page is requested before play-now is closed.
     */
    public void showQueue() {
        NowPlayingState nowPlayingState = NowPlayingState.getInstance();
        nowPlayingState.gotoPlaylist.postValue(true);
        nowPlayingState.togglePlayNow(false);
    }

    public void resetPlayer() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        RendererController.getInstance().previous();
    }

    /**
     * A null capability counts as allowed; only an explicit FALSE disables skipping back.
     */
    public boolean canSkipPrevious() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        return !(config.rendererCanSkipPrev.getValue() == Boolean.FALSE);
    }

    /**
     * The stamp opens setVolume's debounce window, so differing renderer reports in the next
     * volumeDebounceMs are deferred.
     */
    public final void setVolumeDirect(int lastVolume) {
        this.lastVolume = lastVolume;
        volumeSetTime = SystemClock.elapsedRealtime();
        volumeChanged = true;
        volumeLive.postValue(lastVolume);
    }

    /**
     * Only an explicit FALSE stops the playing flag, which also cancels its auto-hide timer; TRUE
     * and null do nothing.
     */
    public void onMuteChanged(Boolean muted) {
        if (muted == Boolean.FALSE) {
            setPlaying(false);
        }
    }

    /**
     * Sends pendingSeek only when it lies in 0 to durationMs, so the -1 sentinel sends nothing.
     * lastSeekTime is refreshed only while a settle window is still open, extending it from the
     * moment the seek is actually sent; pendingSeek returns to -1 so a second run sends nothing.
     */
    public final Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            if (pendingSeek >= 0 && pendingSeek <= durationMs) {
                RendererController.getInstance().seek(pendingSeek);
                if (lastSeekTime != 0) {
                    lastSeekTime = SystemClock.elapsedRealtime();
                }
                pendingSeek = -1;
            }
        }
    };
    /**
     * Posted by updateMedia after getSeekDelay when the media becomes null; a progress report, a
     * local seek or new media cancels it, so a brief gap does not blank the bar.
     */
    public final Runnable resetProgressTask = new Runnable() {
        @Override
        public void run() {
            durationMs = 0;
            progressLive.postValue(0l);
        }
    };
    /**
     * -1 means no seek is waiting; setProgress and resetting callers set it back to -1.
     */
    public int pendingSeek = -1;
    /**
     * Re-queries the renderer volume once setVolume's debounce window has passed.
     */
    public final Runnable volumeTask = () -> RendererController.getInstance().refreshVolume();
    public final Runnable autoHideTask = () -> setPlaying(false);

    /**
     * No media means false; Amazon sources use the media capability; other sources are allowed
     * unless the renderer reports FALSE.
     */
    public boolean canShuffle() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (currentMedia == null) {
            return false;
        }
        return isAmazonMusicSource() ? config.rendererAmazonMediaCanShuffle() : !(config.rendererCanShuffle.getValue() == Boolean.FALSE);
    }

    /**
     * Seeking is treated as supported unless the renderer reports FALSE or the source is radio or
     * input; when supported, the playing flag is set, starting its 10000 ms window.
     */
    public void seekFromUi() {
        boolean seekSupported = true;
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        seekSupported = config.rendererCanSeek.getValue() != Boolean.FALSE && sourceType != SourceType.SOURCE_TYPE_RADIO && sourceType != SourceType.SOURCE_TYPE_INPUT;
        if (seekSupported) {
            setPlaying(true);
        }
    }

    public void adjustVolumeAndRefresh(int change) {
        adjustVolume(change);
        refreshMute();
    }

    // a differing renderer report shortly after a local change is deferred to a fresh volume query
    public void setVolume(int lastVolume, int maxVolume) {
        // Example: a local set to 30 at t=0 and a report of 25 at t=1000 give delta 1000 < 3500,
        // so volumeTask is posted after 2500 ms and the report is not shown; a report of 30 is
        // accepted at once. The delay is at least 100 ms. After the window the stamp is reset to
        // 0.
        long elapsed = SystemClock.elapsedRealtime();
        long delta = elapsed - volumeSetTime;
        if (volumeSetTime != 0 && delta < volumeDebounceMs) {
            if (lastVolume != this.lastVolume) {
                cancelVolumeTask();
                long delay = Math.max(volumeDebounceMs - delta, 100);
                h.postDelayed(volumeTask, delay);
                return;
            }
        } else {
            volumeSetTime = 0;
        }
        cancelVolumeTask();
        volumeChanged = false;
        // maxVolume is taken only from accepted reports, so a deferred report does not change the
        // range.
        this.maxVolume = maxVolume;
        volumeLive.postValue(lastVolume);
    }

    /**
     * Clamps to 0 through durationMs, with a null progress counted as 0, e.g. duration 100 and
     * progress 99 plus 2 gives 100. The 500 ms delay lets rapid presses merge, since each call
     * replaces the waiting seekTask.
     */
    public final void seekBy(int delta) {
        long durationMs = this.durationMs;
        if (durationMs == 0) {
            return;
        }
        Long progress = progressLive.getValue();
        long sum = (progress == null ? 0 : progress) + delta;
        sum = sum > durationMs ? durationMs : sum;
        sum = sum >= 0 ? sum : 0;
        setProgress(sum, durationMs);
        pendingSeek = (int) sum;
        scheduleSeek(500);
    }

    /**
     * Records the base snapshot and stamp that onProgressUpdate compares against, and cancels
     * resetProgressTask so a local seek is not wiped. pendingSeek is reset here, so callers set it
     * after this call.
     */
    public final void setProgress(long progress, long duration) {
        pendingSeek = -1;
        basePositionMs = progress;
        durationBaseMs = duration;
        lastSeekTime = SystemClock.elapsedRealtime();
        seekPending = true;
        durationMs = duration;
        progressLive.postValue(progress);
        cancelTask(resetProgressTask);
        lastUpdateTime = SystemClock.elapsedRealtime();
        updateControlsAutoHide();
    }


    /**
     * Waits out the rest of shortDelayMs since the last local progress update, never less than 500
     * ms, e.g. 200 ms ago gives 1300, 1400 ms ago gives 100 raised to 500, and a negative or older
     * gap gives 500.
     */
    public final long getSeekDelay() {
        if (lastUpdateTime <= 0) {
            return 500;
        }
        long now = SystemClock.elapsedRealtime();
        long time = now - lastUpdateTime;
        time = Math.max(time < shortDelayMs && time >= 0 ? shortDelayMs - time : 500, 500);
        return time;
    }

    /**
     * Names are compared ignoring case, so the same name is a no-op. A null name always counts as
     * a change and also resets the source to UNKNOWN. The rest clears the display, pending seek
     * and sync stamp, queries mute and volume when the mute state is unknown, unlocks, stops
     * playing and dismisses the playlist popups.
     */
    public void onRendererChanged(String rendererName) {
        boolean rendererUpdated = rendererName == null || !rendererName.equalsIgnoreCase(this.rendererName.getValue());
        if (!rendererUpdated) {
            return;
        } else if (rendererName == null) {
            setSource(SourceType.SOURCE_TYPE_UNKNOWN, 0);
        }
        Logger2.debug(TAG, "clear display for changed renderer");
        resetMediaState();
        pendingSeek = -1;
        lastSyncTime = 0;
        this.rendererName.postValue(rendererName);
        // True when the mute state is unknown, not when the renderer is muted.
        boolean lastMuted = ConfigManager.getInstance().getAppConfig().rendererMuteState.getValue() == null;
        if (lastMuted) {
            RendererController.getInstance().refreshMuteState();
            RendererController.getInstance().refreshVolume();
        }
        setLocked(false);
        setPlaying(false);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(null);
        NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(null);
    }

    /**
     * amazon is computed before sourceType changes, so switching away from an Amazon source still
     * refreshes repeat and shuffle once, now from the renderer state. A change to
     * SOURCE_TYPE_PLAYLIST with no playlist index clears the display.
     */
    public void setSource(SourceType type, int flag) {
        boolean sourceUpdated = sourceType != type;
        boolean amazon = isAmazonMusicSource() || isAmazonSource(type);
        this.sourceSubtype = flag;
        sourceType = type;
        sourceLive.postValue(type);
        if (sourceUpdated && playlistIndex == null && type == SourceType.SOURCE_TYPE_PLAYLIST) {
            resetMediaState();
            pendingSeek = -1;
        }
        if (amazon) {
            refreshRepeat();
            refreshShuffle();
        }
    }

    public void refreshShuffleRepeat() {
        if (isAmazonMusicSource()) {
            refreshRepeat();
            refreshShuffle();
        }
    }

    /**
     * No media posts null so the control can be hidden. For Amazon sources REPEAT wins when both
     * repeat flags are set.
     */
    public void refreshRepeat() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (currentMedia == null) {
            repeatLive.postValue(null);
        } else if (!isAmazonMusicSource()) {
            RepeatMode repeat = config.rendererRepeatState.getValue();
            repeatLive.postValue(repeat);
        } else {
            RepeatMode newMode = RepeatMode.NONE;
            if (config.rendererAmazonMediaIsRepeat()) {
                newMode = RepeatMode.REPEAT;
            } else if (config.rendererAmazonMediaIsRepeat1()) {
                newMode = RepeatMode.REPEAT1;
            }
            repeatLive.postValue(newMode);
        }
    }

    /**
     * Same three cases as refreshRepeat: null without media, renderer state for other sources,
     * media state for Amazon sources.
     */
    public void refreshShuffle() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (currentMedia == null) {
            shuffleLive.postValue(null);
        } else if (!isAmazonMusicSource()) {
            shuffleLive.postValue(config.rendererShuffleState.getValue());
        } else {
            shuffleLive.postValue(config.rendererAmazonMediaIsShuffle());
        }
    }

    /**
     * Sends shuffle and both repeat flags in one call, where NONE clears both, then asks the
     * renderer to report its play mode back.
     */
    public final void applyRepeatMode(boolean shuffle, RepeatMode newMode) {
        RendererController.getInstance().setPlayMode(shuffle, newMode == RepeatMode.REPEAT1, newMode == RepeatMode.REPEAT);
        RendererController.getInstance().requestPlayMode(null);
    }

    /**
     * null counts as NONE, which goes to REPEAT; REPEAT goes to REPEAT1 only when the renderer
     * supports it; everything else goes to NONE.
     */
    public RepeatMode nextRepeatMode(RepeatMode mode) {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        mode = mode == null ? RepeatMode.NONE : mode;
        if (mode == RepeatMode.NONE) {
            return RepeatMode.REPEAT;
        } else if (mode == RepeatMode.REPEAT && config.rendererSupportRepeat1) {
            return RepeatMode.REPEAT1;
        }
        return RepeatMode.NONE;
    }

    public final boolean isAmazonSource(SourceType value) {
        return value == SourceType.SOURCE_TYPE_AMAZON_MUSIC;
    }

    /**
     * Posts empty strings rather than null for the text fields. pendingSeek and lastSeekTime are
     * left as they are, so callers reset pendingSeek themselves.
     */
    public final void resetMediaState() {
        titleLive.postValue("");
        artistLive.postValue("");
        albumLive.postValue("");
        cancelTask(resetProgressTask);
        seekPending = false;
        durationMs = 0;
        currentMedia = null;
        mediaLive.postValue(null);
        progressLive.postValue(0l);
        statusLive.postValue(StreamService.None);
        artworkLive.postValue(null);
    }

    public final boolean isAmazonMusicSource() {
        return isAmazonSource(sourceType);
    }

    /**
     * false leaves any running timer in place; the delay is a fixed 10000 ms, not uiTimeoutMs.
     */
    public final void scheduleAutoHide(boolean enable) {
        if (enable) {
            cancelTask(autoHideTask);
            h.postDelayed(autoHideTask, 10000);
        }
    }

    /**
     * A null song keeps the progress bar until resetProgressTask fires after getSeekDelay; a
     * non-null song cancels that reset. Retry counters and lastStopTime are cleared for each call,
     * and repeat and shuffle follow the new media.
     */
    public void updateMedia(MediaItem song) {
        Logger2.debug(TAG, "updateMedia media:" + song);
        currentMedia = song;
        retryCount = 0;
        errorReported = false;
        if (currentMedia == null) {
            Logger2.debug(TAG, "updateMedia currentSong null");
            statusLive.postValue(StreamService.None);
            titleLive.postValue("");
            albumLive.postValue("");
            artistLive.postValue("");
            artworkLive.postValue(null);
            cancelTask(resetProgressTask);
            h.postDelayed(resetProgressTask, getSeekDelay());
        } else {
            Logger2.debug(TAG, "updateMedia currentSong media.title:" + currentMedia.name);
            statusLive.postValue(StreamService.fromUrl(currentMedia.sourceUrl, currentMedia.sourceParam));
            titleLive.postValue(currentMedia.name);
            artistLive.postValue(UiUtils.getArtistNames(currentMedia));
            albumLive.postValue(currentMedia.albumName);
            artworkLive.postValue(UiUtils.getSource(currentMedia));
            cancelTask(resetProgressTask);
        }
        mediaLive.postValue(currentMedia);
        lastStopTime = 0L;
        refreshShuffle();
        refreshRepeat();
        // 500 ms later, if more than 1500 ms have passed since the last sync, the position is
        // requested only in PlaybackState.LUMIN_START, while lastSyncTime is renewed in any state.
        h.postDelayed(() -> {
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastSyncTime;
            if (delta > 1500) {
                PlaybackState state = ConfigManager.getInstance().getAppConfig().rendererCurrentState.getValue();
                if (state == PlaybackState.LUMIN_START) {
                    RendererController.getInstance().refreshPosition();
                }
                lastSyncTime = now;
            }
        }, 500);
    }

    /**
     * A null argument falls back to the current media when it is a TorleniaEntry; true within
     * longDelayMs of its last like or dislike stamp.
     */
    public boolean isRecentlyRequested(TorleniaEntry torlenia) {
        if (torlenia == null && currentMedia instanceof TorleniaEntry) {
            torlenia = (TorleniaEntry) currentMedia;
        }
        return torlenia != null && SystemClock.elapsedRealtime() - torlenia.durationMs < longDelayMs;
    }

    /**
     * True for 0 to under shortDelayMs after togglePlayback requested play, e.g. stamp 5000 and
     * now 6000 gives 1000 < 1500; a negative gap gives false.
     */
    public boolean isRecentlyStarted() {
        if (lastStopTime <= 0) {
            return false;
        } else {
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastStopTime;
            return delta >= 0 && delta < shortDelayMs;
        }
    }

    public boolean hasEmptyQueue() {
        int[] rows = RendererController.getInstance().getPlaylistIds();
        return rows == null || rows.length == 0;
    }

    /**
     * Only PLAYING pauses; any other state, null included, requests play and stamps lastStopTime.
     */
    public void togglePlayback() {
        PlaybackState state = ConfigManager.getInstance().getAppConfig().rendererCurrentState.getValue();
        if (state == PlaybackState.LUMIN_PLAYING) {
            RendererController.getInstance().pause();
            lastStopTime = 0L;
        } else {
            RendererController.getInstance().play();
            lastStopTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Clearing the index while the source is a playlist clears the display and any pending seek.
     */
    public void setPlaylistIndex(Integer playlistIndex) {
        this.playlistIndex = playlistIndex;
        if (playlistIndex == null && sourceType == SourceType.SOURCE_TYPE_PLAYLIST) {
            resetMediaState();
            pendingSeek = -1;
        }
    }

    /**
     * A failure in removeCallbacks is logged rather than thrown.
     */
    public final void cancelTask(Runnable runnable) {
        try {
            h.removeCallbacks(runnable);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    /**
     * Steps from the last displayed volume, which may be the local value set by setVolumeDirect,
     * and clamps to 0 through maxVolume, e.g. 100 with max 100 plus 1 stays 100.
     */
    public final void adjustVolume(int change) {
        if (maxVolume == 0) {
            return;
        }
        Integer vol = volumeLive.getValue();
        vol = vol == null ? 0 : vol;
        int next = vol + change;
        next = next > maxVolume ? maxVolume : next;
        next = next > 0 ? next : 0;
        RendererController.getInstance().setVolume(next);
        RendererController.getInstance().refreshVolume();
        setVolumeDirect(next);
    }

    public final void cancelVolumeTask() {
        h.removeCallbacks(volumeTask);
    }

    /**
     * For playlists this returns true when the renderer's shuffle state is not TRUE (false or
     * unknown). For Amazon sources it is false in REPEAT1, else true only when shuffleLive is
     * FALSE. Other sources give false.
     */
    public boolean isShuffleEnabled() {
        if (sourceType == SourceType.SOURCE_TYPE_PLAYLIST) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            return !(config.rendererShuffleState.getValue() == Boolean.TRUE);
        } else if (sourceType == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            RepeatMode currentRepeat = repeatLive.getValue();
            Boolean shuffle = shuffleLive.getValue();
            if (currentRepeat == RepeatMode.REPEAT1) {
                return false;
            } else {
                return shuffle == Boolean.FALSE;
            }
        }
        return false;
    }

    /**
     * No media means false; other sources are allowed unless the renderer reports FALSE; Amazon
     * sources need either repeat capability.
     */
    public boolean canRepeat() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (currentMedia == null) {
            return false;
        }
        return !isAmazonMusicSource() ? !(config.rendererCanRepeat.getValue() == Boolean.FALSE) : config.rendererAmazonMediaCanRepeat() || config.rendererAmazonMediaCanRepeat1();
    }

    /**
     * Reloads only while the source is idle, not waiting on login and logged in; a new URL is
     * requested only if the reload reports an update and the source is still idle.
     */
    public void refreshQueue() {
        boolean refreshMediaData = !AmazonSource.getInstance().isBusy() && !AmazonSource.getInstance().isPendingLogin() && AmazonSource.getInstance().isLoggedIn();
        if (refreshMediaData && titleLive != null) {
            AmazonSource.getInstance().reloadWithCallback(updated -> {
                if (updated && !AmazonSource.getInstance().isBusy()) {
                    RendererController.getInstance().requestAmazonUrl(null);
                }
            });
        }
    }

    /**
     * Only stops the hide countdown, so visible controls stay up until hidden or the timer is
     * restarted.
     */
    public void showControlsNow() {
        cancelTask(hideControlsTask);
    }

    public void showControlsLocked() {
        setLocked(true);
    }

    /**
     * Uses the same 4000 ms stamp and refusal rules as playAmazonLike. remove uses the entry's
     * album field as the action; otherwise the genre field resets the like.
     */
    public boolean playAmazonDislike(boolean remove) {
        boolean like = true;
        if (currentMedia instanceof TorleniaEntry) {
            TorleniaEntry torleniaEntry = (TorleniaEntry) currentMedia;
            long now = SystemClock.elapsedRealtime();
            if (now - torleniaEntry.durationMs < longDelayMs) {
                like = false;
            } else {
                torleniaEntry.durationMs = now;
                if (torleniaEntry.favorite)
                    if (remove && torleniaEntry.album != null) {
                        AmazonSource.getInstance().performAction(torleniaEntry.album, result -> {
                            String url = (String) result;
                            Logger2.debug(TAG, "unlikeActionUrl");
                            // A non-empty result skips to the next track, but only when the
                            // renderer reports TRUE for skip-next, before the response is parsed.
                            if (!TextUtils.isEmpty(url)) {
                                if (ConfigManager.getInstance().getAppConfig().rendererCanSkipNext.getValue() == Boolean.TRUE) {
                                    skipForward();
                                }
                            }
                            ActionResponse response = AmazonSource.getInstance().parseActionResponse(url);
                            RendererController.getInstance().updateMediaByLikeType(response == null ? null : TorleniaMapper.toMediaItem(response.getContent()));
                            PopupConfig config = response == null ? null : AmazonSource.getInstance().toDialogMessage(response.getMessage());
                            if (config != null) {
                                NowPlayingState.getInstance().showAmazonActionPopUp.postValue(config);
                            }
                        });
                    } else if (!remove && torleniaEntry.genre != null) {
                        AmazonSource.getInstance().performAction(torleniaEntry.genre, result -> {
                            String url = (String) result;
                            Logger2.debug(TAG, "resetLikeAction");
                            ActionResponse response = AmazonSource.getInstance().parseActionResponse(url);
                            RendererController.getInstance().updateMediaByLikeType(response == null ? null : TorleniaMapper.toMediaItem(response.getContent()));
                            PopupConfig config = response == null ? null : AmazonSource.getInstance().toDialogMessage(response.getMessage());
                            if (config != null) {
                                NowPlayingState.getInstance().showAmazonActionPopUp.postValue(config);
                            }
                        });
                    } else{
                        like = false;
                    }
                else {
                    like = false;
                }
            }
        } else {
            like = false;
        }
        return like;
    }

    /**
     * The same favorite flag also gates the like and dislike actions.
     */
    public boolean isLiked() {
        return currentMedia instanceof TorleniaEntry ? ((TorleniaEntry) currentMedia).favorite : false;
    }

    /**
     * Amazon mixes may always skip next; otherwise only an explicit FALSE blocks it.
     */
    public boolean canSkipNext() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        if (isAmazonMix()) {
            return true;
        }
        return !(config.rendererCanSkipNext.getValue() == Boolean.FALSE);
    }

    public boolean isAmazonMix() {
        return currentMedia instanceof TorleniaEntry && ConfigManager.getInstance().getAppConfig().renderAmzPlayGroup.entryType == EEntryType.MIX;
    }

    /**
     * Builds a browse popup for the current media and returns whether it was posted. The
     * instanceof checks run in order, so the first matching class decides the MediaType.
     */
    public boolean publishSelection(int index, int count) {
        boolean sort = false;
        MediaItem sorted = currentMedia;
        if (sorted != null) {
            NowPlayingState.HistoryConfig state = new NowPlayingState.HistoryConfig();
            state.index = index;
            state.count = count;
            state.screen = sorted;
            state.flagged = true;
            if (sorted instanceof AlbumEntry) {
                state.entry = MediaType.VELTABEX_SONG;
                sort = true;
            } else if (sorted instanceof AlbumRef) {
                state.entry = MediaType.TIDAL_SONG;
                sort = true;
            } else if (sorted instanceof IndexedEntry) {
                state.entry = MediaType.RADIO;
                sort = true;
            } else if (sorted instanceof CopiedItem) {
                // A copied item is published only when it has a non-empty label.
                sort = !TextUtils.isEmpty(sorted.label);
                if (sort) {
                    state.entry = MediaType.SONG;
                }
            } else if (sorted instanceof TrackItem) {
                state.entry = MediaType.AMAZON_SONG;
                sort = true;
                // The play group gets this item's source key before the popup is posted.
                ConfigManager.getInstance().getAppConfig().renderAmzPlayGroup.attachSourceKey(sorted);
            } else if (sorted instanceof TorleniaEntry) {
                // An Torlenia entry that is not a mix, playlist or container publishes nothing.
                if (AmazonSource.getInstance().isMix(sorted)) {
                    state.entry = MediaType.AMAZON_MIX;
                    sort = true;
                } else if (AmazonSource.getInstance().isPlaylist(sorted) || AmazonSource.getInstance().isPlaylist(sorted)) {
                    state.entry = MediaType.AMAZON_PLAYLIST;
                    sort = true;
                } else if (AmazonSource.getInstance().isAlbum(sorted) || AmazonSource.getInstance().isArtist(sorted)) {
                    state.entry = MediaType.AMAZON_CONTAINER;
                    sort = true;
                }
            } else if (sorted instanceof LocalItem || sorted instanceof MediaContainer || sorted instanceof RequestBase || sorted instanceof SortedItem || sorted instanceof NamedItem) {
            } else if (sourceType == SourceType.SOURCE_TYPE_PLAYLIST) {
                state.entry = MediaType.PLAYLIST;
                sort = true;
            } else if (sourceType == SourceType.SOURCE_TYPE_RADIO) {
                state.entry = MediaType.RADIO;
                sort = true;
            } else if (sourceType == SourceType.SOURCE_TYPE_SONGCAST || sourceType == SourceType.SOURCE_TYPE_SPOTIFY || sourceType == SourceType.SOURCE_TYPE_NETAUX) {
                sort = !TextUtils.isEmpty(sorted.label);
                if (sort) {
                    state.entry = MediaType.SONG;
                }
            }
            if (sort) {
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(state);
            }
        }
        return sort;
    }
}
