/*
 * A process-wide singleton that forwards the app's renderer and media server requests to one
 * app.control.PlayerController. Each request is posted to the background HandlerThread for its
 * kind of work: network start-up, discovery and subscriptions go to the worker, renderer commands
 * and queries to the renderer handler, and server selection and database work to the server
 * handler. Tasks on one handler therefore run in order, and tasks on different handlers run side
 * by side. Many setters write the new value to the shared AppSettings first and then post the
 * device command, so the UI shows the change before the device answers. Device replies come back
 * through the RendererEventListener registered in initialize and through the per-renderer
 * listeners set in loadRendererSettings. Two FirmwareLoaders, one for each device role, start
 * their checks when AppSettings raises the check events; initialize (or runWhenReady) must come
 * before commands that need the network.
 */
package app.renderer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.ConfigManager;
import app.amazon.AmazonSource;
import app.browse2.TorleniaEntry;
import app.browse2.MediaItem;
import app.device.BitDepthMode;
import app.device.DeviceDetails;
import app.device.DigitalInput;
import app.device.DownloadKey;
import app.device.DsdMode;
import app.device.FileType;
import app.device.OutputMode;
import app.device.ReleaseInfo;
import app.device.SampleRateIndex;
import app.device.SettingId;
import app.device.SourceType;
import app.device.UpgradeTask;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.RepeatMode;
import app.model.SupportLevel;
import app.settings2.AppSettings;
import util.log.DisplayUtils;

/**
 * The app's single entry to the selected renderer and media server. Commands run through
 * app.control.PlayerController on background handlers; device events come back through
 * RendererEventListener and end in the AppSettings live data.
 */
public class RendererController {
    public static final String TAG = "RendererController";

    /**
     * Created on the first getInstance call; the constructor starts six threads, so that first
     * call costs more than the later ones.
     */
    private static RendererController instance;
    /**
     * A shared monitor handed out through getRendererLock for other classes to synchronize on;
     * nothing in this class locks on it.
     */
    private static final Object rendererLock = new Object();

    /**
     * getPlayerController and getServerController both return this object, so renderer commands
     * and server commands reach the same controller.
     */
    private final app.control.PlayerController player;
    private final RendererEventListener eventListener;
    /**
     * Each of these six handlers runs on its own HandlerThread, made in the constructor. Work
     * posted to one handler runs in posting order, while the handlers run alongside each other.
     */
    private final Handler handler;
    private final Handler workerHandler;
    private final Handler serverHandler;
    private final Handler rendererHandler;
    private final Handler dbHandler;
    private final Handler downloadHandler;
    /**
     * Bound to the main looper. It is used where work must run on the UI thread: LiveData observer
     * registration, and callbacks from releaseServer and queryRendererStatus.
     */
    private final Handler mainHandler;
    /**
     * Maps an Amazon link to the index the renderer plays in that link's list, and is read by
     * onAmazonUrlChanged. getAmazonUrlCache hands out this map itself, so other classes fill it.
     * clearRendererState, clearAmazonContent and resetAmazonRequest empty it.
     */
    private final HashMap<String, Integer> amazonUrlCache = new HashMap<>();
    private final RendererCallbacks rendererCallbacks;
    private final ServerCallbacks serverCallbacks;
    /**
     * There is one loader per role, and each wraps that role's callbacks object, so the firmware
     * commands it triggers go to the right device.
     */
    private final FirmwareLoader rendererDbLoader;
    private final FirmwareLoader serverDbLoader;
    private final FirmwareChecker firmwareChecker = new FirmwareChecker();

    /**
     * Set once inside the synchronized initialize. isReady reads it without the lock.
     */
    private boolean initialized;
    private boolean rendererRefreshing;
    private boolean refreshPending;
    /**
     * True from the moment loadRenderer is called until its posted task has selected the renderer;
     * isRendererSwitching reports it.
     */
    private boolean rendererSwitching;
    /**
     * Works like rendererSwitching, but for loadServer: it is cleared once analyzeServer has
     * returned on the server thread.
     */
    private boolean serverSwitching;
    /**
     * The server that loadServer is about to analyse; set to null when the analysis returns.
     */
    private String pendingServerUUID;
    /**
     * Set by other classes through setPendingRunnable; runLoadRenderer resets it to null as its
     * first step.
     */
    private Runnable pendingRunnable;
    /**
     * The elapsedRealtime of the last resetMetaState call, and 0 before the first one.
     */
    private long lastMetaDataTime;
    private long amazonErrorTime;
    private long playbackMarkTime;
    /**
     * Held in memory only and not written to AppSettings, so it is lost when the process ends.
     */
    private String tidalAccountName;

    /**
     * Re-reads the current media once the database has settled. RendererEventListener posts it
     * on the db handler after a failed server database.
     */
    public final Runnable albumArtTask = this::updateRendererCurrentMedia;

    /**
     * Synchronized on the class, so two threads that ask first at the same moment still share one
     * instance.
     */
    public static synchronized RendererController getInstance() {
        if (instance == null) {
            instance = new RendererController();
        }
        return instance;
    }

    public static Object getRendererLock() {
        return rendererLock;
    }

    private RendererController() {
        // The listener and both callbacks objects are given this controller during construction.
        // The FirmwareLoaders are created after the callbacks because each takes its role's
        // callbacks object.
        player = new app.control.PlayerController();
        eventListener = new RendererEventListener(this);
        // Each call starts a new thread; nothing in this class quits them, so they live as long as
        // the process.
        handler = newHandler("renderer-main");
        workerHandler = newHandler("renderer-worker");
        serverHandler = newHandler("renderer-server");
        rendererHandler = newHandler("renderer-device");
        dbHandler = newHandler("renderer-db");
        downloadHandler = newHandler("renderer-download");
        // The one handler without a thread of its own.
        mainHandler = new Handler(Looper.getMainLooper());
        rendererCallbacks = new RendererCallbacks(this);
        serverCallbacks = new ServerCallbacks(this);
        rendererDbLoader = new FirmwareLoader(UpgradeTask.DeviceRole.RENDERER, rendererCallbacks);
        serverDbLoader = new FirmwareLoader(UpgradeTask.DeviceRole.MEDIA_SERVER, serverCallbacks);
        // The daily checks of RendererJobService arrive as these events and start a firmware check.
        mainHandler.post(() -> {
            // LiveData.observeForever has to be called on the main thread, which is why the
            // registration is posted to mainHandler. The observers are not removed, which fits an
            // object that lives for the whole process.
            getRendererManager().rendererCheckUpdateEvent.observeForever(check -> {
                // Only Boolean.TRUE starts a check; false or null values of the event are ignored.
                if (check == Boolean.TRUE) rendererDbLoader.onChecking();
            });
            getRendererManager().serverCheckUpdateEvent.observeForever(check -> {
                if (check == Boolean.TRUE) serverDbLoader.onChecking();
            });
        });
    }

    /**
     * HandlerThread.getLooper waits until the started thread has its looper ready, so the handler
     * that is returned can take posts at once.
     */
    private static Handler newHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    //============================================================================================]
    // Accessors
    //============================================================================================]

    public AppSettings getRendererManager() {
        // Looked up from ConfigManager on every call rather than held in a field.
        return ConfigManager.getInstance().getAppConfig();
    }

    public AppSettings getAppSettings() {
        return getRendererManager();
    }

    public PlayerController getPlayerController() {
        return player;
    }

    public PlayerController getServerController() {
        return player;
    }

