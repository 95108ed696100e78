package standin.platinum;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velrevo.platinum.DeviceData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrevo.platinum.MediaObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.crypto.Cipher;

/**
 * Stand-in, under Robolectric, for the native methods of com.velvenia.LuminController (the
 * player's native library "platinum-jni", which is not available). It is one renderer and one
 * media server in the process: discovery reports both through the UPnP_Manager callbacks, and the
 * renderer keeps what the app sets (selection, the queue of DIDL items and their ids, transport
 * state and position, volume and mute, source, options) and reports it back through the getters
 * and callbacks. Natives not written here keep Robolectric's default answer (0, false, null).
 *
 * Settings (system properties): standin.renderer.* and standin.server.* with uuid, name, model,
 * manufacturer, icon, url and features (comma list, e.g. "VolumeControl,Radio"; by default
 * "VolumeControl" for the renderer and "LuminServer", a server whose database is downloaded, for
 * the server); for the renderer also sources ("name:type" comma list) and firmwareNew (the
 * firmware offered to a check), firmware (the one installed, {"id": n, "date": yyyymmdd, "name":
 * "..."}; the server has both too) and magicAudioVersion (21 unless set); standin.firmwareProgress
 * is how many percent of an accepted firmware the devices download a second (20 unless set). Each
 * device reports its about text (model, name, firmware, release date, address) and takes its
 * firmware through check, download and upgrade; a factory reset drops what the app set on it (the
 * server's also its library database) and restarts it, as an installed firmware does. The
 * renderer starts at volume 20 and holds 1000 tracks; it keeps the names the app gives its inputs,
 * and the name it is given is the name it reports (after an installed firmware's restart too; a factory reset gives it back
 * its own). Its radio presets are the stations of the file
 * standin.renderer.radio (tab-separated, first line naming the columns title, uri and art; by
 * default stubs/platinum-radio.tsv), read again when the app asks it to update its channels; a
 * Plex sign-in gets a new PIN. Another source than the playlist reports its own metadata and
 * format (an input none), and play resumes it; the queue's edits neither stop it nor change what it
 * reports, and queue playback goes back to the playlist source.
 * The server rescans its library on request and reports the new database version; like the
 * renderer, it reports the name it is given (and announces itself again under it). The server's content: see MediaServer. The format
 * of the playing track (codec, sample rate, bit depth) comes from its DIDL res element.
 * SongCast senders on the network: standin.songcast.senders ("name:id" comma list); the renderer
 * listens to the one picked: it switches to its source of type Receiver, if it has one, and plays.
 * Amazon: the renderer loads the track list at the amazon:// link the app hands it from the
 * Torlenia service (its host is that of the setting torlenia.url), reports the list and the index
 * it plays through the Amazon callbacks, and plays from its source of type AmazonMusic.
 * Streaming services: the renderer holds their sign-ins and whether each is enabled; it signs in with the credentials the app
 * gives it through the streaming services' replacement (standin.web.StreamingServices), keeps the OAuth tokens the app hands
 * over and renews them at the token endpoint under the setting tidal.oauth.url, and signs Brivalor in by its device page.
 */
@Implements(className = "com.velvenia.LuminController", isInAndroidSdk = false)
public class ShadowLuminController {
    static final int PLAYING = 0, PAUSED = 1, STOPPED = 2;
    private static final int SERVER_READING = 1, SERVER_IDLE = 6;

    // the control point: devices found and selected
    private static DeviceData foundRenderer, foundServer, renderer, server;
    private static final List<DeviceData> senders = new ArrayList<>();
    private static String sender;
    // the renderer
    private static final List<Integer> queue = new ArrayList<>();
    private static final Map<Integer, String> didl = new HashMap<>();
    private static final Map<String, Object> options = new HashMap<>();
    private static int nextId, currentId, state, volume, maxVolume, repeat, sourceIndex;
    private static boolean mute, shuffle;
    private static long position, startedAt;
    private static String room;
    /** The metadata another source than the playlist last reported (a station's, a sender's; an input none). */
    private static String sourceMeta;
    private static final Map<Integer, String> inputNames = new HashMap<>();
    // radio presets (ids from 1), the channel playing (-1: none), the TuneIn account, the Plex PIN
    private static final List<String[]> stations = new ArrayList<>();
    private static int radioId;
    private static String tuneIn, plexCode;
    // firmware by device kind ("renderer", "server"): installed after an upgrade, download start time, upgrade when downloaded
    private static final Map<String, String> installed = new HashMap<>();
    private static final Map<String, Long> downloadStart = new HashMap<>();
    private static final Map<String, Boolean> upgradeWhenDownloaded = new HashMap<>();
    private static final java.util.Set<String> restarting = new java.util.HashSet<>();
    private static int serverState;
    // the renderer's Amazon list: the link it was given, its tracks, the one playing, the list's version
    private static final List<MediaObject> amazonItems = new ArrayList<>();
    private static String amazonUrl;
    private static int amazonIndex, amazonVersion;
    // the services' sign-ins (see _credentialSetAction)
    /** The service ("tidal" for both of Tidal's sign-ins, "veltabex") → enabled on the renderer. */
    private static final Map<String, Boolean> services = new HashMap<>();
    /** The service "tidal" or "veltabex" → the session its sign-in gave (token, userId, country, appId, user; Tidal OAuth: refresh). */
    private static final Map<String, Map<String, String>> sessions = new HashMap<>();
    private static KeyPair key;
    private static String brivalorDevice, brivalorToken;
    private static Handler clock;
    private static final Runnable tick = ShadowLuminController::tick;

    static {
        reset();
    }

    @Resetter
    public static synchronized void reset() {
        foundRenderer = foundServer = renderer = server = null;
        senders.clear();
        sender = null;
        queue.clear();
        didl.clear();
        options.clear();
        nextId = 1;
        currentId = -1;
        state = STOPPED;
        volume = 20;
        maxVolume = 100;
        repeat = sourceIndex = 0;
        mute = shuffle = false;
        position = 0;
        room = sourceMeta = null;
        inputNames.clear();
        stations.clear();
        radioId = -1;
        tuneIn = plexCode = null;
        installed.clear();
        downloadStart.clear();
        upgradeWhenDownloaded.clear();
        restarting.clear();
        serverState = SERVER_IDLE;
        clock = null;
        amazonItems.clear();
        amazonUrl = null;
        amazonIndex = amazonVersion = 0;
        services.clear();
        sessions.clear();
        brivalorDevice = brivalorToken = null;
    }

    static DeviceData device(String kind, String name, String model) {
        String p = "standin." + kind + ".";
        return new DeviceData(System.getProperty(p + "uuid", "uuid:standin-" + kind), System.getProperty(p + "name", name),
                System.getProperty(p + "model", model), System.getProperty(p + "manufacturer", "Wingtip Toys Co."),
                System.getProperty(p + "icon", ""), System.getProperty(p + "url", "http://" + ("server".equals(kind) ? "" : kind + ".") + "localhost/" + kind + ".xml"));
    }

    static boolean isServer(String uuid) {
        return device("server", "", "").getUUID().equals(uuid);
    }

    static boolean feature(String kind, String name) {
        String all = System.getProperty("standin." + kind + ".features", kind.equals("server") ? "LuminServer" : "VolumeControl");
        return Arrays.asList(all.split("\\s*,\\s*")).contains(name);
    }

