/*
 * Reads a per-server SQLite music library file kept in the image cache directory and turns it into
 * grouped, sectioned listings for browsing, and it also pages live UPnP browse and search results
 * into a shared cache. A single helper comes from getInstance, setServerName names the file, and
 * openDataBase then opens it read-only and stores the library version and album count in statics.
 * Each getAllGroupedKey method runs one grouping query, optionally narrowed by a LIKE search, and
 * records for every group its item count, running start offset, label, parent ID and joined child
 * IDs, plus a table from jump keys to group positions; most also run a second query for per-name
 * totals. BrowseThruUpnp and SearchThruUpnp share CurrentUpnpID and CurrentItemList: each new
 * request replaces the ID, and a background thread fetches pages of 30, hands each to the
 * registered callback, and stops once the ID no longer matches. ClearAllData closes the helper and
 * resets the statics.
 */
package streamplayer.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageCache;

public class ServerDBHelper extends SQLiteOpenHelper {

    /**
     * Read-only handle to the server's library file. Every query method falls back to it when no
     * database is passed in, and openDataBase closes and replaces it.
     */
    private SQLiteDatabase _SqliteDb;
    /**
     * The single shared instance handed out by getInstance. ClearAllData sets it back to null so
     * the next getInstance call builds a fresh helper.
     */
    private static ServerDBHelper _dbHelper;
    /**
     * File name of the server's library inside ImageCache.DirString. It must be set before
     * openDataBase, and ClearAllData resets it to an empty string.
     */
    private static String ServerName;

    /**
     * Jump keys for the name-sorted listings, in the order they appear: "!" for ASCII punctuation
     * and digits, A to Z for Latin letters, then the full-width "＃" for everything else. These are
     * exactly the values keyOfString can return, apart from null, so indexOf always finds a key
     * unless the name is null or empty.
     */
    private final List<String> SectionArrayKey = Arrays.asList("!", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "＃");

    /**
     * Highest VERSION_COUNT in the open library, refreshed by openDataBase. GetDBVersion gives -1
     * when nothing is open or the query fails, and ClearAllData also sets -1.
     */
    public static int ServerDBVersion;
    /**
     * Number of distinct album parent IDs in SONG_ALBUM, refreshed by openDataBase. It is 0 when
     * nothing is open and -1 after ClearAllData.
     */
    public static int ServerAlbumCount;

    // The ID is set, and the cached list changed or handed out, under this helper's lock; workers also read the ID without it.
    private volatile String CurrentUpnpID = null;
    /**
     * Items gathered so far for CurrentUpnpID. Workers only append to it while their own request
     * is still current, and a repeat request for the same ID replays it without going back to the
     * server.
     */
    private ArrayList<MediaObject> CurrentItemList = new ArrayList<MediaObject>();

    public boolean Runningupdate = false;

    public static String getServerName() {
        return ServerName;
    }

    public static void setServerName(String inName) {
        ServerName = inName;
    }

    /**
     * Creates the helper on the first call only. Later calls ignore their Context and return the
     * existing instance until ClearAllData drops it.
     */
    public static ServerDBHelper getInstance(Context con) {

        if (_dbHelper == null)
            _dbHelper = new ServerDBHelper(con);

        return _dbHelper;
    }

    /**
     * Closes the current helper, which also closes its open library file, and returns every static
     * to its empty state. The next getInstance call then builds a new helper with no database
     * open.
     */
    public static void ClearAllData() {
        if (_dbHelper != null)
            _dbHelper.close();
        _dbHelper = null;
        ServerDBVersion = -1;
        ServerAlbumCount = -1;
        ServerName = "";
    }

    /**
     * Passes a null name and version 1 to SQLiteOpenHelper. The helper's own database is never
     * requested here, because every query goes through _SqliteDb opened directly in openDataBase.
     */
    private ServerDBHelper(Context con) {
        super(con, null, null, 1);
    }

    /**
     * Returns true only when the library file exists and opens read-only without an
     * SQLiteException. The probe handle is closed again at once, so nothing stays open from this
     * check. It returns false for a missing file and also for a file that fails to open.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            File DBfile = new File(ImageCache.DirString, ServerName);
            if (DBfile.exists()) {
                checkDB = SQLiteDatabase.openDatabase(DBfile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (checkDB != null)
            checkDB.close();

        return checkDB != null ? true : false;
    }


    /**
     * Opens the server's database file read-only if it exists and refreshes the cached version and album count.
     */
    public void openDataBase() throws SQLException {
        // When the probe fails, the previous _SqliteDb stays in place, possibly null. In that case
        // the version and album count below are read from that older handle, or come out as -1 and
        // 0 when none is open.
        if (checkDataBase()) {
            //Open the database
            File DBfile = new File(ImageCache.DirString, ServerName);
            String myPath = DBfile.toString();

            // The old handle is closed before it is replaced, so switching servers does not leave
            // the previous file open.
            if (_SqliteDb != null) {
                _SqliteDb.close();
                _SqliteDb = null;
            }
            // NO_LOCALIZED_COLLATORS opens the file without Android's LOCALIZED collator, and
            // OPEN_READONLY makes every query here a read.
            _SqliteDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        }

        // These run after the reopen so that the statics describe the file just opened.
        // ResetUpnpData then empties the UPnP cache.
        ServerDBVersion = GetDBVersion();
        ServerAlbumCount = GetAlbumCount();
        ResetUpnpData();
    }

    /**
     * Unfiltered form: a null search string selects the queries without a LIKE clause.
     */
    public DisplayDataObject getAllGroupedKeyFromSong(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromSong(givenDB, null);
    }