    /**
     * The media database held by the player; notifyServerDataCleared commits its changes on the
     * server thread.
     */
    public MediaDatabase getDatabase() {
        return player.getMediaDb();
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    public Handler getServerHandler() {
        return serverHandler;
    }

    /**
     * A caller that posts its own task here keeps that task in order after the renderer commands
     * already queued.
     */
    public Handler getRendererHandler() {
        return rendererHandler;
    }

    public Handler getDbHandler() {
        return dbHandler;
    }

    public Handler getDownloadHandler() {
        return downloadHandler;
    }

    public FirmwareLoader getRendererDbLoader() {
        return rendererDbLoader;
    }

    public FirmwareLoader getServerDbLoader() {
        return serverDbLoader;
    }

    public FirmwareChecker getFirmwareChecker() {
        return firmwareChecker;
    }

    /**
     * Returns the live map, not a copy, so entries that callers put in are what onAmazonUrlChanged
     * looks up.
     */
    public HashMap<String, Integer> getAmazonUrlCache() {
        return amazonUrlCache;
    }

    public String getPendingServerUUID() {
        return pendingServerUUID;
    }

    public Runnable getPendingRunnable() {
        return pendingRunnable;
    }

    public void setPendingRunnable(Runnable runnable) {
        this.pendingRunnable = runnable;
    }

    public long getLastMetaDataTime() {
        return lastMetaDataTime;
    }

    public long getAmazonErrorTime() {
        return amazonErrorTime;
    }

    public void setAmazonErrorTime(long time) {
        this.amazonErrorTime = time;
    }

    //============================================================================================]
    // Start-up and discovery
    //============================================================================================]

    /**
     * Registers the event listener, starts the UPnP stack on the worker handler and schedules the
     * firmware checks. Only the first call does anything.
     */
    public synchronized void initialize() {
        // Second and later calls return here. The method is synchronized, so two threads cannot
        // both get past this check.
        if (initialized) {
            return;
        }
        // The flag is set before the work below is done.
        initialized = true;
        // The listener is registered before start-up is posted, so events raised during start-up
        // already reach it.
        player.setCallbackListener(eventListener);
        // Start-up runs on the worker thread, so initialize returns before the network is up.
        // Discovery, subscriptions and runWhenReady tasks posted later queue behind it.
        workerHandler.post(player::startup);
        // The daily firmware checks follow their settings, which are on until the user turns them off.
        getFirmwareChecker().start();
    }

    public void doDiscover() {
        // Posted to the worker handler, so it runs after any start-up or network stop already
        // queued there.
        workerHandler.post(player::doDiscovery2);
    }

    public void resetDiscovery() {
        workerHandler.post(player::restartNetworkDiscovery);
    }

    /**
     * Runs the task on the worker handler once the UPnP network runs, restarting it after
     * pauseUpnp.
     */
    public void runWhenReady(Runnable task) {
        // Because initialize only acts once, this call just makes sure the listener and start-up
        // are in place before the task is queued.
        initialize();
        workerHandler.post(() -> {
            // pauseUpnp stops the network on this same worker thread. The check therefore sees the
            // effect of any stop queued earlier, and restarts the network before the task runs.
            if (player.isStopped()) {
                player.startup();
            }
            task.run();
        });
    }

    public boolean isReady() {
        // True once initialize has run and the player's network is not stopped; it is still true
        // before a renderer is selected.
        return initialized && !player.isStopped();
    }

    public boolean isRendererReady() {
        return isReady() && getCurrentRenderer() != null;
    }

    public boolean isConnected() {
        // Asks the player whether it has a selected renderer, whereas isRendererReady checks
        // getCurrentRenderer against null.
        return isReady() && player.hasSelectedRenderer();
    }

    public void subscribeLinnService(String rendererUuid) {
        // The UUID is written to the settings on the caller's thread before the subscription is
        // posted, so it is in place when the worker runs the subscription.
        getRendererManager().subscribedRendererUUID = rendererUuid;
        workerHandler.post(player::subscribeLinnService);
    }

    public void unsubscribeLinnService() {
        // The remembered UUID is cleared at once, before the queued unsubscribe runs.
        getRendererManager().subscribedRendererUUID = null;
        workerHandler.post(player::unsubscribeLinnService);
    }

    public void subscribeLuminServerService(String serverUuid) {
        getRendererManager().subscribedServerUUID = serverUuid;
        workerHandler.post(player::subscribeLuminServerService);
    }

    public void unsubscribeLuminServerService() {
        getRendererManager().subscribedServerUUID = null;
        workerHandler.post(player::unsubscribeLuminServerService);
    }

    public void resetLinnState() {
        // Only forgets the remembered UUID; no unsubscribe is sent to the renderer.
        getRendererManager().subscribedRendererUUID = null;
    }

    /**
     * Drops the renderer's old event subscription before a new one is made.
     */
    public void resetLinnEvents() {
        // Unlike unsubscribeLinnService, this keeps the remembered subscribedRendererUUID.
        workerHandler.post(player::unsubscribeLinnService);
    }

    //============================================================================================]
    // Renderer
    //============================================================================================]

    public DeviceDetails getCurrentRenderer() {
        // Read from the player on the caller's thread, not through a handler.
        return player.getCurrentRenderer2();
    }

    public String getCurrentRendererUUID() {
        DeviceDetails renderer = getCurrentRenderer();
        return renderer != null ? renderer.id : null;
    }

    /**
     * The friendly name of the current renderer, or null with none selected.
     */
    public String getRendererName() {
        DeviceDetails renderer = getCurrentRenderer();
        return renderer != null ? renderer.friendlyName : null;
    }

    public String getRendererName(String uuid) {
        // getRendererList also refreshes the cached renderer list as a side effect of this lookup.
        ArrayList list = getRendererList();
        for (Object o : list) {
            DeviceDetails device = (DeviceDetails) o;
            // The match ignores case. With a null uuid, equalsIgnoreCase returns false for every
            // device, so the method returns null.
            if (device.id != null && device.id.equalsIgnoreCase(uuid)) {
                return device.friendlyName;
            }
        }
        return null;
    }


    /**
     * Polls the renderer list and stores it in the settings cache.
     */
    public ArrayList getRendererList() {
        ArrayList list = player.getRendererList2();
        // A null list from the player becomes an empty one, so neither the cache nor the callers
        // get null.
        if (list == null) {
            list = new ArrayList();
        }
        getRendererManager().cacheRendererList(list);
        return list;
    }

    public void refreshRendererList() {
        // Only the cache is updated by this call; the list that is returned is dropped.
        workerHandler.post(this::getRendererList);
    }

    public boolean isRendererSwitching() {
        return rendererSwitching;
    }

    public void setRendererRefreshing(boolean refreshing) {
        this.rendererRefreshing = refreshing;
    }

    public void setRefreshPending(boolean pending) {
        this.refreshPending = pending;
    }

    /**
     * Selects a renderer: the state of the previous one is cleared, the UUID is remembered, and
     * the selection and its settings queries run on the renderer handler.
     */
    public void loadRenderer(String uuid) {
        // A null or empty UUID is ignored and nothing changes, not even the switching flag.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        // Raised before anything else, so observers see the switch in progress while the old state
        // is cleared.
        rendererSwitching = true;
        // Clears the previous renderer's track, song id and audio format, so they are not shown
        // under the new renderer.
        clearRendererState();
        // The UUID is stored on the caller's thread. loadRendererSettings reads getRendererUUID
        // inside the posted task, so it picks up this new value.
        getRendererManager().setRendererUUID(uuid);
        getRendererManager().setLastUpnpRendererUUID(uuid);
        // Clearing standby lets runLoadRenderer choose this renderer again next time instead of
        // falling back to the first in the list.
        getRendererManager().setLastUpnpRendererStandby(false);
        rendererHandler.post(() -> {
            // Selection runs on the renderer thread, so every renderer command posted after
            // loadRenderer returns queues behind it.
            player.selectRenderer(uuid);
            DeviceDetails selected = getCurrentRenderer();
            // If the selection failed and selected is null, the analysis data and IP address are
            // left unchanged, but the steps below still run.
            if (selected != null) getRendererManager().setAnalysisRenderer(selected.model, selected.manufacturer);
            if (selected != null) getRendererManager().setRendererIPAddressByURL(selected.address);
            rendererSwitching = false;
            // Registers the setting listeners for the new UUID and queues the volume and mute
            // queries.
            loadRendererSettings();
            // These two calls post to this same renderer handler, so their work runs after the
            // current task has finished, and after the volume and mute queries queued just before.
            updateRendererState();
            updateRendererCurrentMedia();
            rendererCallbacks.play();
        });
    }

    /**
     * Loads the remembered renderer, or the first one found when none is remembered or it was not
     * found. Cleared as the pending runnable once it has run.
     */
    public void runLoadRenderer() {
        // Cleared before any early return, so the runnable counts as used even when no renderer
        // gets loaded.
        pendingRunnable = null;
        String uuid = getRendererManager().getLastUpnpRendererUUID();
        // Falls back when no UUID is remembered, when the remembered renderer was left in standby,
        // or when it is not in the current list. For example, with "A" remembered and a list of
        // only "B" and "C", "B" is loaded.
        if (TextUtils.isEmpty(uuid) || getRendererManager().isLastUpnpRendererStandby() || getRendererName(uuid) == null) {
            ArrayList list = getRendererList();
            // With no renderers found, nothing is loaded and the remembered UUID is kept for a
            // later call.
            if (list.isEmpty()) {
                return;
            }
            // The first entry in the player's list order.
            uuid = ((DeviceDetails) list.get(0)).id;
        }
        loadRenderer(uuid);
    }

    public void reloadRenderer() {
        // Uses the current renderer UUID, not the last remembered UPnP one; loadRenderer clears
        // the playback state again.
        String uuid = getRendererManager().getRendererUUID();
        if (!TextUtils.isEmpty(uuid)) {
            loadRenderer(uuid);
        }
    }

    public void stopRenderer() {
        // The local state is cleared at once. The unselect is queued on the renderer thread, and
        // the remembered UUIDs are kept.
        clearRendererState();
        rendererHandler.post(player::unselectMediaRenderer);
    }

    /**
     * Has the renderer sign in to TuneIn with the details it holds and update its internet radio
     * channels.
     */
    public void updateInternetRadioList() {
        rendererHandler.post(player::updateInternetRadioList);
    }

    /**
     * The TuneIn account the renderer signs in with; an empty name signs it out.
     */
    public void setTuneInDetails(String name) {
        rendererHandler.post(() -> player.setTuneInDetails(name));
    }

    public String getTuneInLoginName() {
        return player.getTuneInLoginName();
    }

    /**
     * Forgets everything that belongs to the current renderer's playback.
     */
    public void clearRendererState() {
        AppSettings settings = getRendererManager();
        // postValue is used because this method runs on whatever thread calls it, and loadRenderer
        // may call it off the main thread. Observers get the nulls on a later turn of the main
        // loop.
        settings.rendererCurrentMedia.postValue(null);
        settings.rendererSongId.postValue(null);
        settings.rendererCurrentBitRate.postValue(null);
        // The numeric fields are plain fields, not LiveData, so they are reset directly and take
        // effect at once.
        settings.rendererCurrentBitDepth = 0;
        settings.rendererCurrentSamplingRate = 0;
        settings.rendererCurrentBitDepthStr.postValue(null);
        settings.rendererCurrentSamplingRateStr.postValue(null);
        settings.rendererCurrentCodecStr.postValue(null);
        // The cached indexes belong to the links played on the previous renderer.
        amazonUrlCache.clear();
    }

    /**
     * Asks the renderer for the values the settings pages show. Each reply is stored for the
     * current renderer through the listener registered here.
     */
    public void loadRendererSettings() {
        String uuid = getRendererManager().getRendererUUID();
        // With no renderer UUID remembered, no listener is registered and no query is queued.
        if (uuid == null) {
            return;
        }
        AppSettings s = getRendererManager();
        // Each listener captures uuid when it is registered. A reply that arrives late is
        // therefore stored under this renderer, even if another one has been selected in the
        // meantime.
        player.setMaxVolumeListener(v -> s.setRendererMaxVol(uuid, v));
        player.setAnalogBalanceListener(v -> s.setRendererAnalogBalance(uuid, v));
        player.setAnalogOutputLevelListener(v -> s.setRendererAnalogAudioLevel(uuid, v));
        player.setFpBrightnessListener(v -> s.setRendererFPBrightness(uuid, v));
        player.setFpModeListener(v -> s.setRendererFPMode(uuid, v));
        player.setDigitalAudioListener(v -> s.setRendererDigitalOut(uuid, v));
        player.setMqaModeListener(v -> s.setRendererMQAMode(uuid, v));
        player.setDsd2PcmListener(v -> s.setRendererResamplingDSD2PCM(uuid, v));
        // The renderer reports resampling as a number; any non-zero value is stored as enabled.
        player.setResamplingListener(v -> s.setRendererResamplingEnable(uuid, v != 0));
        player.setNetworkLedListener(v -> s.setRendererNetworkLEDEnable(uuid, v));
        player.setDeemphasisListener(v -> s.setRendererDeemphasis(uuid, v));
        player.setInvertPhaseListener(v -> s.setRendererInvertPhaseEnable(uuid, v));
        player.setLeedhVolumeListener(v -> s.setRendererLeedhVol(uuid, v));
        player.setRaatListener(v -> s.setRendererRoonEnable(uuid, v));
        player.setSpotifyEnableListener(v -> s.setRendererSpotifyEnable(uuid, v));
        player.setSpotifyNormalizationListener(v -> s.setRendererSpotifyNormalization(uuid, v));
        player.setSongcastModeListener(v -> s.setRendererSongCastEnable(uuid, v));
        player.setMagicPlayListener(v -> s.setRendererMagicPlayEnable(uuid, v));
        player.setUsbSpdifListener(v -> s.setRendererUSBSPDIFMode(uuid, v));
        player.setUltraSonicFilterDsdListener(v -> s.setRendererUSFilterDSD(uuid, v));
        player.setDefaultRadioListener(v -> s.setRendererDefaultRadioEnable(uuid, v));
        player.setPublicDnsListener(v -> s.setRendererPublicDNS(uuid, v));
        player.setTidalConnectListener(v -> s.setRendererTidalConnectEnable(uuid, v));
        player.setVeltabexConnectListener(v -> s.setRendererVeltabexConnectEnable(uuid, v));
        // The two clock listeners get an untyped value, which is cast to String before it is
        // stored.
        player.setPlaybackClockListener(v -> s.setRendererPlaybackClkSource(uuid, (String) v));
        player.setOutputClockListener(v -> s.setRendererOutputClkSource(uuid, (String) v));
        // Sleep settings and the resampling detail have listener classes of their own, which take
        // this controller and the UUID.
        player.setPositionListener(new SleepSettingsListener(this, uuid));
        player.setResamplingDetailCallback(SettingId.DSD.getValue(), SettingId.DSD.getValue(), 0, 0,
                new ResamplingSettingsListener(this, uuid));
        // Volume and mute are queried through the renderer handler; their replies come back
        // through the event listener rather than a listener set here.
        refreshVolume();
        refreshMuteState();
    }

    public void refreshVolume() {
        rendererHandler.post(player::getVolume2);
    }

    public void refreshMuteState() {
        rendererHandler.post(player::getMute2);
    }

    public void refreshPosition() {
        rendererHandler.post(player::getTime);
    }

    public void refreshRendererState() {
        rendererHandler.post(player::transportState);
    }

    public void refreshOutputCapabilities() {
        rendererHandler.post(player::getVolControlDisable2);
    }

    public void refreshUsbOutputs() {
        // The UUID is read once, so all the output listeners store under the renderer that was
        // current when this was called.
        String uuid = getRendererManager().getRendererUUID();
        for (DigitalInput output : DigitalInput.values()) {
            // One listener for each DigitalInput value; a non-zero reply means the output is
            // enabled.
            player.setOutputEnableListener(output.getValue(), v -> storeOutputEnabled(uuid, output, v != 0));
        }
    }

    private void storeOutputEnabled(String uuid, DigitalInput output, boolean enabled) {
        AppSettings s = getRendererManager();
        // DigitalInput values that have no case here are ignored, because the switch has no
        // default branch.
        switch (output) {
            case BNC: s.setRendererOutputEnableBnc(uuid, enabled); break;
            case COAXIAL: s.setRendererOutputEnableCoaxial(uuid, enabled); break;
            case AES: s.setRendererOutputEnableAes(uuid, enabled); break;
            case OPTICAL: s.setRendererOutputEnableOptical(uuid, enabled); break;
        }
    }

    public void startRendererWatch() {
        // Both calls post to the renderer handler, so the transport state is queried before the
        // current media is read.
        refreshRendererState();
        updateRendererCurrentMedia();
    }

    /**
     * Reads the transport-independent state (volume control mode, capabilities) again.
     */
    public void updateRendererState() {
        // All capability reads run on the renderer thread, so after a loadRenderer they see the
        // newly selected renderer.
        rendererHandler.post(() -> {
            AppSettings s = getRendererManager();
            s.setRendererSupportAmazon(player.isAmazonSupported());
            s.setRendererSupportAmazonUI(player.isAmazonUiSupported());
            s.setRendererSupportSpotify(player.isSpotifySupported());
            s.setRendererSupportRadio(player.isRadioSupported());
            s.setRendererSupportBrivaLor(player.isBrivalorSupported());
            s.setRendererSupportBrivaLorUI(player.isBrivalorUiSupported());
            // Support is stored with false as the second argument; the enabled state is stored by
            // the next call.
            s.setRendererSupportTidal(player.isTidalSupported2(), false);
            s.setRendererTidalEnable(player.isTidalEnabled2());
            s.setRendererSupportVeltabex(player.isVeltabexSupported2(), player.isVeltabexEnabled2());
            s.setRendererMagicAudioVersion(player.getMagicAudioVersion());
        });
    }

    /**
     * Reads the current song from the renderer and posts it as the current media; a radio station,
     * a SongCast sender or an input is the metadata the renderer last reported.
     */
    public void updateRendererCurrentMedia() {
        rendererHandler.post(() -> {
            // The source comes from the settings, as setCurrentSourceName last stored it.
            SourceType source = getRendererManager().getCurrentSource();
            // while Amazon plays, the current media is the service's entry of the track playing, once known
            MediaItem amazon = source == SourceType.SOURCE_TYPE_AMAZON_MUSIC ? getRendererManager().currentAmzMedia : null;
            // An Amazon entry, when known, wins. For example, with the radio source the last
            // metadata string reported by the renderer is parsed; with a playlist source the song
            // comes from getCurrentSong2.
            MediaItem item = amazon != null ? amazon : source == SourceType.SOURCE_TYPE_RADIO || source == SourceType.SOURCE_TYPE_SONGCAST
                    || source == SourceType.SOURCE_TYPE_INPUT ? player.parseMediaObject(getRendererManager().getRendererMetaData()) : player.getCurrentSong2();
            getRendererManager().rendererCurrentMedia.postValue(item);
            int songId = player.getCurrentSongId2();
            // A negative song id is posted as null. For example, -1 gives null, and 7 gives 7.
            getRendererManager().rendererSongId.postValue(songId < 0 ? null : songId);
        });
    }

    /**
     * Records when metadata last arrived. Returns true when the previous metadata is more than
     * a second old, so a new track is likely.
     */
    public boolean resetMetaState() {
        // elapsedRealtime is unaffected by changes to the wall clock. With calls at 10 000 ms and
        // 10 800 ms the second returns false; a third at 12 000 ms returns true.
        long now = SystemClock.elapsedRealtime();
        boolean stale = now - lastMetaDataTime > 1000;
        // Updated on every call, so a run of closely spaced calls keeps returning false.
        lastMetaDataTime = now;
        return stale;
    }

    public void markPlaybackTime() {
        playbackMarkTime = SystemClock.elapsedRealtime();
    }

    /**
     * Replaces the current media after a like or unlike; a null item changes nothing.
     */
    public void updateMediaByLikeType(MediaItem item) {
        // currentAmzMedia is set as well, so a later updateRendererCurrentMedia with the Amazon
        // source keeps showing this item.
        if (item != null) {
            getRendererManager().currentAmzMedia = item;
            getRendererManager().rendererCurrentMedia.postValue(item);
        }
    }

    /**
     * Clears the renderer's general message once the user has seen it.
     */
    public void ackGeneralMsg(String type) {
        // The local message is cleared first, so the UI drops it before the renderer is told.
        getRendererManager().rendererGeneralMsg.postValue(null);
        rendererHandler.post(() -> player.clearAppDisplayMessage2(type));
    }

    public void setAudioFormatValue(String format) {
        getRendererManager().rendererCurrentCodecStr.postValue(format);
    }

    public void clearAudioFormatValue() {
        getRendererManager().rendererCurrentCodecStr.postValue(null);
    }

    /**
     * Stores the bit depth; a value that does not parse is shown as given.
     */
    public void setBitDepthValue(String value) {
        // The numeric field gets parseIntOrDefault's result with 0 as the default, while the text
        // is posted exactly as given.
        getRendererManager().rendererCurrentBitDepth = DisplayUtils.parseIntOrDefault(value, 0);
        getRendererManager().rendererCurrentBitDepthStr.postValue(value);
    }

    public void setSamplingRateValue(String value) {
        getRendererManager().rendererCurrentSamplingRate = DisplayUtils.parseIntOrDefault(value, 0);
        getRendererManager().rendererCurrentSamplingRateStr.postValue(value);
    }

    public void onRendererAudioChanged() {
        // A change in audio just re-reads the capabilities through the renderer handler;
        // onRendererBitDepthChanged does the same.
        updateRendererState();
    }

    public void onRendererBitDepthChanged() {
        updateRendererState();
    }

    /**
     * Maps the renderer's source type string to the source the app shows.
     */
    public void setCurrentSourceName(String name) {
        SourceType type;
        // Names are tested in this order. A null or empty name gives SOURCE_TYPE_UNKNOWN, and any
        // other name that matches none of them, such as "XYZ", gives SOURCE_TYPE_INPUT.
        if (AppSettings.LUMIN_SOURCETYPE_UPNPAV.equals(name)) type = SourceType.SOURCE_TYPE_UPNPAV;
        else if (AppSettings.LUMIN_SOURCETYPE_PLAYLIST.equals(name)) type = SourceType.SOURCE_TYPE_PLAYLIST;
        else if (AppSettings.LUMIN_SOURCETYPE_RADIO.equals(name)) type = SourceType.SOURCE_TYPE_RADIO;
        else if (AppSettings.LUMIN_SOURCETYPE_SONGCAST.equals(name)) type = SourceType.SOURCE_TYPE_SONGCAST;
        else if (AppSettings.LUMIN_SOURCETYPE_QUEUE.equals(name)) type = SourceType.SOURCE_TYPE_QUEUE;
        else if (AppSettings.LUMIN_SOURCETYPE_NETAUX.equals(name)) type = SourceType.SOURCE_TYPE_NETAUX;
        else if (AppSettings.LUMIN_SOURCETYPE_SPOTIFY.equals(name)) type = SourceType.SOURCE_TYPE_SPOTIFY;
        else if (AppSettings.LUMIN_SOURCETYPE_AMAZON_MUSIC.equals(name)) type = SourceType.SOURCE_TYPE_AMAZON_MUSIC;
        else if (TextUtils.isEmpty(name)) type = SourceType.SOURCE_TYPE_UNKNOWN;
        else type = SourceType.SOURCE_TYPE_INPUT;
        getRendererManager().setCurrentSource(type);
    }

    /**
     * Switches the renderer to its first visible source.
     */
    public void switchToDefaultSource() {
        // The source list is read on the caller's thread; only the switch itself is posted.
        ArrayList sources = player.getSourceList();
        for (Object o : sources) {
            DownloadKey key = (DownloadKey) o;
            if (key.enabled) {
                // The entry's revision is used as the source index for setSourceByIndex.
                int index = key.revision;
                rendererHandler.post(() -> player.setSourceByIndex(index));
                // Stops at the first enabled entry. If no entry is enabled, nothing is sent.
                return;
            }
        }
    }

    public void clearAlbumArtTasks() {
        // Removes only album-art tasks that are still queued on the db handler; a task that is
        // already running completes.
        dbHandler.removeCallbacks(albumArtTask);
    }

    public void clearAlbumArtTasksIfNeeded() {
        // Queued album-art tasks are kept while the UPnP AV source plays.
        if (getRendererManager().getCurrentSource() != SourceType.SOURCE_TYPE_UPNPAV) {
            clearAlbumArtTasks();
        }
    }

    //============================================================================================]
    // Capabilities
    //============================================================================================]

    public SupportLevel getSupportLevel() {
        // SupportLevel.fromCode maps the player's numeric MQA level.
        return SupportLevel.fromCode(player.getMqaSupportLevel());
    }

    public boolean supportsMqa() {
        // Any level above 0 counts as supported.
        return player.getMqaSupportLevel() > 0;
    }

    public boolean supportsDsd256() {
        return player.isLuminSupportDsd256();
    }

    public boolean supportsDsdFreq() {
        return !player.isLuminAmp();
    }

    public boolean supportsPcm384() {
        return player.isLuminX1();
    }

    public boolean supportsPcm192() {
        // Defined as the opposite of supportsPcm384, so exactly one of the two is true for a
        // renderer.
        return !supportsPcm384();
    }

    public boolean supportsSleepTimer() {
        // The sleep timer, sleep and brightness checks all rest on the same LED control
        // capability.
        return player.isLedControlSupported();
    }

    public boolean supportsSleep() {
        return player.isLedControlSupported();
    }

    public boolean supportsBrightness() {
        return player.isLedControlSupported();
    }

    public boolean supportsMagicPlay() {
        return player.isMagicAudioSupported();
    }

    public boolean supportsMagic() {
        return player.isMagicAudioSupported();
    }

    public boolean supportsDeemphasis() {
        return player.isDacRenderer();
    }

    public boolean isBasicModel() {
        return player.isLuminD3();
    }

    public boolean isDsdModel() {
        return player.isLuminAmp();
    }

    public boolean hasSpdifOutput() {
        return player.isDacRenderer();
    }

    public boolean isLegacyModel() {
        // A renderer counts as legacy exactly when supportsMagic and supportsMagicPlay are false.
        return !player.isMagicAudioSupported();
    }

    public boolean isTidalAudioSupported() {
        return player.isTidalSupported2();
    }

    public boolean isVeltabexAudioSupported() {
        return player.isVeltabexSupported2();
    }

    public boolean refreshTidalCapability() {
        // The refresh methods read on the caller's thread, store the result and return it, whereas
        // updateRendererState does its reads on the renderer handler.
        boolean supported = player.isTidalSupported2();
        getRendererManager().setRendererSupportTidal(supported, player.isTidalEnabled2());
        return supported;
    }

    public boolean refreshVeltabexCapability() {
        boolean supported = player.isVeltabexSupported2();
        getRendererManager().setRendererSupportVeltabex(supported, player.isVeltabexEnabled2());
        return supported;
    }

    public boolean refreshBrivaLorCapability() {
        boolean supported = player.isBrivalorSupported();
        getRendererManager().setRendererSupportBrivaLor(supported);
        return supported;
    }

    public boolean refreshAmazonCapability() {
        boolean supported = player.isAmazonSupported();
        getRendererManager().setRendererSupportAmazon(supported);
        return supported;
    }

    public boolean refreshSpotifyCapability() {
        boolean supported = player.isSpotifySupported();
        getRendererManager().setRendererSupportSpotify(supported);
        return supported;
    }

    public void refreshMagicAudioFeatures() {
        rendererHandler.post(() -> getRendererManager().setRendererMagicAudioVersion(player.getMagicAudioVersion()));
    }

    //============================================================================================]
    // Transport and queue
    //============================================================================================]

    public void play() {
        // Transport commands go through the renderer handler, so they run after a selection that
        // is still queued there.
        rendererHandler.post(player::play);
    }

    public void pause() {
        rendererHandler.post(player::pausePlayback);
    }

    /**
     * Stops the UPnP network while the app is idle; runWhenReady starts it again.
     */
    public void pauseUpnp() {
        // Posted to the worker, like the restart in runWhenReady, so a stop and a later restart
        // run in the order they were asked for.
        workerHandler.post(player::stopNetwork);
    }

    public void stop() {
        rendererHandler.post(player::stopPlayback);
    }

    public void next() {
        rendererHandler.post(player::next);
    }

    public void previous() {
        rendererHandler.post(player::previous);
    }

    public void seek(int seconds) {
        // The position is absolute, counted in seconds from the start of the track.
        rendererHandler.post(() -> player.seekSecondAbsolute(seconds));
    }

    public void playSong(int songId) {
        rendererHandler.post(() -> player.seekId(songId));
    }

    public void playIndex(int index) {
        rendererHandler.post(() -> {
            // The index is resolved against the playlist as it stands when the task runs, not when
            // it is posted.
            int[] ids = player.getCurrentPlaylist2();
            // A null playlist or an index outside it does nothing. With ids {11, 12, 13}, index 1
            // plays song 12, and index 3 is ignored.
            if (ids != null && index >= 0 && index < ids.length) {
                player.seekId(ids[index]);
            }
        });
    }

    public void setVolume(int volume) {
        rendererHandler.post(() -> player.setVolume2(volume));
    }

    public void setMute(boolean mute) {
        rendererHandler.post(() -> player.setMute2(mute));
    }

    public void setShuffle(boolean shuffle) {
        rendererHandler.post(() -> player.setShuffle2(shuffle));
    }

    public void setRepeat(RepeatMode mode) {
        // The enum's code is sent to the renderer.
        rendererHandler.post(() -> player.setRepeat2(mode.getCode()));
    }

    /**
     * Amazon play mode: shuffle, repeat one and repeat all in one request.
     */
    public void setPlayMode(boolean shuffle, boolean repeatOne, boolean repeat) {
        rendererHandler.post(() -> player.setAmazonPlayMode2(shuffle, repeatOne, repeat));
    }

    public void requestPlayMode(Callback2 callback) {
        // Only registers the listener; no request is posted from here.
        player.setAmazonPlayModeListener(callback);
    }

    public int[] getPlaylistIds() {
        // The queue reads run on the caller's thread, not on the renderer handler.
        return player.getCurrentPlaylist2();
    }

    public int getCurrentIndex() {
        return player.getCurrentSongIndex2();
    }

    public MediaItem getPlaylistItem(int songId) {
        return player.getPlaylistItem2(songId);
    }


    /**
     * The DIDL-Lite text the renderer queues for an item.
     */
    public String getItemUri(MediaItem item) {
        return item != null ? item.label : null;
    }

    public MediaItem findMediaItem(String didl) {
        return player.parseMediaObject(didl);
    }

    public MediaItem parseItem(String didl) {
        return player.parseMediaObject(didl);
    }

    public String resolveMediaUrl(MediaItem item) {
        return item != null ? item.sourceUrl : null;
    }

    /** The queue is pruned first as the App options say: duplicates removed, and the oldest entries when it is full. */
    public void playNow(String[] didl) {
        // The two pruning options are read when the task runs, so a change made just before it
        // runs is honoured.
        rendererHandler.post(() -> player.playNowSelection(didl, getAppSettings().getRemoveSameItemWhenPlaylistAdd(), getAppSettings().getRemoveItemWhenPlaylistFull()));
    }

    public void playNext(String[] didl) {
        rendererHandler.post(() -> player.playNext(didl, getAppSettings().getRemoveSameItemWhenPlaylistAdd(), getAppSettings().getRemoveItemWhenPlaylistFull()));
    }

    public void addToQueue(String[] didl) {
        rendererHandler.post(() -> player.playLater(didl, getAppSettings().getRemoveSameItemWhenPlaylistAdd(), getAppSettings().getRemoveItemWhenPlaylistFull()));
    }

    public void replaceQueue(String[] didl) {
        // Unlike playNow, this passes no pruning options.
        rendererHandler.post(() -> player.playNow(didl));
    }

    public void replacePlaylist(String[] didl, int selectIndex, boolean enqueue) {
        rendererHandler.post(() -> player.addObjectsWithQueue(didl, selectIndex, enqueue, null, false, false));
    }

    public void clearPlaylist() {
        rendererHandler.post(player::clearQueue);
    }

    public void removeSong(Integer songId) {
        rendererHandler.post(() -> player.removeObject(songId));
    }

    public void removeSongs(ArrayList songIds) {
        // Converted on the caller's thread, so changes to songIds made after this call do not
        // affect the queued removal.
        int[] ids = player.toIntArray(songIds);
        rendererHandler.post(() -> player.removeObjects(ids));
    }

    /**
     * Moves one song behind another by removing it and adding it again after the target.
     */
    public void moveSong(int songId, Integer afterSongId) {
        ArrayList list = new ArrayList();
        // The id is boxed, because moveSongs casts each entry to Integer.
        list.add(songId);
        moveSongs(list, afterSongId);
    }

    public void moveSongs(ArrayList songIds, Integer afterSongId) {
        rendererHandler.post(() -> {
            // Each DIDL is fetched before the removal, while its id is still in the playlist; an
            // id with no item gives a null entry.
            String[] didl = new String[songIds.size()];
            int[] ids = new int[songIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (Integer) songIds.get(i);
                MediaItem item = player.getPlaylistItem2(ids[i]);
                didl[i] = item != null ? item.label : null;
            }
            // The songs are re-added after afterSongId in the order given. For example, moving [5,
            // 7] after 9 removes 5 and 7 and then adds their DIDL after song 9.
            player.removeObjects(ids);
            player.addObjectsToPlaylist(didl, afterSongId, true, false, false);
        });
    }

    public void playLink(String link, boolean play) {
        // Plays from index 0.
        playLinkAt(link, 0, play);
    }

    /**
     * Hands an Amazon link (amazon://) to the renderer, which loads its list itself and plays
     * from the given index.
     */
    public void playLinkAt(String link, int index, boolean play) {
        openAmazonLinkAt(link, index, play);
    }

    public int[] getPresetNumbers() {
        return player.getCurrentRadioList2();
    }

    public ReleaseInfo getPresetInfo(int index) {
        return player.getRadioChannel(index);
    }

    public void switchRadioChannel(int radioId) {
        rendererHandler.post(() -> player.switchRadioChannel(radioId));
    }

    //============================================================================================]
    // Renderer settings
    //============================================================================================]

    private String rendererUuid() {
        // Read on every call, so each setter stores under the renderer that is current at that
        // moment.
        return getRendererManager().getRendererUUID();
    }

    public void setMaxVol(int volume) {
        // The stored value changes at once, before the renderer has received the command; the
        // setters below follow the same order.
        getRendererManager().setRendererMaxVol(rendererUuid(), volume);
        rendererHandler.post(() -> player.setMaxVolume2(volume));
    }

    public void setVolumeControlMode(int mode) {
        // Stored without a renderer UUID, after OutputMode.fromValue maps the number.
        getRendererManager().setRendererVolumeControlMode(OutputMode.fromValue(mode));
        rendererHandler.post(() -> player.setVolControlDisable2(mode));
    }

    public void setAnalogBalance(int balance) {
        getRendererManager().setRendererAnalogBalance(rendererUuid(), balance);
        rendererHandler.post(() -> player.setAnalogBalance2(balance));
    }

    public void setAnalogAudioLevel(int level) {
        getRendererManager().setRendererAnalogAudioLevel(rendererUuid(), level);
        rendererHandler.post(() -> player.setAnalogOutputLevel2(level));
    }

    public void setFpBrightness(Integer brightness) {
        getRendererManager().setRendererFPBrightness(rendererUuid(), brightness);
        rendererHandler.post(() -> player.setFpBrightness(brightness));
    }

    public void setFpMode(Integer mode) {
        getRendererManager().setRendererFPMode(rendererUuid(), mode);
        rendererHandler.post(() -> player.setFpMode(mode));
    }

    public void setMqaMode(int mode) {
        getRendererManager().setRendererMQAMode(rendererUuid(), mode);
        rendererHandler.post(() -> player.setMqaMode(mode));
    }

    public void setDigitalOut(Integer output) {
        getRendererManager().setRendererDigitalOut(rendererUuid(), output);
        rendererHandler.post(() -> player.setDigitalAudioEnable2(output));
    }

    public void setNetworkLed(Boolean enable) {
        getRendererManager().setRendererNetworkLEDEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setNetworkLed(enable));
    }

