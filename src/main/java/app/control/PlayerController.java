/*
 * Forwards media-player commands from the app to the LuminController singleton and relays its
 * native events back to app listeners. Most commands are sent only while stopped is false. startup
 * brings the UPnP network up and clears stopped, while stopNetwork and release set it again. Each
 * incoming event takes one of three routes: to the weakly held PlayerEventListener from
 * getCallbackListener; to a single listener field stored by the matching setXxxListener call,
 * which also asks the device for the current value; or through the weakListeners, callbacksById
 * and outputEnableListeners collections. Queue edits such as playLater, playNext and
 * addObjectsToPlaylist first prune duplicate or overflowing entries, then send the add command,
 * while a handler-thread task polls once a second to hand the magic audio version to waiting
 * listeners.
 */
package app.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.velvenia.LuminController;
import com.velvenia.SQLService;
import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;
import com.velrevo.platinum.SourceRef;
import com.velrevo.platinum.UPnP;

import app.device.DeviceDetails;
import app.device.DeviceFilter;
import app.device.DeviceState;
import app.device.DownloadKey;
import app.device.OutputMode;
import app.device.ReleaseInfo;
import app.device.SettingId;
import app.device.UpgradeKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import util.log.DisplayUtils;
import util.log.Logger2;

import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.StringIntListener;
import app.model.ValueListener;

import app.browse2.MediaItem;
import app.renderer.MediaDatabase;

import streamplayer.controller.UPnP_Manager;

/**
 * Adapter from app.renderer.PlayerController to the LuminController singleton. Commands reach the device only
 * while networking runs (stopped is false). Native events are relayed either to one weakly held
 * PlayerEventListener or to per-setting listener fields.
 */
