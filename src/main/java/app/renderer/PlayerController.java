package app.renderer;

import app.browse2.MediaItem;
import app.device.DeviceDetails;
import app.device.DeviceState;
import app.device.DownloadKey;
import app.device.OutputMode;
import app.device.ReleaseInfo;
import app.device.UpgradeKey;
import app.model.Callback2;
import app.model.ResultCallback;
import app.model.StateCallback;
import app.model.UpdateListener;

import java.util.ArrayList;

/**
 * High-level controller for the selected server and renderer.
 */
public interface PlayerController {

    /**
     * Event listener interface for player state changes.
     */
    interface PlayerEventListener {
        /**
         * Receives player state changes. It is registered through setEventListener.
         */
        void onTitle(String title);
        void onPosition(int position);
        void onMetadata(String title, String artist, String album);
        void onPlayState(boolean playing);
        void onVolume(int volume);
        void onSize(int width, int height);
        void onMute(boolean muted);
        void onOutputMode(OutputMode mode);
        void onShuffle(boolean shuffle);
        void onStart();
        void onIndex(int index);
        void onAlbum(String album);
        void onSource(String source, int member, String path);
        void onEnd();
        void onRate(int rate);
        void onError(String error);
        void onRepeat(boolean repeat);
        void onConnect(boolean connected);
        void onStop();
        void onUpgrade(UpgradeKey key, String value);
        void onCode(int code);
        void onName(String name);
        void onPair(String first, String second);
        void onUpgradeInfo(UpgradeKey key, String value);
        void onSync(boolean synced);
        void onTrack(String title, String artist, int value);
        void onArtist(String artist);
        void onBuffer(int level);
        void onLoading(boolean loading);
        void onReady();
        void onDevice(DeviceDetails device);
        void onPrepare();
        void onActive(boolean active);
        void onIdle();
        void onGenre(String genre);
        void onDesc(String desc);
        void onMuted(boolean muted);
        void onHighRes(boolean hiRes);
        void onLabel(String label);
        void onKey(String key);
        void onFade(boolean isFading);
        void onPairInfo(String token, String deviceId);
        void onSearch(String query);
        void onLanguage(String lang);
        void onDsd(boolean isDsd);
        void onCover(String coverUri);
        void onSeekable(boolean seekable);
        void onProgress(long position, long duration);
        void onSkip();
        void onRange(int from, int to);
        void onChannel(int channelCount);
        void onHost(String host);
        void onOutput(String output);
        void onStatus(String status);
        void onTag(String tag);
        void onEmpty();
        void onUpdate(String info);
        void onDeviceState(DeviceState state);
        void onFlag(boolean enabled);
        void onServer(DeviceDetails server);
        void onLoop(boolean finished);
        void onSelect(DeviceDetails device);
        void onQuit();
        void onAuto(boolean enabled);
        void onCount(int size);
        void onLevel(int level);
        void onInfo(String info);
        void onWatch(boolean enabled);
        void onRefresh();
        void onPower(boolean on);
        void onClear();
        void onDeviceToggle(DeviceDetails device, boolean enabled);
        void onSession(String token);
        void onMessage(String message);
        void onSilence(boolean muted);
        void onRetry();
        void onRemote(String state);
        void onSeek(boolean enabled);
        void onPhase(int phase);
        void onWait();
        void onPath(String path);
        void onFormat(String format, int value);
        void onCancel();
        void onPlaylist(String title);
        void onSelected(boolean selected);
        void onHeader(String count);
        void onEnabled(boolean enabled);
    }

    /**
     * Callback for sleep timer queries.
     */
    interface SleepTimerListener {
        /**
         * SleepSettingsListener treats a nonzero first argument as an active timer. It maps only
         * totals of 15 and 60 minutes to an idle timeout and stores every other case as NEVER.
         */
        void onSleepTimer(int enabled, long minutes);
    }

    /**
     * Callback for resampling configuration queries.
     */
    interface ResamplingListener {
        /**
         * ResamplingSettingsListener checks type against SettingId.DSD. It resolves sampleRate and
         * bitDepth by label through SampleRateName and BitDepthSetting, so unknown labels fall
         * back to defaults there. It does not read the last argument.
         */
        void onResampling(int type, String sampleRate, String bitDepth, String extra);
    }

    void loadPlaylists(Callback2 callback);

    int getQueueSize();

    void setDeviceEnabled(String uuid, boolean enabled);

    void removeDevice(String uuid);

    /**
     * The request* methods return nothing. The state they ask for is reported through the callback
     * or listener passed in.
     */
    void requestRepeatMode(ResultCallback callback);

    void requestShuffleMode(ResultCallback callback);

    /**
     * The result arrives through listener.onResampling rather than a return value.
     */
    void requestResampling(int type, int rate, int depth, int flags, ResamplingListener listener);

    void setGaplessEnabled(boolean enabled);

    void requestGaplessMode(ResultCallback callback);

    void setRepeatMode(int mode);

    String buildUrl(String uuid, String itemId, int protocol);

    void setServerName(String name);

