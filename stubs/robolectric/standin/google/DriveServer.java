/*
 * Answers a subset of the Drive v3 files calls from an in-memory map on a local HTTP server,
 * handling one request at a time under the server's lock.
 */
package standin.google;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google Drive (the v3 REST API at www.googleapis.com): one HTTP server on 127.0.0.1
 * that keeps the files it is given in memory and answers the calls the app's Drive client makes:
 * files.list (with a q of "mimeType = / != '...'", "name = '...'" and "'id' in parents", joined by
 * "and"; pageSize and pageToken), files.create with metadata only or with a resumable upload,
 * files.get with alt=media, files.update of metadata (PATCH, or POST with X-HTTP-Method-Override)
 * and files.delete; an upload past the storage quota is refused. start() points the app's setting
 * "google.drive.url" at it.
 */
public final class DriveServer {
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** One file as Drive keeps it; content is null for a folder. */
    public static final class DriveFile {
        public final String id;
        public String name, mimeType, description;
        public List<String> parents = new ArrayList<>();
        public long modifiedTime;
        public byte[] content;

        DriveFile(String id) {
            this.id = id;
        }
    }

    /** The bytes the account may keep; an upload past it is refused (403), as Drive does when storage is full. */
    public volatile long quota = Long.MAX_VALUE;
    public volatile int refused;
    private final Map<String, DriveFile> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private int nextId;
    private HttpServer server;