public class PlayerController
        implements
        app.renderer.PlayerController,
        app.renderer.PlayerController.PlayerEventListener,
        PlaybackListener {
    /**
     * Used both as the log tag and as the name of the HandlerThread that getOrCreateHandler
     * starts.
     */
    public static final String logTag = "k1.d";
    /**
     * Static, so every PlayerController shares one database; getMediaDb replaces it whenever it is
     * null or no longer reports itself open.
     */
    public static LibraryDatabase mediaDb;

    /**
     * Built in the constructor; startup posts it, each run posts itself again after one second,
     * and release removes it from the handler.
     */
    public Runnable pollingTask;
    /**
     * Stored by setVeltabexConnectListener and fed by onFinishedChanged.
     */
    public BooleanCallback veltabexConnectListener;
    /**
     * Created lazily by getOrCreateHandler on its own HandlerThread; null until the first call.
     */
    public Handler handler;
    /**
     * Holds the event listener weakly, so a listener that nothing else references can be
     * collected, after which getCallbackListener returns null and events are dropped.
     */
    public WeakReference callbackRef;
    /**
     * Cached once by startup; the other methods call LuminController.getInstance() directly
     * instead of reading this field.
     */
    public LuminController controller;
    /**
     * WeakReferences to Callback2 listeners added by setAboutStringListener; onTitleChanged
     * delivers to them and prunes the collected ones. Every access is synchronized on the list
     * itself.
     */
    public final ArrayList weakListeners;
    /**
     * Stored by setMagicPlayListener and fed by onSeekableChanged.
     */
    public BooleanCallback magicPlayListener;
    /**
     * Stored by setSpotifyNormalizationListener and fed by onLoadingChanged.
     */
    public BooleanCallback spotifyNormalizationListener;
    /**
     * Gate for outgoing commands: true from construction until startup or restartNetworkDiscovery
     * brings the network up, and set back to true by stopNetwork and release. networkLock is held
     * wherever it changes together with a startNetwork or stopNetwork call.
     */
    public boolean stopped;
    /**
     * Obtained once in startup, which registers this object as both its listener and its internal
     * listener.
     */
    public UPnP_Manager upnpManager;
    /**
     * Created on the first startup; stopNetwork keeps it so a later start can reuse it, while
     * release sets it to null so the next startup builds a new one.
     */
    public UPnP upnp;
    /**
     * Lock that pairs each upnp startNetwork or stopNetwork call with the matching change to
     * stopped.
     */
    public Object networkLock;
    /**
     * ValueListeners waiting for the magic audio version; pollingTask calls each one once the
     * version is above zero and then removes it, and clearPendingLists empties it.
     */
    public final ArrayList pendingCallbacks;
    /**
     * Maps a setting id to the ResamplingListener registered by setResamplingDetailCallback; a
     * second registration for the same id replaces the first, and onTrackInfoChanged reads it.
     */
    public final HashMap callbacksById;
    /**
     * Stored by setSpotifyEnableListener and fed by onDirtyChanged.
     */
    public BooleanCallback spotifyEnableListener;
    /**
     * Stored by setMaxVolumeListener and fed by onCountChanged.
     */
    public ValueListener maxVolumeListener;
    /**
     * Stored by setLeedhVolumeListener and fed by onPlayingChanged.
     */
    public BooleanCallback leedhVolumeListener;
    /**
     * Stored by setPositionListener and fed by onProgressChanged with a timer value and the
     * remaining time.
     */
    public SleepTimerListener positionListener;
    /**
     * Stored by setTidalConnectListener and fed by onSavedChanged.
     */
    public BooleanCallback tidalConnectListener;
    /**
     * Stored by setDigitalAudioListener and fed by onIndexChanged.
     */
    public ValueListener digitalAudioListener;
    /**
     * Stored by setDsd2PcmListener and fed by onStateChanged.
     */
    public ValueListener dsd2PcmListener;
    /**
     * Stored by setFpBrightnessListener and fed by onSelectionChanged.
     */
    public ValueListener fpBrightnessListener;
    /**
     * Stored by setAboutStringListener2, not by setAboutStringListener (which uses weakListeners),
     * and fed by onAlbumChanged.
     */
    public Callback2 aboutStringListener;
    /**
     * Stored by setServerNetworkLedListener and fed by onConnectedChanged.
     */
    public BooleanCallback serverNetworkLedListener;
    /**
     * Stored by requestServerName when its callback is not null, and fed by onMessageChanged.
     */
    public Callback2 serverNameListener;
    public final int refreshIntervalMs;
    /**
     * Stored by setPublicDnsListener and fed by onShuffleChanged.
     */
    public BooleanCallback publicDnsListener;
    /**
     * Stored by setResamplingListener and fed by onDurationChanged.
     */
    public ValueListener resamplingListener;
    /**
     * Stored by setFpModeListener and fed by onTrackChanged.
     */
    public ValueListener fpModeListener;
    /**
     * Stored by setPlaybackClockListener and fed by onUriChanged.
     */
    public Callback2 playbackClockListener;
    /**
     * Stored by setNetworkLedListener and fed by onRepeatChanged.
     */
    public BooleanCallback networkLedListener;
    /**
     * Stored by setServerFpBrightnessListener and fed by onPositionChanged.
     */
    public ValueListener serverFpBrightnessListener;
    /**
     * Stored by setAmazonPlayModeListener; onAmazonPlayMode passes it the code and mode boxed in a
     * Pair.
     */
    public Callback2 amazonPlayModeListener;
    /**
     * Read by onRepeatOneChanged.
     */
    public BooleanCallback amazonEnableListener;
    /**
     * Stored by setUsbSpdifListener and fed by onMutedChanged.
     */
    public BooleanCallback usbSpdifModeListener;
    /**
     * Stored by setDefaultRadioListener and fed by onLikedChanged.
     */
    public BooleanCallback defaultRadioListener;
    /**
     * Stored by setDeemphasisListener and fed by onEnabledChanged.
     */
    public BooleanCallback deemphasisListener;
    /**
     * Stored by setAmazonUrlListener; onAmazonUrl passes it the url and the int value.
     */
    public StringIntListener amazonUrlListener;
    /**
     * Stored by setUltraSonicFilterDsdListener; onVolumeChanged feeds it an int turned into a
     * boolean.
     */
    public BooleanCallback ultraSonicFilterDsdListener;
    /**
     * Stored by setOutputClockListener and fed by onArtistChanged.
     */
    public Callback2 outputClockListener;
    /**
     * Stored by setInvertPhaseListener and fed by onReadyChanged.
     */
    public BooleanCallback invertPhaseListener;
    /**
     * Stored by setMqaModeListener and fed by onPageChanged.
     */
    public ValueListener mqaModeListener;
    /**
     * Stored by setSongcastModeListener and fed by onBufferingChanged.
     */
    public BooleanCallback songcastModeListener;
    /**
     * Stored by setAnalogOutputLevelListener and fed by onRatingChanged.
     */
    public ValueListener analogOutputLevelListener;
    /**
     * Stored by setRaatListener and fed by onFavoriteChanged.
     */
    public BooleanCallback raatListener;
    /**
     * Stored by setAnalogBalanceListener and fed by onSizeChanged.
     */
    public ValueListener analogBalanceListener;
    /**
     * Maps an output number to the ValueListener from setOutputEnableListener; onRangeChanged
     * looks the listener up by the same number.
     */
    public final HashMap outputEnableListeners;

    /**
     * Starts in the stopped state, so every gated command is ignored until startup has brought the
     * network up; the polling task is only built here, not scheduled.
     */
    public PlayerController() {
        this.stopped = true;
        this.networkLock = new Object();
        this.refreshIntervalMs = 1000;
        this.weakListeners = new ArrayList();
        this.pendingCallbacks = new ArrayList();
        this.callbacksById = new HashMap();
        this.outputEnableListeners = new HashMap();
        this.pollingTask = new Runnable() {
            @Override
            public void run() {
                List callbacksToInvoke;
                // The list is copied under its lock so the listeners below run without holding it,
                // and a listener added meanwhile cannot disturb the iteration.
                synchronized (pendingCallbacks) {
                    callbacksToInvoke = new ArrayList(pendingCallbacks);
                }

                if (callbacksToInvoke.size() > 0) {
                    int magicAudioVersion = getMagicAudioVersion();
                    // A version of zero or less counts as not known yet: the listeners stay queued
                    // and are tried again on the next run one second later.
                    if (magicAudioVersion > 0) {
                        Iterator iterator = callbacksToInvoke.iterator();

                        while (iterator.hasNext()) {
                            ((ValueListener)iterator.next()).onValue(magicAudioVersion);
                        }

                        synchronized (pendingCallbacks) {
                            // Only the snapshot is removed, so a listener queued while the
                            // callbacks ran stays for the next run.
                            pendingCallbacks.removeAll(callbacksToInvoke);
                        }

                        callbacksToInvoke.clear();
                    }
                }

                // Rescheduling happens on every run, whether or not anything was delivered, so the
                // task keeps running on the handler thread until release removes it.
                getOrCreateHandler().postDelayed(this, 1000L);
            }
        };
    }

    /**
     * Like most setXxxListener methods here, asks the device for the current value only while
     * running and stores the callback either way; the event method that reads this field is
     * onUriChanged.
     */
    @Override
    public void setPlaybackClockListener(Callback2 callback) {
        if (!stopped) {
            LuminController.getInstance().getPlaybackClockSource();
        }

        this.playbackClockListener = callback;
    }

    @Override
    public int getServerState() {
        return LuminController.getInstance().GetServerState();
    }

    @Override
    public void setCredentialEnabled(String serviceId, boolean enabled) {
        if (!stopped) {
            LuminController.getInstance().credentialSetEnabledAction(serviceId, enabled);
        }
    }

    /**
     * Both pending lists are emptied before the renderer switches, so queued magic-audio and title
     * listeners are dropped with it; while stopped, neither the lists nor the renderer change.
     */
    @Override
    public void selectRenderer(String rendererId) {
        if (!stopped) {
            this.clearPendingLists();
            LuminController.getInstance().setCurrentRenderer(rendererId);
        }
    }

    @Override
    public void setSpotifyEnableListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().getSpotifyEnable();
        }

        this.spotifyEnableListener = callback;
    }

    @Override
    public void onPlexFriendlyName(String text) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onPlexFriendlyName(text);
        }
    }

    @Override
    public void onRepeatState(int code) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onRepeatState(code);
        }
    }

    @Override
    public void setInvertPhaseListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().getInvertPhaseEnable();
        }

        this.invertPhaseListener = callback;
    }

    /**
     * The listener is stored even while stopped, keyed by the int id; onTrackInfoChanged later
     * parses the id string from the device back into this key to find it.
     */
    @Override
    public void setResamplingDetailCallback(int i, int type, int param2, int param3, ResamplingListener listener) {
        callbacksById.put(i, listener);
        if (!stopped) {
            LuminController.getInstance().getResamplingDetail(i, type, param2, param3);
        }
    }

    @Override
    public void setPlexEnable2(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setPlexEnable(enable);
        }
    }

    @Override
    public void setNetworkLedListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().getNetworkLED();
        }

        this.networkLedListener = callback;
    }

    /**
     * Routes the boolean to songcastModeListener, the callback given to setSongcastModeListener,
     * rather than to the event listener.
     */
    @Override
    public void onBufferingChanged(boolean value) {
        BooleanCallback callback = this.songcastModeListener;
        if(callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public void setAnalogBalance2(int value) {
        if (!stopped) {
            LuminController.getInstance().setAnalogBalance(value);
        }
    }

    @Override
    public String convertDidl(String trackUri, String cacheInfo, int index) {
        return LuminController.getInstance().DIDLConvert(trackUri, cacheInfo, index);
    }

    @Override
    public void setTuneInDetails(String details) {
        if (!stopped) {
            LuminController.getInstance().SetTuneInDetailsActions(details);
        }

    }

    @Override
    public void onPlexAccount(String first, String second, String third) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onPlexAccount(first, second, third);
        }

    }

    @Override
    public void onAmazonLoop(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonLoop(value);
        }

    }

    @Override
    public void onVolume(int value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onVolume(value);
        }

    }

    @Override
    public String getVeltabexAppId() {
        return LuminController.getInstance().getVeltabexAppID();
    }

    @Override
    public void setNetworkLed(boolean enabled) {
        if (!stopped) {
            LuminController.getInstance().setNetworkLED(enabled);
        }

    }

    @Override
    public int getServerDbVersion() {
        return LuminController.getInstance().GetServerDBVersion();
    }

    /**
     * Unboxes a list of Integer ids for removeObjects; null or empty input gives an empty array,
     * never null. For example [3, 9] gives {3, 9}, and a null element would fail on unboxing.
     */
    public final int[] toIntArray(ArrayList idList) {
        int[] result;
        if (idList != null && !idList.isEmpty()) {
            result = new int[idList.size()];

            for(int i = 0; i < idList.size(); ++i) {
                result[i] = (Integer)idList.get(i);
            }
        } else {
            result = new int[0];
        }

        return result;
    }

    @Override
    public void requestServerState() {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetServerStateAction();
        }

    }

    /**
     * Goes to both receivers: first the event listener with the two ints, then
     * amazonPlayModeListener with them boxed as Pair(code, mode).
     */
    @Override
    public void onAmazonPlayMode(int code, int mode) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onAmazonPlayMode(code, mode);
        }

        if (amazonPlayModeListener != null) {
            amazonPlayModeListener.onResult(new Pair(code, mode));
        }

    }

    @Override
    public boolean isLuminAmp() {
        return LuminController.getInstance().IsLuminAmp();
    }

    @Override
    public void setAnalogBalanceListener(ValueListener listener) {
        if(!stopped) {
            LuminController.getInstance().getAnalogBalance();
        }

        this.analogBalanceListener = listener;
    }

    @Override
    public void setServerNetworkLed(boolean enabled) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_SetServerNetworkLEDAction(enabled);
        }

    }

    @Override
    public boolean isUsFilterSupported() {
        return LuminController.getInstance().IsUSFilterSupport();
    }

    @Override
    public void setDeemphasis2(boolean enabled) {
        if (!stopped) {
            LuminController.getInstance().setDeemphasis(enabled);
        }

    }

    public int getCurrentSourceIndex() {
        return LuminController.getInstance().GetCurrentSourceIndex();
    }

    /**
     * Reuses the static database while it is open; otherwise opens a new LibraryDatabase on the
     * context from ConfigManager's app settings, replacing the shared instance for every
     * controller.
     */
    @Override
    public MediaDatabase getMediaDb() {
        if (mediaDb == null || !mediaDb.isOpen2()) {
            app.settings2.AppSettings cfg = app.ConfigManager.getInstance().getAppConfig();
            mediaDb = new LibraryDatabase(cfg.getContext());
        }

        return mediaDb;
    }

    @Override
    public void rescanServer() {
        if (!stopped) {
            LuminController.getInstance().LuminServer_RescanAction();
        }
    }

    @Override
    public void setDeemphasisListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getDeemphasis();
        }

        this.deemphasisListener = listener;
    }

    @Override
    public void onEnabledChanged(boolean value) {
        BooleanCallback callback = this.deemphasisListener;
        if (callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public void onAmazonRepeat1(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonRepeat1(value);
        }

    }

    @Override
    public String getSongcastMeta2(String rendererId) {
        return LuminController.getInstance().getSongcastMeta(rendererId);
    }

    @Override
    public void setTidalUserName2(String name) {
        LuminController.getInstance().setTidalUserName(name);
    }

    /**
     * Walks the current playlist from the front and collects up to remaining ids, skipping
     * excludeA, excludeB and anything already in excludedItems; enqueueObjects and playNext use it
     * to pick entries to delete when an add would overflow. Example: playlist {5, 6, 7, 8},
     * remaining 2, excludeA 6, excludeB 7 and excludedItems [8] gives [5]; with excludedItems
     * empty it gives [5, 8]. A null playlist or remaining of zero or less gives an empty list.
     */
    public final ArrayList pickPlaylistIds(int remaining, Integer excludeA, Integer excludeB, ArrayList excludedItems) {
        ArrayList pickedIds = new ArrayList();

        int[] playlist = LuminController.getInstance().getCurrentPlaylist();
        if (playlist != null && remaining > 0) {
            int[] ids = playlist;
            int count = playlist.length;

            for(int index = 0; index < count; ++index) {
                int id = ids[index];
                // The Integer arguments are unboxed for the comparison, so a null one simply
                // excludes nothing.
                if ((excludeA == null || excludeA != id) && (excludeB == null || excludeB != id)) {
                    boolean excluded = false;
                    if (excludedItems != null) {
                        Iterator iterator = excludedItems.iterator();

                        while(iterator.hasNext()) {
                            Integer item = (Integer)iterator.next();
                            if (item != null && item == id) {
                                excluded = true;
                                break;
                            }
                        }
                    }

                    if (!excluded) {
                        pickedIds.add(id);
                        remaining--;
                        // Stops as soon as enough ids are collected, so the later playlist entries
                        // are left alone.
                        if (remaining <= 0) {
                            break;
                        }
                    }
                }
            }
        }

        return pickedIds;
    }

    @Override
    public void onVolumeControlMode(OutputMode outputMode) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onVolumeControlMode(outputMode);
        }

    }

    @Override
    public void getVolume2() {
        if (!stopped) {
            LuminController.getInstance().getVolume();
        }
    }

    @Override
    public boolean isExternalClockSupported() {
        return LuminController.getInstance().IsExternalClockSupport();
    }

    @Override
    public boolean isLedControlSupported() {
        return LuminController.getInstance().IsLEDControl();
    }

    @Override
    public void unselectMediaRenderer() {
        if (!stopped) {
            LuminController.getInstance().UnselectMediaRenderer();
        }

    }

    @Override
    public void onAmazonCanLoop(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonCanLoop(value);
        }

    }

    @Override
    public boolean isLuminServer() {
        return LuminController.getInstance().IsLuminServer();
    }

    /**
     * Null when no listener was set or it has been collected; each event method here checks for
     * null and drops the event in that case.
     */
    public final PlayerEventListener getCallbackListener() {
        return this.callbackRef != null ? (PlayerEventListener)this.callbackRef.get() : null;
    }

    @Override
    public void removeMediaRenderer2(String rendererId) {
        if (!stopped) {
            LuminController.getInstance().removeMediaRenderer(rendererId);
        }
    }

    /**
     * The listener is stored before the screensaver request goes out, so a reply delivered while
     * getScreensaver runs already finds it; such replies reach it through onProgressChanged.
     */
    @Override
    public void setPositionListener(SleepTimerListener listener) {
        this.positionListener = listener;
        if (!stopped) {
            LuminController.getInstance().getScreensaver();
        }
    }

    @Override
    public void getPlexEnable2() {
        if (!stopped) {
            LuminController.getInstance().getPlexEnable();
        }
    }

    @Override
    public void unselectMediaServer() {
        if (!stopped) {
            LuminController.getInstance().UnselectMediaServer();
        }

    }

    @Override
    public void setResamplingDetail2(int type, int value1, int value2, int value3, int value4) {
        if (!stopped) {
            LuminController.getInstance().setResamplingDetail(type, value1, value2, value3, value4);
        }
    }

    @Override
    public void getAmazonInfo2() {
        if (!stopped) {
            LuminController.getInstance().getAmazonInfo();
        }

    }

    @Override
    public void setLeedhVolumeListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getLeedhVolumeEnable();
        }

        this.leedhVolumeListener = listener;
    }

    /**
     * Counts the device's current playlist; a null list counts as zero, which enqueueObjects and
     * playNext treat as an empty queue that needs no pruning.
     */
    public final int getPlaylistCount() {
        int result = 0;
        int[] ids = getCurrentPlaylist2();
        if (ids != null) {
            result = ids.length;
        }
        return result;
    }

    @Override
    public void setBrivalorEnable(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setBrivaLorEnable(enable);
        }
    }

    @Override
    public boolean isServerSmbSupported() {
        return LuminController.getInstance().IsServerSMBSupport();
    }

    /**
     * The server database was replaced: handed on as the server database being ready.
     */
    @Override
    public void onMetaChanged(String uuid, String path) {
        Logger2.debug(logTag, "currentDBReplaceCallback uuid:" + uuid + " path:" + path);
        onServerDbFailed(uuid, path);
    }

    @Override
    public void setScreensaver2(int timerMinutes, int prog) {
        if (!stopped) {
            LuminController.getInstance().setScreensaver(timerMinutes, prog);
        }

    }

    @Override
    public String getProductRoom2(String rendererId) {
        return LuminController.getInstance().getProductRoom(rendererId);
    }

    @Override
    public int[] getCurrentAmazonList2() {
        return LuminController.getInstance().getCurrentAmazonList();
    }

    @Override
    public void setUltraSonicFilterDsdEnable(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setUltraSonicFilterDSDEnable(enable);
        }
    }

    /**
     * Room left in the renderer queue, clamped at zero. Example: a max count of 100 with 98
     * entries gives 2; with 103 entries it gives 0 rather than -3.
     */
    public final int getFreeRendererSlots() {
        return Math.max(0, getRendererMaxCount() - getPlaylistCount());
    }

    @Override
    public boolean isPlexSupported() {
        return LuminController.getInstance().IsPlexSupport();
    }

    @Override
    public void setPublicDns(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setPublicDNS(enable);
        }
    }

    /**
     * Prunes duplicates and, when overwrite is set, enough old entries to make room, then appends;
     * nothing happens at all while stopped.
     */
    @Override
    public void playLater(String[] didlArray, boolean checkIdentical, boolean overwrite) {
        if (stopped) {
            return;
        }
        this.enqueueObjects(didlArray, (String[]) null, (Integer) null, checkIdentical, overwrite);
        LuminController.getInstance().PlayLater(didlArray);
    }

    @Override
    public void transportState() {
        if (!stopped) {
            LuminController.getInstance().Transport_TransportState();
        }
    }

    @Override
    public void setOutputClockListener(Callback2 callback) {
        if (!stopped) {
            LuminController.getInstance().getOutputClockSource();
        }

        this.outputClockListener = callback;
    }

    @Override
    public void onRendererStateChanged() {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onRendererStateChanged();
        }
    }

    @Override
    public void setFpBrightnessListener(ValueListener listener) {
        this.fpBrightnessListener = listener;
        if(!stopped) {
            LuminController.getInstance().getFPBrightness();
        }

    }

    /**
     * Starts the HandlerThread and builds the Handler on its looper on the first call; later calls
     * reuse both.
     */
    public final Handler getOrCreateHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread(logTag);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    @Override
    public void previous() {
        if (!stopped) {
            LuminController.getInstance().Previous();
        }
    }

    @Override
    public void removeObject(int songId) {
        if (!stopped) {
            LuminController.getInstance().RemoveObjects(songId);
        }
    }

    @Override
    public void receiverPlay() {
        if (!stopped) {
            LuminController.getInstance().Receiver_Play();
        }
    }

    @Override
    public void firmwareGetCurrent(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareGetCurrent(firmwareType);
        }
    }

    @Override
    public void stopSqlService() {
        SQLService.getInstance().Stop();
    }

    /**
     * Hands back a fresh copy of the key bytes, so changes a caller makes never reach the array
     * LuminController returned; a null key stays null.
     */
    @Override
    public byte[] getCredentialPublicKey() {
        byte[] result = null;
        byte[] tmp = LuminController.getInstance().credentialGetPublicKey();
        if(tmp != null) {
            result = new byte[tmp.length];
            System.arraycopy(tmp, 0, result, 0, tmp.length);
        }
        return result;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Each list is cleared under its own lock, the same locks pollingTask, onTitleChanged and
     * setAboutStringListener use.
     */
    public final void clearPendingLists() {
        synchronized (this.pendingCallbacks) {
            this.pendingCallbacks.clear();
        }

        synchronized (this.weakListeners) {
            this.weakListeners.clear();
        }
    }

    /**
     * Maps each MediaObject found to a MediaItem; returns null, not an empty list, when the search
     * gives no array.
     */
    @Override
    public ArrayList searchServer(String param1, String param2, int param3, int param4) {
        ArrayList result = null;
        MediaObject[] obj = LuminController.getInstance().SearchServer(param1, param2, param3, param4);
        if (obj != null) {
            result = new ArrayList();

            for (MediaObject mediaObject : obj) {
                result.add(MediaItemMapper.fromMediaObject(mediaObject));
            }
        }
        return result;
    }

    @Override
    public void getAmazonState2() {
        if (!stopped) {
            LuminController.getInstance().getAmazonState();
        }
    }

    @Override
    public String getCurrentProductRoom2() {
        return LuminController.getInstance().getCurrentProductRoom();
    }

    @Override
    public String getServerSearchCapability() {
        return LuminController.getInstance().GetServerSearchCapability();
    }

    /**
     * SQLService is stopped before the new server is selected; while stopped neither call is made.
     */
    @Override
    public void setCurrentServer2(String serverId) {
        if (!stopped) {
            SQLService.getInstance().Stop();
            LuminController.getInstance().setCurrentServer(serverId);
        }
    }

    @Override
    public boolean isBrivalorUiSupported() {
        return LuminController.getInstance().isBrivaLorUISupport();
    }

    @Override
    public int[] getCurrentRadioList2() {
        return LuminController.getInstance().getCurrentRadioList();
    }

    /**
     * Frees room in a non-empty renderer queue before an add. With checkIdentical it collects the
     * playlist ids whose items share a URI with an entry of didlArray or additionalPlaylistIds,
     * skipping listId and the current song; with overwrite it then adds as many of the oldest
     * other ids as the add would overflow by. All collected ids go to removeObjects in one call,
     * then a one-second pause follows. An empty queue, a null didlArray or both flags false leave
     * the queue untouched.
     */
    public final void enqueueObjects(String[] didlArray, String[] additionalPlaylistIds, Integer listId, boolean checkIdentical, boolean overwrite) {
        int playlistCount;
        if ((playlistCount = getPlaylistCount()) > 0) {
            if (didlArray == null || (!checkIdentical && !overwrite)) {
                return;
            }

            ArrayList duplicateItemId = new ArrayList();
            int myItemId = getCurrentSongId2();
            int i;
            if (checkIdentical) {
                duplicateItemId.addAll(this.findPlaylistIdsFor(didlArray, listId, myItemId));
            }

            if (checkIdentical) {
                duplicateItemId.addAll(this.findPlaylistIdsFor(additionalPlaylistIds, listId, myItemId));
            }

            // Overflow the duplicates' removal does not cover. Example: a max of 10 with 9 entries
            // leaves 1 free slot; adding 4 items of which 1 is a duplicate gives 4 - 1 - 1 = 2, so
            // two of the oldest entries go too, leaving 6 entries plus 4 new ones, which is 10.
            i = Math.max(0, didlArray.length - duplicateItemId.size() - this.getFreeRendererSlots());
            if (overwrite) {
                duplicateItemId.addAll(this.pickPlaylistIds(i, listId, myItemId, duplicateItemId));
            }

            if (!duplicateItemId.isEmpty()) {
                this.removeObjects(this.toIntArray(duplicateItemId));
                // Blocks the calling thread for one second, so the caller's add command goes out
                // only after this pause.
                this.sleepMillis(1000L);
            }
        }

    }

    /**
     * Synchronized on this object, as is setTidalConnectListener; the other listener setters are
     * not.
     */
    @Override
    public synchronized void setVeltabexConnectListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getVeltabexConnectEnable();
        }

        veltabexConnectListener = listener;
    }

    @Override
    public void onPlaybackState(int index) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onPlaybackState(index);
        }
    }

    /**
     * listId chooses the insertion point: null inserts at position 0, -1 goes to the queue through
     * AddObjectsToQueue, and any other value is used as the position. The same listId is skipped
     * when enqueueObjects looks for entries to remove.
     */
    @Override
    public void addObjectsToPlaylist(String[] didlArray, Integer listId, boolean insertAfter, boolean checkIdentical, boolean overwrite) {
        if (stopped) {
            return;
        }
        enqueueObjects(didlArray, (String[]) null, listId, checkIdentical, overwrite);
        if (listId == null) {
            LuminController.getInstance().AddObjectsToPosition(didlArray, 0, insertAfter);
        } else if (listId == -1) {
            LuminController.getInstance().AddObjectsToQueue(didlArray, -1, insertAfter);
        } else {
            LuminController.getInstance().AddObjectsToPosition(didlArray, listId, insertAfter);
        }
    }

    @Override
    public void setUsbSpdifListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getUSBSPDIFMode();
        }

        this.usbSpdifModeListener = listener;
    }

    @Override
    public void stopPlayback() {
        if (!stopped) {
            LuminController.getInstance().Stop();
        }
    }

    /**
     * Routed to serverFpBrightnessListener rather than to the event listener.
     */
    @Override
    public void onPositionChanged(int value) {
        if (this.serverFpBrightnessListener != null) {
            this.serverFpBrightnessListener.onValue(value);
        }

    }

    @Override
    public void magicAudioCheckNew(int what) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareLastCheckNew(what);
        }
    }

    /**
     * An interruption ends the pause early and is only printed; the caller carries on as if the
     * full time had passed.
     */
    public final void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setDigitalAudioListener(ValueListener listener) {
        if (!stopped) {
            LuminController.getInstance().getDigitalAudioEnable();
        }

        this.digitalAudioListener = listener;
    }

    @Override
    public void markMediaServerRemoved2(String serverId) {
        if (!stopped) {
            LuminController.getInstance().markMediaServerRemoved(serverId);
        }
    }

    /**
     * True when LuminController reports a DAC, or else when the current renderer's manufacturer
     * matches either DeviceFilter name ignoring case; with no current renderer the second test
     * gives false.
     */
    @Override
    public boolean isDacRenderer() {
        boolean result = false;
        if(LuminController.getInstance().IsLuminDAC()) {
            result = true;
        } else {
            DeviceDetails dev = getCurrentRenderer2();
            if ((dev != null) &&
                        ((DeviceFilter.platformVendorName.equalsIgnoreCase(dev.manufacturer)) ||
                        (DeviceFilter.platformPartnerName.equalsIgnoreCase(dev.manufacturer)))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void updateInternetRadioList() {
        if (!stopped) {
            LuminController.getInstance().UpdateInternetRadioChannelList();
        }
    }

    @Override
    public void doDiscovery2() {
        if (!stopped) {
            LuminController.getInstance().doDiscovery();
        }
    }

    @Override
    public void firmwareProtocol(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareProtocol(firmwareType);
        }
    }

    @Override
    public boolean isServerNetworkLedSupported() {
        return LuminController.getInstance().IsServerNetworkLEDSupport();
    }

    /**
     * Same as sleepMillis but catches any Exception, so it never throws; stopNetwork and release
     * use it around stopping the network.
     */
    public final void sleepSafely(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void bgUpdateNonLuminServer(String playlistId, String musicId) {
        SQLService.getInstance().BGUpdateNonLuminServer(playlistId, musicId);
    }

    @Override
    public void setRaatListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getRAATEnable();
        }

        this.raatListener = listener;
    }

    @Override
    public void amazonLogout2() {
        if (!stopped) {
            LuminController.getInstance().amazonLogout();
        }
    }

    @Override
    public boolean isInputLabelSupported() {
        return LuminController.getInstance().IsInputLabelSupport();
    }

    @Override
    public void onPlexCode(String text) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onPlexCode(text);
        }

    }

    @Override
    public void onGeneralMessage(String first, int value, String second) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onGeneralMessage(first, value, second);
        }

    }

    @Override
    public void onPlaylistFull() {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onPlaylistFull();
        }

    }

    @Override
    public void setResamplingListener(ValueListener listener) {
        this.resamplingListener = listener;
        if(!stopped) {
            LuminController.getInstance().getResampling();
        }

    }

    @Override
    public MediaItem getCurrentSong2() {
        return MediaItemMapper.fromMediaObject(LuminController.getInstance().getCurrentSong());
    }

    @Override
    public int getMqaSupportLevel() {
        return LuminController.getInstance().IsMQASupport();
    }

    /**
     * Restarts a UPnP network that stopNetwork stopped; it does nothing when already running or
     * when startup never created upnp. The pauses of 500, 500 and 1500 ms block the calling thread
     * for about 2.5 seconds before discovery is looped.
     */
    @Override
    public void restartNetworkDiscovery() {
        if (stopped) {
            try {
                Thread.sleep(500L);
                if (upnp != null) {
                    LuminController.getInstance().RefreshDevice();
                    Thread.sleep(500L);
                    synchronized (networkLock) {
                        // Starting the network and clearing stopped happen in one networkLock
                        // block, so stopNetwork cannot run between them.
                        this.upnp.startNetwork();
                        stopped = false;
                    }
                    Thread.sleep(1500L);
                    LuminController.getInstance().doDiscoveryLoop(20L);
                }
            } catch (Exception e) {
                // Any exception, an interrupted sleep included, is only printed; if it came before
                // the locked block, stopped stays true.
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean isTidalEnabled2() {
        return LuminController.getInstance().isTidalEnabled();
    }

    @Override
    public void onMqaSampleRate(int value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onMqaSampleRate(value);
        }

    }

    @Override
    public boolean isAmazonSupported() {
        return LuminController.getInstance().isAmazonSupport();
    }

    /**
     * Sets stopped first under the lock so gated commands stop at once; upnp is kept, which lets
     * restartNetworkDiscovery and startup restart it. The 100 ms pause afterwards delays the
     * return after the network stop.
     */
    @Override
    public void stopNetwork() {
        synchronized (networkLock) {
            this.stopped = true;
            if (this.upnp != null) {
                this.upnp.stopNetwork();
            }
        }
        sleepSafely(100L);
    }

    @Override
    public void credentialSet(String serviceId, String username, String password) {
        if (!stopped) {
            LuminController.getInstance().credentialSetAction(serviceId, username, password);
        }
    }

    @Override
    public void switchRadioChannel(int radioId) {
        if (!stopped) {
            LuminController.getInstance().SwitchRadioChannel(radioId);
        }
    }

    @Override
    public void setLeedhVolumeEnable2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setLeedhVolumeEnable(enable);
        }

    }

    @Override
    public void setServerNetworkLedListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetServerNetworkLEDAction();
        }

        this.serverNetworkLedListener = callback;
    }

    @Override
    public void magicAudioFirmwareUpgrade(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareUpgrade(firmwareType);
        }

    }

    @Override
    public void credentialGetAction2(String serviceId) {
        if (!stopped) {
            LuminController.getInstance().credentialGetAction(serviceId);
        }
    }

    @Override
    public void firmwareCheckNew(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareCheckNew(firmwareType);
        }
    }

    @Override
    public void onMqaAuthenticity(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onMqaAuthenticity(text);
        }
    }

    @Override
    public void magicAudioFirmwareGetCurrent(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareGetCurrent(firmwareType);
        }
    }

    @Override
    public void onProgressChanged(int timer, long remaining) {
        if(this.positionListener != null) {
            this.positionListener.onSleepTimer(timer, remaining);
        }

    }

    @Override
    public void pausePlayback() {
        if (!this.stopped) {
            LuminController.getInstance().Pause();
        }
    }

    /**
     * Converts each DeviceData, skipping those MediaItemMapper returns null for; a null native
     * list gives an empty list, unlike searchServer.
     */
    @Override
    public ArrayList getRendererList2() {
        ArrayList results = new ArrayList();
        DeviceData[] list = LuminController.getInstance().getRendererList();
        DeviceDetails info;
        if (list != null) {
            for (DeviceData d : list) {
                info = MediaItemMapper.fromDeviceData(d);
                if (info != null) {
                    results.add(info);
                }
            }
        }
        return results;
    }

    @Override
    public void setOutputClockSource2(String source) {
        if (!stopped) {
            LuminController.getInstance().setOutputClockSource(source);
        }
    }

    @Override
    public void sendMetadata() {
        if (!stopped) {
            LuminController.getInstance().Sender_Metadata();
        }
    }

    @Override
    public void onAmazonCanRepeat1(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonCanRepeat1(value);
        }

    }

    @Override
    public void onTitleChanged(String title) {
        Iterator iterator;

        synchronized (weakListeners) {
            // The weak references are copied under the lock and each live Callback2 is called
            // outside it, so callbacks run without holding the list lock.
            iterator = new ArrayList(weakListeners).iterator();
        }

        // references whose listener has been collected are dropped afterwards
        ArrayList staleRefs = null;
        while (iterator.hasNext()) {
            WeakReference ref = (WeakReference) iterator.next();
            Callback2 callback = (Callback2) ref.get();
            if (callback != null) {
                callback.onResult(title);
                continue;
            }

            if (staleRefs == null) {
                staleRefs = new ArrayList();
            }
            staleRefs.add(ref);
        }

        // Collected references are removed in one locked removeAll; WeakReference keeps Object's
        // equals, so exactly those reference objects are removed.
        if (staleRefs != null && staleRefs.size() > 0) {
            synchronized (weakListeners) {
                weakListeners.removeAll(staleRefs);
            }
        }
    }

    @Override
    public void onMuteState(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onMuteState(value);
        }

    }

    @Override
    public void onMutedChanged(boolean value) {
        BooleanCallback callback = this.usbSpdifModeListener;
        if(callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public void setAmazonUrl2(String url) {
        if (!stopped) {
            LuminController.getInstance().setAmazonUrl(url);
        }
    }

    @Override
    public void setOutputEnable(int output, boolean enable) {
        if(!stopped) {
            LuminController.getInstance().SetOutputEnable(output, enable);
        }

    }

    @Override
    public void onDsdMode() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onDsdMode();
        }

    }

    @Override
    public boolean isMagicAudioSupported() {
        return LuminController.getInstance().IsMagicAudioSupported();
    }

    @Override
    public ArrayList getMagicAudioRendererList2() {
        ArrayList list = new ArrayList();
        DeviceData[] devices = LuminController.getInstance().getMagicAudioRendererList();
        DeviceDetails info;
        if (devices != null) {
            for (DeviceData d : devices) {
                info = MediaItemMapper.fromDeviceData(d);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    @Override
    public int getCurrentSongId2() {
        return LuminController.getInstance().getCurrentSongId();
    }

    @Override
    public void onRendererUpgradeInfo(UpgradeKey key, String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onRendererUpgradeInfo(key, text);
        }

    }

    /**
     * Replaces the queue outright: clears it, waits half a second, then plays, with no duplicate
     * pruning.
     */
    @Override
    public void playNow(String[] didlArray) {
        if (stopped) {
            return;
        }
        LuminController.getInstance().ClearQueue();
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LuminController.getInstance().PlayNow(didlArray);
    }

    /**
     * The position in the source map becomes the DownloadKey index, the same number
     * setSourceByIndex takes; a null map gives an empty list.
     */
    @Override
    public ArrayList getSourceList() {
        SourceRef[] refList = LuminController.getInstance().GetSourceMap();
        ArrayList result = new ArrayList();
        if (refList != null) {
            for (int idx = 0; idx < refList.length; ++idx) {
                SourceRef ref;
                ref = refList[idx];
                DownloadKey key = new DownloadKey(ref.SourceName, ref.SourceType, ref.IsVisible, idx);
                result.add(key);
            }
        }
        return result;
    }

    @Override
    public void onMqaCreatorId(int index) {
        PlayerEventListener listener = getCallbackListener();
        if (listener != null) {
            listener.onMqaCreatorId(index);
        }
    }

    @Override
    public boolean isUsingTidalOAuth2() {
        return LuminController.getInstance().isUsingTidalOAuth();
    }

    @Override
    public void setDigitalAudioEnable2(int enable) {
        if (!stopped) {
            LuminController.getInstance().setDigitalAudioEnable(enable);
        }
    }

    @Override
    public void play() {
        if (!this.stopped) {
            LuminController.getInstance().Play();
        }
    }

    @Override
    public void setSpotifyEnable2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setSpotifyEnable(enable);
        }

    }

    @Override
    public boolean isSpotifySupported() {
        return LuminController.getInstance().IsSpotifySupport();
    }

    @Override
    public void getBrivalorAuthState() {
        if (!stopped) {
            LuminController.getInstance().getBrivaLorAuthState();
        }

    }

    @Override
    public void logoutBrivalor() {
        if (!stopped) {
            LuminController.getInstance().logoutBrivaLor();
        }

    }

	@Override
	public void getSmbLoginSupport() {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetSMBLoginSupportAction();
        }

    }

    /**
     * Adds the callback weakly to weakListeners, so the caller must keep its own reference or it
     * stops receiving titles once collected; adding the same callback twice makes onTitleChanged
     * call it twice. A null callback is not added, yet the about string is still requested.
     */
    @Override
    public void setAboutStringListener(int index, Callback2 callback) {
        if(callback != null) {
            synchronized (weakListeners) {
                this.weakListeners.add(new WeakReference(callback));
            }
        }

        if (!stopped) {
            LuminController.getInstance().getAboutString(index);
        }

    }

    @Override
    public void onAmazonState(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonState(text);
        }

    }

    /**
     * Inserts the items after the current song. With a non-empty queue and a flag set, it prunes
     * as enqueueObjects does, but with no listId and no additional ids, then adds at the current
     * song id, or uses PlayNext when there is no current song (-1). Otherwise it calls PlayNext
     * directly.
     */
    @Override
    public void playNext(String[] didlArray, boolean checkIdentical, boolean overwrite) {
        if (stopped) {
            return;
        }

        if (getPlaylistCount() != 0 && (checkIdentical || overwrite)) {
            ArrayList duplicateIds = new ArrayList();
            int myItemId = getCurrentSongId2();
            if (checkIdentical) {
                duplicateIds.addAll(this.findPlaylistIdsFor(didlArray, (Integer) null, myItemId));
            }

            int i;
            // Example: 3 free slots and 5 items with 1 duplicate give 5 - 1 - 3 = 1 more entry to
            // remove when overwrite is set.
            i = Math.max(0, didlArray.length - duplicateIds.size() - this.getFreeRendererSlots());
            if (overwrite) {
                duplicateIds.addAll(this.pickPlaylistIds(i, (Integer) null, myItemId, duplicateIds));
            }

            if (!duplicateIds.isEmpty()) {
                this.removeObjects(this.toIntArray(duplicateIds));
                this.sleepMillis(1000L);
            }

            if (myItemId == -1) {
                LuminController.getInstance().PlayNext(didlArray);
            } else {
                LuminController.getInstance().AddObjectsToPosition(didlArray, myItemId, false);
            }
        } else {
            LuminController.getInstance().PlayNext(didlArray);
        }
    }

    @Override
    public void onTidalLoginUrl(String name, String value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onTidalLoginUrl(name, value);
        }

    }

    @Override
    public void onServerUpgradeInfo(UpgradeKey key, String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerUpgradeInfo(key, text);
        }

    }

    /**
     * Converts the int to a boolean for ultraSonicFilterDsdListener: 0 gives false, any other
     * value such as 1 or 2 gives true.
     */
    @Override
    public void onVolumeChanged(int value) {
        BooleanCallback callback = this.ultraSonicFilterDsdListener;
        if(callback != null) {
            callback.onResult(value != 0);
        }

    }

    @Override
    public void credentialClear(String serviceId) {
        if(!this.stopped) {
            LuminController.getInstance().credentialClearAction(serviceId);
        }

    }

    @Override
    public void onRepeatChanged(boolean value) {
        BooleanCallback callback = this.networkLedListener;
        if(callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public boolean isDefaultRadioSupported() {
        return LuminController.getInstance().IsDefaultRadioSupport();
    }

    @Override
    public boolean isServerRescanSupported() {
        return LuminController.getInstance().IsServerRescanSupport();
    }

    @Override
    public boolean isVeltabexSupported2() {
        return LuminController.getInstance().isVeltabexSupported();
    }

    @Override
    public void onAmazonShuffle(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonShuffle(value);
        }

    }

    @Override
    public void onPlayingChanged(boolean value) {
        BooleanCallback callback = this.leedhVolumeListener;
        if(callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public void clearQueue() {
        if (!stopped) {
            LuminController.getInstance().ClearQueue();
        }
    }

    @Override
    public void setUsbSpdifMode(boolean enable) {
        if (!this.stopped) {
            LuminController.getInstance().setUSBSPDIFMode(enable);
        }
    }

    @Override
    public void onArtistChanged(String text) {
        Callback2 callback = this.outputClockListener;
        if(callback != null) {
            callback.onResult(text);
        }

    }

    @Override
    public void onAmazonListItem(String first, String second, int value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonListItem(first, second, value);
        }

    }

    @Override
    public void onShuffleChanged(boolean value) {
        BooleanCallback callback = this.publicDnsListener;
        if(callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public String getTidalToken2() {
        return LuminController.getInstance().getTidalToken();
    }

    @Override
    public void onAmazonInfoJson(String text) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonInfoJson(text);
        }

    }

    @Override
    public void onRendererUpgradeProgress(int value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onRendererUpgradeProgress(value);
        }

    }

    @Override
    public boolean isBrivalorSupported() {
        return LuminController.getInstance().isBrivaLorSupport();
    }

    @Override
    public void clearAppDisplayMessage2(String message) {
        if(message != null && !this.stopped) {
            LuminController.getInstance().clearAppDisplayMessage(message);
        }

    }

    @Override
    public void setPublicDnsListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getPublicDNS();
        }

        publicDnsListener = listener;
    }

    @Override
    public void onShuffleState(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if (listener != null) {
            listener.onShuffleState(value);
        }

    }

    /**
     * Unlike the other listener setters, the front-panel mode is requested even while stopped,
     * after the listener is stored.
     */
    @Override
    public void setFpModeListener(ValueListener listener) {
        this.fpModeListener = listener;
        LuminController.getInstance().getFPMode();
    }

    /**
     * Counts items under one fixed filter through the same call getTotalMatchItems uses.
     */
    @Override
    public int getTotalUntaggedItems() {
        return LuminController.getInstance().GetTotalMatchItem("0$untagged");
    }

    @Override
    public void getAmazonIdArray2() {
        if (!stopped) {
            LuminController.getInstance().getAmazonIdArray();
        }

    }

    @Override
    public void setFpBrightness(int value) {
        if(!this.stopped) {
            LuminController.getInstance().setFPBrightness(value);
        }

    }

    @Override
    public void firmwareUpgrade(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareUpgrade(firmwareType);
        }

    }

    @Override
    public void onConnectedChanged(boolean value) {
        BooleanCallback callback = this.serverNetworkLedListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void onServerStateUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerStateUpdated();
        }

    }

    @Override
    public void onRendererAdded(DeviceDetails device) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onRendererAdded(device);
        }

    }

    @Override
    public void removeObjects(int[] songIds) {
        if (!stopped) {
            LuminController.getInstance().RemoveObjects(songIds);
        }
    }

    @Override
    public void setPlaybackClockSource2(String source) {
        if (!stopped) {
            LuminController.getInstance().setPlaybackClockSource(source);
        }
    }

    /**
     * Builds the DownloadKey from the current source reference and a separately fetched index;
     * null when there is no current source.
     */
    @Override
    public DownloadKey getCurrentSource() {
        SourceRef ref = LuminController.getInstance().GetCurrentSourceRef();
        DownloadKey result = null;
        if (ref != null) {
            int idx = this.getCurrentSourceIndex();
            result = new DownloadKey(ref.SourceName, ref.SourceType, ref.IsVisible, idx);
        }
        return result;
    }

    @Override
    public void setSourceByIndex(int sourceIndex) {
        if (!stopped) {
            LuminController.getInstance().SetSourcebyIndex(sourceIndex);
        }
    }

    @Override
    public void setFpMode(int mode) {
        if (!stopped) {
            LuminController.getInstance().setFPMode(mode);
        }
    }

    @Override
    public void setMqaModeListener(ValueListener listener) {
        if(!this.stopped) {
            LuminController.getInstance().getMQAMode();
        }

        this.mqaModeListener = listener;
    }

    @Override
    public void setDefaultRadioEnable2(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setDefaultRadioEnable(enable);
        }
    }

    @Override
    public void setServerName(String name) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_SetServerNameAction(name);
        }
    }

    @Override
    public void onServerVersionUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerVersionUpdated();
        }
    }

    @Override
    public void onCanShuffle(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onCanShuffle(value);
        }
    }

    @Override
    public void onIndexChanged(int value) {
        if(this.digitalAudioListener != null) {
            this.digitalAudioListener.onValue(value);
        }

    }

    /**
     * Can be called again after stopNetwork: upnpManager and controller are set up only once, and
     * the network branch below chooses first start, restart or, when already running, just a
     * discovery pass.
     */
    @Override
    public void startup() {
        // The polling task is posted on every call.
        this.getOrCreateHandler().postDelayed(this.pollingTask, 1000L);
        if (this.upnpManager == null) {
            this.upnpManager = UPnP_Manager.getInstance();
            this.upnpManager.setListener(this);
            this.upnpManager.setInternalListener(this);
        }

        if (this.controller == null) {
            this.controller = LuminController.getInstance();
        }

        if (Logger2.isDebugEnabled()) {
            Logger2.info(logTag, "!!!!!!!!!!!!!!!!Debug mode ON");
            Logger2.info(logTag, "ARCH " + System.getProperty("os.arch"));

            // Runs only with debug logging on and reads this process's memory map from /proc.
            try {
                // lists the loaded platinum native libraries of this process
                HashSet files = new HashSet();
                int pid = android.os.Process.myPid();
                String dlls = "/proc/" + pid + "/maps";
                BufferedReader reader = new BufferedReader(new FileReader(dlls));
                String line;
                while ((line = reader.readLine()) != null) {
                    // A library can appear on several mapping lines, so the path after the last
                    // space goes into a set and is logged once under the tag Ldd.
                    if (line.endsWith(".so") && line.contains("libplatinum")) {
                        int n = line.lastIndexOf(" ");
                        files.add(line.substring(n + 1));
                    }
                }

                Iterator iterator = files.iterator();

                while (iterator.hasNext()) {
                    String f = (String) iterator.next();
                    Log.v("Ldd", f);
                }

                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File folderToWatch = null;
        app.settings2.AppSettings cfg = app.ConfigManager.getInstance().getAppConfig();
        Context context = cfg.getContext();
        if (context != null) {
            // mkdir creates only the last directory level, so the parent returned by getStorageFile
            // must already exist.
            folderToWatch = DisplayUtils.getStorageFile(context, "Database");
            if (!folderToWatch.exists()) {
                folderToWatch.mkdir();
            }
        }

        // Without a context no folder is prepared and SQLService gets no database path here.
        if (folderToWatch != null) {
            SQLService.getInstance().InitSQLDBPath(folderToWatch.toString());
        }

        if (this.stopped) {
            try {
                Thread.sleep(500L);
                // First start: a new UPnP gets LuminController's control point, is started, and
                // discovery is looped with 20 as its argument.
                if (this.upnp == null) {
                    Thread.sleep(10L);
                    this.upnp = new UPnP();
                    upnp.addCtrlPoint(LuminController.getInstance().getController());
                    this.upnp.start();
                    this.stopped = false;
                    LuminController.getInstance().doDiscoveryLoop(20L);
                } else {
                    // Restart of the upnp that stopNetwork kept: refresh devices, start the
                    // network, then subscribe both services before looping discovery. With the
                    // half-second wait before the branch, this path blocks for about three
                    // seconds.
                    LuminController.getInstance().RefreshDevice();
                    Thread.sleep(500L);
                    synchronized (networkLock) {
                        this.upnp.startNetwork();
                        this.stopped = false;
                    }
                    Thread.sleep(1500L);
                    LuminController.getInstance().SubscribeLinnService();
                    Thread.sleep(500L);
                    LuminController.getInstance().SubscribeLuminServerService();
                    LuminController.getInstance().doDiscoveryLoop(20L);
                }
                Logger2.debug(PlayerController.logTag, "init finish");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Already running: only a new discovery pass is started.
            LuminController.getInstance().doDiscovery();
        }
    }

    @Override
    public void onTidalTokenUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onTidalTokenUpdated();
        }
    }

    @Override
    public void magicAudioProtocol(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareProtocol(firmwareType);
        }
    }

    @Override
    public void onBrivaLorLoginLink(String text) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onBrivaLorLoginLink(text);
        }
    }

    @Override
    public void onLoadingChanged(boolean value) {
        BooleanCallback callback = spotifyNormalizationListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void setAmazonPlayIndex2(int index, boolean play) {
        if(!this.stopped) {
            LuminController.getInstance().setAmazonPlayIndex(index, play);
        }

    }

    @Override
    public void getAmazonEnable2() {
        if (!stopped) {
            LuminController.getInstance().getAmazonEnable();
        }
    }

    @Override
    public synchronized void setTidalConnectListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getTidalConnectEnable();
        }

        tidalConnectListener = listener;
    }

    @Override
    public boolean isRaatSupported() {
        return LuminController.getInstance().IsRAATSupport();
    }

    @Override
    public boolean isVolumeControlSupported() {
        return LuminController.getInstance().IsVolumeControlSupport();
    }

    @Override
    public void onBrivaLorReturnState(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onBrivaLorReturnState(text);
        }
    }

    @Override
    public void onSeekableChanged(boolean value) {
        BooleanCallback callback = magicPlayListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void onStateChanged(int value) {
        if(dsd2PcmListener != null) {
            dsd2PcmListener.onValue(value);
        }

    }

    @Override
    public ArrayList getServerDevices() {
        ArrayList results = new ArrayList();
        DeviceData[] devices = LuminController.getInstance().getServerList();
        DeviceDetails info;
        if (devices != null) {
            for (DeviceData d : devices) {
                info = MediaItemMapper.fromDeviceData(d);
                if (info != null) {
                    results.add(info);
                }
            }
        }
        return results;
    }

    /**
     * A null callback keeps the previously stored serverNameListener; replies reach it through
     * onMessageChanged.
     */
    @Override
    public void requestServerName(Callback2 callback) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetServerNameAction();
        }

        if (callback != null) {
            this.serverNameListener = callback;
        }
    }

    @Override
    public void setSpotifyNormalizationListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getSpotifyNormalization();
        }

        this.spotifyNormalizationListener = listener;
    }

    @Override
    public ReleaseInfo getRadioChannel(int index) {
        ReleaseInfo releaseInfo = MediaItemMapper.fromRadioChannel(LuminController.getInstance().GetRadioChannel(index));
        return releaseInfo;
    }

    @Override
    public void onCountChanged(int value) {
        if (this.maxVolumeListener != null) {
            this.maxVolumeListener.onValue(value);
        }

    }

    @Override
    public void setMaxVolume2(int maxVolume) {
        if (!stopped) {
            LuminController.getInstance().setMaxVolume(maxVolume);
        }
    }

    @Override
    public void magicAudioSetOauth(String oauthClientId, String oauthSecret, String oauthRedirect, String oauthScope,
                                   String oauthState, int firmwareType, String oauthToken) {
        if (!stopped) {
            LuminController.getInstance().MagicAudioSetOauthActions(oauthClientId, oauthSecret, oauthRedirect,
                    oauthScope, oauthState, firmwareType, oauthToken);
        }

    }

    @Override
    public void setRaatEnable(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setRAATEnable(enable);
        }
    }

    @Override
    public void setUltraSonicFilterDsdListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().getUltraSonicFilterDSDEnable();
        }

        this.ultraSonicFilterDsdListener = callback;
    }

    @Override
    public void onAmazonCanShuffle(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonCanShuffle(value);
        }
    }

    @Override
    public void setAmazonEnable2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setAmazonEnable(enable);
        }

    }

    @Override
    public int getCurrentRadioId() {
        return LuminController.getInstance().GetCurrentRadioID();
    }

    /**
     * Sends the new mode, then asks for the mode again with the same request setMqaModeListener
     * sends.
     */
    @Override
    public void setMqaMode(int mqaMode) {
        if (!stopped) {
            LuminController.getInstance().setMQAMode(mqaMode);
            LuminController.getInstance().getMQAMode();
        }
    }

    @Override
    public boolean isServerFpBrightnessSupported() {
        return LuminController.getInstance().IsServerFPBrightnessSupport();
    }

    @Override
    public void onDurationChanged(int value) {
        if(resamplingListener != null) {
            resamplingListener.onValue(value);
        }
    }

    @Override
    public void setMagicPlayEnable2(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setMagicPlayEnable(enable);
        }
    }

    @Override
    public void setInvertPhase(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setInvertPhaseEnable(enable);
        }

    }

    @Override
    public void onAlbumChanged(String text) {
        if (aboutStringListener != null) {
            aboutStringListener.onResult(text);
        }
    }

    /**
     * The device takes the id as a decimal string, so 42 is sent as "42".
     */
    @Override
    public void seekId(int songId) {
        if (!stopped) {
            LuminController.getInstance().SeekID(Long.toString(songId));
        }
    }

    @Override
    public void credentialRelogin(String SourceName, String sourceNumber) {
        // An empty or null source name skips the call even while running.
        if (!TextUtils.isEmpty(SourceName) && !stopped) {
            LuminController.getInstance().CredentialServiceRelogin(SourceName, sourceNumber);
        }
    }

    @Override
    public void onCanRepeat(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onCanRepeat(value);
        }
    }

    /**
     * Sent even while stopped, as are setResampling2, setTidalUserName2, setTidalToken2 and
     * getTime, which also skip the stopped check.
     */
    @Override
    public void setDsd2Pcm2(int val) {
        LuminController.getInstance().setDsd2Pcm(val);
    }

    @Override
    public void setDsd2PcmListener(ValueListener listener) {
        dsd2PcmListener = listener;
        if(!stopped) {
            LuminController.getInstance().getDsd2Pcm();
        }
    }

    @Override
    public void setMaxVolumeListener(ValueListener valueListener) {
        if (!stopped) {
            LuminController.getInstance().getMaxVolume();
        }

        this.maxVolumeListener = valueListener;
    }

    @Override
    public void onUriChanged(String uri) {
        if (playbackClockListener != null) {
            playbackClockListener.onResult(uri);
        }
    }

    @Override
    public void onLikedChanged(boolean value) {
        BooleanCallback callback = this.defaultRadioListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void onMessageChanged(String text) {
        Callback2 callback = this.serverNameListener;
        if(callback != null) {
            callback.onResult(text);
        }
    }

    /**
     * Full teardown: unsubscribes both services without checking stopped, stops the network and
     * drops upnp so the next startup builds a fresh one, resets the LuminController singleton, and
     * removes the polling task.
     */
    @Override
    public void release() {
        Logger2.debug(PlayerController.logTag, "release");
        LuminController.getInstance().UnsubscribeLinnService();
        LuminController.getInstance().UnsubscribeLuminServerService();
        if (this.upnp != null) {
            sleepSafely(100L);
            synchronized (networkLock) {
                this.stopped = true;
                this.upnp.stopNetwork();
                this.upnp = null;
            }
            sleepSafely(100L);
        } else {
            this.stopped = true;
        }
        // The controller field keeps the reference startup obtained; the other methods fetch
        // getInstance() anew on each call.
        LuminController.Reset();

        try {
            // If no handler exists yet, getOrCreateHandler starts one here and removeCallbacks
            // then has nothing to remove.
            this.getOrCreateHandler().removeCallbacks(this.pollingTask);
        } catch (Exception e) {
            Logger2.error(logTag, e.toString());
        }

        System.gc();
    }

    @Override
    public void onFavoriteChanged(boolean value) {
        BooleanCallback callback = this.raatListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void setVeltabexConnectEnable2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setVeltabexConnectEnable(enable);
        }

    }

    @Override
    public void setSmbEnable(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().LuminServer_SetSMBEnableAction(enable);
        }

    }

    @Override
    public boolean isLinnSupported() {
        return LuminController.getInstance().IsLinnSupport();
    }

    @Override
    public void firmwareProgress(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareProgress(firmwareType);
        }

    }

    @Override
    public void firmwareCheckNewServer(int firmwareType) {
        if (!stopped) {
            // The Lumin server counterpart of magicAudioCheckNew, both calling a last-check-new
            // firmware action with the given type.
            LuminController.getInstance().LuminServer_FirmwareLastCheckNew(firmwareType);
        }

    }

    @Override
    public boolean isLeedhVolumeSupported() {
        return LuminController.getInstance().IsLeedhVolumeSupport();
    }

    @Override
    public void onAudioFormat(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAudioFormat(text);
        }
    }

    @Override
    public void setServerFpBrightnessListener(ValueListener callback) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetServerFPBrightnessAction();
        }

        this.serverFpBrightnessListener = callback;
    }

    @Override
    public void onAmazonMessage(String text) {

        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonMessage(text);
        }
    }

    @Override
    public void onCanSeek(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onCanSeek(value);
        }

    }

    @Override
    public void updateDatabase(String serverId) {
        SQLService.getInstance().BGUpdateDatabase(serverId);
    }

    @Override
    public void magicAudioFactoryReset(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareFactoryReset(firmwareType);
        }

    }

    @Override
    public String getServerDbHash() {
        return LuminController.getInstance().GetServerDBHash();
    }

    @Override
    public void getVolControlDisable2() {
        if (!stopped) {
            LuminController.getInstance().getVolControlDisable();
        }

    }

    /**
     * Parses one DIDL string the same way findPlaylistIdsFor does, then maps the result to a
     * MediaItem.
     */
    @Override
    public MediaItem parseMediaObject(String didl) {
        MediaObject media = MediaObject.getMediaObjectFromDIDL(didl);
        MediaItem item = MediaItemMapper.fromMediaObject(media);
        return item;
    }

    @Override
    public void onFinishedChanged(boolean value) {
        BooleanCallback callback = this.veltabexConnectListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void setExternalClockEnable2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setExternalClockEnable(enable);
        }

    }

    @Override
    public void onServerDbFailed(String first, String second) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerDbFailed(first, second);
        }
    }

    @Override
    public String getTidalUserName2() {
        return LuminController.getInstance().getTidalUserName();
    }

    @Override
    public void onInvertPhase(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onInvertPhase(text);
        }
    }

    @Override
    public void setTidalConnectEnable2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setTidalConnectEnable(enable);
        }
    }

    /**
     * Converts the current renderer; isDacRenderer reads its manufacturer from this result.
     */
    @Override
    public DeviceDetails getCurrentRenderer2() {
        DeviceData renderer = LuminController.getInstance().getCurrentRenderer();
        DeviceDetails result = MediaItemMapper.fromDeviceData(renderer);
        return result;
    }

    @Override
    public void onDeEmphasis(String text) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onDeEmphasis(text);
        }

    }

    @Override
    public int getTotalMatchItems(String filter) {
        return LuminController.getInstance().GetTotalMatchItem(filter);
    }

    @Override
    public int getMagicAudioVersion() {
        return LuminController.getInstance().GetMagicAudioVersion();
    }

    @Override
    public void onCanSkipNext(boolean value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onCanSkipNext(value);
        }
    }

    @Override
    public void onFormatConversion(String message) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onFormatConversion(message);
        }
    }

    @Override
    public void onCanSkipPrev(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if (listener != null) {
            listener.onCanSkipPrev(value);
        }
    }

    @Override
    public int getCurrentSongIndex2() {
        return LuminController.getInstance().getCurrentSongIndex();
    }

    @Override
    public void onPlaybackTime(long position, long duration) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onPlaybackTime(position, duration);
        }
    }

    @Override
    public void onVeltabexTokenUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onVeltabexTokenUpdated();
        }
    }

    @Override
    public void onReadyChanged(boolean value) {
        BooleanCallback callback = this.invertPhaseListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void setVolume2(int volume) {
        if (!stopped) {
            LuminController.getInstance().setVolume(volume);
        }
    }

    @Override
    public void getAmazonMetadataList2(int[] ids) {
        if (!stopped) {
            LuminController.getInstance().getAmazonMetadataList(ids);
        }
    }

    @Override
    public void onDbScanProgress(int first, int second) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onDbScanProgress(first, second);
        }
    }

    @Override
    public boolean isSongcastSupported() {
        return LuminController.getInstance().IsSongcastSupport();
    }

    @Override
    public boolean isLuminX1() {
        return LuminController.getInstance().IsLuminX1();
    }

    @Override
    public void setVolControlDisable2(int value) {
        if(!stopped) {
            LuminController.getInstance().setVolControlDisable(value);
        }
    }

    @Override
    public void seekSecondAbsolute(int seconds) {
        if(!this.stopped) {
            LuminController.getInstance().SeekSecondAbsolute(seconds);
        }
    }

    @Override
    public void onServerUpgradeProgress(int value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onServerUpgradeProgress(value);
        }
    }

    @Override
    public void onTrackNumber(String text) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onTrackNumber(text);
        }
    }

    /**
     * Its arguments reach enqueueObjects in this order: checkIdentical as additionalPlaylistIds,
     * selectIndex as listId, overwrite as the checkIdentical flag and album as the overwrite flag.
     * The insertion point then follows the same null, -1 or position rule as addObjectsToPlaylist.
     */
    @Override
    public void addObjectsWithQueue(String[] didl, Integer selectIndex, boolean enqueue, String[] checkIdentical, boolean overwrite, boolean album) {
        if (stopped) {
            return;
        }
        enqueueObjects(didl, checkIdentical, selectIndex, overwrite, album);
        if (selectIndex == null) {
            LuminController.getInstance().AddObjectsToPosition(didl, 0, enqueue);
        } else if (selectIndex == -1) {
            LuminController.getInstance().AddObjectsToQueue(didl, -1, enqueue);
        } else {
            LuminController.getInstance().AddObjectsToPosition(didl, selectIndex, enqueue);
        }
    }

    @Override
    public boolean isRadioSupported() {
        return LuminController.getInstance().IsRadioSupported();
    }

    @Override
    public boolean subscribeLinnService() {
        return LuminController.getInstance().SubscribeLinnService();
    }

    @Override
    public void getBrivalorAuthCode() {
        if (!stopped) {
            LuminController.getInstance().getBrivaLorAuthCode();
        }

    }

    @Override
    public void onTrackChanged(int value) {
        if(this.fpModeListener != null) {
            this.fpModeListener.onValue(value);
        }

    }

    @Override
    public void getPlexUserInfo2() {
        if (!stopped) {
            LuminController.getInstance().getPlexUserInfo();
        }

    }

    @Override
    public void onVeltabexLoginError(String message) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onVeltabexLoginError(message);
        }
    }

    @Override
    public void setCallbackListener(PlayerEventListener listener) {
        this.callbackRef = new WeakReference(listener);
    }

    /**
     * Removes the server from SQLService, then deletes its serverId.db file in the app's disk
     * directory when the file exists.
     */
    @Override
    public void removeServerDb(String serverId) {
        SQLService.getInstance().ServerDBRemove(serverId);
        app.settings2.AppSettings cfg = app.ConfigManager.getInstance().getAppConfig();
        File db = new File(cfg.getDiskDir(), serverId + ".db");
        if (db.exists()) {
            db.delete();
        }
    }

    @Override
    public void setReceiverSender(String location, String uuid) {
        if (!stopped) {
            LuminController.getInstance().Receiver_SetSender(location, uuid);
        }
    }

    @Override
    public String getTidalCountryCode2() {
        return LuminController.getInstance().getTidalCountryCode();
    }

    @Override
    public void onMetaData(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onMetaData(text);
        }
    }

    @Override
    public void magicAudioCheckNew2(int what) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareCheckNew(what);
        }
    }

    @Override
    public void setShuffle2(boolean val) {
        if (!stopped) {
            LuminController.getInstance().setShuffle(val);
        }
    }

    @Override
    public boolean isVeltabexConnectSupported() {
        return LuminController.getInstance().IsVeltabexConnectSupport();
    }

    @Override
    public void onRepeatOneChanged(boolean value) {
        BooleanCallback callback = amazonEnableListener;
        if(callback != null) {
            callback.onResult(value);
        }

    }

    @Override
    public void setResampling2(int val) {
        LuminController.getInstance().setResampling(val);
    }

    /**
     * Unlike playNow, keeps the queue: it prunes through enqueueObjects and then plays the
     * selection.
     */
    @Override
    public void playNowSelection(String[] didlArray, boolean checkIdentical, boolean overwrite) {
        if (stopped) {
            return;
        }
        this.enqueueObjects(didlArray, (String[]) null, (Integer) null, checkIdentical, overwrite);
        LuminController.getInstance().PlayNow(didlArray);
    }

    @Override
    public MediaItem getAmazonItem2(int index) {
        MediaObject media = LuminController.getInstance().getAmazonItem(index);
        MediaItem item = MediaItemMapper.fromMediaObject(media);
        return item;
    }

    @Override
    public boolean isAmazonUiSupported() {
        return LuminController.getInstance().isAmazonUISupport();
    }

    @Override
    public void setMute2(boolean mute) {
        if (!stopped) {
            LuminController.getInstance().setMute(mute);
        }
    }

    @Override
    public void onSelectedSource(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onSelectedSource(text);
        }
    }

    @Override
    public String getAlbumRoot(String albumId) {
        return SQLService.getInstance().GetAlbumRoot(albumId);
    }

    @Override
    public void setAnalogOutputLevel2(int level) {
        if(!this.stopped) {
            LuminController.getInstance().setAnalogOutputLevel(level);
        }

    }

    @Override
    public boolean searchUpnpDevice(String address, String port) {
        return LuminController.getInstance().SearchUPNPDevice(address, port);
    }

    @Override
    public int[] getCurrentPlaylist2() {
        return LuminController.getInstance().getCurrentPlaylist();
    }

    @Override
    public void onServicesUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServicesUpdated();
        }
    }

    @Override
    public void setSpotifyNormalization2(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().setSpotifyNormalization(enable);
        }

    }

    @Override
    public void onBitDepth(String message) {
        PlayerEventListener listener = getCallbackListener();
        if (listener != null) {
            listener.onBitDepth(message);
        }
    }

    @Override
    public void onDirtyChanged(boolean value) {
        BooleanCallback callback = this.spotifyEnableListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void setSmbLoginSupport(boolean enable) {
        if(!this.stopped) {
            LuminController.getInstance().LuminServer_SetSMBLoginSupportAction(enable);
        }

    }

    @Override
    public boolean isTidalConnectSupported() {
        return LuminController.getInstance().IsTidalConnectSupport();
    }

    @Override
    public void onSavedChanged(boolean value) {
        BooleanCallback callback = this.tidalConnectListener;
        if(callback != null) {
            callback.onResult(value);
        }
    }

    @Override
    public void onServerDbState(DeviceState state) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerDbState(state);
        }
    }

    @Override
    public boolean serverDbExist(String serverId) {
        return SQLService.getInstance().ServerDBExist(serverId);
    }

    @Override
    public void setAnalogOutputLevelListener(ValueListener listener) {
        this.analogOutputLevelListener = listener;
        if(!this.stopped) {
            LuminController.getInstance().getAnalogOutputLevel();
        }

    }

    @Override
    public void onCanPause(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onCanPause(value);
        }
    }

    @Override
    public void setInputLabel2(int inputId, String label) {
        if (!stopped) {
            LuminController.getInstance().setInputLabel(inputId, label);
        }
    }

    @Override
    public void onServerRemoved(DeviceDetails device) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerRemoved(device);
        }

    }

    @Override
    public boolean isAnalogBalanceSupported() {
        return LuminController.getInstance().IsAnalogBalanceSupport();
    }

    @Override
    public void setAmazonUrlListener(StringIntListener listener) {
        if(!this.stopped) {
            LuminController.getInstance().getAmazonUrl();
        }

        this.amazonUrlListener = listener;
    }

    @Override
    public void onPlexEnable(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onPlexEnable(value);
        }
    }

    @Override
    public void setAmazonPlayModeListener(Callback2 callback) {
        if (!stopped) {
            LuminController.getInstance().getAmazonPlayMode();
        }

        amazonPlayModeListener = callback;
    }

    @Override
    public void setProductRoom2(String room) {
        if (!stopped) {
            LuminController.getInstance().setProductRoom(room);
        }
    }

    @Override
    public void onServerAdded(DeviceDetails device) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerAdded(device);
        }
    }

    @Override
    public void getAmazonMessage2() {
        if (!stopped) {
            LuminController.getInstance().getAmazonMessage();
        }
    }

    @Override
    public String getSongcastSender2() {
        return LuminController.getInstance().getSongcastSender();
    }

    @Override
    public DeviceDetails getCurrentServer2() {
        DeviceData server = LuminController.getInstance().getCurrentServer();
        DeviceDetails result = MediaItemMapper.fromDeviceData(server);
        return result;
    }

    @Override
    public void onPlaylistUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onPlaylistUpdated();
        }
    }

    @Override
    public String getVeltabexUserName2() {
        return LuminController.getInstance().getVeltabexUserName();
    }

    @Override
    public void magicAudioDownload(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareDownload(firmwareType);
        }
    }

    @Override
    public void onAmazonEnable(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonEnable(value);
        }
    }

    @Override
    public void onAmazonListUpdated(int t) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonListUpdated(t);
        }

    }

    @Override
    public void onOutputSampleRate(int value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onOutputSampleRate(value);
        }
    }

    @Override
    public void getTime() {
        LuminController.getInstance().getTimeAction();
    }

    /**
     * Listeners are kept per output, so several outputs can be watched at once; a second listener
     * for the same output replaces the first.
     */
    @Override
    public void setOutputEnableListener(int output, ValueListener valueListener) {
        if (!stopped) {
            LuminController.getInstance().GetOutputEnable(output);
        }
        this.outputEnableListeners.put(output, valueListener);
    }

    @Override
    public void onRatingChanged(int value) {
        if(this.analogOutputLevelListener != null) {
            this.analogOutputLevelListener.onValue(value);
        }
    }

    @Override
    public void getPlexCode2() {
        if (!stopped) {
            LuminController.getInstance().getPlexCode();
        }

    }

    @Override
    public void onMqaProvenance(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onMqaProvenance(text);
        }
    }

    @Override
    public boolean hasSelectedRenderer() {
        return LuminController.getInstance().HasSelectedRenderer();
    }

    @Override
    public ArrayList getSongcastDevices() {
        ArrayList results = new ArrayList();
        DeviceData[] devices = LuminController.getInstance().getSongcastList();
        DeviceDetails info;
        if (devices != null) {
            for (DeviceData d : devices) {
                info = MediaItemMapper.fromDeviceData(d);
                if (info != null) {
                    results.add(info);
                }
            }
        }
        return results;
    }

    @Override
    public void onBrivaLorEnable(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onBrivaLorEnable(value);
        }
    }

    @Override
    public void magicAudioProgress(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareProgress(firmwareType);
        }

    }

    @Override
    public int getRendererMaxCount() {
        return LuminController.getInstance().GetRendererMaxCount();
    }

    @Override
    public void onRendererStandby() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onRendererStandby();
        }
    }

    @Override
    public void onPageChanged(int value) {
        if(mqaModeListener != null) {
            mqaModeListener.onValue(value);
        }
    }

    @Override
    public void onPlexSupport(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onPlexSupport(value);
        }

    }

    @Override
    public void setMagicPlayListener(BooleanCallback listener) {
        if (!stopped) {
            LuminController.getInstance().getMagicPlayEnable();
        }

        magicPlayListener = listener;
    }

    @Override
    public MediaItem getPlaylistItem2(int index) {
        MediaObject media = LuminController.getInstance().getPlaylistItem(index);
        MediaItem info = MediaItemMapper.fromMediaObject(media);
        return info;
    }

    @Override
    public void onAmazonListItemUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonListItemUpdated();
        }
    }

    @Override
    public void onRangeChanged(int output, int value) {
        // The output int is boxed for the lookup, matching the Integer keys
        // setOutputEnableListener stored; an output with no listener is ignored.
        ValueListener valueListener = (ValueListener) outputEnableListeners.get(output);
        if (valueListener != null) {
            valueListener.onValue(value);
        }
    }

    @Override
    public void onRendererRemoved(DeviceDetails device, boolean state) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onRendererRemoved(device, state);
        }

    }

    @Override
    public void setSongcastModeListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().getSongcastMode();
        }

        this.songcastModeListener = callback;
    }

    @Override
    public void onTidalLoginError(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onTidalLoginError(text);
        }

    }

    @Override
    public void setServerFpBrightness(int value) {
        if(!this.stopped) {
            LuminController.getInstance().LuminServer_SetServerFPBrightnessAction(value);
        }

    }

    @Override
    public boolean isServerSmbRequestLoginSupported() {
        return LuminController.getInstance().IsServerSMBRequestLoginSupport();
    }

    @Override
    public void onSamplingRate(String message) {
        PlayerEventListener listener = getCallbackListener();
        if (listener != null) {
            listener.onSamplingRate(message);
        }
    }

    @Override
    public void removeMediaServer2(String serverId) {
        if (!stopped) {
            LuminController.getInstance().removeMediaServer(serverId);
        }
    }

    @Override
    public void credentialServiceLogin(String serviceId) {
        if(!this.stopped) {
            LuminController.getInstance().CredentialServiceLogin(serviceId);
        }

    }

    @Override
    public void setDefaultRadioListener(BooleanCallback callback) {
        if (!stopped) {
            LuminController.getInstance().getDefaultRadioEnable();
        }

        this.defaultRadioListener = callback;
    }

    @Override
    public void setStandby2(boolean standby) {
        if (!stopped) {
            LuminController.getInstance().setStandby(standby);
        }
    }

    @Override
    public void onBrivaLorUiSupport(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onBrivaLorUiSupport(value);
        }
    }

    @Override
    public boolean isVeltabexEnabled2() {
        return LuminController.getInstance().isVeltabexEnabled();
    }

    @Override
    public void onSizeChanged(int value) {
        if(this.analogBalanceListener != null) {
            this.analogBalanceListener.onValue(value);
        }
    }

    @Override
    public void next() {
        if (!stopped) {
            LuminController.getInstance().Next();
        }
    }

    @Override
    public void magicAudioDownloadUpgrade(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().MagicAudio_FirmwareDownloadUpgrade(firmwareType);
        }

    }

    @Override
    public boolean subscribeLuminServerService() {
        return LuminController.getInstance().SubscribeLuminServerService();
    }

    @Override
    public void setSongcastMode2(boolean enable) {
        if (!stopped) {
            LuminController.getInstance().setSongcastMode(enable);
        }
    }

    @Override
    public void onRestoreAudioInfo() {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onRestoreAudioInfo();
        }
    }

    @Override
    public void unsubscribeLinnService() {
        if (!stopped) {
            LuminController.getInstance().UnsubscribeLinnService();
        }
    }

    @Override
    public void onBitRate(String name) {
        PlayerEventListener listener = getCallbackListener();
        if (listener != null) {
            listener.onBitRate(name);
        }
    }

    @Override
    public void serverFactoryReset(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareFactoryReset(firmwareType);
        }
    }

    @Override
    public void onServerSmbEnable(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerSmbEnable(value);
        }
    }

    @Override
    public void onOutputBitDepth(int statusCode) {
        PlayerEventListener listener = this.getCallbackListener();
        if (listener != null) {
            listener.onOutputBitDepth(statusCode);
        }
    }

    @Override
    public void serverFirmwareDownload(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareDownload(firmwareType);
        }
    }

    @Override
    public void setRepeat2(int val) {
        if (!stopped) {
            LuminController.getInstance().setRepeat(val);
        }
    }

    @Override
    public void unsubscribeLuminServerService() {
        if (!stopped) {
            LuminController.getInstance().UnsubscribeLuminServerService();
        }
    }

    @Override
    public void onChannelChanged() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onChannelChanged();
        }
    }

    @Override
    public void onPlexUsername(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onPlexUsername(text);
        }

    }

    /**
     * Unlike setAboutStringListener, keeps one strongly held listener and uses the LuminServer
     * about-string request.
     */
    @Override
    public void setAboutStringListener2(int index, Callback2 listener) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetAboutString(index);
        }

        this.aboutStringListener = listener;
    }

    @Override
    public String getVeltabexToken2() {
        return LuminController.getInstance().getVeltabexToken();
    }

    @Override
    public void restartDiscoveryLoop2() {
        if (!stopped) {
            LuminController.getInstance().restartDiscoveryLoop(20L);
        }
    }

    @Override
    public String getTuneInLoginName() {
        return LuminController.getInstance().GetTuneInLoginName();
    }

    @Override
    public boolean isLuminD3() {
        return LuminController.getInstance().IsLuminD3();
    }

    @Override
    public void getMute2() {
        if (!stopped) {
            LuminController.getInstance().getMute();
        }
    }

    /**
     * Goes to both the event listener and amazonUrlListener, in that order.
     */
    @Override
    public void onAmazonUrl(String url, int value) {
        PlayerEventListener listener = this.getCallbackListener();
        if(listener != null) {
            listener.onAmazonUrl(url, value);
        }

        if(this.amazonUrlListener != null) {
            this.amazonUrlListener.onChange(url, value);
        }

    }

    @Override
    public void onRadioListUpdated() {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onRadioListUpdated();
        }
    }

    /**
     * Returns the playlist ids whose item URI equals that of any parsed DIDL string, skipping
     * listId and songId; each playlist entry costs one getPlaylistItem call. Example: playlist {4,
     * 5, 6} where 5 and 6 share a URI with the input and songId is 6 gives [5]. Unparsable
     * strings, an empty input or an empty playlist give an empty list.
     */
    @Override
    public ArrayList findPlaylistIdsFor(String[] didlArray, Integer listId, Integer songId) {
        ArrayList ids = new ArrayList();
        int[] playLists = LuminController.getInstance().getCurrentPlaylist();
        if (playLists != null && playLists.length > 0) {
            if (didlArray != null && didlArray.length > 0) {
                ArrayList albumItemIds = new ArrayList();
                for (String didl : didlArray) {
                    MediaObject parsed = MediaObject.getMediaObjectFromDIDL(didl);
                    if (parsed != null) {
                        albumItemIds.add(parsed.getItemURI());
                    }
                }

                for (int id : playLists) {
                    // The Integer arguments are unboxed for the comparison; a null one excludes
                    // nothing.
                    if ((listId != null && listId == id) || (songId != null && songId == id)) {
                        continue;
                    }
                    MediaObject media = LuminController.getInstance().getPlaylistItem(id);
                    if (media != null && albumItemIds.contains(media.getItemURI())) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    @Override
    public void onPlexEmail(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onPlexEmail(text);
        }

    }

    @Override
    public void onServerSmbRequestLogin(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onServerSmbRequestLogin(value);
        }
    }

    @Override
    public void onMetaText(String text) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onMetaText(text);
        }
    }

    @Override
    public void onAmazonUiSupport(boolean value) {
        PlayerEventListener listener = getCallbackListener();
        if(listener != null) {
            listener.onAmazonUiSupport(value);
        }

    }

    @Override
    public void onSelectionChanged(int value) {
        if(this.fpBrightnessListener != null) {
            this.fpBrightnessListener.onValue(value);
        }

    }

    @Override
    public void setAmazonPlayMode2(boolean first, boolean second, boolean third) {
        if(!this.stopped) {
            LuminController.getInstance().setAmazonPlayMode(first, second, third);
        }

    }

    /**
     * The id arrives as text and is parsed to find the ResamplingListener in callbacksById. When
     * none is registered for the PCM_OUT_BIT setting, the DSD listener takes the event instead,
     * still with the PCM_OUT_BIT id. A non-numeric id such as "abc" is logged and the event
     * dropped.
     */
    @Override
    public void onTrackInfoChanged(String id, String first, String second, String third) {
        int i;
        try {
            i = Integer.parseInt(id);
            ResamplingListener listener = (ResamplingListener) callbacksById.get(i);
            if (listener == null && i == SettingId.PCM_OUT_BIT.getValue()) {
                listener = (ResamplingListener) callbacksById.get(SettingId.DSD.getValue());
            }

            if (listener != null) {
                listener.onResampling(i, first, second, third);
            }
        } catch (NumberFormatException e) {
            Logger2.error(logTag, e.toString());
        }

    }

    @Override
    public boolean isLuminSupportDsd256() {
        return LuminController.getInstance().IsLuminSupportDSD256();
    }

    @Override
    public void getBrivalorEnable() {
        if (!stopped) {
            LuminController.getInstance().getBrivaLorEnable();
        }

    }

    @Override
    public boolean isTidalSupported2() {
        return LuminController.getInstance().isTidalSupported();
    }

    @Override
    public void serverFirmwareDownloadUpgrade(int firmwareType) {
        if (!stopped) {
            LuminController.getInstance().LuminServer_FirmwareDownloadUpgrade(firmwareType);
        }

    }

    @Override
    public int analyzeServer(String serverList) {
        return SQLService.getInstance().AnalyzeServer(serverList);
    }

	@Override
	public void getSmbEnable() {
        if (!stopped) {
            LuminController.getInstance().LuminServer_GetSMBEnableAction();
        }

    }

    /**
     * Sent without a stopped check, like setTidalUserName2.
     */
    @Override
    public void setTidalToken2(String tokenId) {
        LuminController.getInstance().setTidalToken(tokenId);
    }
}
