package standin.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the streaming services' web APIs (Tidal v1 and its OAuth flavour, Veltabex, Brivalor
 * and the Torlenia broker): one HTTP server on 127.0.0.1 that answers each request from the JSON
 * documents the run or test gives it, keyed by method and path ("GET /brivalor/me/playlists"; a
 * key without a method means GET). A request with no document gets 404, or for a change (POST, PUT,
 * PATCH, DELETE) an empty object; a document put with a status is answered with that status. Every
 * request is recorded, with its headers, for the caller to check. Documents come from put().
 * start() points the apps' base-URL settings at this server.
 */
public final class StreamingServices {
    public static final String TIDAL_V1 = "/tidalhifi/v1/", TIDAL = "/tidal/v1/", VELTABEX = "/veltabex/api.json/0.2/",
            BRIVALOR = "/brivalor/", TORLENIA = "/torlenia/amazon";

    /** One request as the server received it. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.headers = headers;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final Map<String, JsonElement> documents = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public StreamingServices start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("tidal.v1.url", url(TIDAL_V1));
        System.setProperty("tidal.url", url(TIDAL));
        System.setProperty("veltabex.url", url(VELTABEX));
        System.setProperty("brivalor.url", url(BRIVALOR));
        System.setProperty("torlenia.url", url(TORLENIA));
        return this;
    }

    public void stop() {
        server.stop(0);
        for (String name : new String[]{"tidal.v1.url", "tidal.url", "veltabex.url", "brivalor.url", "torlenia.url"}) {
            System.clearProperty(name);
        }
    }

    /** The absolute URL of a path on this server, for documents that link to other documents. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public StreamingServices put(String key, String json) {
        return put(key, 200, json);
    }

    /** Answers key with the given HTTP status, e.g. a service's error document. */
    public StreamingServices put(String key, int status, String json) {
        documents.put(key(key), JsonParser.parseString(json));
        statuses.put(key(key), status);
        return this;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String key(String key) {
        return key.startsWith("/") ? "GET " + key : key;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        requests.add(new Request(method, path, exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"),
                exchange.getRequestHeaders()));

        JsonElement document = documents.get(method + " " + path);
        int status = 200;
        String text;
        if (document != null) {
            status = statuses.getOrDefault(method + " " + path, 200);
            text = document.toString();
        } else if ("GET".equals(method)) {
            status = 404;
            text = "{}";
        } else {
            text = "{}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Date", date.format(new Date()));
        exchange.getResponseHeaders().set("X-Client-Ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        exchange.getResponseHeaders().set("ETag", Integer.toHexString(text.hashCode()));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