    public DriveServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("google.drive.url", url(""));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("google.drive.url");
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** Adds a file (a folder when content is null) as another client of the same account would. */
    public synchronized DriveFile add(String parentId, String name, byte[] content) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("name", name);
        metadata.addProperty("mimeType", content == null ? FOLDER : "application/octet-stream");
        JsonArray parents = new JsonArray();
        parents.add(parentId);
        metadata.add("parents", parents);
        return create(metadata, content);
    }

    /** The file of this name in this folder, or null. */
    public DriveFile find(String parentId, String name) {
        synchronized (files) {
            for (DriveFile file : files.values()) {
                if (file.name.equals(name) && file.parents.contains(parentId)) {
                    return file;
                }
            }
        }
        return null;
    }

    private synchronized DriveFile create(JsonObject metadata, byte[] content) {
        DriveFile file = new DriveFile("f" + (++nextId));
        file.mimeType = "application/octet-stream";
        file.modifiedTime = System.currentTimeMillis();
        update(file, metadata);
        file.content = FOLDER.equals(file.mimeType) ? null : content == null ? new byte[0] : content;
        files.put(file.id, file);
        return file;
    }

    private static void update(DriveFile file, JsonObject metadata) {
        if (metadata.has("name")) file.name = metadata.get("name").getAsString();
        if (metadata.has("mimeType")) file.mimeType = metadata.get("mimeType").getAsString();
        if (metadata.has("description")) file.description = metadata.get("description").getAsString();
        if (metadata.has("parents")) {
            file.parents.clear();
            for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                file.parents.add(parent.getAsString());
            }
        }
        file.modifiedTime = metadata.has("modifiedTime")
                ? OffsetDateTime.parse(metadata.get("modifiedTime").getAsString()).toInstant().toEpochMilli()
                : System.currentTimeMillis();
    }

    private static JsonObject json(DriveFile file) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", file.id);
        o.addProperty("name", file.name);
        o.addProperty("mimeType", file.mimeType);
        JsonArray parents = new JsonArray();
        file.parents.forEach(parents::add);
        o.add("parents", parents);
        if (file.content != null) o.addProperty("size", Long.toString(file.content.length));
        o.addProperty("modifiedTime", Instant.ofEpochMilli(file.modifiedTime).toString());
        if (file.description != null) o.addProperty("description", file.description);
        return o;
    }

    /** Whether a file matches a query such as "mimeType != 'x' and name = 'a\'b' and 'id' in parents". */
    private static boolean matches(DriveFile file, String q) {
        List<String> values = new ArrayList<>();
        StringBuilder shape = new StringBuilder();
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c != '\'') {
                shape.append(c);
                continue;
            }
            StringBuilder value = new StringBuilder();
            for (i++; q.charAt(i) != '\''; i++) {
                value.append(q.charAt(i) == '\\' ? q.charAt(++i) : q.charAt(i));
            }
            values.add(value.toString());
            shape.append('?');
        }
        int v = 0;
        // Only four clause forms joined by "and" are understood; other Drive query terms, such as
        // contains or trashed, give a 400 here where Drive accepts them.
        for (String clause : shape.toString().split(" and ")) {
            clause = clause.trim();
            if (clause.equals("? in parents")) {
                if (!file.parents.contains(values.get(v++))) return false;
            } else if (clause.equals("name = ?")) {
                if (!values.get(v++).equals(file.name)) return false;
            } else if (clause.equals("mimeType = ?")) {
                if (!values.get(v++).equals(file.mimeType)) return false;
            } else if (clause.equals("mimeType != ?")) {
                if (values.get(v++).equals(file.mimeType)) return false;
            } else {
                throw new IllegalArgumentException("Invalid Value: " + clause);
            }
        }
        return true;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        try {
            synchronized (this) {
                route(exchange, method, path, params, body);
            }
        } catch (IllegalArgumentException e) {
            error(exchange, 400, e.getMessage());
        }
    }

    private void route(HttpExchange exchange, String method, String path, Map<String, String> params, byte[] body)
            throws IOException {
        String files = "/drive/v3/files", uploads = "/upload/drive/v3/files";
        if (path.equals(files) && method.equals("GET")) {
            int size = params.containsKey("pageSize") ? Integer.parseInt(params.get("pageSize")) : 100;
            // The page token is the plain index of the first file to return, where Drive issues
            // opaque tokens; the fields parameter is never read, so every response carries all of
            // json()'s fields where Drive returns only those requested.
            int from = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
            List<DriveFile> found = new ArrayList<>();
            for (DriveFile file : this.files.values()) {
                if (!params.containsKey("q") || matches(file, params.get("q"))) found.add(file);
            }
            JsonObject list = new JsonObject();
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + size); i++) page.add(json(found.get(i)));
            list.add("files", page);
            if (from + size < found.size()) list.addProperty("nextPageToken", Integer.toString(from + size));
            send(exchange, 200, list);
        } else if (path.equals(files) && method.equals("POST")) {
            send(exchange, 200, json(create(metadata(body), null)));
        } else if (path.equals(uploads) && method.equals("POST") && "resumable".equals(params.get("uploadType"))) {
            String session = Integer.toString(++nextId);
            this.uploads.put(session, metadata(body));
            exchange.getResponseHeaders().set("Location", url("upload/drive/v3/files?uploadType=resumable&upload_id=" + session));
            send(exchange, 200, new JsonObject());
        } else if (path.equals(uploads) && method.equals("PUT") && this.uploads.containsKey(params.get("upload_id"))) {
            long used = body.length;
            for (DriveFile file : this.files.values()) used += file.content == null ? 0 : file.content.length;
            if (used > quota) {
                refused++;
                error(exchange, 403, "The user's Drive storage quota has been exceeded.");
                return;
            }
            // The whole upload comes from one PUT and completes at once; Drive's resumable
            // protocol also allows chunked PUTs with Content-Range answered by 308, which this
            // does not handle.
            send(exchange, 200, json(create(this.uploads.remove(params.get("upload_id")), body)));
        } else if (path.startsWith(files + "/") && this.files.containsKey(path.substring(files.length() + 1))) {
            DriveFile file = this.files.get(path.substring(files.length() + 1));
            if (method.equals("GET") && "media".equals(params.get("alt"))) {
                if (file.content == null) throw new IllegalArgumentException("Only files with binary content can be downloaded.");
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.content.length == 0 ? -1 : file.content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file.content);
                }
            } else if (method.equals("PATCH")) {
                update(file, metadata(body));
                send(exchange, 200, json(file));
            } else if (method.equals("DELETE")) {
                // Only the file itself is removed; Drive also deletes the user's own descendants
                // of a deleted folder, while here its children keep a parent id that no longer
                // exists.
                this.files.remove(file.id);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                error(exchange, 405, "Method not allowed");
            }
        } else {
            error(exchange, 404, "File not found: " + path);
        }
    }

    private static JsonObject metadata(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        send(exchange, code, o);
    }

    private static void send(HttpExchange exchange, int code, JsonObject o) throws IOException {
        byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
