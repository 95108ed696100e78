/*
 * get() builds a new server only when the library path or the file's modification time differs
 * from the last build, and each build takes the next database version, so forget() and then get()
 * give a new version even for an unchanged file. The constructor fills the shared maps objects (by
 * id) and children (by container id), and after reading a file it sets every object's DIDL-Lite
 * once all res formats are known; browse, search and writeDatabase only read those maps
 * afterwards. Search gathers everything below a container and filters it with a small recursive
 * parser of the criteria, while parse turns one DIDL-Lite string back into an object.
 */
package standin.platinum;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.velrevo.platinum.MediaObject;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the media server side of the player's native library: one UPnP media server whose
 * content comes from a plain library file, a tab-separated table whose first line names the
 * columns (title, album, albumartist, artist, composer, genre, date, added, track, duration in
 * seconds, uri, art; several artists or genres are separated by "|"; the optional columns mime,
 * samplerate and bitdepth give the stream's format, written into the res element as a server
 * does, "*" or nothing when empty). The file is named by the
 * system property "standin.library". The content tree is "0" with the containers Albums, Artists
 * and Genres; browse, search, the server database that SQLService downloads and DIDL parsing all
 * answer from it. A small sample library is stubs/platinum-library.tsv.
 */
public final class MediaServer {
    static final String ROOT = "0", ALBUMS = "0$albums", ARTISTS = "0$artists", GENRES = "0$genres";
    static final String CLASS_FOLDER = "object.container.storageFolder";

    private static MediaServer loaded;
    private static String loadedKey;
    private static int loads;

    final Map<String, MediaObject> objects = new LinkedHashMap<>();
    final Map<String, List<String>> children = new HashMap<>();
    /** the columns "added" (album last modified) of each track id */
    private final Map<String, String> added = new HashMap<>();
    /** the res attributes (protocolInfo and the format) of each track id */
    private final Map<String, String> formats = new HashMap<>();
    /** the library file's time, the date of the database version */
    final String modified;
    /** the database version: how many libraries the server has read */
    final int version = ++loads;

    /** The library of the file that "standin.library" names now; empty without one. */
    static synchronized MediaServer get() {
        String path = System.getProperty("standin.library", "");
        File file = new File(path);
        String key = path + "@" + file.lastModified();
        if (!key.equals(loadedKey)) {
            loaded = new MediaServer(path.isEmpty() ? null : file);
            loadedKey = key;
        }
        return loaded;
    }

    /** Drops the library read: the next one is read again, under a new database version. */
    static synchronized void forget() {
        loadedKey = null;
    }