    String getServerName();

    void setCrossfadeEnabled(boolean enabled);

    int getCrossfadeTime();

    void stopAll();

    boolean isPlaying();

    void requestTransportState(StateCallback callback);

    void setMuteEnabled(boolean enabled);

    boolean isMuted();

    void setShuffleEnabled(boolean enabled);

    MediaDatabase getMediaDatabase();

    void openQueue();

    void requestMuteState(ResultCallback callback);

    String resolveTitle(String id);

    void setSearchQuery(String query);

    void refreshServers();

    boolean isServerOnline();

    boolean isRendererOnline();

    void clearQueue();

    boolean isGaplessEnabled();

    /**
     * RendererCallbacks.connect posts this on the renderer handler. Renderer state has already
     * been cleared by then.
     */
    void setRenderer(String uuid);

    void requestSleepTimer(SleepTimerListener listener);

    void connectServer();

    void disconnectServer();

    void setLevels(int level1, int level2, int level3, int level4, int level5);

    void resumeQueue();

    void requestCrossfadeState(ResultCallback callback);

    void setAutoPlay(boolean enabled);

    boolean isAutoPlay();

    void moveQueueItem(int from, int to);

    String getDeviceName(String uuid);

    int[] getSelectedIndexes();

    void setLoudnessEnabled(boolean enabled);

    boolean isLoudnessEnabled();

    void setBypassEnabled(boolean enabled);

    void addItems(String[] ids, boolean playNow, boolean replace);

    void startDiscovery();

    void loadFavorites(Callback2 callback);

    void requestPosition(StateCallback callback);

    void pause();

    void seekTo(int position);

    void play();

    /**
     * ServerCallbacks posts each server* transport call on the server handler and always passes
     * flags 0.
     */
    void serverSetVolume(int flags);

    void next();

    byte[] getCoverArt();

    boolean isBypassEnabled();

    /**
     * Returns a raw ArrayList, so callers must cast its elements themselves.
     */
    ArrayList search(String uuid, String query, int start, int count);

    void previous();

    String getRendererName();

    String getRendererModel();

    void setRendererName(String name);

    boolean isCrossfadeEnabled();

    int[] getSupportedRates();

    void requestBypassState(ResultCallback callback);

    void replacePlaylistItems(String[] ids, Integer index, boolean play, boolean append, boolean replace);

    void requestLoudnessState(ResultCallback callback);

    void stop();

    void rendererPause(int flags);

    void requestDuration(StateCallback callback);

    void playItem(String id);

    boolean isStopped();

    void seekForward();

    /**
     * Both ServerCallbacks and RendererCallbacks post this as a method reference. It therefore
     * runs on whichever handler posted it.
     */
    void refreshPlayer();

    void serverPrevious(int flags);

    boolean isPaused();

    void setCredentials(String first, String second);

    void requestDsdState(ResultCallback callback);

    void seekBackward();

    boolean isDsdEnabled();

    void requestVolume(StateCallback callback);

    MediaItem getCurrentItem();

    int getCurrentIndex();

    void toggleMute();

    boolean isConnected();

    boolean isOfflineMode();

    void toggleShuffle();

    void setTrackInfo(String title, String artist, String album);

    void setVolume(int volume);

    void setDsdEnabled(boolean enabled);

    void requestAutoPlayState(ResultCallback callback);

    void rendererStop(int flags);

    void setPlaylistName(String name);

    void serverPause(int flags);

    void rendererSetVolume(int flags);

    void toggleRepeat();

    ArrayList getPlaylists();

    void deletePlaylist(String name);

    void volumeUp();

    void setLanguage(String language);

    void setChannelEnabled(int channel, boolean enabled);

    boolean isSeekable();

    ArrayList getServers();

    int getVolume();

    void removeItems(String[] ids);

    ArrayList getRenderers();

    boolean isSleepEnabled();

    void setBalance(int balance);

    void volumeDown();

    void setHighResEnabled(boolean enabled);

    boolean isHighResEnabled();

    void savePlaylist();

    void restart();

    void releaseRenderer();

    void loadPage(int page, Callback2 callback);

    void insertItems(String[] ids, boolean playNow, boolean replace);

    void setOutput(String output);

    boolean isRepeatEnabled();

    boolean isShuffleEnabled();

    boolean isAutoAdvance();

    void resetSettings();

    void setAutoAdvance(boolean enabled);

    String getOutput();

    boolean hasNext();

    void setCover(String uri);

    void requestHighResState(ResultCallback callback);

    void requestBuffer(StateCallback callback);

    int getRepeatMode();

    void reconnect();

    void setSampleRate(int rate);

    void serverStop(int flags);

    void setSelectedIndexes(int[] indexes);

    void setFilter(String filter);

    DownloadKey getDownloadKey();

    void setBitDepth(int depth);

    void setChannel(int channel);

    void requestRate(StateCallback callback);

    void setSeekEnabled(boolean enabled);

    void setStatus(String status);

    void refreshQueue();

    void rendererPrevious(int flags);

