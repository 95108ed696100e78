/*
 * Wraps native routines, loaded from the platinum-jni library in the static initializer, that
 * build and maintain a local media database for a server given by its UDN. One lazily created
 * instance runs the two native initializers and keeps their handles. AnalyzeServer picks the path
 * to take. A server the native check marks as type 1 gets a fixed root and a database download,
 * falling back to a full load if that fails. Other servers get a root found by GetAlbumRoot. The
 * remaining public methods each forward to one native call.
 */
package com.velvenia;

public class SQLService {
    private final String TAG = this.getClass().getName();
    private final long cSelf;
    private final long cLuminCtrllerSelf;
    private static SQLService service;
    public static final String CLASS_AUDIO_ALBUM = "object.container.album.musicAlbum";
    public static final String CLASS_AUDIO_ALBUM_O = "object.container.album";

    private SQLService() {
        this.cSelf = this._init();
        this.cLuminCtrllerSelf = this._initLuminCtrller();
    }

    /**
     * The instance is created on the first call, so the native initializers run only then; later
     * calls return the same object.
     */
    public static SQLService getInstance() {
        if (service == null) {
            service = new SQLService();
        }

        return service;
    }

    /**
     * Returns -1 when the native server check returns -1, -2 when no album root is found, and 0
     * otherwise. The outcome of the load does not change the return value: a type 1 server whose
     * download fails still returns 0 after the fallback load.
     */
    public int AnalyzeServer(String MediaServerUDN) {
        int lumintype = this._luminServerHandle(MediaServerUDN);
        if (lumintype == -1) {
            return -1;
        } else {
            String root = "";
            if (lumintype == 1) {
                root = "lumindb://2/";
            } else {
                root = this.GetAlbumRoot(MediaServerUDN);
            }

            // Only a server other than type 1 can reach the -2 branch, since the type 1 root is a
            // fixed non-empty string.
            if (!root.isEmpty()) {
                if (lumintype == 1) {
                    boolean success = this._downloadAndProcessDatabaseFromDevice(MediaServerUDN);
                    // A failed download falls back to loading all media from the fixed root.
                    if (!success) {
                        this._loadAllMedia(root, MediaServerUDN);
                    }
                } else {
                    this._loadAllMedia(root, MediaServerUDN);
                }

                return 0;
            } else {
                return -2;
            }
        }
    }

    public void BGUpdateDatabase(String MediaServerUDN) {
        _backGroundDownloadAndProcessDatabaseFromDevice(MediaServerUDN, Boolean.parseBoolean("false"));
    }

    /**
     * Returns 0 once the background load is started, not when it finishes. An empty root starts
     * nothing and returns -2.
     */
    public int BGUpdateNonLuminServer(String MediaServerUDN, String root) {
        if (!root.isEmpty()) {
            this._backGroundloadAllMedia(root, MediaServerUDN, true);
            return 0;
        } else {
            return -2;
        }
    }

    public boolean DownloadDatabaseFromLUMINL(String MediaServerUDN) {
        return this._downloadAndProcessDatabaseFromDevice(MediaServerUDN);
    }

    /**
     * Tries five root searches in a fixed order and stops at the first non-empty result. Each
     * native search must return an empty string rather than null when it finds nothing, because
     * isEmpty is called on its result. The two class searches use the same strings as
     * CLASS_AUDIO_ALBUM and CLASS_AUDIO_ALBUM_O, each with a search limit of 30.
     */
    public String GetAlbumRoot(String MediaServerUDN) {
        String root = this._findRootByServerMatching(MediaServerUDN);
        if (root.isEmpty()) {
            root = this._findRootofUPNPClass(MediaServerUDN, "object.container.album.musicAlbum", 30);
        }

        if (root.isEmpty()) {
            root = this._findRootofUPNPClass(MediaServerUDN, "object.container.album", 30);
        }

        if (root.isEmpty()) {
            root = this._findRootByBrowse(MediaServerUDN);
        }

        if (root.isEmpty()) {
            root = this._findRootByBrowseString(MediaServerUDN);
        }

        return root;
    }

    public void InitSQLDBPath(String path) {
        this._initSQLDBPath(path);
    }

    /**
     * Passes true for the same-device check; LoadAllMediaClean below differs only by passing
     * false.
     */
    public void LoadAllMediaCheckSame(String root, String MediaServerUDN) {
        this._backGroundloadAllMedia(root, MediaServerUDN, Boolean.parseBoolean("true"));
    }

    public void LoadAllMedia(String root, String MediaServerUDN) {
    }

    public void LoadAllMediaClean(String root, String MediaServerUDN) {
        this._backGroundloadAllMedia(root, MediaServerUDN, Boolean.parseBoolean("false"));
    }

    public boolean ServerDBExist(String MediaServerUDN) {
        return this._serverDBExist(MediaServerUDN);
    }

    public void ServerDBRemove(String MediaServerUDN) {
        this._removeServerTable(MediaServerUDN);
    }

    public boolean SetupServerDB(String MediaServerUDN) {
        return this._setupServerDB(MediaServerUDN);
    }

    public void Stop() {
        this._stopConversion();
    }

    private static native long _init();

    private static native long _initLuminCtrller();

    private static native boolean _loadAllMedia(String root, String MediaServerUDN);

    private static native void _analyzeServer();

    private static native String _findRootofUPNPClass(String MediaServerUDN, String albumclass, int searchlimit);

    private static native String _findRootByServerMatching(String MediaServerUDN);

    private static native String _findRootByBrowse(String MediaServerUDN);

    private static native String _findRootByBrowseString(String MediaServerUDN);

    private static native void _backGroundloadAllMedia(String root, String MediaServerUDN, boolean checkSameDevice);

    private static native void _stopConversion();

    private static native void _rebuildComposerTable(boolean checkSameDevice);

    private static native void _initSQLDBPath(String path);

    private static native boolean _serverDBExist(String MediaServerUDN);

    private static native void _removeServerTable(String MediaServerUDN);

    private static native boolean _setupServerDB(String MediaServerUDN);

    private static native int _loadServerTable(String MediaServerUDN);

    private static native int _luminServerHandle(String MediaServerUDN);

    private static native boolean _downloadAndProcessDatabaseFromDevice(String MediaServerUDN);

    private static native boolean _backGroundDownloadAndProcessDatabaseFromDevice(String MediaServerUDN, boolean checkSameDevice);

    static {
        System.loadLibrary("platinum-jni");
    }
}