    private MediaServer(File file) {
        modified = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(file == null ? 0 : file.lastModified()));
        add(null, ROOT, "Root", CLASS_FOLDER);
        add(ROOT, ALBUMS, "Albums", CLASS_FOLDER);
        add(ROOT, ARTISTS, "Artists", CLASS_FOLDER);
        add(ROOT, GENRES, "Genres", CLASS_FOLDER);
        if (file == null) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            List<String> header = Arrays.asList(in.readLine().toLowerCase(Locale.US).split("\t"));
            Map<String, String> albumIds = new HashMap<>(), personIds = new HashMap<>(), genreIds = new HashMap<>();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < header.size() && i < cells.length; i++) {
                    row.put(header.get(i), cells[i].trim());
                }
                String title = value(row, "title"), album = value(row, "album"), art = value(row, "art"), date = value(row, "date");
                String[] albumArtist = list(row, "albumartist"), artist = list(row, "artist"), genre = list(row, "genre");
                if (albumArtist.length == 0) {
                    albumArtist = artist;
                }
                String albumKey = album + "\t" + String.join("|", albumArtist);
                String albumId = albumIds.get(albumKey);
                if (albumId == null) {
                    albumId = ALBUMS + "$" + (albumIds.size() + 1);
                    albumIds.put(albumKey, albumId);
                    MediaObject a = new MediaObject(albumId, ALBUMS, album, album, albumArtist, albumArtist, null, genre, 0, 0, date, art,
                            null, null, MediaObject.CLASS_AUDIO_ALBUM, null, null);
                    put(ALBUMS, a);
                }
                String id = "t" + (added.size() + 1);
                int track = number(value(row, "track")), duration = number(value(row, "duration"));
                String uri = value(row, "uri");
                MediaObject t = new MediaObject(id, albumId, title, album, albumArtist, artist, list(row, "composer"), genre, track, duration,
                        date, art, null, null, MediaObject.CLASS_AUDIO_TRACK, uri, null);
                put(albumId, t);
                added.put(id, row.containsKey("added") ? value(row, "added") : date);
                formats.put(id, format(value(row, "mime"), value(row, "samplerate"), value(row, "bitdepth")));
                for (String name : artist) {
                    children.get(container(personIds, ARTISTS, name, MediaObject.CLASS_ARTIST)).add(id);
                }
                for (String name : genre) {
                    children.get(container(genreIds, GENRES, name, MediaObject.CLASS_MUSICGENRE)).add(id);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("library file " + file, e);
        }
        for (MediaObject o : objects.values()) {
            o.setDIDL(didl(o, formats.getOrDefault(o.getObjectId(), format("", "", ""))));
        }
    }

    private static String value(Map<String, String> row, String column) {
        String v = row.get(column);
        return v == null ? "" : v;
    }

    private static String[] list(Map<String, String> row, String column) {
        String v = value(row, column);
        return v.isEmpty() ? new String[0] : v.split("\\s*\\|\\s*");
    }

    private static int number(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private void add(String parent, String id, String title, String type) {
        put(parent, new MediaObject(id, parent == null ? "-1" : parent, title, null, null, null, null, null, 0, 0, null, null,
                null, null, type, null, null));
    }

    private void put(String parent, MediaObject o) {
        objects.put(o.getObjectId(), o);
        children.put(o.getObjectId(), new ArrayList<>());
        if (parent != null) {
            children.get(parent).add(o.getObjectId());
        }
    }

    private String container(Map<String, String> ids, String parent, String name, String type) {
        String id = ids.get(name);
        if (id == null) {
            id = parent + "$" + (ids.size() + 1);
            ids.put(name, id);
            add(parent, id, name, type);
        }
        return id;
    }

    // ---- ContentDirectory: browse and search

    int childCount(String id) {
        List<String> c = children.get(id);
        return c == null ? 0 : c.size();
    }

    MediaObject[] browse(String id, int start, int count) {
        List<String> c = children.get(id);
        return c == null ? null : page(c, start, count);
    }

    private MediaObject[] page(List<String> ids, int start, int count) {
        int from = Math.min(Math.max(start, 0), ids.size());
        int to = count <= 0 ? ids.size() : Math.min(ids.size(), from + count);
        MediaObject[] out = new MediaObject[to - from];
        for (int i = from; i < to; i++) {
            out[i - from] = objects.get(ids.get(i));
        }
        return out;
    }

    /**
     * Every object below container that matches the UPnP search criteria, each once; null when the
     * criteria cannot be read, where a server answers with an error.
     */
    List<String> search(String container, String criteria) {
        LinkedHashSet<String> below = new LinkedHashSet<>();
        collect(container, below);
        List<String> out = new ArrayList<>();
        Criteria c = new Criteria(criteria);
        try {
            for (String id : below) {
                if (c.matches(objects.get(id))) {
                    out.add(id);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return out;
    }

    MediaObject[] search(String container, String criteria, int start, int count) {
        List<String> found = search(container, criteria);
        return found == null ? null : page(found, start, count);
    }

    private void collect(String id, LinkedHashSet<String> out) {
        List<String> c = children.get(id);
        if (c != null) {
            for (String child : c) {
                if (out.add(child)) {
                    collect(child, out);
                }
            }
        }
    }

    /**
     * UPnP ContentDirectory search criteria: expressions of property (upnp:class, dc:title,
     * upnp:artist, upnp:genre), operator (=, contains, derivedfrom) and quoted value, joined with
     * and, or and parentheses.
     */
    private static final class Criteria {
        private final List<String> tokens = new ArrayList<>();
        private int pos;
        private MediaObject object;

        Criteria(String text) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*(\"((?:\\\\.|[^\"])*)\"|[()]|[^\\s()]+)").matcher(text);
            while (m.find()) {
                tokens.add(m.group(2) != null ? "\"" + m.group(2).replace("\\\"", "\"") : m.group(1));
            }
        }

        boolean matches(MediaObject o) {
            object = o;
            pos = 0;
            return or();
        }

        private boolean or() {
            boolean r = and();
            while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("or")) {
                pos++;
                r |= and();
            }
            return r;
        }

        private boolean and() {
            boolean r = factor();
            while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("and")) {
                pos++;
                r &= factor();
            }
            return r;
        }

        private boolean factor() {
            if (tokens.get(pos).equals("(")) {
                pos++;
                boolean r = or();
                pos++;
                return r;
            }
            String property = tokens.get(pos++), op = tokens.get(pos++), value = tokens.get(pos++);
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            List<String> values = values(property);
            String wanted = value, low = value.toLowerCase(Locale.ROOT);
            switch (op) {
                case "=":
                    return values.stream().anyMatch(v -> v.equalsIgnoreCase(wanted));
                case "contains":
                    return values.stream().anyMatch(v -> v.toLowerCase(Locale.ROOT).contains(low));
                case "derivedfrom":
                    return values.stream().anyMatch(v -> v.startsWith(wanted));
                // Any other operator, such as !=, doesNotContain or exists, which UPnP search
                // criteria also define, matches no object here instead of being evaluated.
                default:
                    return false;
            }
        }

        private List<String> values(String property) {
            List<String> out = new ArrayList<>();
            switch (property) {
                case "upnp:class":
                    out.add(object.getObjectType());
                    break;
                case "dc:title":
                    out.add(object.getTitle());
                    break;
                case "upnp:artist":
                    addAll(out, object.getArtist());
                    addAll(out, object.getAlbumArtist());
                    break;
                case "upnp:genre":
                    addAll(out, object.getGenre());
                    break;
                default:
                    break;
            }
            out.removeIf(v -> v == null);
            return out;
        }

        private static void addAll(List<String> out, String[] values) {
            if (values != null) {
                out.addAll(Arrays.asList(values));
            }
        }
    }

    // ---- DIDL-Lite

    private static final String DIDL_HEAD = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";

    /** The res attributes of a stream in this MIME type, sample rate (Hz) and bit depth; each may be empty. */
    static String format(String mime, String sampleRate, String bitDepth) {
        return "protocolInfo=\"http-get:*:" + (mime.isEmpty() ? "*" : esc(mime)) + ":*\""
                + (sampleRate.isEmpty() ? "" : " sampleFrequency=\"" + esc(sampleRate) + "\"")
                + (bitDepth.isEmpty() ? "" : " bitsPerSample=\"" + esc(bitDepth) + "\"");
    }

    static String didl(MediaObject o) {
        return didl(o, format("", "", ""));
    }

    static String didl(MediaObject o, String resAttributes) {
        String tag = o.IsContainer() ? "container" : "item";
        StringBuilder b = new StringBuilder(DIDL_HEAD);
        b.append('<').append(tag).append(" id=\"").append(esc(o.getObjectId())).append("\" parentID=\"")
                .append(esc(o.getParentId())).append("\" restricted=\"1\">");
        element(b, "dc:title", null, o.getTitle());
        element(b, "upnp:class", null, o.getObjectType());
        element(b, "upnp:album", null, o.getAlbum());
        elements(b, "upnp:artist", null, o.getArtist());
        elements(b, "upnp:artist", "AlbumArtist", o.getAlbumArtist());
        elements(b, "upnp:artist", "Composer", o.getComposer());
        elements(b, "upnp:genre", null, o.getGenre());
        element(b, "dc:date", null, o.getDate());
        element(b, "upnp:albumArtURI", null, o.getAlbumArt());
        if (o.getTrack() > 0) {
            element(b, "upnp:originalTrackNumber", null, Integer.toString(o.getTrack()));
        }
        if (o.getItemURI() != null && !o.getItemURI().isEmpty()) {
            int d = o.getDuration();
            b.append(String.format(Locale.US, "<res duration=\"%d:%02d:%02d.000\" %s>", d / 3600, d / 60 % 60, d % 60, resAttributes))
                    .append(esc(o.getItemURI())).append("</res>");
        }
        return b.append("</").append(tag).append("></DIDL-Lite>").toString();
    }

    private static void element(StringBuilder b, String name, String role, String text) {
        if (text != null && !text.isEmpty()) {
            b.append('<').append(name);
            if (role != null) {
                b.append(" role=\"").append(role).append('"');
            }
            b.append('>').append(esc(text)).append("</").append(name).append('>');
        }
    }

    private static void elements(StringBuilder b, String name, String role, String[] texts) {
        if (texts != null) {
            for (String t : texts) {
                element(b, name, role, t);
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the first item or container of a DIDL-Lite document; null when there is none. */
    static MediaObject parse(String didl) {
        if (didl == null) {
            return null;
        }
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            p.setInput(new StringReader(didl));
            String id = null, parent = null, title = null, album = null, date = null, art = null, type = null, uri = null, resolution = null;
            int track = 0, duration = 0;
            List<String> artists = new ArrayList<>(), albumArtists = new ArrayList<>(), composers = new ArrayList<>(), genres = new ArrayList<>();
            int depth = -1;
            for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.END_TAG && p.getDepth() == depth) {
                    break;
                }
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = p.getName();
                if (depth < 0) {
                    if (name.equals("item") || name.equals("container")) {
                        depth = p.getDepth();
                        id = p.getAttributeValue(null, "id");
                        parent = p.getAttributeValue(null, "parentID");
                    }
                    continue;
                }
                String role = p.getAttributeValue(null, "role");
                if (name.equals("res")) {
                    duration = seconds(p.getAttributeValue(null, "duration"));
                    resolution = p.getAttributeValue(null, "resolution");
                }
                String text = p.nextText().trim();
                switch (name) {
                    case "dc:title": title = text; break;
                    case "upnp:album": album = text; break;
                    case "dc:date": date = text; break;
                    case "upnp:albumArtURI": art = text; break;
                    case "upnp:class": type = text; break;
                    case "upnp:genre": genres.add(text); break;
                    case "upnp:originalTrackNumber": track = number(text); break;
                    case "res": if (uri == null) uri = text; break;
                    case "upnp:artist":
                    case "dc:creator":
                        ("AlbumArtist".equalsIgnoreCase(role) ? albumArtists : "Composer".equalsIgnoreCase(role) ? composers : artists).add(text);
                        break;
                    default: break;
                }
            }
            if (depth < 0) {
                return null;
            }
            return new MediaObject(id, parent, title, album, albumArtists.toArray(new String[0]), artists.toArray(new String[0]),
                    composers.toArray(new String[0]), genres.toArray(new String[0]), track, duration, date, art, null, didl,
                    type == null ? "" : type, uri, resolution);
        } catch (Exception e) {
            return null;
        }
    }

    /** "h:mm:ss(.fff)" to whole seconds; 0 when absent. */
    private static int seconds(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        int s = 0;
        for (String part : time.split("\\.")[0].split(":")) {
            s = s * 60 + number(part);
        }
        return s;
    }

    // ---- the server database that SQLService downloads

    /** Writes the library into a new SQLite file at path, in the tables the app's queries read. */
    void writeDatabase(File path, Progress progress) {
        path.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        try {
            db.beginTransaction();
            for (String table : new String[] {"SONG(OBJECTID TEXT, TITLE TEXT, SORTGROUP TEXT)", "ALBUM(OBJECTID TEXT, TITLE TEXT, SORTGROUP TEXT)",
                    "SONG_ALBUM(OBJECTID TEXT, PARENTID TEXT, ALBUM TEXT, SORTORDER INTEGER)", "ALBUM_ARTIST(OBJECTID TEXT, ARTIST TEXT)",
                    "ARTIST(OBJECTID TEXT, ARTIST TEXT)", "COMPOSER(OBJECTID TEXT, COMPOSER TEXT)", "GENRE(OBJECTID TEXT, GENRE TEXT)",
                    "ALBUM_YEAR(OBJECTID TEXT, DATE TEXT, YEAR TEXT)", "YEAR_DATE(OBJECTID TEXT, DATE TEXT, YEAR TEXT)",
                    "ALBUM_LAST_MOD(OBJECTID TEXT, DATE TEXT, YEAR_MONTH TEXT)", "DIDL(OBJECTID TEXT, DIDL TEXT)",
                    "UPDATE_VERSION(VERSION_COUNT INTEGER, DATE TEXT)"}) {
                db.execSQL("CREATE TABLE " + table);
            }
            List<String> albums = children.get(ALBUMS);
            int done = 0;
            for (String albumId : albums) {
                MediaObject a = objects.get(albumId);
                insert(db, "ALBUM", "OBJECTID", albumId, "TITLE", a.getTitle(), "SORTGROUP", sortGroup(a.getTitle()));
                insert(db, "DIDL", "OBJECTID", albumId, "DIDL", a.getDIDL());
                for (String artist : a.getAlbumArtist()) {
                    insert(db, "ALBUM_ARTIST", "OBJECTID", albumId, "ARTIST", artist);
                }
                String lastMod = null;
                for (String id : children.get(albumId)) {
                    MediaObject t = objects.get(id);
                    insert(db, "SONG", "OBJECTID", id, "TITLE", t.getTitle(), "SORTGROUP", sortGroup(t.getTitle()));
                    insert(db, "SONG_ALBUM", "OBJECTID", id, "PARENTID", albumId, "ALBUM", t.getAlbum(), "SORTORDER", Integer.toString(t.getTrack()));
                    insert(db, "DIDL", "OBJECTID", id, "DIDL", t.getDIDL());
                    insert(db, "YEAR_DATE", "OBJECTID", id, "DATE", t.getDate(), "YEAR", year(t.getDate()));
                    for (String artist : t.getArtist()) {
                        insert(db, "ARTIST", "OBJECTID", id, "ARTIST", artist);
                    }
                    for (String composer : t.getComposer()) {
                        insert(db, "COMPOSER", "OBJECTID", id, "COMPOSER", composer);
                    }
                    for (String genre : t.getGenre()) {
                        insert(db, "GENRE", "OBJECTID", id, "GENRE", genre);
                    }
                    String add = added.get(id);
                    if (lastMod == null || add.compareTo(lastMod) > 0) {
                        lastMod = add;
                    }
                }
                insert(db, "ALBUM_YEAR", "OBJECTID", albumId, "DATE", a.getDate(), "YEAR", year(a.getDate()));
                insert(db, "ALBUM_LAST_MOD", "OBJECTID", albumId, "DATE", lastMod, "YEAR_MONTH", lastMod.length() >= 7 ? lastMod.substring(0, 7) : lastMod);
                progress.report(++done, albums.size());
            }
            insert(db, "UPDATE_VERSION", "VERSION_COUNT", Integer.toString(version), "DATE", modified);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    interface Progress {
        void report(int current, int total);
    }

    private static void insert(SQLiteDatabase db, String table, String... columnsAndValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            v.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        db.insertOrThrow(table, null, v);
    }

    private static String year(String date) {
        return date != null && date.length() >= 4 ? date.substring(0, 4) : "";
    }

    /** The section of a name: its ASCII letter in upper case, "!" for other ASCII signs, else "＃". */
    private static String sortGroup(String name) {
        char c = name == null || name.isEmpty() ? ' ' : name.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        return c >= 0x21 && c <= 0x7e ? "!" : "＃";
    }
}
