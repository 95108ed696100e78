/*
 * Reads a prebuilt SQLite music library file and turns it into grouped browse lists, and fetches
 * browse and search pages from a media server on background threads. A shared instance opens the
 * file named by dbFileName under the configured disk directory in reopen, which also refreshes the
 * static version and album totals and empties the browse caches; reset closes and discards that
 * instance. Each query*Browse method runs a grouped row query, most also run a per-heading summary
 * query, and the results are packed with running offsets and jump positions into a
 * DisplayDataObject. browseAccess loads a server container in 30-item pages into browseCache, and
 * callers that arrive while it loads are queued in pendingCallbacks and receive the later pages as
 * they come in.
 */
package app.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.text.TextUtils;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.upnp.data.DisplayDataObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ConfigManager;
import app.model.AlbumSort;
import app.renderer.MediaDatabase;
import app.settings2.AppSettings;
import util.log.Logger2;

/**
 * Handles access to the local SQLite media library database and to server browse and search requests.
 */
public class MediaLibraryDatabase extends SQLiteOpenHelper {
	/**
	 * Tag used for the error logs written by searchServer.
	 */
	public static final String TAG = "k1.h";

	/**
	 * Shared instance, created lazily by getInstance and dropped by reset; setDbFileName reopens
	 * it when it exists.
	 */
	public static MediaLibraryDatabase instance = null;

	/**
	 * File name, relative to the configured disk directory, that reopen and canOpenDatabase open;
	 * reset sets it to the empty string.
	 */
	public static String dbFileName;
	/**
	 * Highest VERSION_COUNT in UPDATE_VERSION, refreshed by reopen. It is 0 before the first reset
	 * or reopen, -1 after reset, and -1 when reopen finds no open database.
	 */
	public static int versionCount;
	/**
	 * Text taken from the newest UPDATE_VERSION row by readVersionDate; null until reopen reads it
	 * and after reset.
	 */
	public static String versionDate = null;
	/**
	 * Distinct album count from countAlbums, set by reopen; -1 after reset and 0 when no database
	 * is open.
	 */
	public static int albumTotal;

	/**
	 * Handle that reopen opens and every query in this class uses; it is null until a file opens
	 * and again after close. The browse methods fall back to it when passed a null database.
	 */
	public SQLiteDatabase database;

	// Section order used when grouping browse results.
	public final List sectionIndexes = Arrays.asList(
			"!", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "＃");

	// Caches results for the current library browse access.
	public String currentAccessId = null;
	/**
	 * Monitor guarding currentAccessId, browseCache and totalCounts. pendingCallbacks is guarded
	 * by its own monitor instead, and no block in this class holds both at once.
	 */
	public final Object lock = new Object();
	/**
	 * Maps an access ID to a list of ListCallbacks that asked for that ID while its items were
	 * already cached or loading; each one gets the later pages the loader delivers.
	 */
	public final HashMap pendingCallbacks = new HashMap();
	/**
	 * Maps an access ID to the items loaded so far. An empty list goes in as soon as loading
	 * starts, and removing the entry makes the running loader stop at its next page.
	 */
	public final HashMap browseCache = new HashMap();
	/**
	 * Maps an access ID to the total item count the server reported, stored once the loader has
	 * fetched it.
	 */
	public final HashMap totalCounts = new HashMap();

	/**
	 * Passes no file name and version 1 to SQLiteOpenHelper; the queries in this class all go
	 * through the database field that reopen opens, not through the helper's own database.
	 */
	public MediaLibraryDatabase(Context context) {
		super(context, null, null, 1);
	}

