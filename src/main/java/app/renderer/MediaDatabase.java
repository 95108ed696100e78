package app.renderer;

import android.database.sqlite.SQLiteDatabase;

import com.drataro.upnpcontroller.manager.upnp.data.DisplayDataObject;

import java.util.ArrayList;
import java.util.List;

import app.browse2.MediaItem;
import app.model.AlbumSort;
import app.model.Callback2;

/**
 * File-backed media database (SQLite).
 */
public interface MediaDatabase {

    boolean hasEntry(String id);

    /**
     * Paged query. Results are delivered to listener, not returned.
     */
    void queryItems(String id, int start, int count, int sort, QueryListener listener);

    boolean isOpen();

    /**
     * Closes the database connection.
     */
    void close();

    void loadEntry(String id, Callback2 callback);

    MediaItem getItem(String id);

    /**
     * The load* methods run against the SQLiteDatabase the caller passes in rather than a
     * connection obtained inside the method.
     */
    DisplayDataObject loadFolder(SQLiteDatabase db, String id);

    List getAllEntries();

    DisplayDataObject loadArtist(SQLiteDatabase db, String id);

    void searchItems(String query, int start, int count, int sort, QueryListener listener);

    void clearAll();

    void queryRecent(String id, QueryListener listener);

    DisplayDataObject loadSorted(SQLiteDatabase db, String id, AlbumSort sort);

    int getCount();

    void deleteEntry(String id);

    DisplayDataObject loadAlbum(SQLiteDatabase db, String id);

    /**
     * Returns the current file path of this database.
     */
    String getPath();

    int getVersion();

    DisplayDataObject loadGenre(SQLiteDatabase db, String id);

    ArrayList queryEntries(boolean append, String id);

    String buildQuery(boolean append, String item);

    DisplayDataObject loadTrack(SQLiteDatabase db, String id);

    DisplayDataObject loadPlaylist(SQLiteDatabase db, String id, AlbumSort sort);

    String escapeValue(String value);

    void upgrade();

    DisplayDataObject loadArtistAlbums(SQLiteDatabase db, String id, AlbumSort sort);

    String getDbName();

    interface QueryListener {
        /**
         * items is a raw ArrayList, so receivers must cast its elements.
         */
        void onResult(String id, ArrayList items, int total);
    }
}
