package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * Stand-in for the streaming services' web APIs: Tidal (v1 with a session id, and its OAuth API with a
 * bearer token), Veltabex, Brivalor and the Torlenia broker that serves Amazon Music. One HTTP server
 * on 127.0.0.1 answers the endpoints the app calls from a catalogue (a JSON file, sample
 * stubs/streaming-catalogue.json): for each service its accounts (with their favourites), artists,
 * albums, tracks, playlists and browse sections; an Amazon account lists the devices (the broker's
 * partner ids) already signed in to it. Lists page by offset and limit, a search matches the
 * query's text, and creating a playlist, adding or removing its tracks and adding favourites change
 * what later requests return. A token the service didn't give, or an item that isn't there, answers
 * the service's error.
 * Sign-in: signIn() is what a renderer's sign-in with a user's credentials gets from a service; the
 * sign-in pages (Tidal's OAuth page, Brivalor's device page, Amazon's page) take the user's name and
 * password as their form sends them and return to the app's address, and Tidal's token endpoint
 * exchanges the code. start() points the app's base-URL settings, and amazon.login.url (the address the app
 * takes as Amazon's sign-in page), at this server.
 */
public final class StreamingServices {
    public static final String TIDAL_V1 = "/tidalhifi/v1/", TIDAL = "/tidal/v1/", VELTABEX = "/veltabex/api.json/0.2/",
            BRIVALOR = "/brivalor/", TORLENIA = "/torlenia/amazon", TIDAL_OAUTH = "/tidal/oauth2/";
    /** The app id the Veltabex service knows the renderers' app by. */
    public static final String VELTABEX_APP_ID = "950096963";
    private static final String[] SETTINGS = {"tidal.v1.url", "tidal.url", "veltabex.url", "brivalor.url", "torlenia.url", "tidal.oauth.url", "amazon.login.url"};
    private static StreamingServices running;

    private JsonObject catalogue;
    /** "service token" → the account signed in with it. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** One-time codes: Tidal's OAuth codes and refresh tokens, Brivalor's device codes → account (null until approved). */
    private final Map<String, JsonObject> codes = new HashMap<>();
    /** Amazon: the device (the broker's partner id) → the account linked to it. */
    private final Map<String, JsonObject> partners = new HashMap<>();
    private int issued;
    private HttpServer server;

    /** Serves the catalogue file and points the app's base-URL settings at this server. */
    public StreamingServices start(String catalogueFile) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject account : items(service("amazon"), "accounts")) {
            for (JsonElement device : array(account, "devices")) {
                partners.put(device.getAsString(), account);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        String[] paths = {TIDAL_V1, TIDAL, VELTABEX, BRIVALOR, TORLENIA, TIDAL_OAUTH, TORLENIA + "/authorize"};
        for (int i = 0; i < SETTINGS.length; i++) {
            System.setProperty(SETTINGS[i], url(paths[i]));
        }
        running = this;
        return this;
    }

    public void stop() {
        server.stop(0);
        for (String name : SETTINGS) {
            System.clearProperty(name);
        }
        running = null;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // ---- sign-in, as a renderer makes it

    /**
     * A renderer signs in to service ("tidal", "veltabex" or "brivalor") with a user's credentials:
     * the session the service gives (token, and the account's userId, country and, for Veltabex, the
     * app id), or null when the name or password is wrong.
     */
    public static Map<String, String> signIn(String service, String user, String password) {
        StreamingServices web = running;
        JsonObject account = web == null ? null : web.account(service, user, password);
        if (account == null) {
            return null;
        }
        Map<String, String> session = new HashMap<>();
        session.put("token", web.issue(service, account));
        session.put("userId", str(account, "id"));
        session.put("country", str(account, "country"));
        session.put("appId", VELTABEX_APP_ID);
        return session;
    }

    /** Brivalor's device sign-in, started by a renderer: the device code, whose page the app opens at brivalorDevicePage. */
    public static String brivalorDeviceCode() {
        synchronized (running) {
            String code = "device-" + ++running.issued;
            running.codes.put(code, null);
            return code;
        }
    }

    public static String brivalorDevicePage(String deviceCode) {
        return running.url(BRIVALOR + "oauth2/device?user_code=" + deviceCode);
    }

    /** The renderer's poll for a device code: the user's token once the page approved it, else null. */
    public static String brivalorDeviceToken(String deviceCode) {
        synchronized (running) {
            JsonObject account = running.codes.get(deviceCode);
            if (account == null) {
                return null;
            }
            running.codes.remove(deviceCode);
            return running.issue("brivalor", account);
        }
    }

    private synchronized JsonObject account(String service, String user, String password) {
        for (JsonObject account : items(service(service), "accounts")) {
            if (user != null && user.equals(str(account, "user")) && password != null && password.equals(str(account, "password"))) {
                return account;
            }
        }
        return null;
    }

    private synchronized String issue(String service, JsonObject account) {
        String token = service.substring(0, 1) + "-" + str(account, "id") + "-" + ++issued;
        sessions.put(service + " " + token, account);
        return token;
    }

    // ---- the catalogue

    private JsonObject service(String name) {
        JsonObject service = catalogue.getAsJsonObject(name);
        return service != null ? service : new JsonObject();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The array under key, added when missing, so that changes to it stay in the catalogue. */
    private static JsonArray array(JsonObject object, String key) {
        if (!(object.get(key) instanceof JsonArray)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static JsonObject object(JsonObject object, String key) {
        if (!(object.get(key) instanceof JsonObject)) {
            object.add(key, new JsonObject());
        }
        return object.getAsJsonObject(key);
    }

    private static List<JsonObject> items(JsonObject object, String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(object, key)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject byId(JsonObject service, String kind, String id) {
        for (JsonObject item : items(service, kind)) {
            if (id != null && id.equals(str(item, "id"))) {
                return item;
            }
        }
        return null;
    }

    /** The items of kind that ids (an array of ids) names, in its order. */
    private static List<JsonObject> listed(JsonObject service, String kind, JsonArray ids) {
        List<JsonObject> items = new ArrayList<>();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject item = byId(service, kind, id.getAsString());
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static List<JsonObject> where(JsonObject service, String kind, String field, String value) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : items(service, kind)) {
            if (value != null && value.equals(str(item, field))) {
                items.add(item);
            }
        }
        return items;
    }

    private static String name(JsonObject item) {
        return item == null ? null : item.has("title") ? str(item, "title") : str(item, "name");
    }

    /** The items of kind whose name, or whose artist's name, holds the query's text. */
    private static List<JsonObject> search(JsonObject service, String kind, String query) {
        List<JsonObject> found = new ArrayList<>();
        String text = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        for (JsonObject item : items(service, kind)) {
            String words = name(item) + " " + name(byId(service, "artists", str(item, "artist")));
            if (!text.isEmpty() && words.toLowerCase(Locale.ROOT).contains(text)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The browse section at path (ids of nested "sections"), or null. */
    private static JsonObject section(JsonObject service, String... path) {
        JsonObject section = service;
        for (String id : path) {
            section = byId(section, "sections", id);
            if (section == null) {
                return null;
            }
        }
        return section;
    }

    /** The section of that id at any depth, or null. */
    private static JsonObject nested(JsonObject parent, String id) {
        for (JsonObject section : items(parent, "sections")) {
            JsonObject found = id.equals(str(section, "id")) ? section : nested(section, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean toggle(JsonArray ids, String id, boolean add) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(id)) {
                if (!add) {
                    ids.remove(i);
                }
                return true;
            }
        }
        if (add) {
            ids.add(id);
        }
        return add;
    }

    private static JsonArray json(List<JsonObject> items, Function<JsonObject, JsonObject> form) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(form.apply(item));
        }
        return array;
    }

    // ---- HTTP

    /** One request: its method, its path below the service's base, its query and form fields, its JSON body. */
    private static final class Call {
        String method, path, base;
        final Map<String, String> params = new HashMap<>();
        JsonObject body;
        Map<String, List<String>> headers;

        String param(String name) {
            return params.get(name);
        }

        int number(String name, int otherwise) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String bearer() {
            String value = header("Authorization");
            return value != null && value.startsWith("Bearer ") ? value.substring(7) : null;
        }
    }

    private static final class Reply {
        final int status;
        final String body, type;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, JsonElement body) {
            this(status, body.toString(), "application/json; charset=utf-8");
        }

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply redirect(String location) {
        Reply reply = new Reply(302, "", "text/plain");
        reply.headers.put("Location", location);
        return reply;
    }

    private static void fields(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.headers = exchange.getRequestHeaders();
        fields(exchange.getRequestURI().getRawQuery(), call.params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString(StandardCharsets.UTF_8);
        String type = call.header("Content-Type");
        if (type != null && type.startsWith("application/json") && !text.isEmpty()) {
            call.body = JsonParser.parseString(text).getAsJsonObject();
        } else {
            fields(text, call.params);
        }
        String path = exchange.getRequestURI().getPath();
        call.base = "http://" + call.header("Host");
        Reply reply;
        synchronized (this) {
            if (path.startsWith(TIDAL_V1)) {
                reply = tidal(call, path.substring(TIDAL_V1.length()), true);
            } else if (path.startsWith(TIDAL_OAUTH)) {
                reply = tidalOAuth(call, path.substring(TIDAL_OAUTH.length()));
            } else if (path.startsWith(TIDAL)) {
                reply = tidal(call, path.substring(TIDAL.length()), false);
            } else if (path.startsWith(VELTABEX)) {
                reply = veltabex(call, path.substring(VELTABEX.length()));
            } else if (path.startsWith(BRIVALOR)) {
                reply = brivalor(call, path.substring(BRIVALOR.length()));
            } else if (path.startsWith(TORLENIA)) {
                reply = torlenia(call, path.substring(TORLENIA.length()).replaceFirst("^/", ""));
            } else {
                reply = new Reply(404, "", "text/plain");
            }
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Date", date.format(new Date()));
        exchange.getResponseHeaders().set("X-Client-Ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A list's slice from the call's offset, at most its limit long (else the service's page size). */
    private static List<JsonObject> slice(List<JsonObject> items, Call call, int pageSize) {
        int from = Math.min(Math.max(call.number("offset", 0), 0), items.size());
        return items.subList(from, Math.min(items.size(), from + Math.max(call.number("limit", pageSize), 0)));
    }

    /** A sign-in page: the form for the user's name and password; answered with the account once both are right. */
    private Reply signInPage(String service, Call call, Function<JsonObject, Reply> approved) {
        JsonObject account = account(service, call.param("user"), call.param("password"));
        if (account != null) {
            return approved.apply(account);
        }
        boolean tried = call.param("user") != null;
        return new Reply(tried ? 401 : 200, "<html><body>" + (tried ? "<p>Wrong name or password</p>" : "")
                + "<form method=\"get\"><input name=\"user\"><input name=\"password\" type=\"password\"></form></body></html>", "text/html");
    }

    // ---- Tidal: v1 (sessionId in the query) and the OAuth API (bearer token), the same catalogue

    private static Reply tidalError(int status, int subStatus, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("subStatus", subStatus);
        error.addProperty("userMessage", message);
        return new Reply(status, error);
    }

    private Reply tidalPage(List<JsonObject> items, Call call, Function<JsonObject, JsonObject> form) {
        JsonObject page = new JsonObject();
        page.add("items", json(slice(items, call, 10), form));
        page.addProperty("offset", call.number("offset", 0));
        page.addProperty("limit", call.number("limit", 10));
        page.addProperty("totalNumberOfItems", items.size());
        return ok(page);
    }

    private Function<JsonObject, JsonObject> tidalForm(String kind) {
        return kind.equals("tracks") ? this::tidalTrack : kind.equals("albums") ? this::tidalAlbum
                : kind.equals("artists") ? this::tidalArtist : this::tidalPlaylist;
    }

    private JsonObject tidalArtist(JsonObject artist) {
        JsonObject out = new JsonObject();
        out.add("id", artist.get("id"));
        out.add("name", artist.get("name"));
        out.addProperty("type", "MAIN");
        return out;
    }

    private JsonObject tidalAlbum(JsonObject album) {
        JsonObject s = service("tidal"), out = new JsonObject();
        out.add("id", album.get("id"));
        out.add("title", album.get("title"));
        out.addProperty("numberOfTracks", where(s, "tracks", "album", str(album, "id")).size());
        JsonObject artist = byId(s, "artists", str(album, "artist"));
        if (artist != null) {
            out.add("artist", tidalArtist(artist));
            out.add("artists", json(List.of(artist), this::tidalArtist));
        }
        return out;
    }

    private JsonObject tidalTrack(JsonObject track) {
        JsonObject s = service("tidal"), out = new JsonObject();
        out.add("id", track.get("id"));
        out.add("title", track.get("title"));
        out.add("duration", track.get("duration"));
        out.addProperty("allowStreaming", true);
        out.addProperty("streamReady", true);
        JsonObject album = byId(s, "albums", str(track, "album")), artist = byId(s, "artists", str(track, "artist"));
        if (album != null) {
            JsonObject ref = new JsonObject();
            ref.add("id", album.get("id"));
            ref.add("title", album.get("title"));
            out.add("album", ref);
        }
        if (artist != null) {
            out.add("artist", tidalArtist(artist));
            out.add("artists", json(List.of(artist), this::tidalArtist));
        }
        return out;
    }

    private JsonObject tidalPlaylist(JsonObject playlist) {
        JsonObject out = new JsonObject();
        out.add("uuid", playlist.get("id"));
        out.add("title", playlist.get("title"));
        out.add("description", playlist.get("description"));
        out.addProperty("numberOfTracks", array(playlist, "tracks").size());
        out.addProperty("type", playlist.has("owner") ? "USER" : "EDITORIAL");
        return out;
    }

    private static JsonObject created(JsonObject item) {
        JsonObject out = new JsonObject();
        out.addProperty("created", "2024-01-01T00:00:00.000+0000");
        out.add("item", item);
        return out;
    }

    private static String etag(JsonObject playlist) {
        return "\"" + Integer.toHexString(array(playlist, "tracks").toString().hashCode()) + "\"";
    }

    private JsonObject tidalGroup(JsonObject section) {
        JsonObject group = new JsonObject();
        group.add("name", section.get("title"));
        group.add("path", section.get("id"));
        for (String kind : new String[] {"playlists", "artists", "albums", "tracks", "videos"}) {
            group.addProperty("has" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1), array(section, kind).size() > 0);
        }
        return group;
    }

    private Reply tidal(Call call, String rest, boolean v1) {
        JsonObject s = service("tidal");
        String[] p = rest.split("/");
        String token = v1 ? (p[0].equals("sessions") && p.length == 2 ? p[1] : call.param("sessionId")) : call.bearer();
        JsonObject account = sessions.get("tidal " + token);
        if (account == null) {
            return tidalError(401, 11003, "The token has expired or is not valid");
        }
        Reply missing = tidalError(404, 2001, "The resource does not exist");
        String id = p.length > 1 ? p[1] : null;
        switch (p[0]) {
            case "sessions": {
                JsonObject session = new JsonObject();
                session.add("userId", account.get("id"));
                session.add("countryCode", account.get("country"));
                session.addProperty("sessionId", token);
                return ok(session);
            }
            case "search": {
                if (id.equals("top-hits")) {
                    JsonObject hits = new JsonObject();
                    for (String kind : call.param("types").toLowerCase(Locale.ROOT).split(",")) {
                        hits.add(kind, JsonParser.parseString(tidalPage(search(s, kind, call.param("query")), call, tidalForm(kind)).body));
                    }
                    return ok(hits);
                }
                return tidalPage(search(s, id, call.param("query")), call, tidalForm(id));
            }
            case "mixes": {
                // the account's mixes: "daily/track" lists them, "{id}/items" gives a mix's tracks
                if (id.equals("daily")) {
                    return ok(json(items(account, "mixes"), mix -> {
                        JsonObject out = new JsonObject();
                        out.add("id", mix.get("id"));
                        out.add("title", mix.get("title"));
                        return out;
                    }));
                }
                JsonObject mix = byId(account, "mixes", id);
                return mix == null ? missing : tidalPage(listed(s, "tracks", array(mix, "tracks")), call, t -> wrap("item", tidalTrack(t)));
            }
            case "albums":
                return byId(s, "albums", id) == null ? missing : tidalPage(where(s, "tracks", "album", id), call, this::tidalTrack);
            case "artists":
                if (byId(s, "artists", id) == null || p.length < 3) {
                    return missing;
                }
                return p[2].equals("albums") ? tidalPage(where(s, "albums", "artist", id), call, this::tidalAlbum)
                        : p[2].equals("toptracks") ? tidalPage(where(s, "tracks", "artist", id), call, this::tidalTrack) : missing;
            case "users":
                if (!id.equals(str(account, "id"))) {
                    return tidalError(403, 4005, "Not the user's own data");
                }
                return tidalUser(call, s, account, p);
            case "playlists":
                return tidalPlaylistCall(call, s, account, byId(s, "playlists", id), p);
            default: {
                JsonObject section = section(s, p);
                if (section == null) {
                    JsonObject group = p.length == 3 ? section(s, p[0], p[1]) : null;
                    return group == null ? missing : tidalPage(listed(s, p[2], array(group, p[2])), call, tidalForm(p[2]));
                }
                return p.length == 1 ? ok(json(items(section, "sections"), this::tidalGroup)) : ok(tidalGroup(section));
            }
        }
    }

    private Reply tidalUser(Call call, JsonObject s, JsonObject account, String[] p) {
        if (p.length == 3 && p[2].equals("playlists")) {
            if (call.method.equals("POST")) {
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", "pl-" + ++issued);
                playlist.addProperty("title", call.param("title"));
                playlist.addProperty("description", call.param("description"));
                playlist.add("owner", account.get("id"));
                playlist.add("tracks", new JsonArray());
                array(s, "playlists").add(playlist);
                return new Reply(201, tidalPlaylist(playlist));
            }
            return tidalPage(where(s, "playlists", "owner", str(account, "id")), call, this::tidalPlaylist);
        }
        if (p.length < 4 || !p[2].equals("favorites")) {
            return tidalError(404, 2001, "The resource does not exist");
        }
        String kind = p[3];
        JsonArray favorites = array(object(account, "favorites"), kind);
        if (call.method.equals("POST") || call.method.equals("DELETE")) {
            String id = p.length > 4 ? p[4] : call.param(kind.equals("playlists") ? "uuid" : kind.substring(0, kind.length() - 1) + "Id");
            if (byId(s, kind, id) == null) {
                return tidalError(404, 2001, "The resource does not exist");
            }
            toggle(favorites, id, call.method.equals("POST"));
            return new Reply(200, "", "text/plain");
        }
        return tidalPage(listed(s, kind, favorites), call, tidalForm(kind).andThen(StreamingServices::created));
    }

    private Reply tidalPlaylistCall(Call call, JsonObject s, JsonObject account, JsonObject playlist, String[] p) {
        if (playlist == null) {
            return tidalError(404, 2001, "The playlist does not exist");
        }
        JsonArray tracks = array(playlist, "tracks");
        if (call.method.equals("GET")) {
            Reply reply = tidalPage(listed(s, "tracks", tracks), call, this::tidalTrack);
            reply.headers.put("ETag", etag(playlist));
            return reply;
        }
        if (!str(account, "id").equals(str(playlist, "owner"))) {
            return tidalError(403, 4005, "The playlist is not the user's own");
        }
        if (p.length == 2) {
            if (call.method.equals("DELETE")) {
                array(s, "playlists").remove(playlist);
            } else {
                playlist.addProperty("title", call.param("title") != null ? call.param("title") : str(playlist, "title"));
            }
            return new Reply(200, "", "text/plain");
        }
        if (!etag(playlist).equals(call.header("If-None-Match"))) {
            return tidalError(412, 3, "The playlist has changed since it was read");
        }
        if (call.method.equals("POST")) {
            int at = Math.min(call.number("toIndex", tracks.size()), tracks.size());
            for (String id : call.param("trackIds").split(",")) {
                if (byId(s, "tracks", id) == null) {
                    return tidalError(404, 2001, "The track does not exist");
                }
            }
            List<JsonElement> list = new ArrayList<>(tracks.asList());
            for (String id : call.param("trackIds").split(",")) {
                list.add(at++, JsonParser.parseString(id));
            }
            JsonArray changed = new JsonArray();
            list.forEach(changed::add);
            playlist.add("tracks", changed);
            return new Reply(200, "", "text/plain");
        }
        List<Integer> gone = new ArrayList<>();
        for (String index : p[3].split(",")) {
            gone.add(Integer.parseInt(index));
        }
        JsonArray kept = new JsonArray();
        for (int i = 0; i < tracks.size(); i++) {
            if (!gone.contains(i)) {
                kept.add(tracks.get(i));
            }
        }
        playlist.add("tracks", kept);
        return new Reply(200, "", "text/plain");
    }

    /** Tidal's sign-in page (authorize: returns a code to the app's address) and token endpoint (code or refresh token → tokens). */
    private Reply tidalOAuth(Call call, String rest) {
        // OAuth 2.0 (RFC 6749) has the authorization endpoint check response_type and client_id
        // and validate redirect_uri before it shows the sign-in page. This stub reads only
        // redirect_uri and state, and it sends the code to whatever address redirect_uri names.
        if (rest.equals("authorize")) {
            return signInPage("tidal", call, account -> {
                String code = "code-" + ++issued;
                codes.put(code, account);
                String back = call.param("redirect_uri");
                return redirect(back + (back.contains("?") ? "&" : "?") + "code=" + code
                        + (call.param("state") != null ? "&state=" + encode(call.param("state")) : ""));
            });
        }
        // OAuth 2.0 (RFC 6749) has the token endpoint check the client_id, and the redirect_uri
        // when the authorization request gave one, and PKCE (RFC 7636) has it verify the
        // code_verifier against the code_challenge. This stub checks none of them and accepts any
        // request that carries a known code or refresh token.
        String grant = call.param("grant_type");
        JsonObject account = codes.remove("refresh_token".equals(grant) ? call.param("refresh_token") : call.param("code"));
        if (account == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            return new Reply(400, error);
        }
        String refresh = "refresh-" + ++issued;
        codes.put(refresh, account);
        JsonObject user = new JsonObject();
        user.add("userId", account.get("id"));
        user.add("username", account.get("user"));
        user.add("countryCode", account.get("country"));
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", issue("tidal", account));
        tokens.addProperty("refresh_token", refresh);
        tokens.addProperty("token_type", "Bearer");
        // Under OAuth 2.0, expires_in gives the access token's lifetime in seconds, after which
        // the server refuses the token. The token issued here stays in sessions and keeps working
        // for as long as this server runs.
        tokens.addProperty("expires_in", 86400);
        tokens.add("user", user);
        return ok(tokens);
    }

    // ---- Veltabex (api.json/0.2): the renderer's app id and the user's token in headers

    private static Reply veltabexError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("code", status);
        error.addProperty("message", message);
        return new Reply(status, error);
    }

    private JsonObject veltabexPage(List<JsonObject> items, Call call, Function<JsonObject, JsonObject> form) {
        JsonObject page = new JsonObject();
        page.add("items", json(slice(items, call, 50), form));
        page.addProperty("offset", call.number("offset", 0));
        page.addProperty("limit", call.number("limit", 50));
        page.addProperty("total", items.size());
        return page;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private JsonObject veltabexArtist(JsonObject artist) {
        JsonObject out = new JsonObject();
        out.add("id", artist.get("id"));
        out.add("name", artist.get("name"));
        return out;
    }

    /** The newer shape of the artist pages: the name under "display". */
    private JsonObject veltabexArtist2(JsonObject artist) {
        JsonObject out = new JsonObject();
        out.add("id", artist.get("id"));
        out.add("name", wrap("display", artist.get("name")));
        return out;
    }

    private JsonObject veltabexAlbum(JsonObject album) {
        JsonObject s = service("veltabex"), out = new JsonObject();
        out.add("id", album.get("id"));
        out.add("title", album.get("title"));
        out.addProperty("tracks_count", where(s, "tracks", "album", str(album, "id")).size());
        out.addProperty("streamable", true);
        JsonObject artist = byId(s, "artists", str(album, "artist"));
        if (artist != null) {
            out.add("artist", veltabexArtist(artist));
        }
        return out;
    }

    private JsonObject veltabexTrack(JsonObject track) {
        JsonObject s = service("veltabex"), out = new JsonObject();
        out.add("id", track.get("id"));
        out.add("title", track.get("title"));
        out.add("duration", track.get("duration"));
        out.addProperty("streamable", true);
        JsonObject album = byId(s, "albums", str(track, "album")), artist = byId(s, "artists", str(track, "artist"));
        if (album != null) {
            JsonObject ref = new JsonObject();
            ref.add("id", album.get("id"));
            ref.add("title", album.get("title"));
            out.add("album", ref);
        }
        if (artist != null) {
            out.add("performer", veltabexArtist(artist));
        }
        return out;
    }

    private JsonObject veltabexPlaylist(JsonObject playlist) {
        JsonObject out = new JsonObject();
        out.add("id", playlist.get("id"));
        out.add("name", playlist.get("title"));
        out.add("description", playlist.get("description"));
        out.addProperty("tracks_count", array(playlist, "tracks").size());
        if (playlist.has("owner")) {
            out.add("owner", wrap("id", playlist.get("owner")));
        }
        return out;
    }

    private Reply veltabex(Call call, String rest) {
        JsonObject s = service("veltabex");
        JsonObject account = sessions.get("veltabex " + call.header("X-User-Auth-Token"));
        if (!VELTABEX_APP_ID.equals(call.header("X-App-Id"))) {
            return veltabexError(400, "Invalid or missing app_id parameter");
        }
        if (account == null) {
            return veltabexError(401, "User authentication is required");
        }
        String query = call.param("query");
        JsonObject favorites = object(account, "favorites");
        switch (rest) {
            case "user/update":
                return ok(wrap("user", wrap("id", account.get("id"))));
            case "genre/list":
                return ok(wrap("genres", veltabexPage(items(object(s, "genres"), "sections"), call, g -> {
                    JsonObject genre = new JsonObject();
                    genre.add("id", g.get("id"));
                    genre.add("name", g.get("title"));
                    return genre;
                })));
            case "playlist/getTags": {
                JsonArray tags = new JsonArray();
                for (JsonObject t : items(object(s, "tags"), "sections")) {
                    JsonObject tag = new JsonObject();
                    tag.add("featured_tag_id", t.get("id"));
                    tag.add("slug", t.get("id"));
                    tag.addProperty("name_json", wrap("en", t.get("title")).toString());
                    tags.add(tag);
                }
                return ok(wrap("tags", tags));
            }
            case "album/getFeatured":
                return ok(wrap("albums", veltabexPage(featured(s, "albums", call.param("type"), call.param("genre_id")), call, this::veltabexAlbum)));
            case "playlist/getFeatured": {
                String tag = call.param("tags");
                List<JsonObject> playlists = featured(s, "playlists", call.param("type"), call.param("genre_ids"));
                if (tag != null) {
                    JsonObject section = byId(object(s, "tags"), "sections", tag);
                    playlists.retainAll(section == null ? List.of() : listed(s, "playlists", array(section, "playlists")));
                }
                return ok(wrap("playlists", veltabexPage(playlists, call, this::veltabexPlaylist)));
            }
            case "most-popular/get": {
                JsonArray found = new JsonArray();
                for (String kind : new String[] {"artists", "albums", "tracks"}) {
                    for (JsonObject item : search(s, kind, query)) {
                        JsonObject hit = new JsonObject();
                        hit.addProperty("type", kind);
                        hit.add("content", kind.equals("artists") ? veltabexArtist(item) : kind.equals("albums") ? veltabexAlbum(item) : veltabexTrack(item));
                        found.add(hit);
                    }
                }
                JsonObject popular = wrap("most_popular", wrap("items", found));
                popular.addProperty("query", query);
                return ok(popular);
            }
            case "artist/search":
                return ok(wrap("artists", veltabexPage(search(s, "artists", query), call, this::veltabexArtist)));
            case "album/search":
                return ok(wrap("albums", veltabexPage(search(s, "albums", query), call, this::veltabexAlbum)));
            case "playlist/search":
                return ok(wrap("playlists", veltabexPage(search(s, "playlists", query), call, this::veltabexPlaylist)));
            case "track/search":
                return ok(wrap("tracks", veltabexPage(search(s, "tracks", query), call, this::veltabexTrack)));
            case "track/get": {
                JsonObject track = byId(s, "tracks", call.param("track_id"));
                return track == null ? veltabexError(404, "No result matching given argument") : ok(veltabexTrack(track));
            }
            case "album/get": {
                JsonObject album = byId(s, "albums", call.param("album_id"));
                if (album == null) {
                    return veltabexError(404, "No result matching given argument");
                }
                JsonObject out = veltabexAlbum(album);
                out.add("tracks", veltabexPage(where(s, "tracks", "album", str(album, "id")), call, this::veltabexTrack));
                return ok(out);
            }
            case "artist/page": {
                String id = call.param("artist_id");
                if (byId(s, "artists", id) == null) {
                    return veltabexError(404, "No result matching given argument");
                }
                JsonObject page = new JsonObject();
                page.add("top_tracks", json(where(s, "tracks", "artist", id), t -> {
                    JsonObject out = veltabexTrack(t);
                    out.add("artist", veltabexArtist2(byId(s, "artists", id)));
                    return out;
                }));
                JsonObject similar = wrap("items", new JsonArray());
                similar.addProperty("has_more", false);
                page.add("similar_artists", similar);
                return ok(page);
            }
            case "artist/getReleasesGrid": {
                String id = call.param("artist_id");
                List<JsonObject> albums = where(s, "albums", "artist", id);
                JsonObject grid = wrap("items", json(slice(albums, call, 50), a -> {
                    JsonObject out = veltabexAlbum(a);
                    out.add("artist", veltabexArtist2(byId(s, "artists", id)));
                    out.addProperty("release_type", "album");
                    return out;
                }));
                grid.addProperty("has_more", call.number("offset", 0) + call.number("limit", 50) < albums.size());
                return byId(s, "artists", id) == null ? veltabexError(404, "No result matching given argument") : ok(grid);
            }
            case "favorite/getUserFavorites":
            case "purchase/getUserPurchases": {
                JsonObject lists = object(account, rest.startsWith("favorite") ? "favorites" : "purchases"), out = new JsonObject();
                String type = call.param("type");
                for (String kind : new String[] {"albums", "artists", "tracks"}) {
                    if (type == null || type.equals(kind)) {
                        out.add(kind, veltabexPage(listed(s, kind, array(lists, kind)), call,
                                kind.equals("albums") ? this::veltabexAlbum : kind.equals("artists") ? this::veltabexArtist : this::veltabexTrack));
                    }
                }
                return ok(out);
            }
            case "favorite/create":
            case "favorite/delete": {
                for (String kind : new String[] {"albums", "artists", "tracks"}) {
                    String ids = call.param(kind.substring(0, kind.length() - 1) + "_ids");
                    if (ids != null) {
                        for (String id : ids.split(",")) {
                            if (byId(s, kind, id) == null) {
                                return veltabexError(404, "No result matching given argument");
                            }
                            toggle(array(favorites, kind), id, rest.endsWith("create"));
                        }
                    }
                }
                return ok(wrap("status", new JsonPrimitive("success")));
            }
            case "playlist/getUserPlaylists": {
                List<JsonObject> playlists = "subscriber".equals(call.param("filter")) ? listed(s, "playlists", array(favorites, "playlists"))
                        : where(s, "playlists", "owner", str(account, "id"));
                JsonObject out = wrap("playlists", veltabexPage(playlists, call, this::veltabexPlaylist));
                out.add("user", wrap("id", account.get("id")));
                return ok(out);
            }
            case "playlist/create": {
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", 7000 + ++issued);
                playlist.addProperty("title", call.param("name"));
                playlist.addProperty("description", call.param("description"));
                playlist.add("owner", account.get("id"));
                playlist.add("tracks", new JsonArray());
                Reply refused = veltabexTracks(s, playlist, call.param("track_ids"), false);
                if (refused != null) {
                    return refused;
                }
                array(s, "playlists").add(playlist);
                return ok(veltabexPlaylist(playlist));
            }
            default:
                return veltabexPlaylistCall(call, s, account, rest);
        }
    }

    /** Featured albums or playlists: those of the section of that type, in the genre when one is given. */
    private static List<JsonObject> featured(JsonObject s, String kind, String type, String genre) {
        JsonObject section = byId(s, "sections", type);
        List<JsonObject> items = section == null ? new ArrayList<>() : listed(s, kind, array(section, kind));
        JsonObject inGenre = genre == null ? null : byId(object(s, "genres"), "sections", genre);
        if (genre != null) {
            items.retainAll(inGenre == null ? List.of() : listed(s, kind, array(inGenre, kind)));
        }
        return items;
    }

    /** Adds (or, replacing, sets) a playlist's tracks from the ids given; an error reply when one isn't there. */
    private static Reply veltabexTracks(JsonObject s, JsonObject playlist, String ids, boolean replace) {
        JsonArray tracks = replace ? new JsonArray() : array(playlist, "tracks");
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                if (byId(s, "tracks", id) == null) {
                    return veltabexError(404, "No result matching given argument");
                }
                tracks.add(JsonParser.parseString(id));
            }
        }
        playlist.add("tracks", tracks);
        return null;
    }

    private Reply veltabexPlaylistCall(Call call, JsonObject s, JsonObject account, String rest) {
        JsonObject playlist = byId(s, "playlists", call.param("playlist_id"));
        if (!rest.startsWith("playlist/") || playlist == null) {
            return veltabexError(404, "No result matching given argument");
        }
        JsonObject done = wrap("status", new JsonPrimitive("success"));
        switch (rest) {
            case "playlist/get": {
                JsonObject out = veltabexPlaylist(playlist);
                List<JsonObject> tracks = listed(s, "tracks", array(playlist, "tracks"));
                JsonArray numbered = json(slice(tracks, call, 50), this::veltabexTrack);
                for (int i = 0; i < numbered.size(); i++) {
                    numbered.get(i).getAsJsonObject().addProperty("playlist_track_id", call.number("offset", 0) + i + 1);
                }
                JsonObject page = veltabexPage(List.of(), call, t -> t);
                page.add("items", numbered);
                page.addProperty("total", tracks.size());
                out.add("tracks", page);
                return ok(out);
            }
            case "playlist/subscribe":
            case "playlist/unsubscribe":
                toggle(array(object(account, "favorites"), "playlists"), str(playlist, "id"), rest.endsWith("/subscribe"));
                return ok(done);
            default:
                break;
        }
        if (!str(account, "id").equals(str(playlist, "owner"))) {
            return veltabexError(403, "The playlist is not the user's own");
        }
        Reply refused = null;
        switch (rest) {
            case "playlist/addTracks":
                refused = veltabexTracks(s, playlist, call.param("track_ids"), false);
                break;
            case "playlist/update":
                if (call.param("name") != null) {
                    playlist.addProperty("title", call.param("name"));
                }
                if (call.param("track_ids") != null) {
                    refused = veltabexTracks(s, playlist, call.param("track_ids"), true);
                }
                break;
            case "playlist/deleteTracks": {
                JsonArray kept = new JsonArray();
                List<String> gone = List.of(call.param("playlist_track_ids").split(","));
                JsonArray tracks = array(playlist, "tracks");
                for (int i = 0; i < tracks.size(); i++) {
                    if (!gone.contains(String.valueOf(i + 1))) {
                        kept.add(tracks.get(i));
                    }
                }
                playlist.add("tracks", kept);
                break;
            }
            case "playlist/delete":
                array(s, "playlists").remove(playlist);
                break;
            default:
                return veltabexError(404, "No result matching given argument");
        }
        return refused != null ? refused : ok(done);
    }

    // ---- Brivalor: a bearer token; territory in the query of catalogue reads

    private static Reply brivalorError(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        return new Reply(status, wrap("error", error));
    }

    private JsonObject brivalorPage(List<JsonObject> items, Call call, Function<JsonObject, JsonObject> form) {
        JsonObject page = wrap("data", json(slice(items, call, 50), form));
        page.add("paging", wrap("offset", new JsonPrimitive(call.number("offset", 0))));
        page.add("summary", wrap("total", new JsonPrimitive(items.size())));
        return page;
    }

    private JsonObject brivalorNamed(JsonObject item) {
        JsonObject out = new JsonObject();
        out.add("id", item.get("id"));
        out.add("name", new JsonPrimitive(name(item)));
        return out;
    }

    private JsonObject brivalorAlbum(JsonObject album) {
        JsonObject out = brivalorNamed(album), artist = byId(service("brivalor"), "artists", str(album, "artist"));
        if (artist != null) {
            out.add("artist", brivalorNamed(artist));
        }
        return out;
    }

    private JsonObject brivalorTrack(JsonObject track) {
        JsonObject s = service("brivalor"), out = brivalorNamed(track), album = byId(s, "albums", str(track, "album"));
        if (track.has("duration")) {
            out.addProperty("duration", track.get("duration").getAsLong() * 1000); // the service gives milliseconds
        }
        if (album != null) {
            out.add("album", brivalorAlbum(album));
        }
        return out;
    }

    private JsonObject brivalorPlaylist(JsonObject playlist) {
        JsonObject out = new JsonObject();
        out.add("id", playlist.get("id"));
        out.add("title", playlist.get("title"));
        out.add("description", playlist.get("description"));
        return out;
    }

    private Reply brivalor(Call call, String rest) {
        JsonObject s = service("brivalor");
        if (rest.equals("oauth2/device")) {
            String device = call.param("user_code");
            if (!codes.containsKey(device)) {
                return new Reply(404, "<html><body>Unknown code</body></html>", "text/html");
            }
            return signInPage("brivalor", call, account -> {
                codes.put(device, account);
                return redirect("https://account.brivalor.com/oauth2/device/done");
            });
        }
        JsonObject account = sessions.get("brivalor " + call.bearer());
        if (account == null) {
            return brivalorError(401, "Invalid access token");
        }
        String[] p = rest.split("/");
        Reply missing = brivalorError(404, "Resource not found");
        String id = p.length > 1 ? p[1] : null;
        switch (p[0]) {
            case "me":
                return p.length == 1 ? ok(brivalorMe(account)) : brivalorMine(call, s, account, p);
            case "search": {
                JsonObject found = new JsonObject();
                String kind = call.param("type") + "s";
                List<JsonObject> items = search(s, kind, call.param("q"));
                found.add(kind, brivalorPage(items, call, kind.equals("tracks") ? this::brivalorTrack : kind.equals("albums") ? this::brivalorAlbum
                        : kind.equals("playlists") ? this::brivalorPlaylist : this::brivalorNamed));
                found.add("paging", found.getAsJsonObject(kind).get("paging"));
                found.add("summary", found.getAsJsonObject(kind).get("summary"));
                return ok(found);
            }
            case "albums":
                return byId(s, "albums", id) == null ? missing : ok(brivalorPage(where(s, "tracks", "album", id), call, this::brivalorTrack));
            case "artists":
                if (byId(s, "artists", id) == null || p.length < 3) {
                    return missing;
                }
                return p[2].equals("albums") ? ok(brivalorPage(where(s, "albums", "artist", id), call, this::brivalorAlbum))
                        : p[2].equals("top-tracks") ? ok(brivalorPage(where(s, "tracks", "artist", id), call, this::brivalorTrack))
                        : ok(brivalorPage(List.of(), call, this::brivalorNamed));
            case "shared-playlists": {
                JsonObject playlist = byId(s, "playlists", id);
                return playlist == null ? missing : ok(brivalorPage(listed(s, "tracks", array(playlist, "tracks")), call, this::brivalorTrack));
            }
            default: {
                // the browse sections: lists of playlists or tracks, or categories of albums or tracks
                JsonObject section = section(s, p[0]);
                if (section == null) {
                    return missing;
                }
                if (p.length == 1) {
                    return ok(items(section, "sections").isEmpty() && array(section, "tracks").size() > 0
                            ? brivalorPage(listed(s, "tracks", array(section, "tracks")), call, this::brivalorTrack)
                            : items(section, "sections").isEmpty() ? brivalorPage(listed(s, "playlists", array(section, "playlists")), call, this::brivalorPlaylist)
                            : brivalorPage(items(section, "sections"), call, c -> {
                                JsonObject category = new JsonObject();
                                category.add("id", c.get("id"));
                                category.add("title", c.get("title"));
                                return category;
                            }));
                }
                JsonObject category = byId(section, "sections", id);
                if (category == null || p.length < 3) {
                    return missing;
                }
                return p[2].equals("albums") ? ok(brivalorPage(listed(s, "albums", array(category, "albums")), call, this::brivalorAlbum))
                        : p[2].equals("tracks") ? ok(brivalorPage(listed(s, "tracks", array(category, "tracks")), call, this::brivalorTrack))
                        : ok(brivalorPage(listed(s, "playlists", array(category, "playlists")), call, this::brivalorPlaylist));
            }
        }
    }

    private static JsonObject brivalorMe(JsonObject account) {
        JsonObject me = new JsonObject();
        me.add("id", account.get("id"));
        me.add("name", account.get("name"));
        me.add("territory", account.get("territory"));
        me.add("url", account.get("url"));
        return me;
    }

    /** The user's own lists: playlists, favourite tracks, collected albums and playlists, daily tracks. */
    private Reply brivalorMine(Call call, JsonObject s, JsonObject account, String[] p) {
        JsonObject mine = object(account, "favorites");
        Reply missing = brivalorError(404, "Resource not found");
        JsonObject done = new JsonObject();
        switch (p[1]) {
            case "daily-recommended-tracks":
                return ok(brivalorPage(listed(s, "tracks", array(account, "daily")), call, this::brivalorTrack));
            case "favorite":
            case "album-collection":
            case "playlist-collection": {
                String kind = p[1].equals("favorite") ? "tracks" : p[1].equals("album-collection") ? "albums" : "playlists";
                if (call.method.equals("GET")) {
                    return ok(brivalorPage(listed(s, kind, array(mine, kind)), call,
                            kind.equals("tracks") ? this::brivalorTrack : kind.equals("albums") ? this::brivalorAlbum : this::brivalorPlaylist));
                }
                // {"track_id": id}, or {"track_ids"|"album_ids"|"playlist_ids": [ids]}
                JsonArray list = new JsonArray();
                for (JsonElement value : call.body.asMap().values()) {
                    if (value.isJsonArray()) {
                        list.addAll(value.getAsJsonArray());
                    } else {
                        list.add(value);
                    }
                }
                for (JsonElement id : list) {
                    if (byId(s, kind, id.getAsString()) == null) {
                        return missing;
                    }
                    toggle(array(mine, kind), id.getAsString(), call.method.equals("POST"));
                }
                return ok(done);
            }
            case "playlists":
                break;
            default:
                return missing;
        }
        if (p.length == 2) {
            if (call.method.equals("POST")) {
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", "mine-" + ++issued);
                playlist.add("title", call.body.get("title"));
                playlist.add("owner", account.get("id"));
                playlist.add("tracks", new JsonArray());
                array(s, "playlists").add(playlist);
                return ok(wrap("id", playlist.get("id")));
            }
            if (call.method.equals("DELETE")) {
                for (JsonElement id : call.body.getAsJsonArray("playlist_ids")) {
                    JsonObject playlist = byId(s, "playlists", id.getAsString());
                    if (playlist == null || !str(account, "id").equals(str(playlist, "owner"))) {
                        return missing;
                    }
                    array(s, "playlists").remove(playlist);
                }
                return ok(done);
            }
            return ok(brivalorPage(where(s, "playlists", "owner", str(account, "id")), call, this::brivalorPlaylist));
        }
        JsonObject playlist = byId(s, "playlists", p[2]);
        if (playlist == null || !str(account, "id").equals(str(playlist, "owner"))) {
            return missing;
        }
        if (p.length == 3) {
            return ok(brivalorPlaylist(playlist));
        }
        if (call.method.equals("POST")) {
            for (JsonElement id : call.body.getAsJsonArray("track_ids")) {
                if (byId(s, "tracks", id.getAsString()) == null) {
                    return missing;
                }
                array(playlist, "tracks").add(id);
            }
            return ok(done);
        }
        return ok(brivalorPage(listed(s, "tracks", array(playlist, "tracks")), call, this::brivalorTrack));
    }

    // ---- the Torlenia broker (Amazon Music): hypermedia JSON, each entry naming its own URL

    private String torleniaUrl(Call call, String path) {
        return call.base + TORLENIA + (path.isEmpty() ? "" : "/" + path);
    }

    private static JsonArray ids(String type, String id) {
        JsonArray ids = new JsonArray();
        ids.add("amazon");
        ids.add(type);
        ids.add(id);
        return ids;
    }

    private static JsonObject action(String url) {
        return wrap("url", new JsonPrimitive(url));
    }

    private JsonObject torleniaEntry(Call call, String type, JsonObject item, JsonObject account) {
        JsonObject s = service("amazon"), entry = new JsonObject();
        entry.add("id", ids(type, str(item, "id")));
        entry.addProperty("title", name(item));
        entry.addProperty("url", torleniaUrl(call, type + "/" + str(item, "id")));
        if (type.equals("track")) {
            entry.add("duration", item.get("duration"));
            JsonObject album = byId(s, "albums", str(item, "album")), artist = byId(s, "artists", str(item, "artist"));
            if (album != null) {
                entry.add("album", wrap("title", album.get("title")));
            }
            if (artist != null) {
                entry.add("artist", wrap("title", artist.get("name")));
            }
            JsonObject like = new JsonObject(), actions = new JsonObject();
            String liked = account == null ? null : str(object(account, "likes"), str(item, "id"));
            like.add("status", liked == null ? null : JsonParser.parseString(liked));
            for (String choice : new String[] {"positive", "negative", "neutral"}) {
                actions.add(choice, action(torleniaUrl(call, "like/" + str(item, "id") + "?status=" + choice)));
            }
            like.add("actions", actions);
            entry.add("actions", wrap("like", like));
        }
        return entry;
    }

    private JsonObject torleniaPage(Call call, String type, String id, String title, List<JsonObject> entries) {
        JsonObject page = new JsonObject();
        page.add("id", ids(type, id));
        page.addProperty("title", title);
        JsonArray list = new JsonArray();
        entries.forEach(list::add);
        page.add("content", wrap("entries", list));
        return page;
    }

    /** The entries of a section: its sub-sections as directories, then its playlists, albums and tracks. */
    private List<JsonObject> torleniaEntries(Call call, JsonObject s, JsonObject section, JsonObject account) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject sub : items(section, "sections")) {
            entries.add(torleniaEntry(call, "directory", sub, account));
        }
        for (String kind : new String[] {"playlist", "album", "track"}) {
            for (JsonObject item : listed(s, kind + "s", array(section, kind + "s"))) {
                entries.add(torleniaEntry(call, kind, item, account));
            }
        }
        return entries;
    }

    /**
     * The device a request comes from: the partner id of its signature. An unsigned request (the
     * app's first one to an address, which only reads the clock, and the stand-in renderer's) counts
     * as the device without a partner id.
     */
    private String partner(Call call) {
        String signature = call.header("Authorization");
        if (signature == null) {
            return "";
        }
        String pair = new String(Base64.getUrlDecoder().decode(signature), StandardCharsets.UTF_8);
        return pair.substring(0, Math.max(pair.indexOf(':'), 0));
    }

    private Reply torlenia(Call call, String rest) {
        JsonObject s = service("amazon");
        if (rest.equals("authorize")) {
            return signInPage("amazon", call, account -> {
                partners.put(call.param("partner"), account);
                return redirect(call.param("return"));
            });
        }
        String partner = partner(call);
        JsonObject account = partners.get(partner);
        String[] p = rest.split("/");
        JsonObject authentication = new JsonObject();
        switch (p[0]) {
            case "":
                JsonObject root = torleniaPage(call, "directory", "root", "Amazon Music",
                        account == null ? List.of() : torleniaEntries(call, s, wrap("sections", array(s, "sections")), account));
                root.add("actions", wrap("authentication", authentication));
                if (account == null) {
                    authentication.add("actions", wrap("login", action(torleniaUrl(call, "login"))));
                    return ok(root);
                }
                authentication.add("actions", wrap("logout", action(torleniaUrl(call, "logout"))));
                JsonObject info = new JsonObject();
                info.add("id", ids("account", str(account, "id")));
                info.add("title", account.get("title"));
                JsonObject user = new JsonObject();
                user.add("id", ids("user", str(account, "id")));
                user.add("title", account.get("user"));
                info.add("user", user);
                root.add("account", info);
                root.add("search", action(torleniaUrl(call, "search")));
                return ok(root);
            case "login": {
                JsonObject button = new JsonObject();
                button.addProperty("type", "oauth");
                button.addProperty("title", "Sign in with Amazon");
                button.addProperty("url", torleniaUrl(call, "oauth") + "?return=%return%");
                JsonArray buttons = new JsonArray();
                buttons.add(button);
                return ok(wrap("oauth", wrap("buttons", buttons)));
            }
            case "oauth":
                return ok(action(torleniaUrl(call, "authorize") + "?partner=" + encode(partner) + "&return=" + encode(call.param("return"))));
            case "logout":
                partners.remove(partner);
                return ok(new JsonObject());
            default:
                break;
        }
        if (account == null) {
            return new Reply(401, wrap("message", wrap("title", new JsonPrimitive("Please sign in"))));
        }
        Reply missing = new Reply(404, wrap("message", wrap("title", new JsonPrimitive("Not found"))));
        String id = p.length > 1 ? p[1] : null;
        switch (p[0]) {
            case "search": {
                List<JsonObject> found = new ArrayList<>();
                for (String kind : new String[] {"playlist", "album", "track"}) {
                    for (JsonObject item : search(s, kind + "s", call.param("q"))) {
                        found.add(torleniaEntry(call, kind, item, account));
                    }
                }
                return ok(torleniaPage(call, "directory", "search", call.param("q"), found));
            }
            case "directory": {
                JsonObject section = nested(s, id);
                return section == null ? missing : ok(torleniaPage(call, "directory", id, name(section), torleniaEntries(call, s, section, account)));
            }
            case "playlist":
            case "album": {
                JsonObject item = byId(s, p[0] + "s", id);
                if (item == null) {
                    return missing;
                }
                List<JsonObject> tracks = p[0].equals("album") ? where(s, "tracks", "album", id) : listed(s, "tracks", array(item, "tracks"));
                List<JsonObject> entries = new ArrayList<>();
                tracks.forEach(t -> entries.add(torleniaEntry(call, "track", t, account)));
                return ok(torleniaPage(call, p[0], id, name(item), entries));
            }
            case "track": {
                JsonObject track = byId(s, "tracks", id);
                return track == null ? missing : ok(torleniaEntry(call, "track", track, account));
            }
            case "like": {
                JsonObject track = byId(s, "tracks", id);
                if (track == null) {
                    return missing;
                }
                String status = call.param("status");
                JsonObject likes = object(account, "likes");
                if ("neutral".equals(status)) {
                    likes.remove(id);
                } else {
                    likes.addProperty(id, "positive".equals(status));
                }
                return ok(wrap("content", torleniaEntry(call, "track", track, account)));
            }
            default:
                return missing;
        }
    }
}