    /**
     * Calls the callback method of streamplayer.controller.UPnP_Manager.getInstance(), found by
     * name as the library finds it; nothing is called while that class is not built.
     */
    static void up(String method, Object... args) {
        try {
            Class<?> manager = Class.forName("streamplayer.controller.UPnP_Manager");
            for (Method m : manager.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(manager.getMethod("getInstance").invoke(null), args);
                    return;
                }
            }
            throw new IllegalArgumentException("no callback " + method);
        } catch (ClassNotFoundException e) {
            // no relay to call
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- control point: discovery and selection

    @Implementation
    protected static synchronized void _clearInstance() {
        foundRenderer = foundServer = renderer = server = null;
    }

    @Implementation
    protected static long _doDiscovery(long ptr) {
        discover();
        return 0L;
    }

    @Implementation
    protected static long _doDiscoveryLoop(long ptr, long timeout) {
        discover();
        return 0L;
    }

    @Implementation
    protected static long _restartDiscoveryLoop(long ptr, long timeout) {
        discover();
        return 0L;
    }

    @Implementation
    protected static boolean _searchUPNPDevice(String deviceType, String uuid) {
        discover();
        return uuid != null && (uuid.equals(foundRenderer.getUUID()) || uuid.equals(foundServer.getUUID()));
    }

    /** Reports each device the first time a search finds it, as an SSDP answer would, under the name given in its options if any. */
    private static synchronized void discover() {
        if (foundRenderer == null && !restarting.contains("renderer")) {
            foundRenderer = device("renderer", "Stand-in Renderer", "X2");
            room = foundRenderer.FriendlyName = option("Name", foundRenderer.getFriendlyName());
            up("MRAddToController", foundRenderer);
        }
        if (foundServer == null && !restarting.contains("server")) {
            foundServer = device("server", "Stand-in Media Store", "Orbit O1 Media Store");
            foundServer.FriendlyName = option("ServerName", foundServer.getFriendlyName());
            up("MSAddToController", foundServer);
        }
        String[] list = System.getProperty("standin.songcast.senders", "").split("\\s*,\\s*");
        for (int i = senders.size(); i < list.length && !list[i].isEmpty(); i++) {
            String[] nameId = list[i].split(":", 2);
            senders.add(new DeviceData(nameId[1], nameId[0], "Sender", "Wingtip Toys Co.", "", "http://localhost/sender" + i + ".xml"));
            up("SongcastAddToController", senders.get(i));
        }
    }

    @Implementation
    protected static synchronized DeviceData[] _getRendererList() {
        return foundRenderer == null ? new DeviceData[0] : new DeviceData[] {foundRenderer};
    }

    @Implementation
    protected static synchronized DeviceData[] _getMagicAudioRendererList() {
        return feature("renderer", "MagicAudio") ? _getRendererList() : new DeviceData[0];
    }

    @Implementation
    protected static synchronized DeviceData[] _getServerList() {
        return foundServer == null ? new DeviceData[0] : new DeviceData[] {foundServer};
    }

    @Implementation
    protected static synchronized DeviceData[] _getSongcastList() {
        return senders.toArray(new DeviceData[0]);
    }

    /** A sender's metadata: DIDL-Lite whose res is the sender's URI. */
    @Implementation
    protected static synchronized String _getSongcastMeta(String id) {
        for (DeviceData d : senders) {
            if (d.getUUID().equals(id)) {
                return MediaServer.didl(new MediaObject(id, "0", d.getFriendlyName(), null, null, null, null, null, 0, 0, null, null, null,
                        "object.item.audioItem", "ohz://239.255.255.250:51972/" + id));
            }
        }
        return null;
    }

    @Implementation
    protected static synchronized String _getSongcastSender() {
        return sender;
    }

    @Implementation
    protected static synchronized void _receiver_SetSenderActions(String uri, String metadata) {
        sender = uri;
        selectSource("Receiver");
        up("CurrentMetaData", sourceMeta = metadata);
        reportFormat(metadata);
        setState(PLAYING);
    }

    @Implementation
    protected static synchronized DeviceData _getCurrentRenderer() {
        return renderer;
    }

    @Implementation
    protected static synchronized DeviceData _getCurrentServer() {
        return server;
    }

    @Implementation
    protected static synchronized boolean _rendererSelected() {
        return renderer != null;
    }

    /** Selecting the renderer subscribes to it, and it reports its state and its selected source's track, as an event would. */
    @Implementation
    protected static synchronized void _setCurrentRenderer(String uuid) {
        renderer = foundRenderer != null && foundRenderer.getUUID().equals(uuid) ? foundRenderer : null;
        if (renderer != null) {
            up("CurrentSelectedSource", source()[1]);
            up("CurrentRendererVolume", volume);
            up("CurrentMuteState", mute);
            up("CurrentRepeatState", repeat);
            up("CurrentShuffleState", shuffle);
            up("ReloadPlayList");
            if (source()[1].equals("Playlist")) {
                reportTrack();
            } else { // another source reports its own metadata and format, not the queue's track
                up("CurrentMetaData", sourceMeta);
                reportFormat(sourceMeta);
                reportTime();
            }
            up("CurrentPlaybackState", state);
            up("CurrentPlexSupport", feature("renderer", "Plex"));
            firmwareMessage("renderer", "Protocol", "2");
        }
    }

    /** Selecting the vendor's server subscribes to its firmware service, which reports its protocol. */
    @Implementation
    protected static synchronized void _setCurrentServer(String uuid) {
        server = foundServer != null && foundServer.getUUID().equals(uuid) ? foundServer : null;
        if (server != null && feature("server", "LuminServer")) {
            firmwareMessage("server", "Protocol", "2");
        }
    }

    @Implementation
    protected static synchronized void _unselectMediaRenderer() {
        renderer = null;
    }

    @Implementation
    protected static synchronized void _unselectMediaServer() {
        server = null;
    }

    @Implementation
    protected static synchronized void _removeRenderer(String uuid) {
        if (foundRenderer != null && foundRenderer.getUUID().equals(uuid)) {
            foundRenderer = renderer = null;
        }
    }

    @Implementation
    protected static synchronized void _removeServer(String uuid) {
        if (foundServer != null && foundServer.getUUID().equals(uuid)) {
            foundServer = server = null;
        }
    }

    @Implementation
    protected static void _markMediaServerRemoved(String uuid) {
        _removeServer(uuid);
    }

    @Implementation
    protected static synchronized boolean _subscribeLinnService() {
        return renderer != null;
    }

    @Implementation
    protected static synchronized boolean _subscribeLuminServerService() {
        return renderer != null;
    }

    @Implementation
    protected static synchronized String _getProductRoom(String udn) {
        return foundRenderer != null && foundRenderer.getUUID().equals(udn) ? room : null;
    }

    @Implementation
    protected static synchronized String _getCurrentProductRoom() {
        return room;
    }

    /** The room is the renderer's name: it reports the new one from now on, after a restart too. */
    @Implementation
    protected static synchronized void _setProductRoom(String name) {
        set("Name", name);
        room = name;
        if (foundRenderer != null) {
            foundRenderer.FriendlyName = name;
        }
    }

    // ---- about: the lines "label<TAB>value" a device reports of itself

    private static String about(String kind, DeviceData device) {
        JsonObject firmware = JsonParser.parseString(firmware(kind)).getAsJsonObject();
        String date = firmware.get("date").getAsString();
        return "Model\t" + device.getModelName() + "\nName\t" + device.getFriendlyName() + "\nFirmware\t" + firmware.get("name").getAsString()
                + "\nRelease date\t" + date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) + "\nIP address\t"
                + URI.create(device.getDeviceURL()).getHost() + "\nUUID\t" + device.getUUID();
    }

