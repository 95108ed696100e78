package standin.platinum;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;

import static standin.platinum.ShadowLuminController.up;

/**
 * Stand-in, under Robolectric, for the native methods of com.velvenia.SQLService (the player's
 * native library "platinum-jni", which is not available): it "downloads" the stand-in media
 * server's database by writing its library (MediaServer) to <db path>/<server uuid>.db, and reports
 * the scan through the UPnP_Manager callbacks. Other servers have no database to give.
 */
@Implements(className = "com.velvenia.SQLService", isInAndroidSdk = false)
public class ShadowSQLService {
    private static final int STATE_ANALYZING = 0, STATE_DOWNLOADING = 2, STATE_LOADINGALBUMS = 4, STATE_IDLE = 5, STATE_FAIL = 6,
            STATE_COMPLETE = 7;
    private static String dbPath;

    @Resetter
    public static void reset() {
        dbPath = null;
    }

    @Implementation
    protected static void _initSQLDBPath(String path) {
        dbPath = path;
    }

    private static File file(String udn) {
        return new File(dbPath, udn + ".db");
    }

    /**
     * 1: a server whose database is downloaded (the stand-in server with the feature LuminServer);
     * -1: no library database, the server is browsed live (a UPnP-only server, or another one).
     */
    @Implementation
    protected static int _luminServerHandle(String udn) {
        return ShadowLuminController.isServer(udn) && ShadowLuminController.feature("server", "LuminServer") ? 1 : -1;
    }

    private static String root(String udn) {
        return ShadowLuminController.isServer(udn) ? MediaServer.ALBUMS : "";
    }

    @Implementation
    protected static String _findRootByServerMatching(String udn) {
        return root(udn);
    }

    @Implementation
    protected static String _findRootofUPNPClass(String udn, String albumClass, int searchLimit) {
        return root(udn);
    }

    @Implementation
    protected static String _findRootByBrowse(String udn) {
        return root(udn);
    }

    @Implementation
    protected static String _findRootByBrowseString(String udn) {
        return root(udn);
    }

    /** Writes the server database and reports each step; false when there is none to give. */
    private static synchronized boolean download(String udn) {
        up("ScanStateCallback", STATE_ANALYZING);
        if (dbPath == null || !ShadowLuminController.isServer(udn)) {
            up("ScanStateCallback", STATE_FAIL);
            return false;
        }
        up("ScanStateCallback", STATE_DOWNLOADING);
        up("ScanStateCallback", STATE_LOADINGALBUMS);
        MediaServer.get().writeDatabase(file(udn), (current, total) -> up("ScanProgressStatusReturn", current, total));
        up("ScanStateCallback", STATE_COMPLETE);
        up("ScanStateCallback", STATE_IDLE);
        // the new database stands in place of the old one: it is ready
        up("DBReplaceCallback", udn, file(udn).getPath());
        return true;
    }

    @Implementation
    protected static boolean _downloadAndProcessDatabaseFromDevice(String udn) {
        return download(udn);
    }

    @Implementation
    protected static boolean _backGroundDownloadAndProcessDatabaseFromDevice(String udn, boolean checkSameDevice) {
        new Thread(() -> download(udn)).start();
        return true;
    }

    @Implementation
    protected static boolean _loadAllMedia(String root, String udn) {
        return download(udn);
    }

    @Implementation
    protected static void _backGroundloadAllMedia(String root, String udn, boolean checkSameDevice) {
        new Thread(() -> download(udn)).start();
    }

    @Implementation
    protected static boolean _serverDBExist(String udn) {
        return dbPath != null && file(udn).exists();
    }

    @Implementation
    protected static boolean _setupServerDB(String udn) {
        return _serverDBExist(udn);
    }

    @Implementation
    protected static void _removeServerTable(String udn) {
        if (dbPath != null) {
            file(udn).delete();
        }
    }
}