	/**
	 * Creates the shared instance on the first call with a non-null context. A null context never
	 * creates one, so it returns whatever exists, possibly null. A new instance has no open
	 * database until reopen runs.
	 */
	public static MediaLibraryDatabase getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new MediaLibraryDatabase(context);
		}

		return instance;
	}


	public static String getDbFileName() {
		return dbFileName;
	}

	public static int getVersionCount() {
		return versionCount;
	}

	public static String getVersionDate() {
		return versionDate;
	}

	/**
	 * Maps a label's first character to an entry of sectionIndexes. An ASCII letter gives its
	 * uppercase form, other printable ASCII from 0x21 to 0x7e gives "!", and anything else,
	 * including space, control characters and non-Latin letters, gives the full-width "＃". For
	 * example "beck" gives "B", "3 Doors" gives "!" and "Émile" gives "＃". Null or empty input
	 * gives null, which indexOf never finds, so such a row opens no section.
	 */
	public static String getSectionLetter(String arg0) {
		if (TextUtils.isEmpty(arg0)) {
			return null;
		}
		String temp = "";
		char firstChar = arg0.charAt(0);
		if (Character.UnicodeBlock.of(firstChar) == Character.UnicodeBlock.BASIC_LATIN) {
			if ((firstChar >= 'a' && firstChar <= 'z') ||
				(firstChar >= 'A' && firstChar <= 'Z')) {
				// Locale.US fixes the case mapping, so a device locale with different case rules
				// cannot yield a letter missing from the section list.
				temp = String.format(Locale.US, "%s", firstChar).toUpperCase(Locale.US);
			} else if (firstChar >= 0x21 && firstChar <= 0x7e) {
				// symbol
				temp = "!";
			} else {
				temp = "＃";
			}
		} else {
			temp = "＃";
		}
		return temp;
	}


	/**
	 * Reopens only when the name really changes and an instance exists; TextUtils.equals treats
	 * two nulls as equal. Without an instance the name is only stored for a later reopen.
	 */
	public static void setDbFileName(String fileName) {
		if (!TextUtils.equals(dbFileName, fileName)) {
			dbFileName = fileName;
			if (instance != null) {
				instance.reopen();
			}
		}
	}

	// Resets the cached library state and closes the shared instance.
	public static void reset() {
		// These markers mean "not read yet" until the next reopen fills them again.
		versionCount = -1;
		versionDate = null;
		albumTotal = -1;
		dbFileName = "";

		if (instance != null) {
			// An exception from close is printed and ignored, so the shared reference is cleared
			// below in every case.
			try {
				instance.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The next getInstance call builds a fresh helper that has no open database.
		instance = null;
	}

	// Normalizes database date values for display.
	public static String formatDate(String date, boolean showEmpty) {
		// Every early return gives this fallback: "----" when showEmpty is set, otherwise the
		// empty string.
		String retDateStr = "";
		int year = -1;
		int month = -1;
		int day = -1;

		if (showEmpty) {
			retDateStr = "----";
		}

		// Null, empty and the literal "-1" all count as having no date.
		if ((date == null) || (date.length() == 0) || (date.equalsIgnoreCase("-1"))) {
			return retDateStr;
		}

		// Anything longer, such as a timestamp with a time part, is cut to its first ten
		// characters before parsing.
		if (date.length() > 10) {
			date = date.substring(0, 10);
		}

		try {
			// Ten characters are read as YYYY-MM-DD by fixed positions; the separators at
			// positions 4 and 7 are not checked.
			if (date.length() == 10) {
				year = Integer.parseInt(date.substring(0, 4));
				month = Integer.parseInt(date.substring(5, 7));
				day = Integer.parseInt(date.substring(8, 10));
			} else {
				// Five to nine characters use only the first four as the year, and exactly four
				// are parsed whole. Shorter text leaves year at -1 and returns the fallback. Month
				// and day are forced to 1 so the output shows only the year.
				if (date.length() > 4) {
					year = Integer.parseInt(date.substring(0, 4));
				} else if (date.length() == 4) {
					year = Integer.parseInt(date);
				}

				day = 1;
				month = 1;
			}

			if (year == -1) {
				return retDateStr;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return retDateStr;
		}

		// A first-of-January value is shown as the year alone, so YYYY-01-01 and a bare YYYY both
		// become YYYY, while any other full date is returned in its ten-character form.
		if ((day == 1) && (month == 1)) {
			retDateStr = String.format(Locale.US, "%d", year);
		} else {
			retDateStr = date;
		}
		return retDateStr;
	}

	public static int getAlbumTotal() {
		return albumTotal;
	}

	/**
	 * Builds the album-artist list: one row per artist and album, with artists matched through
	 * ALBUM_ARTIST on the album's parent ID. A non-null keyword filters artists by substring with
	 * LIKE, where % and _ inside the keyword act as wildcards. Any exception, including a null
	 * secondSort reaching getCode, is printed and null is returned.
	 */
	public DisplayDataObject queryAlbumArtistBrowse(SQLiteDatabase database, String keyword, AlbumSort secondSort) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionKey = new ArrayList<>();
			ArrayList<Integer> sectionIndex = new ArrayList<>();
			// Copied so the result gets its own modifiable list rather than the shared fixed-size
			// one.
			ArrayList sectionBySectionKey = new ArrayList(this.sectionIndexes);
			// Bound to the single ? of whichever query uses it; null when the keyword is null, and
			// then no query has a placeholder.
			String[] likeArgs = keyword == null ? null : new String[]{"%" + keyword + "%"};

			Cursor cursor;
			// ALBUM_NAME orders each artist's albums by name. Any other sort joins ALBUM_YEAR and
			// orders albums by their earliest DATE, so albums with no ALBUM_YEAR row are left out
			// of that view.
			if (secondSort == AlbumSort.ALBUM_NAME) {
				if (keyword == null) {
					// The subquery lists each song with its album artist, ordered so that
					// GROUP_CONCAT receives one album's song IDs in SORTORDER and joins them with
					// '|'. Each outer row gives song count, artist, album parent ID and the joined
					// IDs.
					String strquery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
							+ "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM "
							+ "from ALBUM_ARTIST,SONG_ALBUM "
							+ "WHERE ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID "
							+ "ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,"
							+ "SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";
					cursor = database.rawQuery(strquery, null);
				} else {
					String strquery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
							+ "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM "
							+ "from ALBUM_ARTIST,SONG_ALBUM "
							+ "WHERE ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID AND ALBUM_ARTIST.ARTIST LIKE ? "
							+ "ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,"
							+ "SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";

					cursor = database.rawQuery(strquery, likeArgs);
				}
			} else if (keyword == null) {
				String strquery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
						+ "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM,ALBUM_YEAR.DATE "
						+ "from ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM "
						+ "WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID "
						+ "ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE,"
						+ "SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID "
						+ "ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";
				cursor = database.rawQuery(strquery, null);
			} else {
				String strquery = "SELECT count(DISTINCT OBJECTID),ARTIST COLLATE NOCASE, PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM ( "
						+ "select SONG_ALBUM.OBJECTID,ALBUM_ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM,ALBUM_YEAR.DATE "
						+ "from ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM "
						+ "WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID "
						+ "AND ALBUM_ARTIST.ARTIST LIKE ? "
						+ "ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE,"
						+ "SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) GROUP BY ARTIST,ALBUM,PARENTID "
						+ "ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(strquery, likeArgs);
			}

			if (cursor.moveToFirst()) {
				int index = 0;
				int offset = 0;
				int temp = 0;
				do {
					// Each row becomes [song count, running song start, artist, parent ID, joined
					// IDs]. For song counts 3 and then 5 the stored starts are 0 and 3.
					ArrayList<String> values = new ArrayList<>();
					int count = Integer.parseInt(cursor.getString(0));
					String artist = cursor.getString(1);
					String parentId = cursor.getString(2);
					String objectId = cursor.getString(3);

					// When a row opens a new section, every section from the next unfilled one up
					// to this row's section gets this row's position, so a letter with no artists
					// points at the next row that has one. Example: a first row "Abba" fills "!"
					// and "A" with 0, and a second row "Dido" fills B, C and D with 1. Sections
					// after the last row's section get no entry, so the list can hold fewer than
					// 28 values.
					int matchedSection = this.sectionIndexes.indexOf(getSectionLetter(artist));
					// Later rows of an already filled section, rows whose section comes before one
					// already filled, and rows with no section add nothing.
					if ((matchedSection != -1) && (index <= matchedSection)) {
						while (index <= matchedSection) {
							sectionIndex.add(offset);
							index++;
						}

						index = matchedSection + 1;
					}

					values.add(String.format(Locale.US, "%d", count));
					values.add(String.format(Locale.US, "%d", temp));
					values.add(artist);
					values.add(parentId);
					values.add(objectId);

					sectionKey.add(values);

					// Here temp is the running song total stored in each row and offset is the row
					// position stored in sectionIndex.
					temp += count;
					offset++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayList<ArrayList<String>> uniqueSectionKey = new ArrayList<>();
			String strquery;
			// Counts distinct album parent IDs per artist, so the running offset advances by album
			// rows of sectionKey: an artist with 2 albums followed by one with 3 gives [2, 0, ...]
			// and [3, 2, ...]. Both variants join ALBUM_YEAR, whatever secondSort is.
			if (keyword == null) {
				strquery = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from (" +
						"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ALBUM_ARTIST.ARTIST COLLATE NOCASE FROM ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM " +
						"WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID " +
						"GROUP BY ALBUM_ARTIST.ARTIST ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE," +
						"SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.ARTIST " +
						"ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
			} else {
				strquery = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from (" +
						"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ALBUM_ARTIST.ARTIST COLLATE NOCASE FROM ALBUM_ARTIST,ALBUM_YEAR,SONG_ALBUM " +
						"WHERE ALBUM_ARTIST.OBJECTID=ALBUM_YEAR.OBJECTID " +
						" AND ALBUM_ARTIST.ARTIST LIKE ? " +
						"AND ALBUM_ARTIST.OBJECTID=SONG_ALBUM.PARENTID " +
						"GROUP BY ALBUM_ARTIST.ARTIST ORDER BY ALBUM_ARTIST.ARTIST COLLATE NOCASE," +
						"ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM COLLATE NOCASE," +
						"SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.ARTIST " +
						"ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
			}
			// The keyword variant has one placeholder, so the same likeArgs fits here.
			cursor = database.rawQuery(strquery, likeArgs);

			if (cursor.moveToFirst()) {
				int offset = 0;
				do {
					ArrayList<String> values = new ArrayList<>();
					int count = Integer.parseInt(cursor.getString(0));
					String artist = cursor.getString(1);
					values.add(String.format(Locale.US, "%d", count));
					values.add(String.format(Locale.US, "%d", offset));
					values.add(artist);

					uniqueSectionKey.add(values);

					offset += count;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			// The result carries both the per-album rows and the per-artist summary, plus the
			// 28-entry section list and the row positions that each section jumps to.
			result.setSortMode(EBrowseSort.ALBUM_ARTIST);
			result.setSecSortMode(secondSort.getCode());
			result.setSectionKey(sectionKey);
			result.setUniqueSectionKey(uniqueSectionKey);
			result.setSectionBySectionKey(sectionBySectionKey);
			result.setSectionBySectionIndex(sectionIndex);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same layout as queryAlbumArtistBrowse, but artists come from ARTIST joined on each song's
	 * own OBJECTID, so an album is listed under each artist that ARTIST links to one of its songs.
	 * Here offset holds the running song total and temp the row position, the reverse of the
	 * album-artist method's names; the stored meanings are the same.
	 */
	public DisplayDataObject queryArtistBrowse(SQLiteDatabase database, String keyword, AlbumSort sort) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionResults = new ArrayList<>();
			ArrayList<Integer> sectionIndexes = new ArrayList<>();
			ArrayList sectionIndexList = new ArrayList(this.sectionIndexes);
			String[] likeArgs = keyword == null ? null : new String[]{"%" + keyword + "%"};

			Cursor cursor;
			if (sort == AlbumSort.ALBUM_NAME) {
				if (keyword == null) {
					String query = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
							"SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM " +
						"FROM ARTIST,SONG_ALBUM WHERE ARTIST.OBJECTID=SONG_ALBUM.OBJECTID " +
						"ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY ARTIST,ALBUM,PARENTID " +
						"ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";
					cursor = database.rawQuery(query, null);
				} else {
					String query = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
							"SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM " +
						"FROM ARTIST,SONG_ALBUM WHERE ARTIST.OBJECTID=SONG_ALBUM.OBJECTID AND ARTIST.ARTIST LIKE ? " +
						"ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY ARTIST,ALBUM,PARENTID " +
						"ORDER BY ARTIST COLLATE NOCASE,ALBUM COLLATE NOCASE";

					cursor = database.rawQuery(query, likeArgs);
				}
			} else if (keyword == null) {
				// The inner subquery still orders by album name; the outer ORDER BY MIN(DATE) sets
				// the album sequence within each artist, using YEAR_DATE rows keyed by song.
				String query = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
						"SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM FROM ARTIST,YEAR_DATE,SONG_ALBUM " +
						"WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID AND ARTIST.OBJECTID=SONG_ALBUM.OBJECTID " +
						"ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY ARTIST,ALBUM,PARENTID " +
						"ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";
				cursor = database.rawQuery(query, null);
			} else {
				String query = "SELECT count(DISTINCT OBJECTID),ARTIST,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
						"SELECT ARTIST.ARTIST,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM FROM ARTIST,YEAR_DATE,SONG_ALBUM " +
						"WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID AND ARTIST.OBJECTID=SONG_ALBUM.OBJECTID  AND ARTIST.ARTIST LIKE ? " +
						"ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY ARTIST,ALBUM,PARENTID " +
						"ORDER BY ARTIST COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(query, likeArgs);
			}

			if (cursor.moveToFirst()) {
				int sectionIndex = 0;
				int offset = 0;
				int temp = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String rowValue = cursor.getString(1);
					String rowParentId = cursor.getString(2);
					String rowObjectId = cursor.getString(3);

					int matchedSection = this.sectionIndexes.indexOf(getSectionLetter(rowValue));
					// A row fills sections only when it opens one at or after the next unfilled
					// slot, as in the album-artist browse.
					if ((matchedSection != -1) && (sectionIndex <= matchedSection)) {
						while (sectionIndex <= matchedSection) {
							sectionIndexes.add(temp);
							sectionIndex++;
						}

						sectionIndex = matchedSection + 1;
					}

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);
					rowValues.add(rowParentId);
					rowValues.add(rowObjectId);

					sectionResults.add(rowValues);

					offset += rowCount;
					temp++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayList<ArrayList<String>> uniqueResults = new ArrayList<>();
			String query;
			if (keyword == null) {
				// The per-artist album totals always join YEAR_DATE, whichever sort was requested;
				// the offsets step through album rows of sectionResults.
				query = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from (" +
						"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ARTIST.ARTIST COLLATE NOCASE FROM ARTIST,YEAR_DATE,SONG_ALBUM " +
						"WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID AND ARTIST.OBJECTID=SONG_ALBUM.OBJECTID " +
						"GROUP BY ARTIST.ARTIST ORDER BY ARTIST.ARTIST COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE," +
						"SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.ARTIST " +
						"ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
			} else {
				query = "SELECT sum(total),albumSortResult.ARTIST COLLATE NOCASE from (" +
							"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
							"ARTIST.ARTIST COLLATE NOCASE FROM ARTIST,YEAR_DATE,SONG_ALBUM " +
							"WHERE ARTIST.OBJECTID=YEAR_DATE.OBJECTID " +
							"AND ARTIST.OBJECTID=SONG_ALBUM.OBJECTID " +
							"AND ARTIST.ARTIST LIKE ? " +
							"GROUP BY ARTIST.ARTIST ORDER BY ARTIST.ARTIST COLLATE NOCASE," +
							"SONG_ALBUM.ALBUM COLLATE NOCASE," +
							"SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.ARTIST " +
							"ORDER BY albumSortResult.ARTIST COLLATE NOCASE";
			}
			cursor = database.rawQuery(query, likeArgs);

			if (cursor.moveToFirst()) {
				int offset = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String rowValue = cursor.getString(1);

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);

					uniqueResults.add(rowValues);

					offset += rowCount;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.ARTIST);
			result.setSecSortMode(sort.getCode());
			result.setSectionKey(sectionResults);
			result.setUniqueSectionKey(uniqueResults);
			result.setSectionBySectionKey(sectionIndexList);
			result.setSectionBySectionIndex(sectionIndexes);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Composer version of the artist browse. COMPOSER rows are joined on each song's OBJECTID,
	 * SELECT DISTINCT drops repeated composer, song and album combinations before counting, and
	 * PARENTID breaks ties so two same-named albums under one composer keep a fixed order.
	 */
	public DisplayDataObject queryComposerBrowse(SQLiteDatabase database, String keyword, AlbumSort sort) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionResults = new ArrayList<>();
			ArrayList<Integer> sectionIndexes = new ArrayList<>();
			ArrayList sectionIndexList = new ArrayList(this.sectionIndexes);
			String[] likeArgs = keyword == null ? null : new String[]{"%" + keyword + "%"};

			Cursor cursor;
			if (sort == AlbumSort.ALBUM_NAME) {
				if (keyword == null) {
					String query = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
							"SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM " +
						"FROM COMPOSER,SONG_ALBUM WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID " +
						"ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY COMPOSER,ALBUM,PARENTID " +
						"ORDER BY COMPOSER COLLATE NOCASE,ALBUM COLLATE NOCASE,PARENTID";
					cursor = database.rawQuery(query, null);
				} else {
					String query = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
							"SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,SONG_ALBUM.ALBUM " +
						"FROM COMPOSER,SONG_ALBUM WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID AND COMPOSER.COMPOSER LIKE ? " +
						"ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY COMPOSER,ALBUM,PARENTID " +
						"ORDER BY COMPOSER COLLATE NOCASE,ALBUM COLLATE NOCASE,PARENTID";

					cursor = database.rawQuery(query, likeArgs);
				}
			} else if (keyword == null) {
				// The date variant joins YEAR_DATE on the song and orders each composer's albums
				// by their earliest DATE before name and parent ID.
				String query = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
						"SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM " +
						"FROM COMPOSER,SONG_ALBUM,YEAR_DATE " +
						"WHERE COMPOSER.OBJECTID=YEAR_DATE.OBJECTID AND COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID " +
						"ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY COMPOSER,ALBUM,PARENTID " +
						"ORDER BY COMPOSER COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE,PARENTID";
				cursor = database.rawQuery(query, null);
			} else {
				String query = "SELECT count(DISTINCT OBJECTID),COMPOSER,PARENTID,GROUP_CONCAT(OBJECTID,'|') COLLATE NOCASE FROM( " +
						"SELECT DISTINCT COMPOSER.COMPOSER,SONG_ALBUM.PARENTID,SONG_ALBUM.OBJECTID,YEAR_DATE.DATE,SONG_ALBUM.ALBUM " +
						"FROM COMPOSER,SONG_ALBUM,YEAR_DATE " +
						"WHERE COMPOSER.OBJECTID=YEAR_DATE.OBJECTID AND COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID " +
						"AND COMPOSER.COMPOSER LIKE ? " +
						"ORDER BY COMPOSER.COMPOSER COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER" +
						") GROUP BY COMPOSER,ALBUM,PARENTID " +
						"ORDER BY COMPOSER COLLATE NOCASE,MIN(DATE),ALBUM COLLATE NOCASE,PARENTID";

				cursor = database.rawQuery(query, likeArgs);
			}

			if (cursor.moveToFirst()) {
				int sectionIndex = 0;
				int offset = 0;
				int temp = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String rowValue = cursor.getString(1);
					String rowParentId = cursor.getString(2);
					String rowObjectId = cursor.getString(3);

					// Section positions and running totals follow the same rules as the artist
					// browse.
					int matchedSection = this.sectionIndexes.indexOf(getSectionLetter(rowValue));
					if ((matchedSection != -1) && (sectionIndex <= matchedSection)) {
						while (sectionIndex <= matchedSection) {
							sectionIndexes.add(temp);
							sectionIndex++;
						}

						sectionIndex = matchedSection + 1;
					}

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);
					rowValues.add(rowParentId);
					rowValues.add(rowObjectId);

					sectionResults.add(rowValues);

					offset += rowCount;
					temp++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayList<ArrayList<String>> uniqueResults = new ArrayList<>();
			String query;
			if (keyword == null) {
				// Per-composer album totals; unlike the artist summary this one does not join
				// YEAR_DATE.
				query = "SELECT sum(total),albumSortResult.COMPOSER COLLATE NOCASE from (" +
						"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"COMPOSER.COMPOSER COLLATE NOCASE FROM COMPOSER,SONG_ALBUM " +
						"WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID " +
						"GROUP BY COMPOSER.COMPOSER ORDER BY COMPOSER.COMPOSER COLLATE NOCASE," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE," +
						"SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.COMPOSER " +
						"ORDER BY albumSortResult.COMPOSER COLLATE NOCASE";
			} else {
				query = "SELECT sum(total),albumSortResult.COMPOSER COLLATE NOCASE from (" +
							"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
							"COMPOSER.COMPOSER COLLATE NOCASE FROM COMPOSER,SONG_ALBUM " +
							"WHERE COMPOSER.OBJECTID=SONG_ALBUM.OBJECTID " +
							"AND COMPOSER.COMPOSER LIKE ? " +
							"GROUP BY COMPOSER.COMPOSER ORDER BY COMPOSER.COMPOSER COLLATE NOCASE," +
							"SONG_ALBUM.ALBUM COLLATE NOCASE," +
							"SONG_ALBUM.PARENTID,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.COMPOSER " +
							"ORDER BY albumSortResult.COMPOSER COLLATE NOCASE";
			}
			cursor = database.rawQuery(query, likeArgs);

			if (cursor.moveToFirst()) {
				int offset = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String rowValue = cursor.getString(1);

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);

					uniqueResults.add(rowValues);

					offset += rowCount;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.COMPOSER);
			result.setSecSortMode(sort.getCode());
			result.setSectionKey(sectionResults);
			result.setUniqueSectionKey(uniqueResults);
			result.setSectionBySectionKey(sectionIndexList);
			result.setSectionBySectionIndex(sectionIndexes);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Genre version with no secondary sort, so secSortMode is left unset. Genres are joined per
	 * song, and rows are ordered by genre, then album name, each with its song IDs joined in
	 * SORTORDER.
	 */
	public DisplayDataObject queryGenreBrowse(SQLiteDatabase database, String keyword) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionResults = new ArrayList<>();
			ArrayList<Integer> sectionIndexes = new ArrayList<>();
			ArrayList sectionIndexList = new ArrayList(this.sectionIndexes);
			String[] likeArgs = keyword == null ? null : new String[]{"%" + keyword + "%"};

			String query;
			Cursor cursor;
			if (keyword == null) {
				query = "SELECT count(DISTINCT OBJECTID),GENRE,PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM " +
						"(SELECT SONG_ALBUM.OBJECTID,GENRE.GENRE,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM FROM GENRE,SONG_ALBUM " +
						"WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID ORDER BY GENRE.GENRE COLLATE NOCASE,SONG_ALBUM.ALBUM COLLATE NOCASE," +
						"SONG_ALBUM.SORTORDER) GROUP BY GENRE, ALBUM,PARENTID " +
						"ORDER BY GENRE COLLATE NOCASE,ALBUM COLLATE NOCASE";
				cursor = database.rawQuery(query, null);
			} else {
				query = "SELECT count(DISTINCT OBJECTID),GENRE,PARENTID,GROUP_CONCAT(OBJECTID,'|') FROM " +
						"(SELECT SONG_ALBUM.OBJECTID,GENRE.GENRE,SONG_ALBUM.PARENTID,SONG_ALBUM.ALBUM FROM GENRE,SONG_ALBUM " +
						"WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID AND GENRE.GENRE LIKE ? ORDER BY GENRE.GENRE COLLATE NOCASE," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) GROUP BY GENRE, ALBUM,PARENTID " +
						"ORDER BY GENRE COLLATE NOCASE,ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(query, likeArgs);
			}

			if (cursor.moveToFirst()) {
				int sectionIndex = 0;
				int offset = 0;
				int temp = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String rowValue = cursor.getString(1);
					String rowParentId = cursor.getString(2);
					String rowObjectId = cursor.getString(3);

					// Sections come from the genre name's first character, with the same fill
					// rules as the other letter browses.
					int matchedSection = this.sectionIndexes.indexOf(getSectionLetter(rowValue));
					if ((matchedSection != -1) && (sectionIndex <= matchedSection)) {
						while (sectionIndex <= matchedSection) {
							sectionIndexes.add(temp);
							sectionIndex++;
						}

						sectionIndex = matchedSection + 1;
					}

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);
					rowValues.add(rowParentId);
					rowValues.add(rowObjectId);

					sectionResults.add(rowValues);

					offset += rowCount;
					temp++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayList<ArrayList<String>> uniqueResults = new ArrayList<>();
			if (keyword == null) {
				// One total of distinct album parents per genre; its offsets step through the
				// album rows above.
				query = "SELECT sum(total),albumSortResult.GENRE from (SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ,GENRE.GENRE FROM GENRE,SONG_ALBUM " +
						"WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID GROUP BY GENRE.GENRE ORDER BY GENRE.GENRE COLLATE NOCASE," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.GENRE " +
						"ORDER BY albumSortResult.GENRE COLLATE NOCASE";
			} else {
				query = "SELECT sum(total),albumSortResult.GENRE from (" +
						"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"GENRE.GENRE FROM GENRE,SONG_ALBUM " +
						"WHERE GENRE.OBJECTID=SONG_ALBUM.OBJECTID AND GENRE.GENRE LIKE ? " +
						"GROUP BY GENRE.GENRE ORDER BY GENRE.GENRE COLLATE NOCASE," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER) albumSortResult GROUP BY albumSortResult.GENRE " +
						"ORDER BY albumSortResult.GENRE COLLATE NOCASE";
			}
			cursor = database.rawQuery(query, likeArgs);

			if (cursor.moveToFirst()) {
				int offset = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String rowValue = cursor.getString(1);

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);

					uniqueResults.add(rowValues);

					offset += rowCount;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.GENRE);
			result.setSectionKey(sectionResults);
			result.setUniqueSectionKey(uniqueResults);
			result.setSectionBySectionKey(sectionIndexList);
			result.setSectionBySectionIndex(sectionIndexes);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists albums newest first by YEAR_MONTH then DATE from ALBUM_LAST_MOD, keyed on the album
	 * parent ID. The keyword is matched against the DATE text, not against a name. No
	 * section-letter lists are built; the summary groups by YEAR_MONTH instead.
	 */
	public DisplayDataObject queryLastModBrowse(SQLiteDatabase database, String keyword) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionBySectionKey = new ArrayList<>();
			String[] likeArgs = keyword == null ? null : new String[]{"%" + keyword + "%"};
			Cursor cursor;

			if (keyword != null) {
				String query = "SELECT count(DISTINCT OBJECTID),PARENTID,GROUP_CONCAT(OBJECTID,'|'),DATE FROM ( " +
						"SELECT SONG_ALBUM.OBJECTID,ALBUM_LAST_MOD.YEAR_MONTH,SONG_ALBUM.PARENTID,ALBUM_LAST_MOD.DATE,SONG_ALBUM.ALBUM," +
						"SONG_ALBUM.PARENTID FROM ALBUM_LAST_MOD,SONG_ALBUM " +
						"WHERE ALBUM_LAST_MOD.OBJECTID=SONG_ALBUM.PARENTID " +
						"AND ALBUM_LAST_MOD.DATE LIKE ? " +
						"ORDER BY ALBUM_LAST_MOD.YEAR_MONTH DESC,ALBUM_LAST_MOD.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER " +
						") GROUP BY YEAR_MONTH,DATE,ALBUM,PARENTID " +
						"ORDER BY YEAR_MONTH DESC,DATE DESC,ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(query, likeArgs);
			} else {
				String query = "SELECT count(DISTINCT OBJECTID),PARENTID,GROUP_CONCAT(OBJECTID,'|'),DATE FROM ( " +
						"SELECT SONG_ALBUM.OBJECTID,ALBUM_LAST_MOD.YEAR_MONTH,SONG_ALBUM.PARENTID,ALBUM_LAST_MOD.DATE,SONG_ALBUM.ALBUM," +
						"SONG_ALBUM.PARENTID FROM ALBUM_LAST_MOD,SONG_ALBUM " +
						"WHERE ALBUM_LAST_MOD.OBJECTID=SONG_ALBUM.PARENTID " +
						"ORDER BY ALBUM_LAST_MOD.YEAR_MONTH DESC,ALBUM_LAST_MOD.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER " +
						") GROUP BY YEAR_MONTH,DATE,ALBUM,PARENTID " +
						"ORDER BY YEAR_MONTH DESC,DATE DESC,ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(query, null);
			}

			if (cursor.moveToFirst()) {
				int offset = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String parentId = cursor.getString(1);
					String objectKey = cursor.getString(2);
					// Column 3 is DATE, so the label slot holds the raw date text while the parent
					// ID and joined IDs come from columns 1 and 2.
					String rowValue = cursor.getString(3);

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(rowValue);
					rowValues.add(parentId);
					rowValues.add(objectKey);

					sectionBySectionKey.add(rowValues);

					offset += rowCount;
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayList<ArrayList<String>> uniqueResults = new ArrayList<>();
			String query;
			if (keyword != null) {
				// The inner query counts albums per YEAR_MONTH and DATE pair, and the outer sum
				// merges them into one total per YEAR_MONTH, so each offset is where that month's
				// albums begin in the row list.
				query = "SELECT sum(total),albumSortResult.YEAR_MONTH FROM ( SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ALBUM_LAST_MOD.YEAR_MONTH " +
						"FROM ALBUM_LAST_MOD,SONG_ALBUM " +
						"WHERE ALBUM_LAST_MOD.OBJECTID=SONG_ALBUM.PARENTID " +
						"AND ALBUM_LAST_MOD.DATE LIKE ? " +
						"GROUP BY ALBUM_LAST_MOD.YEAR_MONTH,ALBUM_LAST_MOD.DATE ORDER BY ALBUM_LAST_MOD.YEAR_MONTH DESC, ALBUM_LAST_MOD.DATE DESC," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID ) " +
						"albumSortResult GROUP BY albumSortResult.YEAR_MONTH ORDER BY albumSortResult.YEAR_MONTH DESC";
			} else {
				query = "SELECT sum(total),albumSortResult.YEAR_MONTH FROM ( " +
						"SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ALBUM_LAST_MOD.YEAR_MONTH FROM ALBUM_LAST_MOD,SONG_ALBUM " +
						"WHERE ALBUM_LAST_MOD.OBJECTID=SONG_ALBUM.PARENTID " +
						"GROUP BY ALBUM_LAST_MOD.YEAR_MONTH,ALBUM_LAST_MOD.DATE ORDER BY ALBUM_LAST_MOD.YEAR_MONTH DESC," +
						" ALBUM_LAST_MOD.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID ) " +
						"albumSortResult GROUP BY albumSortResult.YEAR_MONTH ORDER BY albumSortResult.YEAR_MONTH DESC";
			}

			cursor = database.rawQuery(query, likeArgs);
			if (cursor.moveToFirst()) {
				int offset = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					String yearMonth = cursor.getString(1);

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", offset));
					rowValues.add(yearMonth);

					uniqueResults.add(rowValues);

					offset += rowCount;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.LAST_MOD);
			result.setSectionKey(sectionBySectionKey);
			result.setUniqueSectionKey(uniqueResults);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Groups songs by SORTGROUP: subquery A counts distinct songs per group, B joins each group's
	 * song IDs in title order, and the two are joined on SORTGROUP. There is no album level, so
	 * the parent ID slot is empty and no summary list is built.
	 */
	public DisplayDataObject querySongBrowse(SQLiteDatabase database, String keyword) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionKey = new ArrayList<>();
			ArrayList<Integer> sectionIndex = new ArrayList<>();
			ArrayList sectionBySectionKey = new ArrayList(this.sectionIndexes);

			Cursor cursor;
			if (keyword == null) {
				String strquery = "SELECT TOTAL, A.SORTGROUP, JOIN_OBJID "
						+ "FROM "
						+ "(SELECT count(DISTINCT OBJECTID) AS TOTAL,SORTGROUP FROM SONG GROUP BY SORTGROUP ORDER BY TITLE) A "
						+ "JOIN "
						+ "(SELECT SORTGROUP, GROUP_CONCAT(OBJECTID,'|') AS JOIN_OBJID "
						+ "FROM "
						+ "(SELECT SORTGROUP, OBJECTID FROM SONG ORDER BY SORTGROUP, TITLE COLLATE NOCASE) "
						+ "GROUP BY SORTGROUP) B "
						+ "ON A.SORTGROUP=B.SORTGROUP";
				cursor = database.rawQuery(strquery, null);
			} else {
				String strquery = "SELECT TOTAL, A.SORTGROUP, JOIN_OBJID "
						+ "FROM "
						+ "(SELECT count(DISTINCT OBJECTID) AS TOTAL,SORTGROUP FROM SONG WHERE TITLE LIKE ? GROUP BY SORTGROUP ORDER BY TITLE) A "
						+ "JOIN "
						+ "(SELECT SORTGROUP, GROUP_CONCAT(OBJECTID,'|') AS JOIN_OBJID "
						+ "FROM "
						+ "(SELECT SORTGROUP, OBJECTID FROM SONG WHERE TITLE LIKE ? ORDER BY SORTGROUP, TITLE COLLATE NOCASE) "
						+ "GROUP BY SORTGROUP) B "
						+ "ON A.SORTGROUP=B.SORTGROUP";

				// Each subquery has its own LIKE placeholder, so the same pattern is bound twice.
				cursor = database.rawQuery(strquery, new String[]{"%" + keyword + "%", "%" + keyword + "%"});
			}

			if (cursor.moveToFirst()) {
				int index = 0;
				int offset = 0;
				int temp = 0;
				do {
					ArrayList<String> values = new ArrayList<>();
					int count = Integer.parseInt(cursor.getString(0));
					String sortGroup = cursor.getString(1);
					String parentId = "";
					String objectId = cursor.getString(2);

					// The section comes from the SORTGROUP value, filled with row positions by the
					// same rules as the other letter browses.
					int matchedSection = this.sectionIndexes.indexOf(getSectionLetter(sortGroup));
					if ((matchedSection != -1) && (index <= matchedSection)) {
						while (index <= matchedSection) {
							sectionIndex.add(offset);
							index++;
						}

						index = matchedSection + 1;
					}

					values.add(String.format(Locale.US, "%d", count));
					values.add(String.format(Locale.US, "%d", temp));
					values.add(sortGroup);
					values.add(parentId);
					values.add(objectId);

					sectionKey.add(values);

					temp += count;
					offset++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.SONG);
			result.setSectionKey(sectionKey);
			result.setSectionBySectionKey(sectionBySectionKey);
			result.setSectionBySectionIndex(sectionIndex);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One row per album, grouped on the name case-insensitively plus the parent ID, so two albums
	 * sharing a name but with different parents stay separate. Sections come from the album name's
	 * first character; no summary list is built.
	 */
	public DisplayDataObject queryAlbumBrowse(SQLiteDatabase database, String keyword) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionKey = new ArrayList<>();
			ArrayList<Integer> sectionIndex = new ArrayList<>();
			ArrayList sectionBySectionKey = new ArrayList(this.sectionIndexes);

			Cursor cursor;
			if (keyword == null) {
				String strquery = "SELECT count(DISTINCT OBJECTID),ALBUM,PARENTID,GROUP_CONCAT(OBJECTID,'|') "
						+ "FROM (SELECT OBJECTID,ALBUM,PARENTID FROM SONG_ALBUM "
						+ "ORDER BY ALBUM COLLATE NOCASE,PARENTID,SORTORDER) "
						+ "GROUP BY ALBUM COLLATE NOCASE,PARENTID "
						+ "ORDER BY ALBUM COLLATE NOCASE,PARENTID";
				cursor = database.rawQuery(strquery, null);
			} else {
				String strquery = "SELECT count(DISTINCT OBJECTID),ALBUM,PARENTID,GROUP_CONCAT(OBJECTID,'|') "
						+ "FROM (SELECT OBJECTID,ALBUM,PARENTID FROM SONG_ALBUM "
						+ "WHERE SONG_ALBUM.ALBUM LIKE ? ORDER BY ALBUM COLLATE NOCASE,PARENTID,SORTORDER) "
						+ "GROUP BY ALBUM COLLATE NOCASE,PARENTID "
						+ "ORDER BY ALBUM COLLATE NOCASE,PARENTID";

				cursor = database.rawQuery(strquery, new String[]{"%" + keyword + "%"});
			}

			if (cursor.moveToFirst()) {
				int index = 0;
				int offset = 0;
				int temp = 0;
				do {
					ArrayList<String> values = new ArrayList<>();
					int count = Integer.parseInt(cursor.getString(0));
					String album = cursor.getString(1);
					String parentId = cursor.getString(2);
					String objectId = cursor.getString(3);

					int matchedSection = this.sectionIndexes.indexOf(getSectionLetter(album));
					if ((matchedSection != -1) && (index <= matchedSection)) {
						while (index <= matchedSection) {
							sectionIndex.add(offset);
							index++;
						}

						index = matchedSection + 1;
					}

					values.add(String.format(Locale.US, "%d", count));
					values.add(String.format(Locale.US, "%d", temp));
					values.add(album);
					values.add(parentId);
					values.add(objectId);

					sectionKey.add(values);

					temp += count;
					offset++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.ALBUM);
			result.setSectionKey(sectionKey);
			result.setSectionBySectionKey(sectionBySectionKey);
			result.setSectionBySectionIndex(sectionIndex);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists albums newest year first from ALBUM_YEAR, with the trimmed keyword matched against
	 * DATE. Unlike the letter browses, the section list gains year labels built from the first
	 * row, and rows whose YEAR is -1 get an empty label. A YEAR that is not an integer throws from
	 * parseInt, so the method returns null.
	 */
	public DisplayDataObject queryYearBrowse(SQLiteDatabase database, String keyword) {
		try {
			if (database == null) {
				database = this.database;
			}

			ArrayList<ArrayList<String>> sectionKey = new ArrayList<>();
			ArrayList<Integer> sectionIndex = new ArrayList<>();
			ArrayList sectionBySectionKey = new ArrayList(this.sectionIndexes);

			Cursor cursor;
			if (keyword != null) {
				String query = "SELECT count(DISTINCT OBJECTID),YEAR,PARENTID,GROUP_CONCAT(OBJECTID,'|'),DATE FROM ( " +
						"SELECT SONG_ALBUM.OBJECTID,ALBUM_YEAR.YEAR,SONG_ALBUM.PARENTID,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM,SONG_ALBUM.PARENTID " +
						"FROM ALBUM_YEAR,SONG_ALBUM " +
						"WHERE ALBUM_YEAR.OBJECTID=SONG_ALBUM.PARENTID " +
						"AND ALBUM_YEAR.DATE LIKE ? " +
						"ORDER BY ALBUM_YEAR.YEAR DESC,ALBUM_YEAR.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER " +
						") GROUP BY YEAR,DATE,ALBUM,PARENTID " +
						"ORDER BY YEAR DESC,DATE DESC,ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(query, new String[]{"%" + keyword.trim() + "%"});
			} else {
				String query = "SELECT count(DISTINCT OBJECTID),YEAR,PARENTID,GROUP_CONCAT(OBJECTID,'|'),DATE FROM ( " +
						"SELECT SONG_ALBUM.OBJECTID,ALBUM_YEAR.YEAR,SONG_ALBUM.PARENTID,ALBUM_YEAR.DATE,SONG_ALBUM.ALBUM,SONG_ALBUM.PARENTID " +
						"FROM ALBUM_YEAR,SONG_ALBUM " +
						"WHERE ALBUM_YEAR.OBJECTID=SONG_ALBUM.PARENTID " +
						"ORDER BY ALBUM_YEAR.YEAR DESC,ALBUM_YEAR.DATE DESC,SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.SORTORDER " +
						") GROUP BY YEAR,DATE,ALBUM,PARENTID " +
						"ORDER BY YEAR DESC,DATE DESC,ALBUM COLLATE NOCASE";

				cursor = database.rawQuery(query, null);
			}

			int offset = 0;
			int i = 0;
			int position = 0;
			if (cursor.moveToFirst()) {
				int runningTotal = 0;
				do {
					ArrayList<String> values = new ArrayList<>();
					int count = Integer.parseInt(cursor.getString(0));
					int year = Integer.parseInt(cursor.getString(1));

					// Runs only on the first row, which holds the newest year. If that year is Y,
					// the 27 labels Y down to Y-26 are appended after the 28 letter entries, then
					// "+", giving 56 entries. If the first year is -1 only "+" is added, giving
					// 29.
					if (offset == 0) {
						if (year != -1) {
							int j = 0;
							while (j < 27) {
								sectionBySectionKey.add(String.format(Locale.US, "%d", year - j));
								j++;
							}
						}

						sectionBySectionKey.add("+");
					}

					String parentId = cursor.getString(2);
					String objectId = cursor.getString(3);
					String rowValue = cursor.getString(4);
					String displayDate;
					// The first unknown-year row's position is kept in i as the target for the
					// trailing sections; when that row is the very first one, i stays 0.
					if (year == -1) {
						displayDate = "";

						// Remember the first row without a known year.
						if (i == 0) {
							i = offset;
						}
					} else {
						displayDate = formatDate(rowValue, false);

						// indexOf finds the year among the appended labels. Since position starts
						// at 0, the first matching row also fills every letter slot before it.
						// Example: a first row for Y at row 0 fills positions 0 to 28 with 0, and
						// a later row for Y-2 at row 4 fills 29 and 30 with 4. Years older than
						// Y-26 find no label and add nothing.
						int matchedSection = sectionBySectionKey.indexOf(String.format(Locale.US, "%d", year));
						if ((matchedSection != -1) && (position <= matchedSection)) {
							while (position <= matchedSection) {
								sectionIndex.add(offset);
								position++;
							}

							position = matchedSection + 1;
						}
					}

					values.add(String.format(Locale.US, "%d", count));
					// runningTotal is the song start stored in each row, while offset counts rows
					// and feeds sectionIndex.
					values.add(String.format(Locale.US, "%d", runningTotal));
					values.add(displayDate);
					values.add(parentId);
					values.add(objectId);

					sectionKey.add(values);

					runningTotal += count;
					offset++;
				} while (cursor.moveToNext());
			}
			cursor.close();

			// With no unknown-year row seen, i becomes the last row's position, or -1 when there
			// were no rows.
			if (i == 0) {
				i = offset - 1;
			}
			// Every section not yet filled, including "+", points at i, so sectionIndex ends as
			// long as sectionBySectionKey.
			int k = position;
			while (k < sectionBySectionKey.size()) {
				sectionIndex.add(i);
				k++;
			}

			ArrayList<ArrayList<String>> uniqueResults = new ArrayList<>();
			String query;
			String[] likeArgs = null;
			if (keyword != null) {
				query = "SELECT sum(total),albumSortResult.YEAR FROM ( SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ALBUM_YEAR.YEAR " +
						"FROM ALBUM_YEAR,SONG_ALBUM " +
						"WHERE ALBUM_YEAR.OBJECTID=SONG_ALBUM.PARENTID " +
						"AND ALBUM_YEAR.DATE LIKE ? " +
						"GROUP BY ALBUM_YEAR.YEAR,ALBUM_YEAR.DATE ORDER BY ALBUM_YEAR.YEAR DESC, ALBUM_YEAR.DATE DESC," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID ) " +
						"albumSortResult GROUP BY albumSortResult.YEAR ORDER BY albumSortResult.YEAR DESC ";
				// The keyword is trimmed here as in the row query, so both match the same albums.
				likeArgs = new String[]{"%" + keyword.trim() + "%"};
			} else {
				query = "SELECT sum(total),albumSortResult.YEAR FROM ( SELECT (count(DISTINCT SONG_ALBUM.PARENTID)) total ," +
						"ALBUM_YEAR.YEAR " +
						"FROM ALBUM_YEAR,SONG_ALBUM " +
						"WHERE ALBUM_YEAR.OBJECTID=SONG_ALBUM.PARENTID " +
						"GROUP BY ALBUM_YEAR.YEAR,ALBUM_YEAR.DATE ORDER BY ALBUM_YEAR.YEAR DESC, ALBUM_YEAR.DATE DESC," +
						"SONG_ALBUM.ALBUM COLLATE NOCASE,SONG_ALBUM.PARENTID ) " +
						"albumSortResult GROUP BY albumSortResult.YEAR ORDER BY albumSortResult.YEAR DESC ";
			}
			cursor = database.rawQuery(query, likeArgs);

			if (cursor.moveToFirst()) {
				int temp = 0;
				do {
					ArrayList<String> rowValues = new ArrayList<>();
					int rowCount = Integer.parseInt(cursor.getString(0));
					int rowValue = Integer.parseInt(cursor.getString(1));

					// A year of -1 becomes an empty label, matching the row labels above.
					String year = rowValue == -1 ? "" : String.format(Locale.US, "%d", rowValue);

					rowValues.add(String.format(Locale.US, "%d", rowCount));
					rowValues.add(String.format(Locale.US, "%d", temp));
					rowValues.add(year);

					uniqueResults.add(rowValues);

					temp += rowCount;
				} while (cursor.moveToNext());
			}
			cursor.close();

			DisplayDataObject result = new DisplayDataObject();
			result.setSortMode(EBrowseSort.YEAR);
			result.setSectionKey(sectionKey);
			result.setUniqueSectionKey(uniqueResults);
			result.setSectionBySectionKey(sectionBySectionKey);
			result.setSectionBySectionIndex(sectionIndex);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns -1 when no database is open or the query throws; otherwise the first column of the
	 * single max() row.
	 */
	public int readVersionCount() {
		int result = -1;
		try {
			if (this.database == null) {
				return -1;
			}

			String query = "SELECT max(VERSION_COUNT) FROM UPDATE_VERSION";
			Cursor cursor = this.database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Keeps only the text after the last newline, then the part after the first space when that
	 * part is not blank, and trims the result. For "abc\nx y" it returns "y"; for "abc " the blank
	 * tail is ignored and "abc" is returned.
	 */
	public String readVersionDate() {
		String result = null;
		try {
			if (this.database == null) {
				return null;
			}

			String query = "SELECT DATE FROM UPDATE_VERSION WHERE VERSION_COUNT = (SELECT max(VERSION_COUNT) FROM UPDATE_VERSION)";
			Cursor cursor = this.database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				result = cursor.getString(0);

				if (result != null) {
					int index;
					if ((index = result.lastIndexOf("\n")) >= 0) {
						result = result.substring(index + 1);
					}

					if ((index = result.indexOf(" ")) >= 0) {
						String mode = result.substring(index + 1).trim();

						if (!TextUtils.isEmpty(mode)) {
							result = mode;
						}
					}

					result = result.trim();
				}
			}
			cursor.close();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the first matching YEAR_MONTH, or null when there is no match, no open database, or
	 * an error.
	 */
	public String readYearMonth(String objectId) {
		try {
			if (this.database == null) {
				return null;
			}

			String query = "SELECT YEAR_MONTH FROM ALBUM_LAST_MOD WHERE OBJECTID=?";
			// String.valueOf turns a null objectId into the text "null", which is then matched as
			// an ordinary ID.
			Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(objectId)});
			String result = null;

			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			cursor.close();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Parses the stored DIDL text of one object with MediaObject.getMediaObjectFromDIDL; null when
	 * the ID has no row, no database is open, or anything throws.
	 */
	public MediaObject readMediaObject(String objectId) {
		try {
			if (this.database == null) {
				return null;
			}

			String query = "SELECT DIDL FROM DIDL WHERE OBJECTID=?";
			Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(objectId)});

			MediaObject result = null;

			if (cursor.moveToFirst()) {
				result = MediaObject.getMediaObjectFromDIDL(cursor.getString(0));
			}

			cursor.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * isAlbum chooses ALBUM_YEAR, keyed by album parent ID, over YEAR_DATE, keyed by song ID as in
	 * the artist and composer browses.
	 */
	public String readYear(boolean isAlbum, String objectId) {
		try {
			if (this.database == null) {
				return null;
			}

			String query;
			if (isAlbum) {
				query = "SELECT YEAR FROM ALBUM_YEAR WHERE OBJECTID=?";
			} else {
				query = "SELECT YEAR FROM YEAR_DATE WHERE OBJECTID=?";
			}
			Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(objectId)});

			String result = null;

			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}

			cursor.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public synchronized void close() {
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}

		super.close();
	}

	/**
	 * Replaces the handle only after canOpenDatabase confirms a trial open works; otherwise any
	 * existing handle stays open as it is.
	 */
	public void reopen() {
		if (!this.canOpenDatabase()) {
			// Database file is not available yet.
		} else {
			AppSettings settings = ConfigManager.getInstance().getAppConfig();
			File file;
			String path;
			// The path is the configured disk directory plus dbFileName.
			file = new File(settings.getDiskDir(), dbFileName);
			path = file.toString();

			if (this.database != null) {
				this.database.close();
				this.database = null;
			}

			// Opened with the same flags as the trial open in canOpenDatabase.
			this.database = SQLiteDatabase.openDatabase(path, null, 17);
		}
		// These reads run even when nothing was reopened, using the old handle or, with none,
		// yielding -1, null and 0.
		versionCount = this.readVersionCount();
		versionDate = this.readVersionDate();
		albumTotal = this.countAlbums();

		// Cached browse lists belong to the previous file; once their entries are gone, running
		// loaders stop at their next page.
		this.clearCaches();
	}

	/**
	 * pendingCallbacks is left untouched; only the lock-guarded state is cleared.
	 */
	public void clearCaches() {
		synchronized (this.lock) {
			this.currentAccessId = null;
			this.browseCache.clear();
			this.totalCounts.clear();
		}
	}

	/**
	 * Forgets one access ID: its queued callbacks, cached items and total. A loader still running
	 * for it returns at its next page because its cache entry is gone.
	 */
	public void removeCaches(String accessId) {
		synchronized (this.pendingCallbacks) {
			this.pendingCallbacks.remove(accessId);
		}

		synchronized (this.lock) {
			this.browseCache.remove(accessId);
			this.totalCounts.remove(accessId);
		}
	}

	/**
	 * Only the two fixed table names can be formatted into the query; the keyword goes in through
	 * a bound LIKE parameter. The outer ORDER BY decides the final order, by title.
	 */
	public ArrayList searchObjectIds(boolean isAlbum, String keyword) {
		try {
			if (this.database == null) {
				return null;
			}

			String query = "SELECT OBJECTID FROM (SELECT * FROM %s ORDER BY SORTGROUP, TITLE COLLATE NOCASE) "
					+ "where TITLE like ? ORDER BY TITLE COLLATE NOCASE";
			query = String.format(query, isAlbum ? "ALBUM" : "SONG");
			Cursor cursor = this.database.rawQuery(query, new String[]{"%" + keyword + "%"});

			ArrayList result = new ArrayList();

			// An empty cursor is closed and null is returned, so no match, a query error and no
			// database all return null.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			do {
				result.add(cursor.getString(0));
			} while (cursor.moveToNext());

			cursor.close();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Backslashes are doubled first and then double quotes are prefixed, so the added backslashes
	 * are not doubled again. Example: a"b\c becomes a\"b\\c, and a quote in the term stays inside
	 * the quoted value of the criteria.
	 */
	private static String escapeSearchTerm(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Runs on a new thread and reports through callback on that thread. The five criteria are
	 * treated as one joined list: their totals are summed, the page starts in the criterion whose
	 * range holds startIndex, and a short page is topped up from the following criteria.
	 */
	public void searchServer(String keyword, final int startIndex, final int requestedCount, final int providedTotal, final MediaDatabase.ListCallback callback) {
		new Thread(() -> {
			int totalMatches = 0;
			int matchStart = 0;
			List queries = new ArrayList();
			int queryIndex = -1;
			MediaObject[] matches = null;
			ArrayList results = new ArrayList();

			// Search albums, artists, genres, and songs on the server.
			String term = escapeSearchTerm(keyword);
			// Criteria use the UPnP ContentDirectory search syntax, each limited to one object
			// class, and are run against container "0".
			queries.add(String.format("((upnp:class = \"object.container.album.musicAlbum\") and (dc:title contains \"%s\" or upnp:artist contains \"%s\"))", term, term));
			queries.add(String.format("((upnp:class = \"object.container.album.musicAlbum\") and upnp:genre contains \"%s\")", term));
			queries.add(String.format("((upnp:class = \"object.container.person.musicArtist\") and dc:title contains \"%s\")", term));
			queries.add(String.format("((upnp:class derivedfrom \"object.container.genre\") and (dc:title contains \"%s\" or upnp:genre contains \"%s\"))", term, term));
			queries.add(String.format("((upnp:class derivedfrom \"object.item.audioItem\") and (dc:title contains \"%s\" or upnp:artist contains \"%s\"))", term, term));

			int queryCount = queries.size();

			// Example: totals 4, 0, 2, 1 and 10 with startIndex 5 give ranges starting at 0, 4, 4,
			// 6 and 7, so criterion 2 is chosen with matchStart 1 and the summed total is 17.
			for (int i = 0; i < queryCount; i++) {
				String query = (String) queries.get(i);
				int matchTotal = LuminController.getInstance().SearchTotalItem("0", query);

				// Find the query whose results contain the requested start index.
				if (queryIndex == -1 && startIndex < totalMatches + matchTotal) {
					queryIndex = i;
					matchStart = startIndex - totalMatches;
				}

				totalMatches += matchTotal;
			}

			// A caller-supplied total that disagrees is only logged; the freshly summed total is
			// what the callback receives.
			if (providedTotal >= 0 && providedTotal != totalMatches) {
				Logger2.error(MediaLibraryDatabase.TAG, "Search :" + keyword + " total count are not match");
			}

			// When startIndex is at or past the summed total no criterion is chosen, and an empty
			// list is delivered.
			if (queryIndex >= 0) {
				String query = (String) queries.get(queryIndex);
				matches = LuminController.getInstance().SearchServer("0", query, matchStart, requestedCount);

				int count = 0;
				if (matches != null && matches.length > 0) {
					count = matches.length;

					for (MediaObject obj : matches) {
						results.add(MediaItemMapper.fromMediaObject(obj));
					}
				}

				// Continue with later queries when the first page is short.
				while (count < requestedCount && queryIndex + 1 < queries.size()) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
						Logger2.error(MediaLibraryDatabase.TAG, e.toString());
					}

					query = (String) queries.get(queryIndex + 1);
					MediaObject[] fillResults = LuminController.getInstance().SearchServer(
							"0",
							query,
							0,
							requestedCount - count);

					if (fillResults != null && fillResults.length > 0) {
						count += fillResults.length;

						for (MediaObject obj : fillResults) {
							results.add(MediaItemMapper.fromMediaObject(obj));
						}
					}

					queryIndex++;
				}
			}

			if (callback != null) {
				// The list ID is "SearchItem" followed by the raw, unescaped keyword.
				callback.onList("SearchItem" + keyword, results, totalMatches);
			}
		}).start();
	}

	/**
	 * Fetches one page of a server container on a new thread without touching the caches. A
	 * negative providedTotal triggers a separate total request first, and the callback gets an
	 * empty list when the page comes back null or empty.
	 */
	public void browseServer(final String objectId, final int startIndex, final int fetchCount, final int providedTotal, final MediaDatabase.ListCallback callback) {
		new Thread(() -> {
			int totalMatches = providedTotal;
			ArrayList results = new ArrayList();

			if (totalMatches < 0) {
				totalMatches = LuminController.getInstance().GetTotalMatchItem(objectId);
			}

			Logger2.debug("Helper", "browse server 2: accessId=" + objectId +
					" start=" + startIndex +
					" count:" + fetchCount);

			MediaObject[] matches = LuminController.getInstance().BrowseServer(objectId, startIndex, fetchCount);
			if (matches != null && matches.length > 0) {
				for (MediaObject obj : matches) {
					results.add(MediaItemMapper.fromMediaObject(obj));
				}
			}

			if (callback != null) {
				callback.onList(objectId, results, totalMatches);
			}
		}).start();
	}

	/**
	 * The first caller for an access ID with no cache entry starts a loader; later callers get a
	 * copy of what has loaded so far and are queued for the pages still to come.
	 */
	public void browseAccess(final String accessId, final MediaDatabase.ListCallback callback) {
		ArrayList items;
		Integer total;
		int totalCount;
		synchronized (this.lock) {
			items = (ArrayList) this.browseCache.get(accessId);
			total = (Integer) this.totalCounts.get(accessId);
			totalCount = total == null ? -1 : total.intValue();
			if (items == null) {
				// Clearing the old total means a later caller sees -1 until the loader stores the
				// new one.
				this.currentAccessId = accessId;
				// The placeholder goes in before the thread starts, in the same lock block as the
				// lookup, so concurrent calls for the same id see it at once.
				this.browseCache.put(accessId, new ArrayList());
				this.totalCounts.remove(accessId);
			}
		}

		// items was read under the lock that also stored the placeholder, so only one caller per
		// missing entry takes this branch.
		if (items == null) {

			// Populate the cache in the background so later access calls can reuse it.
			new Thread(() -> {
				ArrayList loadedItems = new ArrayList();
				// The total is fetched once and bounds the page loop; if it is 0 or less no page
				// is requested, the placeholder stays empty and callback is never called.
				int loadedTotal = LuminController.getInstance().GetTotalMatchItem(accessId);

				synchronized (MediaLibraryDatabase.this.lock) {
					totalCounts.put(accessId, loadedTotal);
				}

				int loadStart = 0;
				int pageSize = 0;
				// loadStart advances by the size of the page just received, so short pages are
				// still walked to the end. Example: total 70 with full pages gives starts 0, 30
				// and 60.
				for (; loadStart < loadedTotal; loadStart += pageSize) {
					try {
						// The list is reused, so each delivery carries only the current page, not
						// the accumulated items.
						loadedItems.clear();

						try {
							// Browse the access in 30-item pages.
							Logger2.debug("Helper", "browse server: accessId=" + accessId +
									" start=" + loadStart +
									" count:30");

							MediaObject[] matches = LuminController.getInstance().BrowseServer(accessId, loadStart, 30);
							// An empty or missing page ends the loader.
							if (matches == null || matches.length == 0) {
								// Queued callers are dropped without a final call; items already
								// cached stay in the cache.
								synchronized (MediaLibraryDatabase.this.pendingCallbacks) {
									pendingCallbacks.remove(accessId);
								}
								return;
							}
							if (matches != null) {
								ArrayList currentList;
								synchronized (MediaLibraryDatabase.this.lock) {
									// A missing entry means clearCaches or removeCaches ran, so
									// the loader stops without delivering this page.
									currentList = (ArrayList) MediaLibraryDatabase.this.browseCache.get(accessId);
									if (currentList == null) {
										return;
									}
								}

								pageSize = matches.length;

								for (MediaObject obj : matches) {
									loadedItems.add(MediaItemMapper.fromMediaObject(obj));
								}

								// The caller that started the load gets every page as it arrives,
								// on this worker thread.
								if (callback != null) {
									callback.onList(accessId, loadedItems, loadedTotal);
								}

								synchronized (MediaLibraryDatabase.this.pendingCallbacks) {
									ArrayList pendingList = (ArrayList) pendingCallbacks.get(accessId);
									if (pendingList != null) {
										// Queued callers get the same page while this monitor is
										// held, so a caller trying to queue itself waits until
										// this delivery ends and then receives the later pages.
										int size = pendingList.size();
										for (int index = 0; index < size; index++) {
											MediaDatabase.ListCallback listCallback =
													(MediaDatabase.ListCallback) pendingList.get(index);
											listCallback.onList(accessId, loadedItems, loadedTotal);
										}
									}

									// The queue is dropped once this page reaches the total, e.g.
									// a page of 10 starting at 60 with a total of 70.
									if (loadStart + loadedItems.size() >= loadedTotal) {
										pendingCallbacks.remove(accessId);
									}
								}

								synchronized (MediaLibraryDatabase.this.lock) {
									// Callers on the cached path get a copy taken under lock. The
									// cached list is only appended to under lock.
									currentList.addAll(loadedItems);
									browseCache.put(accessId, currentList);
								}

								// Pause briefly between pages.
								Thread.sleep(50L);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} catch (InterruptedException e) {
						// An interrupt during the pause between pages ends the loader.
						e.printStackTrace();
						return;
					}
				}
			}).start();
		} else if (callback != null) {
			// The caller is queued before its snapshot is taken, so it also receives pages the
			// loader delivers from here on.
			synchronized (MediaLibraryDatabase.this.pendingCallbacks) {
				ArrayList callbacks = (ArrayList) pendingCallbacks.get(accessId);
				if (callbacks == null) {
					callbacks = new ArrayList();
					pendingCallbacks.put(accessId, callbacks);
				}
				callbacks.add(callback);
				pendingCallbacks.put(accessId, callbacks);
			}

			ArrayList snapshot;
			synchronized (this.lock) {
				// A copy is taken under the lock so later appends do not change what this caller
				// holds; totalCount is -1 when the loader has not stored the total yet, and the
				// callback runs on the calling thread.
				snapshot = new ArrayList(items);
			}
			callback.onList(accessId, snapshot, totalCount);
		}
	}



	/**
	 * Empty: the tables read here are not created by this class but come with the file opened in
	 * reopen.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty, matching the fixed version 1 passed to the constructor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * False when the file is missing or opening throws SQLiteException; other exceptions, such as
	 * one from reading the settings, reach the caller.
	 */
	public final boolean canOpenDatabase() {
		// Attempts to open the configured database file without keeping the handle open.
		SQLiteDatabase db = null;
		try {
			AppSettings settings = ConfigManager.getInstance().getAppConfig();
			File file = new File(settings.getDiskDir(), dbFileName);
			if (!file.exists()) {
				return false;
			}

			db = SQLiteDatabase.openDatabase(file.toString(), null, 17);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (db != null) {
			// The trial handle is closed before returning, so reopen opens its own.
			db.close();
		}

		return db != null;
	}

	/**
	 * True only when SONG has songs and DIDL has at least one object; no open database, an empty
	 * SONG table or a read-only database exception give false. Any other exception falls through
	 * to the final true. Example: 12 songs with 0 DIDL rows give false, 12 with 5 give true.
	 */
	public boolean hasLibraryContent() {
		int songCount;
		int didlCount;
		try {
			if (this.database == null) {
				return false;
			}

			Cursor cursor = this.database.rawQuery("SELECT count(DISTINCT OBJECTID) FROM SONG", null);
			if (cursor.moveToFirst()) {
				songCount = cursor.getInt(0);
			} else {
				songCount = 0;
			}
			cursor.close();

			cursor = this.database.rawQuery("SELECT count(DISTINCT OBJECTID) FROM DIDL", null);
			if (cursor.moveToFirst()) {
				didlCount = cursor.getInt(0);
			} else {
				didlCount = 0;
			}
			cursor.close();

			return songCount != 0 && (songCount <= 0 || didlCount != 0);
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Distinct album parents in SONG_ALBUM, or 0 with no database or on error; reopen stores it in
	 * albumTotal.
	 */
	public int countAlbums() {
		int result = 0;
		try {
			if (this.database == null) {
				return 0;
			}

			String query = "SELECT count(DISTINCT PARENTID) FROM SONG_ALBUM";
			Cursor cursor = this.database.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}

			cursor.close();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike searchObjectIds, no matching rows give an empty list; null only when no database is
	 * open or the query throws.
	 */
	public List listAlbumIds() {
		try {
			if (this.database == null) {
				return null;
			}
			Cursor cursor = this.database.rawQuery("SELECT OBJECTID FROM ALBUM", null);

			List result = new ArrayList();

			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			cursor.close();

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
