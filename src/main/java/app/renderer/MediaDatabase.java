/*
 * Declares the media database that PlayerController.getMediaDb hands out. Lookups come in two
 * forms: the get*Item methods that take an SQLiteDatabase and build a DisplayDataObject from it,
 * and methods with no database argument that return a MediaItem, lists, ids or strings. Listing is
 * asynchronous: loadAsync, loadItemsAsync and queryItemsAsync return nothing and report through a
 * ListCallback.
 */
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

    boolean isDatabaseEntry(String entry);

    /**
     * Its arguments match loadItemsAsync; both deliver their result through the callback rather
     * than a return value, so callers must not expect the list once the call returns.
     */
    void queryItemsAsync(String str, int i, int i2, int i3, ListCallback callback);

    boolean isOpen();

    /**
     * Closes the database connection.
     */
    void close();

    void browseServer(String str, Callback2 callback2);

    MediaItem getItem(String id);

    /**
     * The get*Item methods run against the SQLiteDatabase the caller passes in rather than a
     * connection obtained inside the method.
     */
    DisplayDataObject getAudioItem(SQLiteDatabase db, String str);

    List getAllItems();

    DisplayDataObject getDisplayItem(SQLiteDatabase db, String str);

    void loadItemsAsync(String str, int i, int i2, int i3, ListCallback callback);

    void deleteAll();

    void loadAsync(String str, ListCallback callback);

    DisplayDataObject getAudioItemWithFilter(SQLiteDatabase db, String str, AlbumSort albumSort);

    int getSchemaVersion();

    void removeItem(String str);

    DisplayDataObject getAlbumItem(SQLiteDatabase db, String str);

    /**
     * Returns the current file path of this database.
     */
    String getDbPath();

    int getDbVersion();

    DisplayDataObject getDisplayItemByTitle(SQLiteDatabase db, String str);

    ArrayList listItemIds(boolean z, String str);

    String getItemValue(boolean z, String str);

    DisplayDataObject getPlaylistItem(SQLiteDatabase db, String str);

    DisplayDataObject getVideoItemWithFilter(SQLiteDatabase db, String str, AlbumSort albumSort);

    String getItemField(String str);

    void commitChanges();

    DisplayDataObject getDetailItem(SQLiteDatabase db, String str, AlbumSort albumSort);

    String getDatabaseKey();

    /**
     * ListCallback receives an id, the item list and an int total. Because total is passed apart
     * from the list, it can differ from the size of the list.
     */
    interface ListCallback {
        void onList(String id, ArrayList items, int total);
    }
}