    /**
     * Builds the song listing grouped by SORTGROUP. Each row holds the number of distinct songs in
     * the group, its start offset, the group name, an empty parent ID and the song IDs joined by
     * '|'. It returns null if any step throws, including when no database is given and none is
     * open.
     */
    public DisplayDataObject getAllGroupedKeyFromSong(SQLiteDatabase givenDB, String SearchStr) {

        try {
            SQLiteDatabase workingDB = null;
            // A database passed in by the caller takes priority over the helper's own handle, so
            // callers can run these builders against another connection.
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            // Copies the fixed keys into a new list, so each returned object owns its key list.
            sectionIndexKeyArray.addAll(SectionArrayKey);

            int counter = 0;
            int section = 0;
            int sectionindex = 0;

            String selectQuery;
            String[] selectArgs = null;

            // Both forms join per-group counts (A) with per-group ID lists (B) on SORTGROUP. The
            // inner sort by group and then title is applied before GROUP_CONCAT, so that order is
            // what each joined ID string is built from.
            if (SearchStr == null) {
                selectQuery = "SELECT TOTAL, A.SORTGROUP, JOIN_OBJID FROM "
                        + "(SELECT count(DISTINCT OBJECTID) AS TOTAL,SORTGROUP FROM SONG GROUP BY SORTGROUP ORDER BY TITLE) A "
                        + "JOIN "
                        + "(SELECT SORTGROUP, GROUP_CONCAT(OBJECTID,'|') AS JOIN_OBJID FROM (SELECT SORTGROUP, OBJECTID FROM SONG ORDER BY SORTGROUP, TITLE COLLATE NOCASE) GROUP BY SORTGROUP) B "
                        + "ON A.SORTGROUP=B.SORTGROUP ORDER BY A.SORTGROUP COLLATE NOCASE";

            } else {
                // The search text is bound as a parameter and only wrapped in '%' for LIKE, so it
                // never becomes part of the SQL. Any % or _ inside it still acts as a LIKE
                // wildcard, and SQLite's LIKE ignores case for ASCII letters.
                selectQuery = "SELECT TOTAL, A.SORTGROUP, JOIN_OBJID FROM "
                        + "(SELECT count(DISTINCT OBJECTID) AS TOTAL,SORTGROUP FROM SONG WHERE TITLE LIKE '%' || ? || '%' GROUP BY SORTGROUP ORDER BY TITLE) A "
                        + "JOIN "
                        + "(SELECT SORTGROUP, GROUP_CONCAT(OBJECTID,'|') AS JOIN_OBJID FROM (SELECT SORTGROUP, OBJECTID FROM SONG WHERE TITLE LIKE '%' || ? || '%' ORDER BY SORTGROUP, TITLE COLLATE NOCASE) GROUP BY SORTGROUP) B "
                        + "ON A.SORTGROUP=B.SORTGROUP ORDER BY A.SORTGROUP COLLATE NOCASE";
                // The same text is bound twice because the count subquery and the ID subquery each
                // have their own placeholder.
                selectArgs = new String[]{SearchStr, SearchStr};

            }
            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    // The count column comes back as text and is parsed. A value that does not
                    // parse throws, and the catch below then turns the whole listing into null.
                    int rowCount = Integer.parseInt(cursor.getString(0));
                    String Album_Name = cursor.getString(1);
                    String Child_IDs = cursor.getString(2);

                    //Get the Sectionindexkey name and index
                    int checkIndex = SectionArrayKey.indexOf(keyOfString(Album_Name));
                    if (checkIndex != -1) {
                        if (sectionindex <= checkIndex) {
                            for (int i = sectionindex; i <= checkIndex; i++) {
                                sectionIndexarray.add(Integer.valueOf(section));
                            }
                            sectionindex = checkIndex + 1;
                        }
                    }

                    // Row layout, shared by every builder: count, start offset, label, parent ID,
                    // joined child IDs. Numbers are formatted with Locale.US so that they always
                    // parse back as plain ASCII digits.
                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Album_Name);
                    InfoList.add("");
                    InfoList.add(Child_IDs);

                    array.add(InfoList);

                    // The offset is the running total of earlier counts. Groups of 3, 5 and 2
                    // songs get offsets 0, 3 and 8.
                    counter += rowCount;
                    section += 1;
                } while (cursor.moveToNext());
            }

            cursor.close();

            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByName);
            object.setSectionKey(array);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Unfiltered form of the album listing.
     */
    public DisplayDataObject getAllGroupedKeyFromSong_Album(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromSong_Album(givenDB, null);
    }

    /**
     * Builds the album listing from SONG_ALBUM. Each row is one album name and parent ID pair,
     * holding its track count, start offset, album name, parent ID and track IDs in SORTORDER.
     * Jump keys come from the album name, using the same fill rule as the song listing.
     */
    public DisplayDataObject getAllGroupedKeyFromSong_Album(SQLiteDatabase givenDB, String SearchStr) {
        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            sectionIndexKeyArray.addAll(SectionArrayKey);

            int counter = 0;
            int section = 0;
            int sectionindex = 0;

            String selectQuery;
            String[] selectArgs = null;

            // Grouping by the name without case and by PARENTID keeps two albums that share a
            // title apart when their parent IDs differ, while names that differ only in case merge
            // under one parent.
            if (SearchStr == null) {
                selectQuery = "SELECT count(DISTINCT OBJECTID),ALBUM,PARENTID,GROUP_CONCAT(OBJECTID,'|') "
                        + "FROM (SELECT OBJECTID,ALBUM,PARENTID FROM SONG_ALBUM ORDER BY ALBUM COLLATE NOCASE,PARENTID,SORTORDER) "
                        + "GROUP BY ALBUM COLLATE NOCASE,PARENTID "
                        + "ORDER BY ALBUM COLLATE NOCASE,PARENTID";
            } else {
                selectQuery = "SELECT count(DISTINCT OBJECTID),ALBUM,PARENTID,GROUP_CONCAT(OBJECTID,'|') "
                        + "FROM (SELECT OBJECTID,ALBUM,PARENTID FROM SONG_ALBUM WHERE SONG_ALBUM.ALBUM LIKE '%' || ? || '%' ORDER BY ALBUM COLLATE NOCASE,PARENTID,SORTORDER) "
                        + "GROUP BY ALBUM COLLATE NOCASE,PARENTID "
                        + "ORDER BY ALBUM COLLATE NOCASE,PARENTID";
                // The filter matches the album name, not the track titles.
                selectArgs = new String[]{SearchStr};
            }

            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0));
                    String Album_Name = cursor.getString(1);
                    String Parent_ID = cursor.getString(2);
                    String Child_IDs = cursor.getString(3);

                    //Get the Sectionindexkey name and index
                    int checkIndex = SectionArrayKey.indexOf(keyOfString(Album_Name));
                    if (checkIndex != -1) {
                        if (sectionindex <= checkIndex) {
                            for (int i = sectionindex; i <= checkIndex; i++) {
                                sectionIndexarray.add(Integer.valueOf(section));
                            }
                            sectionindex = checkIndex + 1;
                        }
                    }

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Album_Name);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);
                    counter += rowCount;
                    section += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByAlbum);
            object.setSectionKey(array);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered form of the album-artist listing.
     */
    public DisplayDataObject getAllGroupedKeyFromAlbumArtistWithAlbum(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromAlbumArtistWithAlbum(givenDB, null);
    }

    /**
     * Builds the album-artist listing. The first query gives one row per artist, album and parent
     * ID with the track IDs joined, and the second gives one row per artist with its distinct
     * album count and running offset, which goes into the unique section key. Jump keys come from
     * the artist name.
     */
    public DisplayDataObject getAllGroupedKeyFromAlbumArtistWithAlbum(SQLiteDatabase givenDB, String SearchStr) {
        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            int counter = 0;
            int section = 0;
            int sectionindex = 0;
            int mode;

            // The setting read here selects the secondary order: 0 keeps albums under an artist in
            // name order, and any other value orders them by their earliest ALBUM_YEAR date. The
            // value is also stored on the result through setSecSortMode.
            SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
            mode = settings.getInt(SettingListAdapter.getKeyForSetting(4012), 0);

            String selectQuery;
            String[] selectArgs = null;
            if (mode == 0) {
                if (SearchStr == null) {
                    // ALBUM_ARTIST is matched on the album's parent ID, so this groups by the
                    // artist of the whole album rather than of each track.
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
                            + "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM from ALBUM_ARTIST,SONG_ALBUM WHERE ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER"
                            + ") GROUP BY ARTIST,ALBUM,PARENTID ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";
                } else {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
                            + "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM from ALBUM_ARTIST,SONG_ALBUM WHERE ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID AND ALBUM_ARTIST.ARTIST LIKE '%' || ? || '%' ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER"
                            + ") GROUP BY ARTIST,ALBUM,PARENTID ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";
                    selectArgs = new String[]{SearchStr};
                }
            } else {
                if (SearchStr == null) {
                    // This form inner-joins ALBUM_YEAR, so an album with no ALBUM_YEAR row drops
                    // out of the listing whenever the secondary order is in use.
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
                            + "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM,ALBUM_YEAR.DATE from ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER"
                            + ") GROUP BY ARTIST,ALBUM,PARENTID ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";
                } else {
                    // Only the artist name is filtered, so an album shows up when its artist
                    // matches, whatever the album title is.
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
                            + "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM,ALBUM_YEAR.DATE from ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID AND ALBUM_ARTIST.ARTIST LIKE '%' || ? || '%'"
                            + "ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER"
                            + ") GROUP BY ARTIST,ALBUM,PARENTID ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";
                    selectArgs = new String[]{SearchStr};
                }
            }
            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0)); //Get counts
                    String AlbumArtist = cursor.getString(1); //Get Name
                    String Parent_ID = cursor.getString(2); //Parent ID
                    String Child_IDs = cursor.getString(3); //Children IDs

                    //Get the Sectionindexkey name and index
                    int checkIndex = SectionArrayKey.indexOf(keyOfString(AlbumArtist));
                    if (checkIndex != -1) {
                        if (sectionindex <= checkIndex) {
                            for (int i = sectionindex; i <= checkIndex; i++) {
                                sectionIndexarray.add(Integer.valueOf(section));
                            }
                            sectionindex = checkIndex + 1;
                        }
                    }

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(AlbumArtist);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);
                    counter += rowCount;
                    section += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();

            // The per-artist totals are gathered again from zero, so offsets here count albums,
            // not tracks. Artists with 2 and 4 albums get offsets 0 and 2.
            ArrayList<ArrayList<String>> uniquearray = new ArrayList<ArrayList<String>>();
            counter = 0;
            String selectQuery2;
            String[] selectArgs2 = null;
            // In mode 0 ALBUM_YEAR is left-joined so that the ORDER BY on its DATE can resolve
            // without dropping albums that have no year. In the other mode it is inner-joined to
            // match the first query's album set.
            String totalsFrom = (mode == 0)
                    ? "ALBUM_ARTIST LEFT JOIN ALBUM_YEAR ON ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID,SONG_ALBUM WHERE "
                    : "ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID AND ";
            if (SearchStr == null) {
                selectQuery2 = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,ALBUM_ARTIST.ARTIST COLLATE NOCASE FROM " + totalsFrom + "ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID GROUP BY ALBUM_ARTIST.ARTIST ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.ARTIST ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
            } else {
                selectQuery2 = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,ALBUM_ARTIST.ARTIST COLLATE NOCASE FROM " + totalsFrom + "ALBUM_ARTIST.ARTIST LIKE '%' || ? || '%' AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID GROUP BY ALBUM_ARTIST.ARTIST ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.ARTIST ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
                selectArgs2 = new String[]{SearchStr};
            }
            // The first cursor is already closed at this point, so only one cursor is open at a
            // time.
            Cursor cursor2 = workingDB.rawQuery(selectQuery2, selectArgs2);
            if (cursor2.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();
                    int rowCount = Integer.parseInt(cursor2.getString(0));
                    String AlbumArtist = cursor2.getString(1);

                    // Unique rows hold only count, offset and name, with no parent ID or child
                    // IDs.
                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(AlbumArtist);

                    uniquearray.add(InfoList);
                    counter += rowCount;
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByAlbumArtist);
            object.setSecSortMode(mode);
            object.setSectionKey(array);
            object.setUniqueSectionKey(uniquearray);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered form of the track-artist listing.
     */
    public DisplayDataObject getAllGroupedKeyFromArtistWithAlbum(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromArtistWithAlbum(givenDB, null);
    }

    /**
     * Builds the artist listing the same way as the album-artist one, but ARTIST is matched on
     * each track's own OBJECTID. An album with tracks by several artists therefore appears under
     * each of those artists, holding only that artist's tracks.
     */
    public DisplayDataObject getAllGroupedKeyFromArtistWithAlbum(SQLiteDatabase givenDB, String SearchStr) {
        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            int counter = 0;
            int section = 0;
            int sectionindex = 0;
            int mode;

            SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
            mode = settings.getInt(SettingListAdapter.getKeyForSetting(4012), 0);

            String selectQuery;
            String[] selectArgs = null;
            if (mode == 0) {
                if (SearchStr == null) {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM FROM ARTIST,SONG_ALBUM WHERE ARTIST.OBJECTID=SONG_ALBUM.OBJECTID ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID "
                            + "ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";
                } else {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM FROM ARTIST,SONG_ALBUM WHERE ARTIST.OBJECTID=SONG_ALBUM.OBJECTID AND ARTIST.ARTIST LIKE '%' || ? || '%' ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID "
                            + "ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";
                    selectArgs = new String[]{SearchStr};
                }
            } else {
                if (SearchStr == null) {
                    // With the secondary order on, YEAR_DATE is inner-joined per track, so tracks
                    // with no YEAR_DATE row are left out and albums are ordered by their earliest
                    // track date.
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM FROM ARTIST,YEAR_DATE,SONG_ALBUM WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID AND ARTIST.OBJECTID=SONG_ALBUM.OBJECTID ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID "
                            + "ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";
                } else {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM FROM ARTIST,YEAR_DATE,SONG_ALBUM WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID AND ARTIST.OBJECTID=SONG_ALBUM.OBJECTID  AND ARTIST.ARTIST LIKE '%' || ? || '%' ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID "
                            + "ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";
                    selectArgs = new String[]{SearchStr};
                }
            }

            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0)); //Get counts
                    String Artist = cursor.getString(1); //Get Name
                    String Parent_ID = cursor.getString(2); //Parent ID
                    String Child_IDs = cursor.getString(3); //Children IDs

                    //Get the Sectionindexkey name and index
                    int checkIndex = SectionArrayKey.indexOf(keyOfString(Artist));
                    if (checkIndex != -1) {
                        if (sectionindex <= checkIndex) {
                            for (int i = sectionindex; i <= checkIndex; i++) {
                                sectionIndexarray.add(Integer.valueOf(section));
                            }
                            sectionindex = checkIndex + 1;
                        }
                    }

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Artist);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);
                    counter += rowCount;
                    section += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();

            ArrayList<ArrayList<String>> uniquearray = new ArrayList<ArrayList<String>>();
            counter = 0;
            String selectQuery2;
            String[] selectArgs2 = null;
            // The totals join YEAR_DATE only in the dated mode, so the second query keeps the same
            // track set as the first.
            String totalsFrom = (mode == 0)
                    ? "ARTIST,SONG_ALBUM WHERE "
                    : "ARTIST,YEAR_DATE,SONG_ALBUM WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID AND ";
            if (SearchStr == null) {
                selectQuery2 = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,ARTIST.ARTIST COLLATE NOCASE FROM " + totalsFrom + "ARTIST.OBJECTID=SONG_ALBUM.OBJECTID GROUP BY ARTIST.ARTIST ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.ARTIST ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
            } else {
                selectQuery2 = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,ARTIST.ARTIST COLLATE NOCASE FROM " + totalsFrom + "ARTIST.OBJECTID=SONG_ALBUM.OBJECTID AND ARTIST.ARTIST LIKE '%' || ? || '%' GROUP BY ARTIST.ARTIST ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.ARTIST ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
                selectArgs2 = new String[]{SearchStr};
            }
            Cursor cursor2 = workingDB.rawQuery(selectQuery2, selectArgs2);
            if (cursor2.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();
                    int rowCount = Integer.parseInt(cursor2.getString(0));
                    String Artist = cursor2.getString(1);

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Artist);

                    uniquearray.add(InfoList);
                    counter += rowCount;
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByArtist);
            object.setSecSortMode(mode);
            object.setSectionKey(array);
            object.setUniqueSectionKey(uniquearray);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered form of the composer listing.
     */
    public DisplayDataObject getAllGroupedKeyFromComposerWithAlbum(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromComposerWithAlbum(givenDB, null);
    }

    /**
     * Builds the composer listing, with composers matched per track like the artist listing. The
     * inner SELECT DISTINCT removes repeated composer, album and track combinations before
     * counting and joining, so a duplicated COMPOSER row does not repeat a track ID.
     */
    public DisplayDataObject getAllGroupedKeyFromComposerWithAlbum(SQLiteDatabase givenDB, String SearchStr) {
        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            int counter = 0;
            int section = 0;
            int sectionindex = 0;
            int mode;

            SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
            mode = settings.getInt(SettingListAdapter.getKeyForSetting(4012), 0);

            String selectQuery;
            String[] selectArgs = null;
            if (mode == 0) {
                if (SearchStr == null) {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM FROM COMPOSER,SONG_ALBUM WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY COMPOSER,ALBUM,PARENTID "
                            + "ORDER BY COMPOSER COLLATE NOCASE,ALBUM COLLATE NOCASE,PARENTID";
                } else {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM FROM COMPOSER,SONG_ALBUM WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID AND COMPOSER.COMPOSER LIKE '%' || ? || '%' ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY COMPOSER,ALBUM,PARENTID "
                            + "ORDER BY COMPOSER COLLATE NOCASE,ALBUM COLLATE NOCASE,PARENTID";
                    selectArgs = new String[]{SearchStr};
                }
            } else {
                if (SearchStr == null) {
                    // The dated form inner-joins YEAR_DATE, which removes tracks that have no date
                    // row, and orders albums within a composer by their earliest date.
                    selectQuery = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM FROM COMPOSER,SONG_ALBUM,YEAR_DATE WHERE COMPOSER.OBJECTID=YEAR_DATE.OBJECTID AND COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY COMPOSER,ALBUM,PARENTID "
                            + "ORDER BY COMPOSER COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE,PARENTID";
                } else {
                    selectQuery = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( "
                            + "SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM FROM COMPOSER,SONG_ALBUM,YEAR_DATE WHERE COMPOSER.OBJECTID=YEAR_DATE.OBJECTID AND COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID AND COMPOSER.COMPOSER LIKE '%' || ? || '%' ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY COMPOSER,ALBUM,PARENTID "
                            + "ORDER BY COMPOSER COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE,PARENTID";
                    selectArgs = new String[]{SearchStr};
                }
            }
            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0)); //Get counts
                    String Composer = cursor.getString(1); //Get Name
                    String Parent_ID = cursor.getString(2); //Parent ID
                    String Child_IDs = cursor.getString(3); //Children IDs

                    //Get the Sectionindexkey name and index
                    int checkIndex = SectionArrayKey.indexOf(keyOfString(Composer));
                    if (checkIndex != -1) {
                        if (sectionindex <= checkIndex) {
                            for (int i = sectionindex; i <= checkIndex; i++) {
                                sectionIndexarray.add(Integer.valueOf(section));
                            }
                            sectionindex = checkIndex + 1;
                        }
                    }

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Composer);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);
                    counter += rowCount;
                    section += 1;

                } while (cursor.moveToNext());
            }
            cursor.close();

            ArrayList<ArrayList<String>> uniquearray = new ArrayList<ArrayList<String>>();
            counter = 0;
            String selectQuery2;
            String[] selectArgs2 = null;
            // The totals query ignores the secondary mode and never joins YEAR_DATE. In the dated
            // mode it can therefore count albums whose tracks the first query left out.
            if (SearchStr == null) {
                selectQuery2 = "SELECT sum(total),albumSortResult.COMPOSER COLLATE NOCASE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,COMPOSER.COMPOSER COLLATE NOCASE FROM COMPOSER,SONG_ALBUM WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID GROUP BY COMPOSER.COMPOSER ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.COMPOSER ORDER BY albumSortResult.COMPOSER COLLATE NOCASE";
            } else {
                selectQuery2 = "SELECT sum(total),albumSortResult.COMPOSER COLLATE NOCASE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,COMPOSER.COMPOSER COLLATE NOCASE FROM COMPOSER,SONG_ALBUM WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID AND COMPOSER.COMPOSER LIKE '%' || ? || '%' GROUP BY COMPOSER.COMPOSER ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.COMPOSER ORDER BY albumSortResult.COMPOSER COLLATE NOCASE";
                selectArgs2 = new String[]{SearchStr};
            }
            Cursor cursor2 = workingDB.rawQuery(selectQuery2, selectArgs2);
            if (cursor2.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();
                    int rowCount = Integer.parseInt(cursor2.getString(0));
                    String Composer = cursor2.getString(1);

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Composer);

                    uniquearray.add(InfoList);
                    counter += rowCount;
                } while (cursor2.moveToNext());
            }
            cursor2.close();
            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByComposer);
            object.setSecSortMode(mode);
            object.setSectionKey(array);
            object.setUniqueSectionKey(uniquearray);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered form of the genre listing.
     */
    public DisplayDataObject getAllGroupedKeyFromGenreWithAlbum(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromGenreWithAlbum(givenDB, null);
    }

    /**
     * Builds the genre listing with genres matched per track. There is no secondary sort mode
     * here, so setSecSortMode is never called for this result.
     */
    public DisplayDataObject getAllGroupedKeyFromGenreWithAlbum(SQLiteDatabase givenDB, String SearchStr) {

        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            int counter = 0;
            int section = 0;
            int sectionindex = 0;

            String selectQuery;
            String[] selectArgs = null;
            if (SearchStr == null) {
                // Albums inside a genre are ordered by name and then by track SORTORDER, with no
                // PARENTID in the inner ORDER BY.
                selectQuery = "SELECT count(DISTINCT OBJECTID),GENRE,PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM "
                        + "(SELECT SONG_ALBUM.OBJECTID,GENRE.GENRE,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM FROM GENRE,SONG_ALBUM WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID ORDER BY GENRE.GENRE COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) "
                        + "GROUP BY GENRE, ALBUM,PARENTID "
                        + "ORDER BY GENRE COLLATE NOCASE,ALBUM COLLATE NOCASE";
            } else {
                selectQuery = "SELECT count(DISTINCT OBJECTID),GENRE,PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM "
                        + "(SELECT SONG_ALBUM.OBJECTID,GENRE.GENRE,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM FROM GENRE,SONG_ALBUM WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID AND GENRE.GENRE LIKE '%' || ? || '%' ORDER BY GENRE.GENRE COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) "
                        + "GROUP BY GENRE, ALBUM,PARENTID "
                        + "ORDER BY GENRE COLLATE NOCASE,ALBUM COLLATE NOCASE";
                selectArgs = new String[]{SearchStr};
            }
            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0)); //Get counts
                    String Genre = cursor.getString(1); //Get Name
                    String Parent_ID = cursor.getString(2); //Parent ID
                    String Child_IDs = cursor.getString(3); //Children IDs

                    //Get the Sectionindexkey name and index
                    int checkIndex = SectionArrayKey.indexOf(keyOfString(Genre));
                    if (checkIndex != -1) {
                        if (sectionindex <= checkIndex) {
                            for (int i = sectionindex; i <= checkIndex; i++) {
                                sectionIndexarray.add(Integer.valueOf(section));
                            }
                            sectionindex = checkIndex + 1;
                        }
                    }

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Genre);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);
                    counter += rowCount;
                    section += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();

            ArrayList<ArrayList<String>> uniquearray = new ArrayList<ArrayList<String>>();
            counter = 0;
            String selectQuery2;
            String[] selectArgs2 = null;
            if (SearchStr == null) {
                // The totals count distinct album parent IDs per genre and run sums over them for
                // the unique section offsets.
                selectQuery2 = "SELECT sum(total),albumSortResult.GENRE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,GENRE.GENRE FROM GENRE,SONG_ALBUM WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID GROUP BY GENRE.GENRE ORDER BY GENRE.GENRE COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.GENRE ORDER BY albumSortResult.GENRE COLLATE NOCASE";
            } else {
                selectQuery2 = "SELECT sum(total),albumSortResult.GENRE from "
                        + "(SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,GENRE.GENRE FROM GENRE,SONG_ALBUM WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID AND GENRE.GENRE LIKE '%' || ? || '%' GROUP BY GENRE.GENRE ORDER BY GENRE.GENRE COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) albumSortResult "
                        + "GROUP BY albumSortResult.GENRE ORDER BY albumSortResult.GENRE COLLATE NOCASE";
                selectArgs2 = new String[]{SearchStr};
            }
            Cursor cursor2 = workingDB.rawQuery(selectQuery2, selectArgs2);
            if (cursor2.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();
                    int rowCount = Integer.parseInt(cursor2.getString(0));
                    String Genre = cursor2.getString(1);

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(Genre);

                    uniquearray.add(InfoList);
                    counter += rowCount;
                } while (cursor2.moveToNext());
            }
            cursor2.close();

            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByGenre);
            object.setSectionKey(array);
            object.setUniqueSectionKey(uniquearray);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered form of the year listing.
     */
    public DisplayDataObject getAllGroupedKeyFromYearWithAlbum(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromYearWithAlbum(givenDB, null);
    }

    /**
     * Builds the year listing, newest first. Each row is one year, date, album and parent ID with
     * its tracks. Unlike the name listings, its jump keys are built from the data: 27 consecutive
     * years counting down from the newest, then "+". Albums with year -1 are labelled "Unknown"
     * and, together with "+", are reached through the trailing keys.
     */
    public DisplayDataObject getAllGroupedKeyFromYearWithAlbum(SQLiteDatabase givenDB, String SearchStr) {

        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
            ArrayList<Integer> sectionIndexarray = new ArrayList<Integer>();
            ArrayList<String> sectionIndexKeyArray = new ArrayList<String>();

            int counter = 0;
            int section = 0;
            int sectionindex = 0;
            // Section index of the first "Unknown" row. It stays -1 until one is seen.
            int firstUnknown = -1;

            // The year comes from ALBUM_YEAR matched on the album's parent ID, so every track of
            // an album shares the album's year.
            String selectQuery = "SELECT count(DISTINCT OBJECTID),YEAR,PARENTID,GROUP_CONCAT(OBJECTID,'|'),DATE FROM ( "
                    + "SELECT SONG_ALBUM.OBJECTID,ALBUM_YEAR.YEAR,SONG_ALBUM.PARENTID,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM,SONG_ALBUM.PARENTID FROM ALBUM_YEAR,SONG_ALBUM WHERE ALBUM_YEAR.OBJECTID=SONG_ALBUM.PARENTID ";
            String[] selectArgs = null;
            if (SearchStr != null) {
                selectQuery += "AND ALBUM_YEAR.DATE LIKE '%' || ? || '%' ";
                // Unlike the other builders, the year search trims the text, so " 2019 " matches
                // like "2019". The filter is applied to the full DATE text, not to the YEAR
                // column.
                selectArgs = new String[]{SearchStr.trim()};
            }
            selectQuery += "ORDER BY ALBUM_YEAR.YEAR DESC,ALBUM_YEAR.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER "
                    + ") GROUP BY YEAR,DATE,ALBUM,PARENTID "
                    + "ORDER BY YEAR DESC,DATE DESC,ALBUM COLLATE NOCASE";

            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0)); //Get counts
                    // A YEAR value that is not an integer throws here, and the whole listing
                    // becomes null.
                    int year = Integer.parseInt(cursor.getString(1));

                    // The keys are built from the first row only, which is the newest year because
                    // of the YEAR DESC order. If that row has year -1, every row is -1 and the key
                    // list is just "+".
                    if (section == 0) {
                        // Section keys: the 27 years counting down from the newest, then "+" for the rest
                        if (year != -1) {
                            for (int i = 0; i < 27; i++)
                                sectionIndexKeyArray.add(String.format(Locale.US, "%d", year - i));
                        }

                        sectionIndexKeyArray.add("+");
                    }

                    String Parent_ID = cursor.getString(2); //Parent ID
                    String Child_IDs = cursor.getString(3); //Children IDs
                    String DateString = cursor.getString(4);

                    String displayString = "";
                    // Rows with year -1 are labelled "Unknown" and are left out of the jump table.
                    // The first one is remembered for the trailing keys. firstUnknown uses -1 as
                    // "not yet set".
                    if (year == -1) {
                        displayString = "Unknown";
                        if (firstUnknown == -1)
                            firstUnknown = section;
                    } else {
                        // The label is the plain year when the date falls on 1 January or has no
                        // month and day, and the full date text otherwise. See
                        // formatYearLabelFromDate.
                        displayString = formatYearLabelFromDate(DateString, false);
                        //Get the Sectionindexkey name and index
                        int checkIndex = sectionIndexKeyArray.indexOf(String.format(Locale.US, "%d", year));
                        if (checkIndex != -1) {
                            if (sectionindex <= checkIndex) {
                                for (int i = sectionindex; i <= checkIndex; i++) {
                                    sectionIndexarray.add(Integer.valueOf(section));
                                }
                                sectionindex = checkIndex + 1;
                            }
                        }
                    }

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(displayString);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);

                    counter += rowCount;
                    section += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Without any "Unknown" row, the trailing keys point at the last row instead. With no
            // rows at all this gives -1, but the key list is then empty, so nothing is filled.
            if (firstUnknown == -1)
                firstUnknown = section - 1;

            // This fills every key not yet reached, always including "+". For example, with the
            // newest year 2020 and the oldest dated row 2010 at index 10, slots 11 to 27 all point
            // at firstUnknown.
            for (int i = sectionindex; i < sectionIndexKeyArray.size(); i++) {
                sectionIndexarray.add(Integer.valueOf(firstUnknown));
            }

            ArrayList<ArrayList<String>> uniquearray = new ArrayList<ArrayList<String>>();
            counter = 0;

            // Inner groups by year and date count distinct albums, and the outer sum gives albums
            // per year. The offsets run over those sums in the same newest-first order.
            String selectQuery2 = "SELECT sum(total),albumSortResult.YEAR FROM ( "
                    + "SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,ALBUM_YEAR.YEAR FROM ALBUM_YEAR,SONG_ALBUM WHERE ALBUM_YEAR.OBJECTID=SONG_ALBUM.PARENTID ";
            String[] selectArgs2 = null;
            if (SearchStr != null) {
                selectQuery2 += "AND ALBUM_YEAR.DATE LIKE '%' || ? || '%' ";
                selectArgs2 = new String[]{SearchStr.trim()};
            }
            selectQuery2 += "GROUP BY ALBUM_YEAR.YEAR,ALBUM_YEAR.DATE "
                    + "ORDER BY ALBUM_YEAR.YEAR DESC, ALBUM_YEAR.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID "
                    + ") albumSortResult "
                    + "GROUP BY albumSortResult.YEAR "
                    + "ORDER BY albumSortResult.YEAR DESC ";
            Cursor cursor2 = workingDB.rawQuery(selectQuery2, selectArgs2);
            if (cursor2.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();
                    int rowCount = Integer.parseInt(cursor2.getString(0));
                    int year = Integer.parseInt(cursor2.getString(1));

                    String displayString = "";
                    // A year of -1 shows as "Unknown" here too, matching the label of the first
                    // query.
                    if (year == -1)
                        displayString = "Unknown";
                    else
                        displayString = String.format(Locale.US, "%d", year);

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(displayString);

                    uniquearray.add(InfoList);
                    counter += rowCount;
                } while (cursor2.moveToNext());
            }
            cursor2.close();

            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByYear);
            object.setSectionKey(array);
            object.setUniqueSectionKey(uniquearray);
            object.setSectionBySectionKey(sectionIndexKeyArray);
            object.setSectionBySectionIndex(sectionIndexarray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered form of the last-modified listing.
     */
    public DisplayDataObject getAllGroupedKeyFromLastModWithAlbum(SQLiteDatabase givenDB) {
        return getAllGroupedKeyFromLastModWithAlbum(givenDB, null);
    }

    /**
     * Builds the last-modified listing, ordered by YEAR_MONTH and then DATE, newest first. Each
     * row is labelled with its raw DATE text. No jump keys or section index are set, so this
     * result carries only the rows and the per-month totals.
     */
    public DisplayDataObject getAllGroupedKeyFromLastModWithAlbum(SQLiteDatabase givenDB, String SearchStr) {
        try {
            SQLiteDatabase workingDB = null;
            if (givenDB == null)
                workingDB = _SqliteDb;
            else
                workingDB = givenDB;

            ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();

            int counter = 0;

            String selectQuery = "SELECT count(DISTINCT OBJECTID),PARENTID,GROUP_CONCAT(OBJECTID,'|'),DATE FROM ( "
                    + "SELECT SONG_ALBUM.OBJECTID,ALBUM_LAST_MOD.YEAR_MONTH,SONG_ALBUM.PARENTID,ALBUM_LAST_MOD.DATE,SONG_ALBUM.ALBUM,SONG_ALBUM.PARENTID FROM ALBUM_LAST_MOD,SONG_ALBUM WHERE ALBUM_LAST_MOD.OBJECTID=SONG_ALBUM.PARENTID ";
            String[] selectArgs = null;
            if (SearchStr != null) {
                selectQuery += "AND ALBUM_LAST_MOD.DATE LIKE '%' || ? || '%' ";
                // The search text is not trimmed here, unlike the year listing.
                selectArgs = new String[]{SearchStr};
            }
            selectQuery += "ORDER BY ALBUM_LAST_MOD.YEAR_MONTH DESC,ALBUM_LAST_MOD.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER "
                    + ") GROUP BY YEAR_MONTH,DATE,ALBUM,PARENTID "
                    + "ORDER BY YEAR_MONTH DESC,DATE DESC,ALBUM COLLATE NOCASE";
            Cursor cursor = workingDB.rawQuery(selectQuery, selectArgs);
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();

                    int rowCount = Integer.parseInt(cursor.getString(0)); //Get counts
                    String Parent_ID = cursor.getString(1); //Parent ID
                    String Child_IDs = cursor.getString(2); //Children IDs
                    String DateString = cursor.getString(3);

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));
                    InfoList.add(DateString);
                    InfoList.add(Parent_ID);
                    InfoList.add(Child_IDs);

                    array.add(InfoList);

                    counter += rowCount;
                } while (cursor.moveToNext());
            }
            cursor.close();

            ArrayList<ArrayList<String>> uniquearray = new ArrayList<ArrayList<String>>();
            counter = 0;

            // Totals per YEAR_MONTH: distinct albums for each month and date, summed per month,
            // with running offsets in the same descending order.
            String selectQuery2 = "SELECT sum(total),albumSortResult.YEAR_MONTH FROM ( "
                    + "SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,ALBUM_LAST_MOD.YEAR_MONTH FROM ALBUM_LAST_MOD,SONG_ALBUM WHERE ALBUM_LAST_MOD.OBJECTID=SONG_ALBUM.PARENTID ";
            String[] selectArgs2 = null;
            if (SearchStr != null) {
                selectQuery2 += "AND ALBUM_LAST_MOD.DATE LIKE '%' || ? || '%' ";
                selectArgs2 = new String[]{SearchStr};
            }
            selectQuery2 += "GROUP BY ALBUM_LAST_MOD.YEAR_MONTH,ALBUM_LAST_MOD.DATE "
                    + "ORDER BY ALBUM_LAST_MOD.YEAR_MONTH DESC, ALBUM_LAST_MOD.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID "
                    + ") albumSortResult "
                    + "GROUP BY albumSortResult.YEAR_MONTH "
                    + "ORDER BY albumSortResult.YEAR_MONTH DESC";
            Cursor cursor2 = workingDB.rawQuery(selectQuery2, selectArgs2);
            if (cursor2.moveToFirst()) {
                do {
                    ArrayList<String> InfoList = new ArrayList<String>();
                    int rowCount = Integer.parseInt(cursor2.getString(0));
                    String YearMonthString = cursor2.getString(1);

                    InfoList.add(String.format(Locale.US, "%d", rowCount));
                    InfoList.add(String.format(Locale.US, "%d", counter));

                    InfoList.add(YearMonthString);

                    uniquearray.add(InfoList);
                    counter += rowCount;
                } while (cursor2.moveToNext());
            }
            cursor2.close();

            DisplayDataObject object = new DisplayDataObject();
            object.setSortMode(DataStorageAndSorting.SortBy.kSortByLastMod);
            object.setSectionKey(array);
            object.setUniqueSectionKey(uniquearray);

            return object;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lists every OBJECTID in ALBUM, giving an empty list when the table is empty. It returns null
     * when no database is open or the query fails, so callers must treat null and empty as
     * different cases.
     */
    public List<String> GetAlbumID() {
        try {
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT OBJECTID FROM ALBUM";

            Cursor cursor = workingDB.rawQuery(selectQuery, null);
            List<String> list = new ArrayList<String>();
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the cached value from openDataBase or ClearAllData without touching the database.
     */
    public static int GetVersion() {
        return ServerDBVersion;
    }

    /**
     * Returns the highest VERSION_COUNT in UPDATE_VERSION, or -1 when no database is open or the
     * query throws.
     */
    public int GetDBVersion() {

        int RetVersion = -1;
        try {
            if (_SqliteDb == null)
                return -1;

            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT max(VERSION_COUNT) FROM UPDATE_VERSION";

            Cursor cursor = workingDB.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                RetVersion = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return RetVersion;
    }

    /**
     * Returns the cached value without querying.
     */
    public static int GetServerAlbumCount() {
        return ServerAlbumCount;
    }

    /**
     * Counts distinct album parent IDs among song rows, so an album with no SONG_ALBUM rows is not
     * counted. It returns 0 when no database is open or the query fails.
     */
    public int GetAlbumCount() {

        int RetCount = 0;
        try {
            if (_SqliteDb == null)
                return 0;

            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT count(DISTINCT PARENTID) FROM SONG_ALBUM";

            Cursor cursor = workingDB.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                RetCount = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return RetCount;
    }

    /**
     * Looks up one song's SORTGROUP by its ID. It returns null both when the ID is not found and
     * when the lookup fails.
     */
    public String GetSortGroupfromID(String ItemID) {
        try {
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT SORTGROUP FROM SONG WHERE OBJECTID=?";

            Cursor cursor = workingDB.rawQuery(selectQuery, new String[]{ItemID});
            String RetValue = null;
            if (cursor.moveToFirst()) {
                RetValue = cursor.getString(0);
            }
            cursor.close();

            return RetValue;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the stored DIDL text for an ID and rebuilds a MediaObject from it through
     * MediaObject.getMediaObjectFromDIDL. It returns null when the ID has no DIDL row, when no
     * database is open, or on any exception.
     */
    public MediaObject GetObjectfromID(String ItemID) {

        try {
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT DIDL FROM DIDL WHERE OBJECTID=?";

            Cursor cursor = workingDB.rawQuery(selectQuery, new String[]{ItemID});
            MediaObject UnserializeMediaObject = null;
            if (cursor.moveToFirst()) {
                String DIDL = cursor.getString(0);
                UnserializeMediaObject = MediaObject.getMediaObjectFromDIDL(DIDL);
            }
            cursor.close();

            return UnserializeMediaObject;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns IDs from ALBUM or SONG whose TITLE contains the search text, ordered by title
     * without case.
     */
    public ArrayList<String> SearchFromTitle(boolean IsAlbum, String SearchString) {
        try {
            ArrayList<String> ObjList;
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            // Only one of two fixed table names is formatted into the SQL, and the search text
            // stays a bound parameter. The doubled %% becomes a single % after String.format.
            String selectQuery = String.format("SELECT OBJECTID FROM (SELECT * FROM %s ORDER BY SORTGROUP, TITLE COLLATE NOCASE) where TITLE like '%%' || ? || '%%' ORDER BY TITLE COLLATE NOCASE", IsAlbum ? "ALBUM" : "SONG");

            Cursor cursor = workingDB.rawQuery(selectQuery, new String[]{SearchString});
            ObjList = new ArrayList<String>();

            if (cursor.moveToFirst()) {
                do {
                    String DidlString = cursor.getString(0);
                    ObjList.add(DidlString);
                } while (cursor.moveToNext());
            }

            cursor.close();

            // No match gives null, which the find in AllSongViewAdapter takes as no result.
            return ObjList.isEmpty() ? null : ObjList;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the year for an album from ALBUM_YEAR, or for a track from YEAR_DATE. It returns null
     * when the row is missing or the lookup fails.
     */
    public String GetYearfromID(boolean IsAlbum, String ItemID) {
        try {
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery;
            if (IsAlbum)
                selectQuery = "SELECT YEAR FROM ALBUM_YEAR WHERE OBJECTID=?";
            else
                selectQuery = "SELECT YEAR FROM YEAR_DATE WHERE OBJECTID=?";

            Cursor cursor = workingDB.rawQuery(selectQuery, new String[]{ItemID});
            String RetValue = null;
            if (cursor.moveToFirst()) {
                RetValue = cursor.getString(0);
            }
            cursor.close();

            return RetValue;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads an album's YEAR_MONTH from ALBUM_LAST_MOD, the same key the last-modified totals group
     * by.
     */
    public String GetLastModfromAlbum(String ItemID) {
        try {
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT YEAR_MONTH FROM ALBUM_LAST_MOD WHERE OBJECTID=?";

            Cursor cursor = workingDB.rawQuery(selectQuery, new String[]{ItemID});
            String RetValue = null;
            if (cursor.moveToFirst()) {
                RetValue = cursor.getString(0);
            }
            cursor.close();

            return RetValue;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Closes the directly opened library handle before the base helper's own database. Both happen
     * under the helper's lock.
     */
    @Override
    public synchronized void close() {

        if (_SqliteDb != null)
            _SqliteDb.close();

        super.close();
    }

    /**
     * Left empty: this helper never creates or migrates a schema, because all data is read from
     * the existing file opened in openDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    /**
     * Maps a name's first character to one of the jump keys. Null or empty gives null. An ASCII
     * letter gives its upper case, as "abba" gives "A". Other printable ASCII from '!' to '~'
     * gives "!", so "2Pac" gives "!". Everything else gives "＃", including a leading space, which
     * sits below '!', and accented letters such as 'É', which lie outside the BASIC_LATIN block.
     */
    public static String keyOfString(String Text) {
        if (Text == null || Text.length() == 0) return null;

        char TestLetter = Text.charAt(0);
        Character.UnicodeBlock HankakuEisuData = Character.UnicodeBlock.of(TestLetter);
        if (HankakuEisuData == Character.UnicodeBlock.BASIC_LATIN) {
            if (TestLetter >= 'a' && TestLetter <= 'z' || TestLetter >= 'A' && TestLetter <= 'Z') {
                return String.format(Locale.US, "%s", TestLetter).toUpperCase(Locale.US);
            } else if (TestLetter >= '!' && TestLetter <= '~') {
                return "!";
            }
        }

        return "＃";
    }

    /**
     * Turns a stored date into a year label. Null, empty or "-1" gives "----" when returnDash is
     * set and "" otherwise. "2019-01-01T00:00:00" is cut to "2019-01-01" and gives "2019".
     * "2019-06-15" is returned as is. "2019-06" (length 7) and "1999" give the year. A 5-character
     * string gives the blank or dash.
     */
    public static String formatYearLabelFromDate(String date, boolean returnDash) {
        String DateString = "";
        if (returnDash)
            DateString = "----";

        if (date == null || date.length() == 0 || date.equalsIgnoreCase("-1"))
            return DateString;

        String MediaDate = date;
        int year = -1, month = 1, day = 1;

        // Only strings longer than 11 characters are cut to their first 10. An 11-character string
        // is left whole and falls into the year-only branch.
        if (date.length() > 11)
            MediaDate = MediaDate.substring(0, 10);

        try {
            if (MediaDate.length() == 10) {
                year = Integer.parseInt(MediaDate.substring(0, 4));
                month = Integer.parseInt(MediaDate.substring(5, 7));
                day = Integer.parseInt(MediaDate.substring(8, 10));
            } else if (MediaDate.length() > 5) {
                year = Integer.parseInt(MediaDate.substring(0, 4));
            } else if (MediaDate.length() == 4) {
                year = Integer.parseInt(MediaDate);
            }
            if (year == -1)
                return DateString;
            // A date on any day other than 1 January keeps its full form, so only year-only or 1
            // January dates collapse to the bare year.
            if (day != 1 || month != 1)
                return MediaDate;
            DateString = String.format(Locale.US, "%d", year);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return DateString;
    }

    /**
     * Forgets the current UPnP request and its cached items. Any worker still running sees that
     * its ID is no longer current and stops adding pages.
     */
    public synchronized void ResetUpnpData() {
        CurrentUpnpID = null;
        CurrentItemList.clear();
    }

    /**
     * Reads the volatile ID without taking the lock, so the value can change right after it is
     * returned.
     */
    public String getCurrentUpnpID() {
        return CurrentUpnpID;
    }

    /**
     * Returns true as soon as one cached item's title contains the text, matching case exactly. An
     * empty cache gives false.
     */
    public synchronized boolean FilterUpnp(String FilterStr) {
        for (MediaObject Item : CurrentItemList) {
            if (Item.getTitle().contains(FilterStr))
                return true;
        }
        return false;
    }

    /**
     * Backslashes are escaped before quotes, so the backslash added in front of a quote is not
     * doubled again. For example, a"b\ becomes a\"b\\.
     */
    private static String escapeCriteria(String Text) {
        return Text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Runs a UPnP search for the text, or replays the cached items when the text equals the
     * current ID, ignoring case. The replay hands over the live cached list while the lock is
     * held, and results are reported under the ID "SearchItem" followed by the text. Search and
     * browse share CurrentUpnpID, so a search also ends any browse worker that is still running,
     * and the reverse.
     */
    public synchronized void SearchThruUpnp(String InSearchStr) {

        if (InSearchStr.equalsIgnoreCase(CurrentUpnpID)) {
            if (callback != null)
                callback.UpdateListcallback("SearchItem" + InSearchStr, CurrentItemList);
            return;
        } else
            CurrentUpnpID = InSearchStr;

        // The worker keeps this exact String reference. Its == checks against CurrentUpnpID stay
        // true only until a later request stores a different reference.
        final String SearchStr = InSearchStr;

        Thread UpnpSearchAccess = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaObject> RetItemList = new ArrayList<MediaObject>();
                // The cache is cleared inside the worker, and only if this request is still
                // current, so a newer request's items are never erased by an older thread.
                synchronized (ServerDBHelper.this) {
                    if (SearchStr == CurrentUpnpID)
                        CurrentItemList.clear();
                }

                ArrayList<String> SearchQueue = new ArrayList<String>();
                // These five criteria run in this order against the root container "0": albums by
                // title or artist, albums by genre, artists, genre containers, then audio items.
                // Each result page is passed to the callback as it arrives. The search text is
                // placed inside the quotes with its quotes and backslashes escaped.
                String CriteriaStr = escapeCriteria(SearchStr);
                SearchQueue.add(String.format("((upnp:class = \"object.container.album.musicAlbum\") and (dc:title contains \"%s\" or upnp:artist contains \"%s\"))", CriteriaStr, CriteriaStr));
                SearchQueue.add(String.format("((upnp:class = \"object.container.album.musicAlbum\") and upnp:genre contains \"%s\")", CriteriaStr));
                SearchQueue.add(String.format("((upnp:class = \"object.container.person.musicArtist\") and dc:title contains \"%s\")", CriteriaStr));
                SearchQueue.add(String.format("((upnp:class derivedfrom \"object.container.genre\") and (dc:title contains \"%s\" or upnp:genre contains \"%s\"))", CriteriaStr, CriteriaStr));
                SearchQueue.add(String.format("((upnp:class derivedfrom \"object.item.audioItem\") and (dc:title contains \"%s\" or upnp:artist contains \"%s\"))", CriteriaStr, CriteriaStr));

                // The criteria run one after another, and their items all go into the same cache,
                // so one search can list albums, artists, genres and tracks together.
                for (String SearchItem : SearchQueue) {
                    int RetCount = 0;

                    // Asks the server for the total number of matches under the root container "0"
                    // for this criterion. Zero skips straight to the next criterion.
                    int ChildrenCount = LuminController.getInstance().SearchTotalItem("0", SearchItem);
                    // Pages of at most 30 are requested from offset i, and i advances by the
                    // number actually returned. With 70 matches and full pages the offsets are 0,
                    // 30 and 60. A null or empty page stops this criterion early.
                    for (int i = 0; i < ChildrenCount; i += RetCount) {
                        try {
                            // The same list object is cleared and refilled for every page, so the
                            // callback sees only the current page, and a reference kept past the
                            // call later shows other contents.
                            RetItemList.clear();

                            MediaObject[] BufObjArray = LuminController.getInstance().SearchServer("0", SearchItem, i, 30);
                            if (BufObjArray == null || BufObjArray.length == 0)
                                break;
                            if (BufObjArray != null) {
                                RetCount = BufObjArray.length;
                                RetItemList.addAll(Arrays.asList(BufObjArray));

                                // Once a newer request has replaced the ID, the whole search
                                // stops: the rest of this criterion and all later criteria are
                                // skipped.
                                if (SearchStr != CurrentUpnpID)
                                    return;

                                if (callback != null)
                                    callback.UpdateListcallback("SearchItem" + SearchStr, RetItemList);
                                // Appended under the lock and only while still current, so a
                                // request that became stale between the check above and here adds
                                // nothing.
                                synchronized (ServerDBHelper.this) {
                                    if (SearchStr == CurrentUpnpID)
                                        CurrentItemList.addAll(RetItemList);
                                }
                                // Waits 50 ms between pages. An interrupt during this wait ends
                                // only the current criterion, and the next one still runs.
                                Thread.sleep(50);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    CurrentItemList.isEmpty();
                }
            }
        });
        UpnpSearchAccess.start();
    }

    /**
     * Browses one UPnP container by ID, or replays the cached items when that ID is already
     * current, ignoring case. Pages are reported to the callback under the container ID itself.
     */
    public synchronized void BrowseThruUpnp(String ID) {

        if (ID.equalsIgnoreCase(CurrentUpnpID) == false) {
            CurrentUpnpID = ID;
        } else {
            if (callback != null)
                callback.UpdateListcallback(ID, CurrentItemList);
            return;
        }

        // The worker compares against this exact reference, so any later browse or search request
        // makes it stop.
        final String AccessID = CurrentUpnpID;

        Thread UpnpAccess = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaObject> RetItemList = new ArrayList<MediaObject>();
                synchronized (ServerDBHelper.this) {
                    if (AccessID == CurrentUpnpID)
                        CurrentItemList.clear();
                }

                int RetCount = 0;

                // Gets the container's child count, then pages through it 30 at a time in the same
                // way as the search loop.
                int ChildrenCount = LuminController.getInstance().GetTotalMatchItem(AccessID);
                for (int i = 0; i < ChildrenCount; i += RetCount) {
                    try {
                        RetItemList.clear();

                        MediaObject[] BufObjArray = LuminController.getInstance().BrowseServer(AccessID, i, 30);
                        if (BufObjArray == null || BufObjArray.length == 0)
                            break;
                        if (BufObjArray != null) {
                            RetCount = BufObjArray.length;
                            RetItemList.addAll(Arrays.asList(BufObjArray));

                            // A stale request returns before reporting, so a page from an older
                            // container never reaches the callback after a newer request has
                            // started.
                            if (AccessID != CurrentUpnpID)
                                return;

                            if (callback != null)
                                callback.UpdateListcallback(AccessID, RetItemList);
                            synchronized (ServerDBHelper.this) {
                                if (AccessID == CurrentUpnpID)
                                    CurrentItemList.addAll(RetItemList);
                            }
                            Thread.sleep(50);
                        }
                    } catch (InterruptedException e) {
                        // Unlike the search worker, an interrupt here ends the whole browse.
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        UpnpAccess.start();
    }

    /**
     * Receiver for the UPnP pages. Workers read it without the lock, so replacing it while a
     * worker runs sends the later pages to the new receiver.
     */
    private DBhelperInterface callback;
    interface DBhelperInterface {
        void UpdateListcallback(String ID, ArrayList<MediaObject> objList);
    }
    /**
     * One receiver at a time; a later call replaces the earlier one, and null turns the reports
     * off.
     */
    public void Setupnpcallback(DBhelperInterface func) {
        callback = func;
    }

    /**
     * Writable only when external storage is fully mounted.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Readable when mounted either read-write or read-only.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Picks a random song and returns the item URI from its stored DIDL. It returns null when no
     * row is picked, no database is open, or the DIDL does not rebuild into an object.
     */
    public String getAnySongURI() {

        try {
            if (_SqliteDb == null)
                return null;
            SQLiteDatabase workingDB = _SqliteDb;

            // Each joined row is kept when random() leaves no remainder over the song count, and
            // LIMIT 1 takes the first such row. With 200 songs the SQL reads "random() %200 = 0",
            // which gives each row a 1 in 200 chance, so some calls pick no row at all. With zero
            // songs the remainder is NULL in SQLite and no row is picked.
            String selectQuery = String.format(Locale.US, "SELECT DISTINCT SONG.OBJECTID,DIDL.DIDL FROM DIDL,SONG WHERE SONG.OBJECTID=DIDL.OBJECTID AND random() %%%d = 0 LIMIT 1", GetSongCount());

            Cursor cursor = workingDB.rawQuery(selectQuery, null);
            String MediaURI = null;
            if (cursor.moveToFirst()) {
                MediaObject Dummy = MediaObject.getMediaObjectFromDIDL(cursor.getString(1));
                if (Dummy != null)
                    MediaURI = Dummy.getItemURI();
            }
            cursor.close();

            return MediaURI;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Counts distinct song IDs in SONG, giving 0 when no database is open or the query fails.
     * getAnySongURI uses this count as its modulus.
     */
    public int GetSongCount() {

        int RetCount = 0;
        try {
            if (_SqliteDb == null)
                return 0;

            SQLiteDatabase workingDB = _SqliteDb;

            String selectQuery = "SELECT count(DISTINCT OBJECTID) FROM SONG";

            Cursor cursor = workingDB.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                RetCount = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return RetCount;
    }
}
