/*
 * Adapts MediaDatabase onto the shared MediaLibraryDatabase instance, which it looks up on every
 * call from a weakly held Context. Most methods take the object's lock, fetch the instance,
 * delegate a single call, and return null or false when no instance is available. The asynchronous
 * loaders, removeItem and commitChanges skip the lock. A database is selected through
 * isDatabaseEntry, which sets the file name and then reopens through initTables. browseServer goes
 * to the LuminController singleton directly and pages through entries one at a time.
 */
package app.control;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;
import com.drataro.upnpcontroller.manager.upnp.data.DisplayDataObject;

import app.browse2.MediaItem;
import app.model.AlbumSort;
import app.model.Callback2;
import app.renderer.MediaDatabase;
import util.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LibraryDatabase implements MediaDatabase {
    public static final String TAG = "k1.c";

    /**
     * Guards the static MediaLibraryDatabase state and the instance calls, so that setting the
     * file name and reopening happen as one step relative to the other locked methods.
     */
    public final Object lock = new Object();
    /**
     * Held weakly so this adapter does not keep the Context alive; once the Context is collected,
     * getDatabase passes null to getInstance.
     */
    public WeakReference contextRef;

    public LibraryDatabase(Context context) {
        contextRef = new WeakReference<>(context);

        // Calls getInstance once up front, so the shared instance is first requested at
        // construction rather than on the first query.
        getDatabase();
    }

    /**
     * Resolves the instance again on each call instead of caching it, so every caller sees
     * whatever getInstance currently returns.
     */
    public final MediaLibraryDatabase getDatabase() {
        Context context = null;
        if (this.contextRef != null) {
            context = (Context) this.contextRef.get();
        }

        return MediaLibraryDatabase.getInstance(context);
    }

    @Override
    public String getDatabaseKey() {
        // This is a static read that needs no instance; the lock only orders it against file-name
        // changes made in isDatabaseEntry.
        synchronized (lock) {
            return MediaLibraryDatabase.getVersionDate();
        }
    }

    @Override
    public int getDbVersion() {
        synchronized (lock) {
            return MediaLibraryDatabase.getVersionCount();
        }
    }

    @Override
    public String getDbPath() {
        synchronized (lock) {
            return MediaLibraryDatabase.getDbFileName();
        }
    }

    @Override
    public int getSchemaVersion() {
        synchronized (lock) {
            return MediaLibraryDatabase.getAlbumTotal();
        }
    }

    /**
     * Only checks that an instance exists; unlike isOpen, it does not require library content.
     */
    public boolean isOpen2() {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            return database != null;
        }
    }

    @Override
    public boolean isOpen() {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            return database != null && database.hasLibraryContent();
        }
    }

    /**
     * Reopens the instance so that a newly set file name takes effect. An SQLException is printed
     * and reported as false, and a missing instance also gives false.
     */
    public boolean initTables() {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                try {
                    database.reopen();

                    return true;
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
    }

    @Override
    public boolean isDatabaseEntry(String entry) {
        synchronized (lock) {
            // Example: entry "living" sets the file name to "living.db" before the reopen. The
            // lock is reentrant, so calling initTables while already holding it does not block.
            MediaLibraryDatabase.setDbFileName(entry + ".db");

            return initTables();
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Runs without the lock, and results arrive only through the callback. When there is no
     * instance, the callback is never called.
     */
    @Override
    public void loadAsync(String str, MediaDatabase.ListCallback callback) {
        MediaLibraryDatabase database = getDatabase();
        if (database != null) {
            database.browseAccess(str, callback);
        }
    }

    @Override
    public MediaItem getItem(String obj) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return MediaItemMapper.fromMediaObject(database.readMediaObject(obj));
            }
            return null;
        }
    }

    @Override
    public String getItemValue(boolean z, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.readYear(z, str);
            }
            return null;
        }
    }

    /**
     * Like the async loaders, this runs without taking the lock.
     */
    @Override
    public void removeItem(String str) {
        MediaLibraryDatabase database = getDatabase();
        if (database != null) {
            database.removeCaches(str);
        }
    }

    @Override
    public void deleteAll() {
        synchronized (lock) {
            // The reset is static, so it needs no instance and has no null check, unlike the other
            // methods.
            MediaLibraryDatabase.reset();
        }
    }

    /**
     * The caller's SQLiteDatabase handle is passed through unchanged. This method and each query
     * method below map to one MediaLibraryDatabase query and return null when there is no
     * instance.
     */
    @Override
    public DisplayDataObject getAudioItem(SQLiteDatabase db, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryLastModBrowse(db, str);
            }
            return null;
        }
    }

    @Override
    public String getItemField(String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.readYearMonth(str);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getAudioItemWithFilter(SQLiteDatabase db, String str, AlbumSort albumSort) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryComposerBrowse(db, str, albumSort);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getVideoItemWithFilter(SQLiteDatabase db, String str, AlbumSort albumSort) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryArtistBrowse(db, str, albumSort);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getDisplayItem(SQLiteDatabase db, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.querySongBrowse(db, str);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getDisplayItemByTitle(SQLiteDatabase db, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryGenreBrowse(db, str);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getAlbumItem(SQLiteDatabase db, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryAlbumBrowse(db, str);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getDetailItem(SQLiteDatabase db, String str, AlbumSort albumSort) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryAlbumArtistBrowse(db, str, albumSort);
            }
            return null;
        }
    }

    @Override
    public DisplayDataObject getPlaylistItem(SQLiteDatabase db, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.queryYearBrowse(db, str);
            }
            return null;
        }
    }

    /**
     * Returns null rather than an empty list when there is no instance, and listItemIds does the
     * same, so callers must check for null.
     */
    @Override
    public List getAllItems() {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.listAlbumIds();
            }
            return null;
        }
    }

    @Override
    public ArrayList listItemIds(boolean z, String str) {
        synchronized (lock) {
            MediaLibraryDatabase database = getDatabase();
            if (database != null) {
                return database.searchObjectIds(z, str);
            }
            return null;
        }
    }

    /**
     * Runs without the lock and only clears the instance's caches.
     */
    @Override
    public void commitChanges() {
        MediaLibraryDatabase database = getDatabase();
        if (database != null) {
            database.clearCaches();
        }
    }

    @Override
    public void loadItemsAsync(String str, int i, int i2, int i3, ListCallback callback) {
        MediaLibraryDatabase database = getDatabase();
        if (database != null) {
            database.searchServer(str, i, i2, i3, callback);
        }
    }

    @Override
    public void queryItemsAsync(String str, int i, int i2, int i3, ListCallback callback) {
        MediaLibraryDatabase database = getDatabase();
        if (database != null) {
            database.browseServer(str, i, i2, i3, callback);
        }
    }

    /**
     * Paging always starts at index 0.
     */
    @Override
    public void browseServer(String str, Callback2 callback2) {
        browseRecursive(str, 0, callback2);
    }

    // Browses one entry at a time, skipping entries whose title starts with ">>",
    // until an entry is delivered or the server returns nothing more.
    public void browseRecursive(String str, int i, Callback2 callback2) {
        // Set to 1 once the callback has been given a result, and left at 0 while another entry
        // still has to be fetched.
        int done = 0;
        try {
            // Asks for exactly one object starting at index i, so each level of recursion inspects
            // a single entry.
            MediaObject[] mediaObjects = LuminController.getInstance().BrowseServer(str, i, 1);
            if (mediaObjects == null || mediaObjects.length <= 0) {
                done = 1;
                if (callback2 != null) {
                    callback2.onResult(null);
                }
            } else {
                done = 0;
                // Because only one object is requested, the loop body runs at most once.
                for (int index = 0; index < 1 && index < mediaObjects.length && done == 0; index += 1) {
                    MediaItem mediaItem = MediaItemMapper.fromMediaObject(mediaObjects[index]);

                    // Example: titles ">>More", ">>Next" and "Song" at indexes 0, 1 and 2 lead to
                    // calls with i = 0, 1 and 2, and "Song" is delivered. An item with a null name
                    // is delivered too. With a null callback2 nothing is ever delivered, so paging
                    // continues until the server returns nothing.
                    if ((mediaItem == null || mediaItem.name == null || !mediaItem.name.startsWith(">>")) && callback2 != null) {
                        done = 1;
                        callback2.onResult(mediaItem);
                    }
                }
            }
            // If the server returns nothing, or an exception is logged below, the callback
            // receives null.
            if (done == 0) {
                // Each skipped entry adds one more level of recursion.
                browseRecursive(str, i + 1, callback2);
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            // Checks done first, so a callback that has already received a result is not called
            // again with null.
            if (done == 0 && callback2 != null) {
                callback2.onResult(null);
            }
        }
    }

}