    public void setDeemphasis(Boolean enable) {
        getRendererManager().setRendererDeemphasis(rendererUuid(), enable);
        rendererHandler.post(() -> player.setDeemphasis2(enable));
    }

    public void setInvertPhase(Boolean enable) {
        getRendererManager().setRendererInvertPhaseEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setInvertPhase(enable));
    }

    public void setLeedhVol(Boolean enable) {
        getRendererManager().setRendererLeedhVol(rendererUuid(), enable);
        rendererHandler.post(() -> player.setLeedhVolumeEnable2(enable));
    }

    public void setMagicPlayEnable(Boolean enable) {
        getRendererManager().setRendererMagicPlayEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setMagicPlayEnable2(enable));
    }

    public void setRoonEnable(Boolean enable) {
        getRendererManager().setRendererRoonEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setRaatEnable(enable));
    }

    public void setSpotifyEnabled(Boolean enable) {
        getRendererManager().setRendererSpotifyEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setSpotifyEnable2(enable));
    }

    public void syncSpotifyEnable() {
        String uuid = rendererUuid();
        player.setSpotifyEnableListener(v -> getRendererManager().setRendererSpotifyEnable(uuid, v));
    }

    public void setSpotifyNormalizationEnabled(Boolean enable) {
        getRendererManager().setRendererSpotifyNormalization(rendererUuid(), enable);
        rendererHandler.post(() -> player.setSpotifyNormalization2(enable));
    }

    public void setSongCastEnable(Boolean enable) {
        getRendererManager().setRendererSongCastEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setSongcastMode2(enable));
    }

    public void setUsFilterDsd(Boolean enable) {
        getRendererManager().setRendererUSFilterDSD(rendererUuid(), enable);
        rendererHandler.post(() -> player.setUltraSonicFilterDsdEnable(enable));
    }

    public void applyUsbSpdifMode(Boolean enable) {
        getRendererManager().setRendererUSBSPDIFMode(rendererUuid(), enable);
        rendererHandler.post(() -> player.setUsbSpdifMode(enable));
    }

    public void setDefaultRadioEnabled(Boolean enable) {
        getRendererManager().setRendererDefaultRadioEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setDefaultRadioEnable2(enable));
    }

    /**
     * Public DNS on the renderer.
     */
    public void setRendererFlag(Boolean enable) {
        getRendererManager().setRendererPublicDNS(rendererUuid(), enable);
        rendererHandler.post(() -> player.setPublicDns(enable));
    }

    public void setExternalClkSource(Boolean enable) {
        getRendererManager().setRendererExternalClkSource(rendererUuid(), enable);
        rendererHandler.post(() -> player.setExternalClockEnable2(enable));
    }

    public void setOutputClkSource(String source) {
        getRendererManager().setRendererOutputClkSource(rendererUuid(), source);
        rendererHandler.post(() -> player.setOutputClockSource2(source));
    }

    public void setPlaybackClkSource(String source) {
        getRendererManager().setRendererPlaybackClkSource(rendererUuid(), source);
        rendererHandler.post(() -> player.setPlaybackClockSource2(source));
    }

    public void setOutputEnabled(DigitalInput output, Boolean enable) {
        // The same storage path that refreshUsbOutputs' listeners use is written first.
        storeOutputEnabled(rendererUuid(), output, enable);
        rendererHandler.post(() -> player.setOutputEnable(output.getValue(), enable));
    }

    public void setResamplingEnable(Boolean enable) {
        getRendererManager().setRendererResamplingEnable(rendererUuid(), enable);
        // The renderer takes the flag as 1 or 0.
        rendererHandler.post(() -> player.setResampling2(enable ? 1 : 0));
    }

    public void setResamplingDsd2Pcm(int value) {
        getRendererManager().setRendererResamplingDSD2PCM(rendererUuid(), value);
        rendererHandler.post(() -> player.setDsd2Pcm2(value));
    }

    public void setResamplingDsdFreq(DsdMode mode) {
        getRendererManager().setRendererResamplingDSDFreq(rendererUuid(), mode.getValue());
        // The extra detail arguments are sent as zero.
        rendererHandler.post(() -> player.setResamplingDetail2(SettingId.DSD.getValue(), mode.getValue(), 0, 0, 0));
    }

    public void setResamplingBitDepth(BitDepthMode mode) {
        getRendererManager().setRendererResamplingBitDepth(rendererUuid(), mode.getValue());
        rendererHandler.post(() -> player.setResamplingDetail2(SettingId.PCM_OUT_BIT.getValue(), mode.getValue(), 0, 0, 0));
    }

    public void configureResampling(FileType fileType, SampleRateIndex from, SampleRateIndex to) {
        // Only sent; nothing is stored in the settings.
        rendererHandler.post(() -> player.setResamplingDetail2(fileType.getValue(), from.getValue(), to.getValue(), 0, 0));
    }

    /**
     * The renderer's idle timer: enabled flag and minutes.
     */
    public void setSleepTimer(int enabled, int minutes) {
        // Not stored locally; the values go only to the renderer.
        rendererHandler.post(() -> player.setScreensaver2(enabled, minutes));
    }

    /**
     * Renames the renderer (its room name). Names starting with "#" are commands for the renderer.
     */
    public void setRendererName(String name) {
        rendererHandler.post(() -> player.setProductRoom2(name));
    }

    public void requestRendererLabel(int index, Callback2 callback) {
        // Only registers a listener for that label index.
        player.setAboutStringListener(index, callback);
    }

    /**
     * Plex on the renderer; an enable asks for the pairing code.
     */
    public void setPlexEnabled(boolean enable) {
        getRendererManager().setRendererPlexEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setPlexEnable2(enable));
    }


    //============================================================================================]
    // Streaming services on the renderer
    //============================================================================================]

    /** Whether the service is enabled on the renderer (signed in or not). */
    public boolean isTidalServiceConnected() {
        return player.isTidalEnabled2();
    }

    public boolean isVeltabexServiceConnected() {
        return player.isVeltabexEnabled2();
    }

    public String getTidalToken() {
        return player.getTidalToken2();
    }



    public String getCountryCode() {
        return player.getTidalCountryCode2();
    }

    public String getUserId() {
        // Returns the same value as getTidalDeviceName.
        return player.getTidalUserName2();
    }

    public String getTidalDeviceName() {
        return player.getTidalUserName2();
    }

    public String getVeltabexToken() {
        return player.getVeltabexToken2();
    }






    public String getVeltabexUserId() {
        return player.getVeltabexUserName2();
    }


    public String getTidalAccountName() {
        // Set through setTidalAccountName and kept in memory only.
        return tidalAccountName;
    }

    public void setTidalAccountName(String name) {
        this.tidalAccountName = name;
    }

    public void setTidalDeviceName(String name) {
        rendererHandler.post(() -> player.setTidalUserName2(name));
    }

    public void setTidalToken(String token) {
        rendererHandler.post(() -> player.setTidalToken2(token));
    }

    public void setTidalCountry(String country) {
        // Stored in the settings under the current renderer only; nothing is sent to the renderer.
        getRendererManager().setRendererString(rendererUuid(), "TIDAL_COUNTRY", country);
    }

    public void setTidalEnabled(Boolean enable) {
        getRendererManager().setRendererTidalConnectEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setTidalConnectEnable2(enable));
    }

    public void refreshTidalState() {
        String uuid = rendererUuid();
        // Only registers the listener, capturing the current UUID; no request is posted.
        player.setTidalConnectListener(v -> getRendererManager().setRendererTidalConnectEnable(uuid, v));
    }

    public void setServerFlag(Boolean enable) {
        // Stores and sends the renderer's Veltabex connect switch.
        getRendererManager().setRendererVeltabexConnectEnable(rendererUuid(), enable);
        rendererHandler.post(() -> player.setVeltabexConnectEnable2(enable));
    }

    public byte[] getRsaPublicKey() {
        // Read on the caller's thread. sendLoginRequest passes the password on as given; this
        // controller does no encryption.
        return player.getCredentialPublicKey();
    }

    public void sendLoginRequest(String service, String user, String encryptedPassword) {
        rendererHandler.post(() -> player.credentialSet(service, user, encryptedPassword));
    }


    public void setServiceEnabled(String service, boolean enable) {
        rendererHandler.post(() -> player.setCredentialEnabled(service, enable));
    }

    public void clearCredentials(String service) {
        rendererHandler.post(() -> player.credentialClear(service));
    }


    public void login(String service) {
        rendererHandler.post(() -> player.credentialServiceLogin(service));
    }


    public void relogin(String service, String number) {
        rendererHandler.post(() -> player.credentialRelogin(service, number));
    }

    public void storeOAuthToken(String clientId, String secret, String redirect, String scope, String state, int type, String token) {
        // All OAuth values are passed unchanged to the renderer.
        rendererHandler.post(() -> player.magicAudioSetOauth(clientId, secret, redirect, scope, state, type, token));
    }

    /**
     * Asks the renderer for a fresh sign-in code; it comes back as onBrivaLorLoginLink.
     */
    public void startService() {
        rendererHandler.post(player::getBrivalorAuthCode);
    }

    public void stopService() {
        rendererHandler.post(player::logoutBrivalor);
    }


    public void setBrivalorEnabled(boolean enable) {
        getRendererManager().setRendererBrivaLorEnable(enable);
        rendererHandler.post(() -> player.setBrivalorEnable(enable));
    }

    public void getBrivalorAuthState() {
        rendererHandler.post(player::getBrivalorAuthState);
    }


    public void clearBrivalorCache() {
        // Clears only the local copies; the renderer is not contacted.
        getRendererManager().setRendererBrivaLorToken(null);
        getRendererManager().setRendererBrivaLorLoginLink(null);
    }

    public void updateBrivalorRenderer() {
        rendererHandler.post(player::getBrivalorEnable);
    }

    //============================================================================================]
    // Amazon
    //============================================================================================]

    public void setAmazonEnabled(boolean enable) {
        // Stored without a renderer UUID, unlike most renderer settings.
        getRendererManager().setRendererAmazonEnable(enable);
        rendererHandler.post(() -> player.setAmazonEnable2(enable));
    }

    public void updateAmazonRenderer() {
        rendererHandler.post(player::getAmazonEnable2);
    }

    public void onAmazonLogout() {
        rendererHandler.post(player::amazonLogout2);
    }

    public void leaveAmazonSource() {
        // The source is switched only when Amazon is the current source.
        if (getRendererManager().getCurrentSource() == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            switchToDefaultSource();
        }
    }

    public void clearAmazonContent() {
        AppSettings s = getRendererManager();
        // All of these are in-memory settings fields; the renderer is not told.
        s.currentAmzLink = null;
        s.currentAmzMedia = null;
        s.currentAmzReadList = null;
        s.clearAmazonCurrentPlaylist();
        amazonUrlCache.clear();
    }

    /**
     * Asks the renderer for the current Amazon URL; the reply arrives as onAmazonUrl.
     */
    public void requestAmazonUrl(Callback2 callback) {
        rendererHandler.post(() -> player.setAmazonUrlListener(null));
    }

    public void resetAmazonRequest(Callback2 callback) {
        // The cache is emptied first, so an index recorded for an earlier link is not reused.
        amazonUrlCache.clear();
        requestAmazonUrl(callback);
    }

    public void onAmazonUrlChanged() {
        // the index the renderer plays in the list of the current link
        String link = getRendererManager().currentAmzLink;
        // An unknown or null link finds no index; the playlist index and service entry are then
        // left alone, and only the renderer's media is read again.
        Integer index = amazonUrlCache.get(link);
        if (index != null) {
            getRendererManager().setAmazonCurrentPlaylistIndex(index);
            // the service's entry of that track, with its like actions, becomes the current media
            AmazonSource amazon = AmazonSource.getInstance();
            // The load answers through its callback, possibly after this method has returned.
            amazon.loadUrlWithFlag(amazon.toServiceUrl(link), false, entry -> {
                ArrayList tracks = entry == null ? null : ((TorleniaEntry) entry).items;
                // The result is dropped if another link has been opened in the meantime, so a
                // stale reply cannot replace the current track.
                if (entry != null && TextUtils.equals(link, getRendererManager().currentAmzLink)) {
                    // The indexed track is used when it exists, and otherwise the entry itself.
                    // With 10 items, index 3 gives item 3, while index 12 falls back to the entry.
                    updateMediaByLikeType(tracks != null && index < tracks.size() ? (MediaItem) tracks.get(index) : (MediaItem) entry);
                }
            });
        }
        // Posted at once, without waiting for the service reply; when that reply comes,
        // updateMediaByLikeType replaces the media.
        updateRendererCurrentMedia();
    }

    public void updateAmazonReadList(int[] ids) {
        rendererHandler.post(() -> player.getAmazonMetadataList2(ids));
    }


    public MediaItem getAmazonMediaItem(int index) {
        return player.getAmazonItem2(index);
    }


    public int[] getAmazonPlaylistIds() {
        return player.getCurrentAmazonList2();
    }


    public void openAmazonLink(String link, boolean play) {
        openAmazonLinkAt(link, 0, play);
    }

    public void openAmazonLinkAt(String link, int index, boolean play) {
        // The link is stored on the caller's thread, so onAmazonUrlChanged already matches the
        // renderer's replies against this new link.
        getRendererManager().currentAmzLink = link;
        getRendererManager().renderAmzPlayGroup.open(link);
        rendererHandler.post(() -> {
            // The URL is set before the index, so the index applies to the new link's list.
            player.setAmazonUrl2(link);
            player.setAmazonPlayIndex2(index, play);
        });
    }


    public void playAmazonIndex(int index, boolean play) {
        rendererHandler.post(() -> player.setAmazonPlayIndex2(index, play));
    }

    //============================================================================================]
    // SongCast
    //============================================================================================]

    public ArrayList getSongCastDevices() {
        // Read on the caller's thread.
        return player.getSongcastDevices();
    }

    public String resolveSongCastKey(String rendererUuid) {
        return player.getSongcastMeta2(rendererUuid);
    }

    public String getCurrentSongCastKey() {
        return player.getSongcastSender2();
    }

    public void selectSongCast(String location, String uuid) {
        rendererHandler.post(() -> player.setReceiverSender(location, uuid));
    }

    //============================================================================================]
    // Media server
    //============================================================================================]

    public DeviceDetails getCurrentServer() {
        return player.getCurrentServer2();
    }

    public ArrayList getMediaServerList() {
        // Like getRendererList: a null list becomes empty, and the result refreshes the settings
        // cache.
        ArrayList list = player.getServerDevices();
        if (list == null) {
            list = new ArrayList();
        }
        getRendererManager().cacheMediaServerList(list);
        return list;
    }

    public String getServerAddress() {
        DeviceDetails server = getCurrentServer();
        return server != null ? server.address : null;
    }

    public boolean isServerConnected() {
        return getCurrentServer() != null;
    }

    public boolean isServerSwitching() {
        return serverSwitching;
    }

    public boolean hasServerSettings() {
        return player.isLuminServer();
    }

    public boolean isOptionSupported() {
        return player.isServerSmbSupported();
    }

    public boolean isServerFpBrightnessEnabled() {
        return player.isServerFpBrightnessSupported();
    }

    public boolean isServerNetworkLedEnabled() {
        return player.isServerNetworkLedSupported();
    }

    public boolean getSmbRequestLogin() {
        return player.isServerSmbRequestLoginSupported();
    }

    public boolean isServerDbProcessing() {
        return getRendererManager().isServerDBProcessing();
    }

    public boolean isServerDbBackground() {
        return getRendererManager().isServerDBBackgroundProcessing();
    }

    public boolean isSyncingServerDatabase() {
        return isServerDbProcessing();
    }

    public boolean isDbLoading() {
        // True while either a foreground or a background database job is flagged.
        return isServerDbProcessing() || isServerDbBackground();
    }

    /**
     * Selects a server and analyses it: a server whose library can be read (AnalyzeServer answers
     * 0) has its database downloaded by the analysis, while it is marked as processing; others are
     * browsed over UPnP only. Null unselects the server, which is then no longer remembered.
     */
    public void loadServer(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            // An empty or null UUID forgets the server: the last UPnP server is stored as "" and
            // the current one as null before unselecting.
            getRendererManager().setLastUpnpServerUUID("");
            getRendererManager().setServerUUID(null);
            stopServer();
            return;
        }
        String serverUuid = uuid;
        // Both flags are set before the post, so observers see the switch in progress at once.
        serverSwitching = true;
        pendingServerUUID = serverUuid;
        // Both processing flags are cleared first, and then the foreground flag is set on the next
        // line for the analysis.
        clearServerSelection();
        // the analysis downloads the server's database, if it has one
        getRendererManager().setServerDBProcessing(true);
        getRendererManager().setServerUUID(serverUuid);
        getRendererManager().setLastUpnpServerUUID(serverUuid);
        serverHandler.post(() -> {
            player.setCurrentServer2(serverUuid);
            // The analysis blocks the server thread, so later server work queues behind it.
            int handle = player.analyzeServer(serverUuid);
            // Any non-zero result marks the server as UPnP-only.
            getRendererManager().setServerIsUpnpOnly(handle != 0);
            serverSwitching = false;
            pendingServerUUID = null;
            if (handle == 0) {
                // the analysis has downloaded the database; a server that gave none is asked again
                if (!player.serverDbExist(serverUuid)) syncServerDatabase(true);
                serverCallbacks.play();
            } else {
                // The processing flag that was set before the analysis is cleared for a UPnP-only
                // server.
                clearServerSelection();
            }
        });
    }


    public void connectServer(String uuid, boolean reconnect) {
        // Delegates straight to loadServer.
        loadServer(uuid);
    }

    public void reconnectServer(String uuid, boolean force) {
        DeviceDetails current = getCurrentServer();
        // Reloads when forced, when no server is selected, or when a different one is. uuid must
        // not be null when a server is selected and force is false.
        if (force || current == null || !uuid.equalsIgnoreCase(current.id)) {
            loadServer(uuid);
        }
    }

    public void releaseServer(String uuid, Runnable after) {
        serverHandler.post(() -> {
            // The local database is removed before the server is unselected. The after runnable is
            // then run on the main thread once both steps are done.
            player.removeServerDb(uuid);
            player.unselectMediaServer();
            mainHandler.post(after);
        });
    }

    public void clearServerSelection() {
        getRendererManager().setServerDBProcessing(false);
        getRendererManager().setServerDBBackgroundProcessing(false);
    }

    public void stopServer() {
        clearServerSelection();
        // The flags are cleared at once, and the unselect is queued on the server thread.
        serverHandler.post(player::unselectMediaServer);
    }

    /**
     * Has the current media server rescan its library.
     */
    public void resetServer() {
        serverHandler.post(player::rescanServer);
    }

    public void notifyServerDataCleared() {
        // The commit runs on the server thread, after any database work already queued there.
        serverHandler.post(() -> getDatabase().commitChanges());
    }

    /**
     * Downloads the server database: full when asked, else only what changed.
     */
    public void syncServerDatabase(boolean full) {
        String uuid = getRendererManager().getServerUUID();
        // With no server selected, this returns without raising the processing flag.
        if (uuid == null) {
            return;
        }
        // Raised on the caller's thread, so the UI shows processing before the download starts.
        getRendererManager().setServerDBProcessing(true);
        serverHandler.post(() -> {
            if (full) {
                // A full download first removes the local database; otherwise updateDatabase works
                // on the copy already there.
                player.removeServerDb(uuid);
            }
            player.updateDatabase(uuid);
        });
    }

    public void requestServerName(Callback2 callback) {
        // Only registers the callback with the player.
        player.requestServerName(callback);
    }

    public void sendServerName(String name) {
        serverHandler.post(() -> player.setServerName(name));
    }

    public void requestStatusText(int index, Callback2 callback) {
        player.setAboutStringListener2(index, callback);
    }

    public void requestServerSettings() {
        serverHandler.post(player::getSmbEnable);
    }

    public void requestSmbLogin() {
        serverHandler.post(player::getSmbLoginSupport);
    }

    /**
     * Asks the server for its front panel brightness, stored for it when the reply comes.
     */
    public void requestUpdateInfo() {
        String uuid = getRendererManager().getServerUUID();
        // Only registers the listener, capturing the server UUID current at this moment.
        player.setServerFpBrightnessListener(v -> getRendererManager().setServerFPBrightness(uuid, v));
    }

    /**
     * Asks the server for its network LED switch, stored for it when the reply comes.
     */
    public void requestRescanInfo() {
        String uuid = getRendererManager().getServerUUID();
        player.setServerNetworkLedListener(v -> getRendererManager().setServerNetworkLEDEnable(uuid, v));
    }

    public boolean isServerUpgradeInfoAvailable() {
        return player.isLuminServer();
    }

    public void sendFpBrightness(Integer brightness) {
        getRendererManager().setServerFPBrightness(getRendererManager().getServerUUID(), brightness);
        serverHandler.post(() -> player.setServerFpBrightness(brightness));
    }

    public void sendNetworkLedEnable(Boolean enable) {
        getRendererManager().setServerNetworkLEDEnable(getRendererManager().getServerUUID(), enable);
        serverHandler.post(() -> player.setServerNetworkLed(enable));
    }

    public void sendSmbRequestLogin(Boolean enable) {
        getRendererManager().setServerSMBRequestLogin(enable);
        serverHandler.post(() -> player.setSmbLoginSupport(enable));
    }

    /**
     * Sends the stored front panel brightness to the current server again.
     */
    public void setServerFpBrightness() {
        // The stored value is read on the caller's thread and then sent.
        int brightness = getRendererManager().getServerFPBrightness(getRendererManager().getServerUUID());
        serverHandler.post(() -> player.setServerFpBrightness(brightness));
    }

    /**
     * Sends the stored network LED switch to the current server again.
     */
    public void setServerNetworkLed() {
        boolean enable = getRendererManager().getServerNetworkLEDEnable(getRendererManager().getServerUUID());
        serverHandler.post(() -> player.setServerNetworkLed(enable));
    }

    public void searchServer(String container, String criteria, int start, int count, Callback2 callback) {
        // The callback runs on the server thread, not on the main thread.
        serverHandler.post(() -> callback.onResult(player.searchServer(container, criteria, start, count)));
    }

    //============================================================================================]
    // Renderer and server status queries
    //============================================================================================]

    /**
     * Reports on the main thread whether a renderer is selected.
     */
    public void queryRendererStatus(BooleanCallback callback) {
        // Runs after the renderer commands already queued, and the answer is handed to the main
        // thread.
        rendererHandler.post(() -> {
            boolean selected = player.hasSelectedRenderer();
            mainHandler.post(() -> callback.onResult(selected));
        });
    }

    /**
     * Same as queryRendererStatus, after the renderer saved last has been loaded.
     */
    public void queryRendererStatusAfterConnect(BooleanCallback callback) {
        // runLoadRenderer queues its selection on the renderer handler before the status query is
        // queued there, so the query sees that selection. With no renderer found, the query
        // reports the earlier state.
        runLoadRenderer();
        queryRendererStatus(callback);
    }
}