    /** The answer comes over the network, after the call has returned. */
    private static void answer(String method, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> up(method, args));
    }

    @Implementation
    protected static synchronized void _getAboutString(int type) {
        answer("CurrentAboutString", about("renderer", renderer));
    }

    @Implementation
    protected static synchronized void _luminServer_GetAboutString(int type) {
        answer("AboutStringForServer", about("server", server));
    }

    // ---- the renderer's queue (ids start at 1; "after id" 0 is the front, -1 the end)

    @Implementation
    protected static synchronized void _openMediaInBatch(String[] medias, int afterId, boolean insertTo, boolean playNow) {
        int index = queue.indexOf(afterId);
        int at = afterId == 0 ? 0 : index < 0 ? queue.size() : index + 1;
        int first = -1;
        for (String item : medias) {
            if (queue.size() >= _getTrackMax()) {
                up("CurrentPlaylistFull");
                break;
            }
            int id = nextId++;
            queue.add(at++, id);
            didl.put(id, item);
            first = first == -1 ? id : first;
        }
        up("ReloadPlayList");
        if (playNow && first != -1) {
            playQueue(first);
        }
    }

    @Implementation
    protected static synchronized void _removeMedia(int id) {
        _removeMediaInBatch(new int[] {id});
    }

    @Implementation
    protected static synchronized void _removeMediaInBatch(int[] ids) {
        for (int id : ids) {
            int index = queue.indexOf(id);
            if (index < 0) {
                continue;
            }
            queue.remove(index);
            didl.remove(id);
            if (id == currentId) {
                select(index < queue.size() ? queue.get(index) : -1);
                if (currentId == -1 && source()[1].equals("Playlist")) {
                    _stop();
                }
            }
        }
        up("ReloadPlayList");
    }

    @Implementation
    protected static synchronized void _removeAllMusics() {
        queue.clear();
        didl.clear();
        select(-1);
        if (source()[1].equals("Playlist")) {
            _stop();
        }
        up("ReloadPlayList");
    }

    @Implementation
    protected static synchronized int[] _getCurrentPlaylist() {
        return queue.stream().mapToInt(Integer::intValue).toArray();
    }

    @Implementation
    protected static synchronized MediaObject _getPlaylistItem(int id) {
        return MediaServer.parse(didl.get(id));
    }

    @Implementation
    protected static synchronized int _getPlaylistCount() {
        return queue.size();
    }

    @Implementation
    protected static synchronized int _getCurrentSongId() {
        return currentId;
    }

    @Implementation
    protected static synchronized int _getCurrentSongIndex() {
        return queue.indexOf(currentId);
    }

    @Implementation
    protected static int _getTrackMax() {
        return 1000;
    }

    // ---- the renderer's Amazon list (indexes from 0)

    /** The renderer loads the list at link ("amazon://" and the path on the service), and reports its new version. */
    @Implementation
    protected static synchronized void _setAmazonUrl(String link) {
        amazonUrl = link;
        amazonIndex = 0;
        amazonItems.clear();
        String service = System.getProperty("torlenia.url");
        String path = link == null || !link.startsWith("amazon://") ? "" : link.substring("amazon://".length());
        if (service != null && !path.isEmpty()) {
            URI host = URI.create(service);
            try (InputStream in = new URL(host.getScheme() + "://" + host.getRawAuthority() + "/" + path).openStream()) {
                JsonObject list = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : list.getAsJsonObject("content").getAsJsonArray("entries")) {
                    JsonObject track = e.getAsJsonObject();
                    amazonItems.add(new MediaObject(track.get("id").toString(), link, track.get("title").getAsString(),
                            list.get("title").getAsString(), null, null, null, null, 0, 0, null, null, null, "object.item.audioItem.musicTrack", link));
                }
            } catch (IOException e) {
                // the service has no such list: the renderer has nothing to play
            }
        }
        up("ReloadAmazonList", ++amazonVersion);
    }

    /** Plays the track at index of the list, from the source of type AmazonMusic. */
    @Implementation
    protected static synchronized void _setAmazonPlayIndex(int index, boolean play) {
        amazonIndex = index;
        if (play && index >= 0 && index < amazonItems.size()) {
            selectSource("AmazonMusic");
            setState(PLAYING);
        }
        _getAmazonUrl();
    }

    @Implementation
    protected static synchronized void _getAmazonUrl() {
        if (amazonUrl != null) {
            up("CurrentAmazonUrl", amazonUrl, amazonIndex);
        }
    }

    @Implementation
    protected static synchronized int[] _getCurrentAmazonList() {
        return amazonItems.isEmpty() ? null : IntStream.range(0, amazonItems.size()).toArray();
    }

    /** The tracks asked for are read: the renderer says so once. */
    @Implementation
    protected static void _getAmazonMetadataList(int[] indexes) {
        up("CurrentAmazonReadListUpdated");
    }

    @Implementation
    protected static synchronized MediaObject _getAmazonItem(int index) {
        return index >= 0 && index < amazonItems.size() ? amazonItems.get(index) : null;
    }

    // ---- transport (times in seconds; the position runs on the Android clock while playing)

    /** Makes id (-1: none) the current track at its start and reports it, while the playlist is the source (another plays on). */
    private static void select(int id) {
        currentId = id;
        if (source()[1].equals("Playlist")) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            reportTrack();
        }
    }

    private static void reportTrack() {
        if (currentId != -1) {
            up("CurrentTrackNumber", Integer.toString(currentId));
            up("CurrentMetaData", didl.get(currentId));
            reportFormat(didl.get(currentId));
        }
        reportTime();
    }

    /**
     * The stream's format as the renderer finds it, here read from the item's res element: the
     * codec from the MIME type in protocolInfo, sampleFrequency and bitsPerSample; "" when absent.
     */
    private static void reportFormat(String item) {
        Matcher res = Pattern.compile("<res\\b([^>]*)>").matcher(item == null ? "" : item);
        String attributes = res.find() ? res.group(1) : "";
        String[] protocol = attribute(attributes, "protocolInfo").split(":");
        String mime = protocol.length > 2 && protocol[2].contains("/") ? protocol[2] : "/";
        up("CurrentCodecName", mime.substring(mime.indexOf('/') + 1).toUpperCase(Locale.ROOT));
        up("CurrentSampleRate", attribute(attributes, "sampleFrequency"));
        up("CurrentBitDepth", attribute(attributes, "bitsPerSample"));
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return m.find() ? m.group(1) : "";
    }

    private static long millis() {
        return state == PLAYING ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    private static long seconds() {
        return millis() / 1000;
    }

    /** The length of the queue's track playing; 0 for another source (a station, a sender, an input). */
    private static int duration() {
        MediaObject item = currentId == -1 || !source()[1].equals("Playlist") ? null : MediaServer.parse(didl.get(currentId));
        return item == null ? 0 : item.getDuration();
    }

    private static void reportTime() {
        up("PlaybackTime", seconds(), duration());
    }

    private static void setState(int newState) {
        position = millis();
        startedAt = SystemClock.uptimeMillis();
        state = newState;
        up("CurrentPlaybackState", state);
        if (clock == null) {
            clock = new Handler(Looper.getMainLooper());
        }
        clock.removeCallbacks(tick);
        if (state == PLAYING) {
            clock.postDelayed(tick, 1000);
        }
    }

    /** Once a second while playing: reports the time, and moves on at the end of a track. */
    private static synchronized void tick() {
        if (state != PLAYING) {
            return;
        }
        int duration = duration();
        if (duration > 0 && seconds() >= duration) {
            if (repeat == 1) {
                select(currentId);
            } else {
                _next();
            }
        } else {
            reportTime();
        }
        if (state == PLAYING) {
            clock.postDelayed(tick, 1000);
        }
    }

    /** Plays the source selected: the queue from its track (the first if none), or the station. */
    @Implementation
    protected static synchronized void _play() {
        boolean playlist = source()[1].equals("Playlist");
        if (playlist && currentId == -1 && !queue.isEmpty()) {
            select(queue.get(0));
        }
        if (playlist ? currentId == -1 : source()[1].equals("Radio") && radioId == -1) {
            return;
        }
        setState(PLAYING);
    }

    /** Queue playback starts at the track id: from the playlist source, whatever source played. */
    private static void playQueue(int id) {
        selectSource("Playlist");
        select(id);
        _play();
    }

    @Implementation
    protected static synchronized void _pause() {
        if (state == PLAYING) {
            setState(PAUSED);
        }
    }

    @Implementation
    protected static synchronized void _stop() {
        setState(STOPPED);
        position = 0;
        reportTime();
    }

    @Implementation
    protected static synchronized void _next() {
        int index = queue.indexOf(currentId) + 1;
        if (index < queue.size() || repeat == 2 && !queue.isEmpty()) {
            select(queue.get(index % queue.size()));
        } else {
            _stop();
        }
    }

    @Implementation
    protected static synchronized void _previous() {
        int index = queue.indexOf(currentId) - 1;
        if (index >= 0 || repeat == 2 && !queue.isEmpty()) {
            select(queue.get((index + queue.size()) % queue.size()));
        } else {
            select(currentId);
        }
    }

    @Implementation
    protected static synchronized void _seekId(String id) {
        int songId = Integer.parseInt(id);
        if (queue.contains(songId)) {
            playQueue(songId);
        }
    }

    @Implementation
    protected static synchronized void _seekSecondAbsolute(int time) {
        position = time * 1000L;
        startedAt = SystemClock.uptimeMillis();
        reportTime();
    }

    @Implementation
    protected static synchronized void _transport_TransportStateActions() {
        up("CurrentPlaybackState", state);
    }

    @Implementation
    protected static synchronized void _getTimeAction() {
        reportTime();
    }

    @Implementation
    protected static synchronized int _getRepeat() {
        return repeat;
    }

    @Implementation
    protected static synchronized void _setRepeat(int value) {
        repeat = value;
        up("CurrentRepeatState", repeat);
    }

    @Implementation
    protected static synchronized boolean _getShuffle() {
        return shuffle;
    }

    @Implementation
    protected static synchronized void _setShuffle(boolean value) {
        shuffle = value;
        up("CurrentShuffleState", shuffle);
    }

    // ---- volume

    @Implementation
    protected static synchronized void _getVolume() {
        up("CurrentRendererVolume", volume);
    }

    @Implementation
    protected static synchronized void _setVolume(int value) {
        volume = Math.max(0, Math.min(value, maxVolume));
        _getVolume();
    }

    @Implementation
    protected static synchronized void _getMaxVolume() {
        answer("CurrentMaxVolume", maxVolume);
    }

    @Implementation
    protected static synchronized void _setMaxVolume(int value) {
        maxVolume = value;
        _getMaxVolume();
        if (volume > maxVolume) {
            _setVolume(maxVolume);
        }
    }

    @Implementation
    protected static synchronized void _getMute() {
        up("CurrentMuteState", mute);
    }

    @Implementation
    protected static synchronized void _setMute(boolean value) {
        mute = value;
        _getMute();
    }

    // ---- sources: "name:type" pairs from the setting, handed over as name, type, visibility

    private static List<String[]> sources() {
        List<String[]> out = new ArrayList<>();
        for (String s : System.getProperty("standin.renderer.sources", "Playlist:Playlist").split("\\s*,\\s*")) {
            String[] nameType = s.split(":");
            out.add(new String[] {inputNames.getOrDefault(out.size(), nameType[0]), nameType[nameType.length - 1], "true"});
        }
        return out;
    }

    private static String[] source() {
        return sources().get(sourceIndex);
    }

    @Implementation
    protected static int _getSourceCount() {
        return sources().size();
    }

    @Implementation
    protected static String[] _getSourceMap() {
        return sources().stream().flatMap(Arrays::stream).toArray(String[]::new);
    }

    @Implementation
    protected static synchronized String[] _getSelectedSourceType() {
        return source();
    }

    @Implementation
    protected static synchronized int _getSourceIdx() {
        return sourceIndex;
    }

    /** Renames an input; the renderer reports its sources again. */
    @Implementation
    protected static synchronized void _setInputLabel(int index, String name) {
        if (index >= 0 && index < sources().size()) {
            inputNames.put(index, name);
            up("CurrentSelectedSource", source()[1]);
        }
    }

    /** Switches to the source of that type, if the renderer has one. */
    private static void selectSource(String type) {
        for (int i = 0; i < sources().size(); i++) {
            if (sources().get(i)[1].equals(type)) {
                _setSourcebyIdx(i);
            }
        }
    }

    @Implementation
    protected static synchronized void _setSourcebyIdx(int index) {
        if (index != sourceIndex && index >= 0 && index < sources().size()) {
            if (state != STOPPED) {
                _stop();
            }
            sourceIndex = index;
            up("CurrentSelectedSource", source()[1]);
            if (!source()[1].equals("Playlist")) {
                // another source: its metadata and format (none until it plays something), and no track's time
                up("CurrentMetaData", sourceMeta = "");
                reportFormat("");
                reportTime();
            } else {
                reportTrack(); // the playlist again: its track, format and time
            }
        }
    }

    // ---- options: each setter keeps the value and reports it the way its getter does, which answers after the call has returned

    private static synchronized <T> T option(String key, T initial) {
        @SuppressWarnings("unchecked")
        T value = (T) options.get(key);
        return value == null ? initial : value;
    }

    private static synchronized void set(String key, Object value) {
        options.put(key, value);
    }

    @Implementation protected static void _getPublicDNS() { answer("CurrentPublicDNS", option("PublicDNS", false)); }
    @Implementation protected static void _setPublicDNS(boolean v) { set("PublicDNS", v); _getPublicDNS(); }
    @Implementation protected static void _getOutputEnable(int index) { answer("CurrentOutputEnable", index, option("OutputEnable" + index, true) ? 1 : 0); }
    @Implementation protected static void _setOutputEnable(int index, boolean v) { set("OutputEnable" + index, v); _getOutputEnable(index); }
    @Implementation protected static void _getOutputClockSource() { answer("CurrentOutputClkSource", option("OutputClockSource", "")); }
    @Implementation protected static void _setOutputClockSource(String v) { set("OutputClockSource", v); _getOutputClockSource(); }
    @Implementation protected static void _getPlaybackClockSource() { answer("CurrentPlaybackClkSource", option("PlaybackClockSource", "")); }
    @Implementation protected static void _setPlaybackClockSource(String v) { set("PlaybackClockSource", v); _getPlaybackClockSource(); }
    @Implementation protected static void _getExternalClockEnable() { answer("CurrentExternalClkEnable", option("ExternalClock", false)); }
    @Implementation protected static void _setExternalClockEnable(boolean v) { set("ExternalClock", v); _getExternalClockEnable(); }
    @Implementation protected static void _getBrivaLorEnable() { answer("CurrentBrivaLorEnable", option("BrivaLor", false)); }
    @Implementation protected static void _setBrivaLorEnable(boolean v) { set("BrivaLor", v); _getBrivaLorEnable(); }
    @Implementation protected static void _getDsd2Pcm() { answer("CurrentDSD2PCM", option("Dsd2Pcm", 0)); }
    @Implementation protected static void _setDsd2Pcm(int v) { set("Dsd2Pcm", v); _getDsd2Pcm(); }
    @Implementation protected static void _getResampling() { answer("CurrentResamplingMode", option("Resampling", 0)); }
    @Implementation protected static void _setResampling(int v) { set("Resampling", v); _getResampling(); }
    @Implementation protected static void _getDigitalAudioEnable() { answer("CurrentDigitalAudioEnable", option("DigitalAudio", 0)); }
    @Implementation protected static void _setDigitalAudioEnable(int v) { set("DigitalAudio", v); _getDigitalAudioEnable(); }
    @Implementation protected static void _getFPMode() { answer("CurrentFPMode", option("FPMode", 0)); }
    @Implementation protected static void _setFPMode(int v) { set("FPMode", v); _getFPMode(); }
    @Implementation protected static void _getAnalogOutputLevel() { answer("CurrentAnalogOutputLevel", option("AnalogOutputLevel", 0)); }
    @Implementation protected static void _setAnalogOutputLevel(int v) { set("AnalogOutputLevel", v); _getAnalogOutputLevel(); }
    @Implementation protected static void _getAnalogBalance() { answer("CurrentAnalogBalance", option("AnalogBalance", 0)); }
    @Implementation protected static void _setAnalogBalance(int v) { set("AnalogBalance", v); _getAnalogBalance(); }
    @Implementation protected static void _getVolControlDisable() { answer("CurrentVolumeControlEnable", option("VolControlDisable", 0)); }
    @Implementation protected static void _setVolControlDisable(int v) { set("VolControlDisable", v); _getVolControlDisable(); }
    @Implementation protected static void _getAmazonEnable() { answer("CurrentAmazonEnable", option("Amazon", false)); }
    @Implementation protected static void _setAmazonEnable(boolean v) { set("Amazon", v); _getAmazonEnable(); }
    @Implementation protected static void _getDeemphasis() { answer("CurrentDeemphasisMode", option("Deemphasis", false)); }
    @Implementation protected static void _setDeemphasis(boolean v) { set("Deemphasis", v); _getDeemphasis(); }
    @Implementation protected static void _getInvertPhaseEnable() { answer("CurrentInvertPhaseEnable", option("InvertPhase", false)); }
    @Implementation protected static void _setInvertPhaseEnable(boolean v) { set("InvertPhase", v); _getInvertPhaseEnable(); }
    @Implementation protected static void _getRAATEnable() { answer("CurrentRAATEnable", option("RAAT", false)); }
    @Implementation protected static void _setRAATEnable(boolean v) { set("RAAT", v); _getRAATEnable(); }
    @Implementation protected static void _getLeedhVolumeEnable() { answer("CurrentLeedhVolumeEnable", option("LeedhVolume", false)); }
    @Implementation protected static void _setLeedhVolumeEnable(boolean v) { set("LeedhVolume", v); _getLeedhVolumeEnable(); }
    @Implementation protected static void _getMQAMode() { answer("CurrentMQAMode", option("MQAMode", 0)); }
    @Implementation protected static void _setMQAMode(int v) { set("MQAMode", v); _getMQAMode(); }
    @Implementation protected static void _getScreensaver() { answer("CurrentScreensaverMode", option("ScreensaverMode", 0), (int) option("ScreensaverTime", 0)); }
    @Implementation protected static void _setScreensaver(int mode, int sec) { set("ScreensaverMode", mode); set("ScreensaverTime", sec); _getScreensaver(); }
    @Implementation protected static void _getFPBrightness() { answer("CurrentFPBrightness", option("FPBrightness", 0)); }
    @Implementation protected static void _setFPBrightness(int v) { set("FPBrightness", v); _getFPBrightness(); }
    @Implementation protected static void _getUSBSPDIFMode() { answer("CurrentUSBSPDIFMode", option("USBSPDIFMode", false)); }
    @Implementation protected static void _setUSBSPDIFMode(boolean v) { set("USBSPDIFMode", v); _getUSBSPDIFMode(); }
    @Implementation protected static void _getUltraSonicFilterDSDEnable() { answer("CurrentUltraSonicFilterDSDEnable", option("UltraSonicFilterDSD", false) ? 1 : 0); }
    @Implementation protected static void _setUltraSonicFilterDSDEnable(boolean v) { set("UltraSonicFilterDSD", v); _getUltraSonicFilterDSDEnable(); }
    @Implementation protected static void _getMagicPlayEnable() { answer("CurrentMagicPlayEnable", option("MagicPlay", false)); }
    @Implementation protected static void _setMagicPlayEnable(boolean v) { set("MagicPlay", v); _getMagicPlayEnable(); }
    @Implementation protected static void _getNetworkLED() { answer("CurrentNetworkLEDEnable", option("NetworkLED", false)); }
    @Implementation protected static void _setNetworkLED(boolean v) { set("NetworkLED", v); _getNetworkLED(); }
    @Implementation protected static void _getVeltabexConnectEnable() { answer("CurrentVeltabexConnectEnable", option("VeltabexConnect", false)); }
    @Implementation protected static void _setVeltabexConnectEnable(boolean v) { set("VeltabexConnect", v); _getVeltabexConnectEnable(); }
    @Implementation protected static void _getSongcastMode() { answer("CurrentSongcastMode", option("SongcastMode", false)); }
    @Implementation protected static void _setSongcastMode(boolean v) { set("SongcastMode", v); _getSongcastMode(); }
    @Implementation protected static void _getTidalConnectEnable() { answer("CurrentTidalConnectEnable", option("TidalConnect", false)); }
    @Implementation protected static void _setTidalConnectEnable(boolean v) { set("TidalConnect", v); _getTidalConnectEnable(); }
    @Implementation protected static void _getSpotifyEnable() { answer("CurrentSpotifyEnable", option("Spotify", false)); }
    @Implementation protected static void _setSpotifyEnable(boolean v) { set("Spotify", v); _getSpotifyEnable(); }
    @Implementation protected static void _getSpotifyNormalization() { answer("CurrentSpotifyNormalization", option("SpotifyNormalization", false)); }
    @Implementation protected static void _setSpotifyNormalization(boolean v) { set("SpotifyNormalization", v); _getSpotifyNormalization(); }
    @Implementation protected static void _getDefaultRadioEnable() { answer("CurrentDefaultRadioEnable", option("DefaultRadio", false)); }
    @Implementation protected static void _setDefaultRadioEnable(boolean v) { set("DefaultRadio", v); _getDefaultRadioEnable(); }
    @Implementation protected static void _getPlexEnable() { answer("CurrentPlexEnable", option("Plex", false)); }
    @Implementation protected static void _setPlexEnable(boolean v) { set("Plex", v); _getPlexEnable(); }

    /** Going to standby ends playback, and the renderer says so. */
    @Implementation
    protected static synchronized void _setStandby(boolean standby) {
        if (standby) {
            _stop();
            up("RendererGoesToStandby");
        }
    }

    // ---- the services' sign-ins, which the renderer keeps for the app (the app reads the tokens back and calls the services
    // itself): the credentials come RSA-encrypted with the renderer's key, the renderer signs in to the service with them
    // (StreamingServices.signIn) and keeps the session; a wrong password gets the service's login error. Tidal's OAuth tokens
    // come from the app, and the renderer renews them at the token endpoint under the setting tidal.oauth.url. Brivalor signs in
    // the device: its page's address first, the token once the page approved it. Each change is reported as a device does.

    private static String kind(String service) {
        return service.startsWith("tidal") ? "tidal" : service.replace(".com", "");
    }

    private static synchronized String session(String kind, String field) {
        Map<String, String> session = sessions.get(kind);
        return session == null ? null : session.get(field);
    }

    private static void reportSession(String kind) {
        up(kind.equals("tidal") ? "TidalTokenUpdatedCallback" : "VeltabexTokenUpdatedCallback");
        up("SubscriptionServiceChangedCallback");
    }

    /** The RSA public key (PKCS#1: modulus and exponent) that the app encrypts passwords with. */
    @Implementation
    protected static synchronized byte[] _credentialGetPublicKey() throws GeneralSecurityException {
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        }
        byte[] spki = key.getPublic().getEncoded();
        return Arrays.copyOfRange(spki, 24, spki.length); // a 2048-bit key's X.509 header is 24 bytes
    }

    @Implementation
    protected static void _credentialSetAction(String service, String user, String password) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key.getPrivate());
        String kind = kind(service);
        Map<String, String> session = standin.web.StreamingServices.signIn(kind, user,
                new String(rsa.doFinal(java.util.Base64.getMimeDecoder().decode(password)), StandardCharsets.UTF_8));
        if (session == null) {
            up(kind.equals("tidal") ? "TidalLoginErrorCallback" : "VeltabexLoginError", "Wrong name or password");
            return;
        }
        session.put("user", user);
        synchronized (ShadowLuminController.class) {
            sessions.put(kind, session);
            if (kind.equals("tidal")) {
                set("TidalOAuth", false);
                set("TidalUser", user);
            }
        }
        reportSession(kind);
    }

    @Implementation
    protected static void _credentialSetEnabledAction(String service, boolean enabled) {
        synchronized (ShadowLuminController.class) {
            services.put(kind(service), enabled);
        }
        up("SubscriptionServiceChangedCallback");
    }

    @Implementation
    protected static void _credentialClearAction(String service) {
        synchronized (ShadowLuminController.class) {
            sessions.remove(kind(service));
            if (kind(service).equals("tidal")) {
                set("TidalOAuth", false);
            }
        }
        reportSession(kind(service));
    }

    private static synchronized boolean enabled(String kind) {
        return services.getOrDefault(kind, false);
    }

    @Implementation protected static boolean _isTidalEnabled() { return enabled("tidal"); }
    @Implementation protected static boolean _isVeltabexEnabled() { return enabled("veltabex"); }
    @Implementation protected static String _getTidalToken() { return session("tidal", "token"); }
    @Implementation protected static String _getTidalCountryCode() { return session("tidal", "country"); }
    @Implementation protected static boolean _isUsingTidalOAuth() { return option("TidalOAuth", false); }
    @Implementation protected static String _getVeltabexToken() { return session("veltabex", "token"); }
    @Implementation protected static String _getVeltabexAppID() { return session("veltabex", "appId"); }
    @Implementation protected static String _getVeltabexUserName() { return session("veltabex", "user"); }
    @Implementation protected static boolean _isVeltabexHaveUsername() { return _getVeltabexUserName() != null; }
    @Implementation protected static void _setTidalUserName(String name) { set("TidalUser", name); }
    @Implementation protected static String _getTidalUserName() { return option("TidalUser", null); }
    @Implementation protected static boolean _isTidalHaveUsername() { return option("TidalUser", null) != null; }

    /** The app hands over a Tidal session's token (its own sign-in's, or one it has renewed). */
    @Implementation
    protected static void _setTidalToken(String token) {
        synchronized (ShadowLuminController.class) {
            sessions.computeIfAbsent("tidal", k -> new HashMap<>()).put("token", token);
        }
        up("TidalTokenUpdatedCallback");
    }

    /** The app's OAuth sign-in: the service name, client id, code, the tokens, their lifetime and the account's name. */
    @Implementation
    protected static void _setOauth(String service, String clientId, String code, String accessToken, String refreshToken, int expiresIn,
            String user) {
        Map<String, String> session = new HashMap<>();
        session.put("token", accessToken);
        session.put("refresh", refreshToken);
        synchronized (ShadowLuminController.class) {
            sessions.put("tidal", session);
            set("TidalOAuth", true);
            set("TidalUser", user);
        }
        reportSession("tidal");
    }

    /** The app found the token expired: the renderer renews its OAuth session with the refresh token, else reports the login error. */
    @Implementation
    protected static void _credentialServiceRelogin(String service, String expired) {
        String refresh = session("tidal", "refresh"), url = System.getProperty("tidal.oauth.url");
        if (refresh == null || url == null) {
            return;
        }
        try {
            HttpURLConnection post = (HttpURLConnection) new URL(url + "token").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refresh, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            JsonObject tokens = JsonParser.parseString(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (ShadowLuminController.class) {
                sessions.get("tidal").put("refresh", tokens.get("refresh_token").getAsString());
            }
            _setTidalToken(tokens.get("access_token").getAsString());
        } catch (IOException e) {
            up("TidalLoginErrorCallback", "The session has expired");
        }
    }

    /** Brivalor: the device's sign-in page while no token, else the token. */
    @Implementation
    protected static void _getBrivaLorAuthCode() {
        String answer;
        synchronized (ShadowLuminController.class) {
            if (brivalorToken == null && brivalorDevice == null) {
                brivalorDevice = standin.web.StreamingServices.brivalorDeviceCode();
            }
            answer = brivalorToken != null ? brivalorToken : standin.web.StreamingServices.brivalorDevicePage(brivalorDevice);
        }
        up("CurrentBrivaLorAuthCode", answer);
    }

    /** Asks the service whether the device's page was approved; reports the state, then the token or the page. */
    @Implementation
    protected static void _getBrivaLorAuthState() {
        String state;
        synchronized (ShadowLuminController.class) {
            if (brivalorToken == null && brivalorDevice != null) {
                brivalorToken = standin.web.StreamingServices.brivalorDeviceToken(brivalorDevice);
            }
            state = brivalorToken != null ? "access_token_retrieved" : brivalorDevice != null ? "authorization_pending" : "no_login";
        }
        up("CurrentBrivaLorAuthState", state);
        _getBrivaLorAuthCode();
    }

    @Implementation
    protected static void _logoutBrivaLor() {
        synchronized (ShadowLuminController.class) {
            brivalorToken = brivalorDevice = null;
        }
        up("CurrentBrivaLorAuthState", "no_login");
    }

    // ---- the media server's own settings

    @Implementation protected static void _luminServer_GetSMBEnableAction() { answer("CurrentLuminServerSMBEnableRespond", option("ServerSMB", false)); }
    @Implementation protected static void _luminServer_SetSMBEnableAction(boolean v) { set("ServerSMB", v); _luminServer_GetSMBEnableAction(); }
    @Implementation protected static void _luminServer_GetSMBLoginSupportAction() { answer("CurrentLuminServerSMBLoginSupportRespond", option("ServerSMBLogin", false)); }
    @Implementation protected static void _luminServer_SetSMBLoginSupportAction(boolean v) { set("ServerSMBLogin", v); _luminServer_GetSMBLoginSupportAction(); }
    @Implementation protected static void _luminServer_GetServerNameAction() { answer("CurrentLuminServerName", server.getFriendlyName()); }

    /** The name is the server's: its about text and the device found report the new one from now on (after a restart too), and it announces itself again. */
    @Implementation
    protected static synchronized void _luminServer_SetServerNameAction(String name) {
        set("ServerName", name);
        if (foundServer != null) {
            foundServer.FriendlyName = name;
            up("MSAddToController", foundServer);
        }
        _luminServer_GetServerNameAction();
    }
    @Implementation protected static void _luminServer_GetFPBrightnessAction() { answer("CurrentLuminServerFPBrightness", option("ServerFPBrightness", 0)); }
    @Implementation protected static void _luminServer_SetFPBrightnessAction(int v) { set("ServerFPBrightness", v); _luminServer_GetFPBrightnessAction(); }
    @Implementation protected static void _luminServer_GetNetworkLEDAction() { answer("CurrentLuminServerNetworkLED", option("ServerNetworkLED", false)); }
    @Implementation protected static void _luminServer_SetNetworkLEDAction(boolean v) { set("ServerNetworkLED", v); _luminServer_GetNetworkLEDAction(); }

    // ---- firmware, of the renderer and of the server alike: the device reports its protocol, its
    // version, the version its update server offers (standin.KIND.firmwareNew, none without it),
    // and while downloading the share it has, standin.firmwareProgress percent a second

    private static String firmware(String kind) {
        return installed.getOrDefault(kind, System.getProperty("standin." + kind + ".firmware",
                kind.equals("server") ? "{\"id\":3,\"date\":20250115,\"name\":\"3.1.0\"}" : "{\"id\":6,\"date\":20250301,\"name\":\"6.2.0\"}"));
    }

    /** The version offered, while it is not the one installed. */
    private static String offered(String kind) {
        String offered = System.getProperty("standin." + kind + ".firmwareNew");
        return offered == null || offered.equals(firmware(kind)) ? null : offered;
    }

    private static void firmwareMessage(String kind, String label, String payload) {
        if ((kind.equals("server") ? server : renderer) == null) {
            return; // a device that is not selected (or is restarting) does not answer
        }
        up(kind.equals("server") ? "ServerFirmwareMessage" : "RendererFirmwareMessage", label, payload);
    }

    private static synchronized void checkNew(String kind, String label) {
        if (offered(kind) != null) {
            firmwareMessage(kind, label, offered(kind));
        }
    }

    /** Starts the download of the offered version; it says so half a second later. */
    private static synchronized void download(String kind, String label, boolean upgrade) {
        String offered = offered(kind);
        if (offered != null) {
            downloadStart.put(kind, SystemClock.uptimeMillis() + 500);
            upgradeWhenDownloaded.put(kind, upgrade);
            new Handler(Looper.getMainLooper()).postDelayed(() -> firmwareMessage(kind, label, offered), 500);
        }
    }

    /** The share downloaded; a finished download is installed if so asked. */
    private static synchronized void progress(String kind) {
        Long start = downloadStart.get(kind);
        if (start != null) {
            long percent = Math.min(100, Math.max(0, SystemClock.uptimeMillis() - start) * Integer.getInteger("standin.firmwareProgress", 20) / 1000);
            firmwareMessage(kind, "Progress", Long.toString(percent));
            if (percent == 100 && upgradeWhenDownloaded.get(kind)) {
                install(kind, null);
            }
        }
    }

    /** Installs the downloaded version, and says so under label unless that is null. */
    private static synchronized void install(String kind, String label) {
        Long start = downloadStart.remove(kind);
        String offered = offered(kind);
        if (start != null && offered != null) {
            installed.put(kind, offered);
            if (label != null) {
                firmwareMessage(kind, label, offered);
            }
            restart(kind);
        }
    }

    /** Installing restarts the device: it leaves the network and a search finds it again five seconds later. */
    private static void restart(String kind) {
        if (kind.equals("server")) {
            DeviceData gone = foundServer;
            foundServer = server = null;
            up("MSRemovedFromController", gone);
        } else {
            DeviceData gone = foundRenderer;
            foundRenderer = renderer = null;
            up("MRRemovedFromController", gone, true);
        }
        restarting.add(kind);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            restarting.remove(kind);
            discover();
        }, 5000);
    }

    @Implementation protected static void _magicAudio_FirmwareProtocol(int type) { firmwareMessage("renderer", "Protocol", "2"); }
    @Implementation protected static void _magicAudio_FirmwareGetCurrent(int type) { firmwareMessage("renderer", "Current", firmware("renderer")); }
    @Implementation protected static void _magicAudio_FirmwareCheckNew(int type) { checkNew("renderer", "CheckNew"); }
    @Implementation protected static void _magicAudio_FirmwareLastCheckNew(int type) { checkNew("renderer", "LastCheckNew"); }
    @Implementation protected static void _magicAudio_FirmwareDownload(int type) { download("renderer", "Download", false); }
    @Implementation protected static void _magicAudio_FirmwareDownloadUpgrade(int type) { download("renderer", "DownloadUpgrade", true); }
    @Implementation protected static void _magicAudio_FirmwareProgress(int type) { progress("renderer"); }
    @Implementation protected static void _magicAudio_FirmwareUpgrade(int type) { install("renderer", "Upgrade"); }
    @Implementation protected static void _luminServer_FirmwareProtocol(int type) { firmwareMessage("server", "Protocol", "2"); }
    @Implementation protected static void _luminServer_FirmwareGetCurrent(int type) { firmwareMessage("server", "Current", firmware("server")); }
    @Implementation protected static void _luminServer_FirmwareCheckNew(int type) { checkNew("server", "CheckNew"); }
    @Implementation protected static void _luminServer_FirmwareLastCheckNew(int type) { checkNew("server", "LastCheckNew"); }
    @Implementation protected static void _luminServer_FirmwareDownload(int type) { download("server", "Download", false); }
    @Implementation protected static void _luminServer_FirmwareDownloadUpgrade(int type) { download("server", "DownloadUpgrade", true); }
    @Implementation protected static void _luminServer_FirmwareProgress(int type) { progress("server"); }
    @Implementation protected static void _luminServer_FirmwareUpgrade(int type) { install("server", "Upgrade"); }

    /**
     * A factory reset drops what the app set on the renderer (options, names, TuneIn account) and
     * restarts it, which gives it back its own name when it is found again.
     */
    @Implementation
    protected static synchronized void _magicAudio_FirmwareFactoryReset(int type) {
        options.keySet().removeIf(key -> !key.startsWith("Server"));
        inputNames.clear();
        tuneIn = null;
        volume = 20;
        maxVolume = 100;
        if (foundRenderer != null) {
            restart("renderer");
        }
    }

    /** The server's factory reset drops its options and its library database, which it builds anew (a new version), and restarts it. */
    @Implementation
    protected static synchronized void _luminServer_FirmwareFactoryReset(int type) {
        options.keySet().removeIf(key -> key.startsWith("Server"));
        MediaServer.forget();
        if (foundServer != null) {
            restart("server");
        }
    }

    @Implementation
    protected static int _getMagicAudioVersion() {
        return Integer.getInteger("standin.renderer.magicAudioVersion", 21);
    }

    // ---- radio presets: the stations of the file standin.renderer.radio, ids from 1

    private static synchronized List<String[]> stations() {
        if (stations.isEmpty()) {
            try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("standin.renderer.radio", "stubs/platinum-radio.tsv")))) {
                List<String> header = Arrays.asList(in.readLine().split("\t"));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    Map<String, String> row = new HashMap<>();
                    String[] cells = line.split("\t", -1);
                    for (int i = 0; i < header.size() && i < cells.length; i++) {
                        row.put(header.get(i), cells[i].trim());
                    }
                    String id = Integer.toString(stations.size() + 1), uri = row.getOrDefault("uri", "");
                    MediaObject station = new MediaObject(id, "0", row.getOrDefault("title", ""), null, null, null, null, null, 0, 0, null,
                            row.get("art"), null, "object.item.audioItem.audioBroadcast", uri);
                    stations.add(new String[] {id, uri, MediaServer.didl(station)});
                }
            } catch (IOException e) {
                // no stations file: no presets
            }
        }
        return stations;
    }

    @Implementation
    protected static int[] _getCurrentRadioList() {
        return feature("renderer", "Radio") ? stations().stream().mapToInt(c -> Integer.parseInt(c[0])).toArray() : null;
    }

    @Implementation
    protected static String[] _getChannelInRadio(int id) {
        return id > 0 && id <= stations().size() ? stations().get(id - 1) : null;
    }

    @Implementation
    protected static synchronized int _getCurrentRadioID() {
        return radioId;
    }

    /** Plays the preset from the renderer's source of type Radio. */
    @Implementation
    protected static synchronized void _radiochangeChannel(int id) {
        String[] channel = _getChannelInRadio(id);
        if (channel != null) {
            selectSource("Radio");
            radioId = id;
            up("CurrentChannelChanged");
            up("CurrentMetaData", sourceMeta = channel[2]);
            reportFormat(channel[2]);
            setState(PLAYING);
        }
    }

    /** Updating the channel list reads the stations again. */
    @Implementation
    protected static synchronized void _setTuneInLoginAction() {
        stations.clear();
        up("ReloadRadioList");
    }

    @Implementation protected static synchronized void _setTuneInDetails(String name) { tuneIn = name; }
    @Implementation protected static synchronized String _getTuneInID() { return tuneIn; }

    // ---- Plex: a sign-in asks plex.tv for a new four-character PIN

    @Implementation
    protected static synchronized void _getPlexCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(letters.charAt(new Random().nextInt(letters.length())));
        }
        plexCode = code.toString();
        up("CurrentPlexCode", plexCode);
    }

    @Implementation protected static synchronized String _getPlexCodeCache() { return plexCode; }

    // ---- the server's library: a rescan reads it again and reports the database version it gives

    @Implementation
    protected static void _luminServer_RescanAction() {
        synchronized (ShadowLuminController.class) {
            serverState = SERVER_READING;
        }
        up("CurrentLuminServerStateRespond");
        MediaServer.get();
        synchronized (ShadowLuminController.class) {
            serverState = SERVER_IDLE;
        }
        up("CurrentLuminServerStateRespond");
        up("CurrentLuminServerVersionRespond");
    }

    @Implementation protected static void _luminServer_GetServerStateAction() { answer("CurrentLuminServerStateRespond"); }
    @Implementation protected static synchronized int _getServerState() { return feature("server", "LuminServer") ? serverState : -1; }
    @Implementation protected static int _getServerDBVersion() { return MediaServer.get().version; }
    @Implementation protected static String _getServerDBHash() { return MediaServer.get().modified; }

    // ---- what the devices support: the features settings

    @Implementation protected static boolean _isLuminAmp() { return feature("renderer", "Amp"); }
    @Implementation protected static boolean _isLuminX1() { return feature("renderer", "X1"); }
    @Implementation protected static boolean _isLuminD3() { return feature("renderer", "D3"); }
    @Implementation protected static boolean _isLuminDAC() { return feature("renderer", "DAC"); }
    @Implementation protected static int _isMQASupport() { return feature("renderer", "MQA") ? 1 : 0; }
    @Implementation protected static boolean _isVeltabexSupported() { return feature("renderer", "Veltabex"); }
    @Implementation protected static boolean _isVeltabexConnectSupport() { return feature("renderer", "VeltabexConnect"); }
    @Implementation protected static boolean _isTidalSupported() { return feature("renderer", "Tidal"); }
    @Implementation protected static boolean _isTidalConnectSupport() { return feature("renderer", "TidalConnect"); }
    @Implementation protected static boolean _isSpotifySupport() { return feature("renderer", "Spotify"); }
    @Implementation protected static boolean _isPlexSupport() { return feature("renderer", "Plex"); }
    @Implementation protected static boolean _isLuminSupportDSD256() { return feature("renderer", "DSD256"); }
    @Implementation protected static boolean _isSongcastSupport() { return feature("renderer", "Songcast"); }
    @Implementation protected static boolean _isAnalogBalanceSupport() { return feature("renderer", "AnalogBalance"); }
    @Implementation protected static boolean _isLeedhVolumeSupport() { return feature("renderer", "LeedhVolume"); }
    @Implementation protected static boolean _isRAATSupport() { return feature("renderer", "RAAT"); }
    @Implementation protected static boolean _isUSFilterSupport1() { return feature("renderer", "USFilter"); }
    @Implementation protected static boolean _isLinnSupport() { return feature("renderer", "Linn"); }
    @Implementation protected static boolean _isRadioSupported() { return feature("renderer", "Radio"); }
    @Implementation protected static boolean _isDefaultRadioSupport() { return feature("renderer", "DefaultRadio"); }
    @Implementation protected static boolean _isVolumeControlSupport() { return feature("renderer", "VolumeControl"); }
    @Implementation protected static boolean _isLEDControl() { return feature("renderer", "LEDControl"); }
    @Implementation protected static boolean _isAmazonSupport() { return feature("renderer", "Amazon"); }
    @Implementation protected static boolean _isAmazonUISupport() { return feature("renderer", "AmazonUI"); }
    @Implementation protected static boolean _isMagicAudioSupported() { return feature("renderer", "MagicAudio"); }
    @Implementation protected static boolean _isInputLabelSupport() { return feature("renderer", "InputLabel"); }
    @Implementation protected static boolean _isExternalClockSupport() { return feature("renderer", "ExternalClock"); }
    @Implementation protected static boolean _isBrivaLorSupport() { return feature("renderer", "BrivaLor"); }
    @Implementation protected static boolean _isBrivaLorUISupport() { return feature("renderer", "BrivaLorUI"); }
    @Implementation protected static boolean _isLuminserver() { return feature("server", "LuminServer"); }
    @Implementation protected static boolean _isServerRescanSupport() { return feature("server", "Rescan"); }
    @Implementation protected static boolean _isServerSMBSupport() { return feature("server", "SMB"); }
    @Implementation protected static boolean _isServerSMBRequestLoginSupport() { return feature("server", "SMBLogin"); }
    @Implementation protected static boolean _isServerFPBrightnessSupport() { return feature("server", "FPBrightness"); }
    @Implementation protected static boolean _isServerNetworkLEDSupport() { return feature("server", "NetworkLED"); }

    // ---- the media server's ContentDirectory

    private static MediaServer content(DeviceData device) {
        return device != null && isServer(device.getUUID()) ? MediaServer.get() : null;
    }

    @Implementation
    protected static MediaObject[] _browseServer(DeviceData device, String id, int start, int count) {
        MediaServer s = content(device);
        return s == null ? null : s.browse(id, start, count);
    }

    @Implementation
    protected static MediaObject[] _searchServer(DeviceData device, String containerId, String search, int start, int count) {
        MediaServer s = content(device);
        return s == null ? null : s.search(containerId, search, start, count);
    }

    @Implementation
    protected static int _TotalMatch(DeviceData device, String id) {
        MediaServer s = content(device);
        return s == null ? 0 : s.childCount(id);
    }

    @Implementation
    protected static int _SearchTotalMatch(String containerId, String search) {
        MediaServer s = content(_getCurrentServer());
        List<String> found = s == null ? null : s.search(containerId, search);
        return found == null ? 0 : found.size();
    }

    @Implementation
    protected static String _getSearchCap() {
        return "dc:title,dc:creator,upnp:artist,upnp:album,upnp:genre,upnp:class";
    }
}