    void setItemChecked(int index, boolean checked);

    void loadMore();

    void requestSeekState(ResultCallback callback);

    boolean hasPrevious();

    boolean isLoading();

    ArrayList getQueue();

    void loadRecent(Callback2 callback);

    void requestSyncState(ResultCallback callback);

    ReleaseInfo getReleaseInfo(int index);

    void setBufferSize(int size);

    void addServerEntry(String uuid, String name, String address, String user, String token, int port, String path);

    void setSyncEnabled(boolean enabled);

    void requestPowerState(ResultCallback callback);

    void setPowerEnabled(boolean enabled);

    int getBufferSize();

    void setQueuePosition(int index);

    boolean isSyncEnabled();

    void setWatchEnabled(boolean enabled);

    void setFadeEnabled(boolean enabled);

    void setFadeTime(int time);

    void setServerInfo(String uuid, String name);

    void setPage(int page);

    void requestIndex(StateCallback callback);

    void requestTitle(StateCallback callback);

    void setNotificationsEnabled(boolean enabled);

    void setScreenOn(boolean enabled);

    boolean isFadeEnabled();

    void serverNext(int flags);

    void serverPlay(int flags);

    boolean isWatchEnabled();

    void requestArtist(StateCallback callback);

    void setGenre(String genre);

    void setLevel(int level);

    String getStatus();

    void close();

    MediaItem getItem(String id);

    void setDisplayEnabled(boolean enabled);

    String getLanguage();

    void setKeepScreenOn(boolean enabled);

    DeviceDetails getCurrentRenderer();

    int indexOf(String id);

    int getLevel();

    int getSampleRate();

    void setRate(int rate);

    void setSupportedRates(int[] rates);

    boolean isScreenOn();

    boolean isDisplayEnabled();

    void setPhase(int phase);

    void setDeviceId(int id);

    void replaceAllItems(String[] ids, Integer index, boolean append, String[] extras, boolean replace, boolean playNow);

    boolean isNotificationsEnabled();

    boolean isKeepScreenOn();

    void shutdown();

    void initialize();

    /**
     * Receives every PlayerEventListener notification listed above.
     */
    void setEventListener(PlayerEventListener listener);

    void setHost(String host);

    void setPairing(String token, String deviceId);

    String getHost();

    /**
     * RendererCallbacks posts each renderer* transport call on the renderer handler and always
     * passes flags 0.
     */
    void rendererPlay(int flags);

    void setRemoteEnabled(boolean enabled);

    boolean isRemoteEnabled();

    void setCount(int count);

    void enqueueItems(String[] ids, boolean playNow, boolean replace);

    MediaItem getQueueItem(int index);

    boolean isPaired();

    void setPairedState(boolean paired);

    String getServerAddress(String uuid);

    void setTimeout(int timeout);

    boolean matchesPair(String uuid, String other);

    int[] getChannels();

    void setPlaylistEnabled(boolean enabled);

    void setLocalPlayback(boolean enabled);

    boolean isLocalPlayback();

    boolean containsItem(String id);

    void requestAlbum(StateCallback callback);

    void setItemTitle(int index, String title);

    boolean isPlaylistEnabled();

    void setUpdateListener(UpdateListener listener);

    void loadFolders(Callback2 callback);

    void setSession(String token);

    void startMonitor();

    String getSession();

    /**
     * ServerWaitTask handles a null result as no active server. It compares the id
     * case-insensitively with the last saved server UUID.
     */
    DeviceDetails getCurrentServer();

    String getRendererUUID();

    void rendererSeekBackward(int flags);

    void stopMonitor();

    void requestItem(int index, StateCallback callback);

    void reloadServers();

    boolean isMonitoring();

    void release();

    ArrayList getHistory();

    void rendererNext(int flags);

    int getPage();

    void requestFadeState(ResultCallback callback);

    MediaItem getHistoryItem(int index);

    void requestWatchState(ResultCallback callback);

    void setMaxVolume(int volume);

    boolean isSleeping();

    /**
     * ServerCallbacks.connect posts this on the server handler. By then offline mode is off and
     * the server selection has been cleared.
     */
    void setServer(String uuid);

    void selectRenderer(String uuid);

    void requestRemoteState(ResultCallback callback);

    void setOfflineMode(boolean enabled);

    boolean hasItems();

    void togglePlay();

    void rendererSeekForward(int flags);

    boolean isSearching();

    void setSearching(boolean searching);

    void clearHistory();

    void setSleepTime(int minutes);

    void serverSeekBackward(int flags);

    void setQuality(int quality);

    void refreshRenderers();

    void loadItems(int index, Callback2 callback);

    String getTitle();

    void cancel();

    String getArtist();

    boolean isPowerOn();

    void updateState();

    ArrayList getItems(String[] ids, Integer start, Integer count);

    void setOptions(boolean first, boolean second, boolean third);

    boolean isReady();

    void syncQueue();

    boolean isIdle();

    void serverSeekForward(int flags);

    int getPosition(String id);

    void resetQueue();

    void setAlbum(String album);
}
