package util;

import android.content.Context;

import java.io.File;

import app.ConfigManager;
import util.log.DisplayUtils;

/**
 * Directories under the app's storage folder, and deleting and moving files in them.
 */
public class FileUtils {
    /**
     * The named folder under the app's storage folder (see DisplayUtils.getStorageFile), created
     * if missing.
     */
    public static File getDirectory(Context context, String name) {
        File dir = DisplayUtils.getStorageFile(context, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes a file, or a folder with everything in it; a missing file is ignored.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Replaces dest with src.
     */
    public static void moveFile(File src, File dest) {
        if (dest.exists()) {
            dest.delete();
        }
        src.renameTo(dest);
    }

    /**
     * Drops the server's cached index folder (server_index/uuid), which is stale once the
     * server's database has been replaced.
     */
    public static void removeCache(String uuid) {
        Context context = ConfigManager.getInstance().getAppConfig().getContext();
        if (context != null && uuid != null) {
            delete(new File(getDirectory(context, "server_index"), uuid));
        }
    }
}
