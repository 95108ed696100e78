/*
 * Keeps the browse state for the selected media server: which sort and display mode are active,
 * the list shown for that sort, and per-service folder navigation stacks. Sorted library lists are
 * built by ServerDBHelper queries and cached on disk as gzip-compressed serialized
 * DisplayDataObject files under ServerIndex/<server>, one file per sort. loadData must run first
 * to set the server folder, because loadList and the save and load helpers resolve files against
 * ServerDataPath and do nothing useful while it is empty. UPnP, TIDAL and Veltabex each keep their
 * own current ID, history and ID-to-mode map, while radio stations are fetched from the controller
 * into a list of string triples.
 */
package streamplayer.browse;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.velvenia.LuminController;
import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;
import com.velrevo.platinum.RadioChannel;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import streamplayer.controller.MainWindowController;
import streamplayer.controller.UPnP_Manager;
import streamplayer.setting.SettingListAdapter;
import streamplayer.util.ImageCache;
import util.log.DisplayUtils;

/**
 * Holds the on-disk browse lists for the current server, the active sort and display mode, the
 * folder navigation history for UPnP, TIDAL and Veltabex, and the radio station list.
 */
public class DataStorageAndSorting
{
	private final String TAG = this.getClass().getName();

	/**
	 * Name of the storage folder that holds one subfolder per server, each containing that
	 * server's .plist list files.
	 */
	private final static String serverIndexPath = "ServerIndex";
	private final static String CACHE_FOLDER = "Cache";

	/**
	 * Both stay empty until loadData succeeds; loadList returns early and IsValidData reports
	 * false while ServerId is empty.
	 */
	private String ServerId = "";
	private String ServerDataPath = "";

	/**
	 * Set only through IsUpnpONLY, as the inverse of its argument.
	 */
	private boolean IsSuportDB = false;
	/**
	 * Each of these files stores one serialized DisplayDataObject for the sort mapped to it in
	 * getFilenameForSort.
	 */
	private final String ALBUM_LIST = "album.plist";
	private final String SONG_LIST = "song.plist";
	private final String ARTIST_LIST = "artist.plist";
	private final String ALBUM_ARTIST_LIST = "album_artist.plist";
	private final String COMPOSER_LIST = "composer.plist";
	private final String GENRE_LIST = "genre.plist";
	private final String YEAR_LIST = "year.plist";
	private final String LAST_MOD_LIST = "last_mod.plist";
	private final String UPNP_MODE_LIST = "upnp.plist";

	/**
	 * Display modes stored per folder ID as strings in the *IDMode maps.
	 */
	public enum Mode
	{
		kEmpty,
		kAlbum,
		kArtist,
		kSearch,
		kSetup,
		kAllSong,
		kHeaderView;

		/**
		 * Only kAlbum, kAllSong and kHeaderView have their own names; every other mode becomes
		 * "Unknown", which getMode turns back into kEmpty (kArtist gives "Unknown" and then
		 * kEmpty), so those modes do not survive a round trip.
		 */
		public static String getString(Mode x)
		{
			String name;

			switch (x)
			{
				case kAlbum:
					name = "Album_Mode";
					break;
				case kAllSong:
					name = "AllSong_Mode";
					break;
				case kHeaderView:
					name = "Header_Mode";
					break;
				default:
					name = "Unknown";
			}

			return name;
		}

		/**
		 * Case-insensitive inverse of getString; null or any unmatched text gives kEmpty.
		 */
		public static Mode getMode(String x)
		{
			if (x == null)
			{
				return kEmpty;
			}

			if (x.equalsIgnoreCase("Album_Mode"))
			{
				return kAlbum;
			}

			if (x.equalsIgnoreCase("AllSong_Mode"))
			{
				return kAllSong;
			}

			if (x.equalsIgnoreCase("Header_Mode"))
			{
				return kHeaderView;
			}

			return kEmpty;
		}
	}

	/**
	 * The integer codes below are what setCurrentSorting stores under LAST_SORT_MODE, so changing
	 * them alters how saved settings are read back.
	 */
	public enum SortBy
	{
		kUnsorted, kSortByName, kSortByAlbum, kSortByYear, kSortByGenre, kSortByArtist, kSortByAlbumArtist, kSortByTrack, kSortByComposer, kSortByLastMod, kSortUPNP, kSortRadio, kSortTidal, kSortVeltabex;

		/**
		 * Codes with no case, such as 9 or 50, fall through to kUnsorted, the same result as -1.
		 */
		public static SortBy fromInteger(int x)
		{
			switch (x)
			{
				case -1:
					return kUnsorted;
				case 0:
					return kSortByName;
				case 1:
					return kSortByAlbum;
				case 2:
					return kSortByYear;
				case 3:
					return kSortByGenre;
				case 4:
					return kSortByArtist;
				case 5:
					return kSortByAlbumArtist;
				case 6:
					return kSortByTrack;
				case 7:
					return kSortByComposer;
				case 8:
					return kSortByLastMod;
				case 99:
					return kSortUPNP;
				case 100:
					return kSortRadio;
				case 101:
					return kSortTidal;
				case 102:
					return kSortVeltabex;
			}

			return kUnsorted;
		}

		/**
		 * kUnsorted reaches the default and maps to -1, which fromInteger turns back into
		 * kUnsorted.
		 */
		public static int toInteger(SortBy x)
		{
			switch (x)
			{
				case kSortByName:
					return 0;
				case kSortByAlbum:
					return 1;
				case kSortByYear:
					return 2;
				case kSortByGenre:
					return 3;
				case kSortByArtist:
					return 4;
				case kSortByAlbumArtist:
					return 5;
				case kSortByTrack:
					return 6;
				case kSortByComposer:
					return 7;
				case kSortByLastMod:
					return 8;
				case kSortUPNP:
					return 99;
				case kSortRadio:
					return 100;
				case kSortTidal:
					return 101;
				case kSortVeltabex:
					return 102;
				default:
					return -1;
			}
		}
	}

	public boolean isSuportingDB()
	{
		return IsSuportDB;
	}

	private Mode currentDisplayMode;

	public Mode getCurrentDisplayMode()
	{
		return currentDisplayMode;
	}

	/**
	 * Besides setting the mode, remembers it for the folder currently open in the active online
	 * service, so returning to that folder can restore its mode; for library sorts only the field
	 * changes.
	 */
	public void setCurrentDisplayMode(Mode mode)
	{
		currentDisplayMode = mode;
		if (currentSorting == SortBy.kSortTidal)
		{
			TidalIDMode.put(TidalCurrentID, Mode.getString(currentDisplayMode));
		}
		else if (currentSorting == SortBy.kSortVeltabex)
		{
			VeltabexIDMode.put(VeltabexCurrentID, Mode.getString(currentDisplayMode));
		}
		else if (currentSorting == SortBy.kSortUPNP)
		{
			UpnpIDMode.put(UPnpCurrentID, Mode.getString(currentDisplayMode));
		}
	}

	private SortBy currentSorting;

	public SortBy getCurrentSorting()
	{
		return currentSorting;
	}

	/**
	 * Persists the choice synchronously with commit in preferences named after the current server
	 * data, then drops the shown list so stale data is never displayed under the new sort.
	 */
	public void setCurrentSorting(SortBy sortBy)
	{
		currentSorting = sortBy;
		SharedPreferences setting = MainWindowController.mainWindow.getSharedPreferences(UPnP_Manager.CurrentServerData, 0);
		setting.edit().putInt("LAST_SORT_MODE", SortBy.toInteger(sortBy)).commit();
		unloadData();
		
		// Navigation sorts and kUnsorted have no cached list to load; every library sort goes to
		// loadList in the else branch.
		if (currentSorting == SortBy.kSortUPNP || currentSorting == SortBy.kSortTidal || currentSorting == SortBy.kSortVeltabex || currentSorting == SortBy.kUnsorted)
		{
			if (currentSorting == SortBy.kSortUPNP)
			{
				ServerDBHelper Helper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				// Only when the helper has no UPnP location yet does it browse, using
				// UpnpReturnParent, which also moves UPnpCurrentID up one level or to "0".
				if (Helper.getCurrentUpnpID() == null)
					Helper.BrowseThruUpnp(UpnpReturnParent());
			}
			else if (currentSorting == SortBy.kSortTidal)
			{	
			}
			else if(currentSorting == SortBy.kSortVeltabex)
			{
			}
		}
		else
		{
			// toDataStore is true and currentSorting already equals the new sort, so the loaded
			// list becomes the current data store.
			loadList(currentSorting, true);
		}
	}

	/**
	 * Null after unloadData or before any load; otherwise the list from loadList or a search
	 * result from SearchFilter.
	 */
	private DisplayDataObject currentDataStore;

	public DisplayDataObject getCurrentDataStore()
	{
		return currentDataStore;
	}

	/**
	 * UPnP navigation state: the open object ID, a map from object ID to mode string, and the
	 * visited path as {objectID, title} pairs ordered from the outermost level inward.
	 */
	public String UPnpCurrentID = null;
	public ContentValues UpnpIDMode = new ContentValues();
	public ArrayList<String[]> UpnpHistory = null;

	public String TidalCurrentID = null;
	public ContentValues TidalIDMode = new ContentValues();
	public ArrayList<String[]> TidalHistory = null;

	public String VeltabexCurrentID = null;
	public ContentValues VeltabexIDMode = new ContentValues();
	public ArrayList<String[]> VeltabexHistory = null;

	public DataStorageAndSorting()
	{
		currentDisplayMode = Mode.kEmpty;
		currentSorting = SortBy.kUnsorted;
		currentDataStore = null;
		UPnpCurrentID = null;
		UpnpIDMode = new ContentValues();
		UpnpHistory = null;
		TidalCurrentID = null;
		TidalIDMode = new ContentValues();
		TidalHistory = null;
		VeltabexCurrentID = null;
		VeltabexIDMode = new ContentValues();
		VeltabexHistory = null;
		TuneInStationList = null;
	}

	/**
	 * Resets sort and server identity together, which also makes loadList return early until
	 * loadData runs again.
	 */
	public void clearData()
	{
		currentSorting = SortBy.kUnsorted;
		ServerId = "";
		ServerDataPath = "";

		unloadData();
	}

	public void unloadData()
	{
		currentDataStore = null;
	}

	/**
	 * Deletes the cached list files, the Server/<UUID> entry and the album art folder for the
	 * server loaded from CurrentServerData. It runs only once ServerDataPath is set, but builds
	 * paths from that server's UUID rather than from ServerDataPath.
	 */
	public void clearDataList()
	{
		if (ServerDataPath.length() > 0)
		{
			DeviceData Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.CurrentServerData);

			File ServerIdx = DisplayUtils.getStorageFile(MainWindowController.mainWindow, serverIndexPath);
			String fullPath = ServerIdx.toString() + File.separator + Server.getUUID();

			File TargetplistAlbum = new File(fullPath + File.separator + ALBUM_LIST);
			File TargetplistSong = new File(fullPath + File.separator + SONG_LIST);
			File TargetAlbumArtist = new File(fullPath + File.separator + ALBUM_ARTIST_LIST);
			File TargetArtist = new File(fullPath + File.separator + ARTIST_LIST);
			File TargetComposer = new File(fullPath + File.separator + COMPOSER_LIST);
			File TargetGenre = new File(fullPath + File.separator + GENRE_LIST);
			File TargetYear = new File(fullPath + File.separator + YEAR_LIST);
			File TargetMod = new File(fullPath + File.separator + LAST_MOD_LIST);
			File TargetUpnp = new File(fullPath + File.separator + UPNP_MODE_LIST);
			
			TargetplistAlbum.delete();
			TargetplistSong.delete();
			TargetAlbumArtist.delete();
			TargetArtist.delete();
			TargetComposer.delete();
			TargetGenre.delete();
			TargetYear.delete();
			TargetMod.delete();
			TargetUpnp.delete();

			File listPath = DisplayUtils.getStorageFile(MainWindowController.mainWindow, "/Server");
			if (listPath != null && listPath.isDirectory())
			{
				File ServerData = new File(listPath, Server.getUUID());
				// File.delete removes only files or empty directories, so a non-empty
				// Server/<UUID> folder stays.
				ServerData.delete();
			}

			File Images = new File(ImageCache.DirString, String.format("%s/%s.db", Server.getUUID(), "AlbumArt"));
			if (Images != null && Images.isDirectory())
			{
				// Images inside the art folder are deleted one by one first, because the folder
				// itself can be deleted only once it is empty.
				File[] Dummy = Images.listFiles();
				if (Dummy != null)
				{
					for (File Image : Dummy)
					{
						if (Image.exists())
							Image.delete();
					}
				}
				Images.delete();
			}
		}
	}

	/**
	 * Removes the on-disk lists, then resets the server folder state; lists are rebuilt lazily by
	 * the next loadList, which finds no file and queries the database.
	 */
	public void reloadDataFromDB()
	{
		clearDataList();
		reloadData();
	}

	public void reloadData()
	{
		loadData();
	}

	/**
	 * True only after a successful loadData and before clearData.
	 */
	public boolean IsValidData()
	{
		if (ServerId == null || ServerId.isEmpty())
			return false;
		else
			return true;
	}
	
	/**
	 * A Lumin server always qualifies. For others the current server, or failing that the last
	 * saved one, must report one of two model names (matched ignoring case); with no server at all
	 * the answer is false.
	 */
	public boolean IsSupportLastMod()
	{
		if (!LuminController.getInstance().IsLuminServer())
		{
			DeviceData Server = LuminController.getInstance().getCurrentServer();
			if (Server == null)
			{
				Server = UPnP_Manager.LoadServerDevice(UPnP_Manager.getLastServer());
				if (Server == null)
					return false;
			}

			String model = Server.getModelName();
			if (model != null && model.length() != 0)
			{
				if (model.equalsIgnoreCase("MinimServer") || model.equalsIgnoreCase("LUMIN L1 Music Server"))
					return true;
			}
		}
		else
			return true;

		return false;
	}

	/**
	 * Inverted flag: passing true marks the server as not using the database.
	 */
	public void IsUpnpONLY(boolean Valid)
	{
		IsSuportDB = Valid ? false : true;
	}

	/**
	 * Must run before any list is loaded. It resets UPnP navigation, ensures
	 * ServerIndex/<CurrentServerData> exists and records it. If the folder cannot be created, all
	 * state is cleared and false is returned.
	 */
	public boolean loadData()
	{
		if (UPnP_Manager.CurrentServerData == null)
			return false;

		UpnpModeReset();
		
		boolean success = true;
		File folder = new File(DisplayUtils.getStorageFile(MainWindowController.mainWindow, serverIndexPath), UPnP_Manager.CurrentServerData);
		if (!folder.exists())
		{
			success = folder.mkdirs();
		}

		if (success == true)
		{
			ServerId = UPnP_Manager.CurrentServerData;
			ServerDataPath = folder.toString();
		}
		else
		{
			clearData();
			return false;
		}

		return true;
	}

	/**
	 * Gets the list for newSort from its cache file, or else builds it from the database and
	 * writes the cache. It publishes the list only when asked to and when newSort is still the
	 * active sort, so loading another sort does not replace what is on screen.
	 */
	public void loadList(SortBy newSort, boolean toDataStore)
	{
		if (ServerId == null || ServerId.length() == 0)
		{
			return;
		}

		DisplayDataObject pLoadlist = LoadDataObject(newSort);
		switch (newSort)
		{
			case kSortByArtist:
			case kSortByAlbumArtist:
			case kSortByComposer:
			{
				// Discard the cached list if it was built with a different secondary sort setting
				if (pLoadlist != null)
				{
					SharedPreferences settings = MainWindowController.mainWindow.getSharedPreferences("DeviceSettingTag", 0);
					int mode = settings.getInt(SettingListAdapter.getKeyForSetting(4012), 0);
					int sortMode = pLoadlist.getSecSortMode();
					if (sortMode != mode)
					{
						pLoadlist = null;
					}
				}
			}
			break;
			default:
				break;
		}

		if (pLoadlist != null)
		{
			if (toDataStore && currentSorting == newSort)
			{
				currentDataStore = pLoadlist;
			}

		}
		else
		{
			DisplayDataObject data = null;
			switch (newSort)
			{
				case kSortByName:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromSong(null);
				}
				break;
				case kSortByAlbum:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromSong_Album(null);
				}
				break;
				case kSortByYear:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromYearWithAlbum(null);
				}
				break;
				case kSortByGenre:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromGenreWithAlbum(null);
				}
				break;
				case kSortByArtist:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromArtistWithAlbum(null);
				}
				break;
				case kSortByAlbumArtist:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromAlbumArtistWithAlbum(null);
				}
				break;
				case kSortByComposer:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromComposerWithAlbum(null);
				}
				break;
				case kSortByLastMod:
				{
					ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
					data = dbHelper.getAllGroupedKeyFromLastModWithAlbum(null);
				}
				break;
				default:
					// Sorts with no database query here (UPnP, radio, TIDAL, Veltabex, track,
					// unsorted) leave the store untouched.
					return;
			}

			// A null query result is not cached, so the next call queries again.
			if (data != null)
			{
				SaveDataObject(newSort, data);
			}

			if (toDataStore && currentSorting == newSort)
			{
				currentDataStore = data;
			}
		}
	}

	/*
	 * File Operation For Data
	 */
	public boolean SaveDataObject(SortBy sortType, DisplayDataObject data)
	{
		boolean result = false;
		if (sortType == SortBy.kUnsorted)
			return result;

		String filename = getFilenameForSort(sortType);
		if (filename != null)
		{
			FileOutputStream fos = null;
			try
			{
				File Targetplist = new File(ServerDataPath, filename);

				fos = new FileOutputStream(Targetplist);
				ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(fos));
				oos.writeObject(data);
				oos.flush();
				oos.close();
				result = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				closeQuietly(fos);
			}
		}

		return result;
	}

	/**
	 * Reads the file written by SaveDataObject. A missing file gives null directly; a corrupt file
	 * or one from an incompatible class version throws, which is printed, and also gives null, so
	 * callers rebuild from the database.
	 */
	public DisplayDataObject LoadDataObject(SortBy sortType)
	{
		DisplayDataObject object = null;
		if (sortType == SortBy.kUnsorted)
			return object;

		String filename = getFilenameForSort(sortType);
		if (filename == null)
			return object;

		FileInputStream fis = null;
		try
		{
			File f = new File(ServerDataPath, filename);
			if (f.exists() == false)
			{
				return null;
			}

			fis = new FileInputStream(f);
			ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(fis));
			object = (DisplayDataObject) ois.readObject();
			ois.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Closes the raw stream as well, which covers a failure in the GZIP or object stream
			// constructors before ois could be closed.
			closeQuietly(fis);
		}

		return object;
	}

	/**
	 * Close failures are only printed, so cleanup in finally blocks never replaces the method's
	 * real result.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Radio, TIDAL, Veltabex and kUnsorted have no file and return null.
	 */
	public String getFilenameForSort(SortBy sortType)
	{
		// kSortUPNP has a file name here; kSortByTrack falls to the default and gets null.
		String filename = null;
		switch (sortType)
		{
			case kSortByName:
				filename = SONG_LIST;
				break;
			case kSortByAlbum:
				filename = ALBUM_LIST;
				break;
			case kSortByYear:
				filename = YEAR_LIST;
				break;
			case kSortByGenre:
				filename = GENRE_LIST;
				break;
			case kSortByArtist:
				filename = ARTIST_LIST;
				break;
			case kSortByAlbumArtist:
				filename = ALBUM_ARTIST_LIST;
				break;
			case kSortByComposer:
				filename = COMPOSER_LIST;
				break;
			case kSortByLastMod:
				filename = LAST_MOD_LIST;
				break;
			case kSortUPNP:
				filename = UPNP_MODE_LIST;
				break;
			default:
				break;
		}

		return filename;
	}

	// UPNP/TIDAL/VELTABEX
	public void UpnpModeReset()
	{
		UPnpCurrentID = null;
		if(UpnpHistory != null)
			UpnpHistory.clear();
		UpnpHistory = null;
		ServerDBHelper Helper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
		Helper.ResetUpnpData();
	}
	
	public String getCurrentUpnpID()
	{
		return UPnpCurrentID;
	}
	
	/**
	 * True when there is no history or the current ID is not in it. Because of how the ID is
	 * matched, this method must not run on a non-empty history while UPnpCurrentID is null.
	 */
	public boolean UpnpIsRoot()
	{
		if (!(UpnpHistory == null||UpnpHistory.isEmpty())) 
		{
			for (String[] Child : UpnpHistory)
			{
				if(UPnpCurrentID.equalsIgnoreCase(Child[0]))
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Moves to the entry before the current ID and returns it. For history [A,B,C] with current C,
	 * the result is B; with current A or an ID not in the list, the result is "0". With no history
	 * at all it also returns "0" and resets the browse view's search state.
	 */
	public String UpnpReturnParent()
	{
		String[] LastNode;
		if (!(UpnpHistory == null||UpnpHistory.isEmpty())) 
		{
			for (int i = UpnpHistory.size() - 1; i >= 0; i--) 
			{
				LastNode = UpnpHistory.get(i);
				if (UPnpCurrentID.equalsIgnoreCase(LastNode[0])&&(i != 0))
				{
					UPnpCurrentID = UpnpHistory.get(i - 1)[0];
					return UPnpCurrentID;	
				}
			}
			UPnpCurrentID = "0";
			return UPnpCurrentID;
		}
		UPnpCurrentID = "0";
		MainWindowController.mainWindow.browseViewController.SetSearchState(0);
		return UPnpCurrentID;
	}
	
	/**
	 * Counts levels below the current node. For four entries with current at index 1, Currentlv is
	 * 2 and the result is 4-2=2. If the ID is missing, the whole size is returned.
	 */
	public int UpnpGetCurrentLevel()
	{
		if (!(UpnpHistory == null||UpnpHistory.isEmpty()))
		{
			int Total = UpnpHistory.size();
			int Currentlv = 0;
			for (int i = 0; i < UpnpHistory.size(); i++) 
			{
				if (UPnpCurrentID.equalsIgnoreCase(UpnpHistory.get(i)[0]))
				{
					Currentlv = i + 1;
					break;
				}
			}	
			return (Total - Currentlv);
		}
		return 0;
	}
	
	/**
	 * Level counts back from the last entry, matching UpnpGetCurrentLevel. With four entries,
	 * level 0 selects index 3 and level 2 selects index 1. A level equal to the size, or an empty
	 * history, goes to root "0", set to album mode and labelled with the server's model name. The
	 * model is read before the branch, so a current server is needed.
	 */
	public String[] UpnpJumptoLevel(int Level)
	{
		DeviceData Server = LuminController.getInstance().getCurrentServer();
		String model = Server.getModelName();
		
		if (!(UpnpHistory == null||UpnpHistory.isEmpty())&&Level != UpnpHistory.size()) 
		{
			int Total = UpnpHistory.size() - 1;
			UPnpCurrentID = UpnpHistory.get(Total - Level)[0];
			return UpnpHistory.get(Total - Level);
		}
		else
		{
			UPnpCurrentID = "0";
			UpnpIDMode.put(UPnpCurrentID, Mode.getString(Mode.kAlbum));
			return new String[]{UPnpCurrentID, model};
		}
	}
	
	/**
	 * Trims entries after the current node, walking back from the end, so opening a folder from a
	 * higher level discards the old deeper path. It then records the current display mode for the
	 * new ID, appends it and makes it current.
	 */
	public void SaveUpnpCurrentLocation(String ObjectID, String Title)
	{
		if (UpnpHistory == null)
			UpnpHistory = new ArrayList<String[]>();	
			
		for (int i = UpnpHistory.size() - 1; i >= 0; i--)
		{
			if(UPnpCurrentID.equalsIgnoreCase(UpnpHistory.get(i)[0])) 
				break;
			else
				UpnpHistory.remove(UpnpHistory.remove(i));
		}
		String[] HistoryNode = new String[]{ObjectID, Title};
		UpnpIDMode.put(ObjectID, Mode.getString(getCurrentDisplayMode()));
		UpnpHistory.add(HistoryNode);
		UPnpCurrentID = ObjectID;
	}
	
	/**
	 * Returns the title of the first entry whose ID matches ignoring case, or "" when none does;
	 * the history must already exist.
	 */
	public String GetUpnpTitle(String ObjID)
	{
		String title = "";
		for (String[] LastNode : UpnpHistory)
		{
			if(ObjID.equalsIgnoreCase(LastNode[0]))
			{
				title = LastNode[1];
				break;
			}
		}
		return title;
	}
	
	public String getCurrentTidalID()
	{
		return TidalCurrentID;
	}
	
	/**
	 * Same reset as UpnpModeReset, but clears the TIDAL manager's data instead of the database
	 * helper's.
	 */
	public void TIDALModeReset()
	{
		TidalCurrentID = null;
		if(TidalHistory != null)
			TidalHistory.clear();
		TidalHistory = null;
		MainWindowController.mTidalManager.clearTidalData();
	}
	
	public boolean TidalIsRoot()
	{
		if (!(TidalHistory == null||TidalHistory.isEmpty())) 
		{
			for (String[] Child : TidalHistory)
			{
				if(TidalCurrentID.equalsIgnoreCase(Child[0]))
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same rules as UpnpReturnParent, applied to the TIDAL history and ID.
	 */
	public String TidalReturnParent()
	{
		String[] LastNode;
		if (!(TidalHistory == null||TidalHistory.isEmpty())) 
		{
			for (int i = TidalHistory.size() - 1; i >= 0; i--) 
			{
				LastNode = TidalHistory.get(i);
				if (TidalCurrentID.equalsIgnoreCase(LastNode[0])&&(i != 0))
				{
					TidalCurrentID = TidalHistory.get(i - 1)[0];
					return TidalCurrentID;	
				}
			}
			TidalCurrentID = "0";
			return TidalCurrentID;
		}
		TidalCurrentID = "0";
		MainWindowController.mainWindow.browseViewController.SetSearchState(0);
		return TidalCurrentID;
	}
	
	/**
	 * Same level count as UpnpGetCurrentLevel; for example, current at the last of three entries
	 * gives 3-3=0.
	 */
	public int TidalGetCurrentLevel()
	{
		if (!(TidalHistory == null||TidalHistory.isEmpty()))
		{
			int Total = TidalHistory.size();
			int Currentlv = 0;
			for (int i = 0; i < TidalHistory.size(); i++) 
			{
				if (TidalCurrentID.equalsIgnoreCase(TidalHistory.get(i)[0]))
				{
					Currentlv = i + 1;
					break;
				}
			}	
			return (Total - Currentlv);
		}
		return 0;
	}
	
	/**
	 * Same indexing as UpnpJumptoLevel, but the root is labelled "TIDAL" and no server model is
	 * needed.
	 */
	public String[] TidalJumptoLevel(int Level)
	{
		if (!(TidalHistory == null||TidalHistory.isEmpty())&&Level != TidalHistory.size()) 
		{
			int Total = TidalHistory.size() - 1;
			TidalCurrentID = TidalHistory.get(Total - Level)[0];
			return TidalHistory.get(Total - Level);
		}
		else
		{
			TidalCurrentID = "0";
			TidalIDMode.put(TidalCurrentID, Mode.getString(Mode.kAlbum));
			return new String[]{TidalCurrentID, "TIDAL"};
		}
	}
	
	/**
	 * Same trimming and append as SaveUpnpCurrentLocation, using the TIDAL history and mode map.
	 */
	public void SaveTidalCurrentLocation(String ObjectID, String Title)
	{
		if (TidalHistory == null)
			TidalHistory = new ArrayList<String[]>();	
			
		for (int i = TidalHistory.size() - 1; i >= 0; i--)
		{
			if(TidalCurrentID.equalsIgnoreCase(TidalHistory.get(i)[0])) 
				break;
			else
				TidalHistory.remove(TidalHistory.remove(i));
		}
		String[] HistoryNode = new String[]{ObjectID, Title};
		TidalIDMode.put(ObjectID, Mode.getString(getCurrentDisplayMode()));
		TidalHistory.add(HistoryNode);
		TidalCurrentID = ObjectID;
	}
	
	public String GetTidalTitle(String ObjID)
	{
		String title = "";
		for (String[] LastNode : TidalHistory)
		{
			if(ObjID.equalsIgnoreCase(LastNode[0]))
			{
				title = LastNode[1];
				break;
			}
		}
		return title;
	}
	
	public String getCurrentVeltabexID()
	{
		return VeltabexCurrentID;
	}
	
	/**
	 * Clears Veltabex navigation and the Veltabex manager's data.
	 */
	public void VeltabexModeReset()
	{
		VeltabexCurrentID = null;
		if(VeltabexHistory != null)
			VeltabexHistory.clear();
		VeltabexHistory = null;
		MainWindowController.mVeltabexManager.clearVeltabexData();
	}
	
	public boolean VeltabexIsRoot()
	{
		if (!(VeltabexHistory == null||VeltabexHistory.isEmpty())) 
		{
			for (String[] Child : VeltabexHistory)
			{
				if(VeltabexCurrentID.equalsIgnoreCase(Child[0]))
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same parent lookup as UpnpReturnParent over the Veltabex history.
	 */
	public String VeltabexReturnParent()
	{
		String[] LastNode;
		if (!(VeltabexHistory == null||VeltabexHistory.isEmpty())) 
		{
			for (int i = VeltabexHistory.size() - 1; i >= 0; i--) 
			{
				LastNode = VeltabexHistory.get(i);
				if (VeltabexCurrentID.equalsIgnoreCase(LastNode[0])&&(i != 0))
				{
					VeltabexCurrentID = VeltabexHistory.get(i - 1)[0];
					return VeltabexCurrentID;	
				}
			}
			VeltabexCurrentID = "0";
			return VeltabexCurrentID;
		}
		VeltabexCurrentID = "0";
		MainWindowController.mainWindow.browseViewController.SetSearchState(0);
		return VeltabexCurrentID;
	}
	
	/**
	 * Same computation as UpnpGetCurrentLevel over the Veltabex history.
	 */
	public int VeltabexGetCurrentLevel()
	{
		if (!(VeltabexHistory == null||VeltabexHistory.isEmpty()))
		{
			int Total = VeltabexHistory.size();
			int Currentlv = 0;
			for (int i = 0; i < VeltabexHistory.size(); i++) 
			{
				if (VeltabexCurrentID.equalsIgnoreCase(VeltabexHistory.get(i)[0]))
				{
					Currentlv = i + 1;
					break;
				}
			}	
			return (Total - Currentlv);
		}
		return 0;
	}
	
	/**
	 * Same navigation as UpnpJumptoLevel. Root is labelled "Veltabex" instead of the server model.
	 */
	public String[] VeltabexJumptoLevel(int Level)
	{
		if (!(VeltabexHistory == null||VeltabexHistory.isEmpty())&&Level != VeltabexHistory.size()) 
		{
			int Total = VeltabexHistory.size() - 1;
			VeltabexCurrentID = VeltabexHistory.get(Total - Level)[0];
			return VeltabexHistory.get(Total - Level);
		}
		else
		{
			VeltabexCurrentID = "0";
			VeltabexIDMode.put(VeltabexCurrentID, Mode.getString(Mode.kAlbum));
			return new String[]{VeltabexCurrentID, "Veltabex"};
		}
	}
	
	/**
	 * Same trimming and append as SaveUpnpCurrentLocation, using the Veltabex history and mode
	 * map.
	 */
	public void SaveVeltabexCurrentLocation(String ObjectID, String Title)
	{
		if (VeltabexHistory == null)
			VeltabexHistory = new ArrayList<String[]>();	
			
		for (int i = VeltabexHistory.size() - 1; i >= 0; i--)
		{
			if(VeltabexCurrentID.equalsIgnoreCase(VeltabexHistory.get(i)[0])) 
				break;
			else
				VeltabexHistory.remove(VeltabexHistory.remove(i));
		}
		String[] HistoryNode = new String[]{ObjectID, Title};
		VeltabexIDMode.put(ObjectID, Mode.getString(getCurrentDisplayMode()));
		VeltabexHistory.add(HistoryNode);
		VeltabexCurrentID = ObjectID;
	}
	
	/**
	 * First matching title ignoring case, else ""; the history must exist.
	 */
	public String GetVeltabexTitle(String ObjID)
	{
		String title = "";
		for (String[] LastNode : VeltabexHistory)
		{
			if(ObjID.equalsIgnoreCase(LastNode[0]))
			{
				title = LastNode[1];
				break;
			}
		}
		return title;
	}
	
	//Radio
	private ArrayList<ArrayList<String>> TuneInStationList = null;
	
	/**
	 * Empties and refills the shared list. With no selected renderer or no radio support, it
	 * returns false and leaves the list empty. A missing channel aborts with false and keeps the
	 * stations added so far, so the list may be partial.
	 */
	public boolean LoadStationList()
	{
		if(TuneInStationList == null)
			TuneInStationList = new ArrayList<ArrayList<String>>();
		else
			TuneInStationList.clear();
		
		if(LuminController.getInstance().HasSelectedRenderer ()&&LuminController.getInstance().IsRadioSupported ())
		{
			int[] RadioList = LuminController.getInstance().getCurrentRadioList();
			if(RadioList == null)
				return false;
			else
			{
				for (int RadioID : RadioList)
				{
					RadioChannel TmpStation = LuminController.getInstance().GetRadioChannel(RadioID);
					if(TmpStation == null)
						return false;
					else
					{
						ArrayList<String> Dummy = new ArrayList<String>();
						Dummy.add(Integer.toString(TmpStation.Id));
						Dummy.add(TmpStation.Uri);
						Dummy.add(TmpStation.MetaData);
						TuneInStationList.add(Dummy);
					}
				}
				return true;
			}
		}
		
		return false;
	}
	
	public ArrayList<ArrayList<String>> GetStationList()
	{
		return TuneInStationList;
	}
	
	/**
	 * Returns the list whatever LoadStationList reported, so callers check for empty or partial
	 * results themselves.
	 */
	public ArrayList<ArrayList<String>> UpdateStationList()
	{
		LoadStationList();
		return TuneInStationList;
	}
	
	/**
	 * Reports whether any station title contains the text, case-sensitive, without changing the
	 * list. Entries whose metadata does not parse are skipped. LoadStationList must have run first
	 * so the list exists.
	 */
	public boolean FilterStationList(String FilterStr)
	{
		for (ArrayList<String> list : TuneInStationList)
		{
			MediaObject Radio = MediaObject.getMediaObjectFromDIDL(list.get(2));
			if(Radio == null)
				continue;
			else
			{
				if(Radio.getTitle().contains(FilterStr) == true)
					return true;
				else
					continue;
			}
		}
		
		return false;
	}
	
	/**
	 * Rebuilds all eight library lists for a server, from the database file at NewDBPath when one
	 * is given, writing each into the Cache folder first and only then renaming them into
	 * ServerIndex/<UUID>. It finally moves update.db to <UUID>.db in the image cache folder.
	 */
	public void Generateplist(String UUID, String NewDBPath)
	{
		File CacheDir = DisplayUtils.getStorageFile(MainWindowController.mainWindow, CACHE_FOLDER);
		File TargetDir = new File(DisplayUtils.getStorageFile(MainWindowController.mainWindow, serverIndexPath), UUID);
		if (!CacheDir.exists())
		{
			CacheDir.mkdirs();
		}
		if (!TargetDir.exists())
		{
			TargetDir.mkdirs();
		}

		DisplayDataObject data = null;
		String Filename = "";
		SQLiteDatabase TmpDb = null;
		if (NewDBPath != null && NewDBPath.length() != 0)
			TmpDb = SQLiteDatabase.openDatabase(NewDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		// Build every list into the cache folder first, then move them into place
		for (int i = 0; i < 8; i++)
		{
			switch (i)
			{
				case 0:
				{
					Filename = SONG_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromSong(TmpDb);
				}
				break;
				case 1:
				{
					Filename = ALBUM_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromSong_Album(TmpDb);
				}
				break;
				case 2:
				{
					Filename = YEAR_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromYearWithAlbum(TmpDb);
				}
				break;
				case 3:
				{
					Filename = GENRE_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromGenreWithAlbum(TmpDb);
				}
				break;
				case 4:
				{
					Filename = ARTIST_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromArtistWithAlbum(TmpDb);
				}
				break;
				case 5:
				{
					Filename = ALBUM_ARTIST_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromAlbumArtistWithAlbum(TmpDb);
				}
				break;
				case 6:
				{
					Filename = COMPOSER_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromComposerWithAlbum(TmpDb);
				}
				break;
				case 7:
				{
					Filename = LAST_MOD_LIST;
					data = ServerDBHelper.getInstance(MainWindowController.mainWindow).getAllGroupedKeyFromLastModWithAlbum(TmpDb);
				}
				break;
			}

			FileOutputStream fos = null;
			try
			{
				File Cacheplist = new File(CacheDir, Filename);
				if (Cacheplist.exists())
					Cacheplist.delete();

				fos = new FileOutputStream(Cacheplist);
				ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(fos));
				oos.writeObject(data);
				oos.flush();
				oos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				closeQuietly(fos);
			}
		}
		// Closed only after all eight queries, since each one reads from it.
		if (TmpDb != null)
			TmpDb.close();

		for (int i = 0; i < 8; i++)
		{
			switch (i)
			{
				case 0:
					Filename = SONG_LIST;
					break;
				case 1:
					Filename = ALBUM_LIST;
					break;
				case 2:
					Filename = YEAR_LIST;
					break;
				case 3:
					Filename = GENRE_LIST;
					break;
				case 4:
					Filename = ARTIST_LIST;
					break;
				case 5:
					Filename = ALBUM_ARTIST_LIST;
					break;
				case 6:
					Filename = COMPOSER_LIST;
					break;
				case 7:
					Filename = LAST_MOD_LIST;
					break;
			}
			File Sourceplist = new File(CacheDir, Filename);
			File Targetplist = new File(TargetDir, Filename);
			// The existing list is deleted first so renameTo can put the new file in place;
			// renameTo's result is not checked.
			if (Targetplist.exists())
				Targetplist.delete();
			Sourceplist.renameTo(Targetplist);
		}

		File DbPath = new File(ImageCache.DirString);
		File Sourcedb = new File(DbPath, "update.db");
		File Targetdb = new File(DbPath, String.format("%s.db", UUID));
		if (Sourcedb.exists())
		{
			if (Targetdb.exists())
				Targetdb.delete();
			Sourcedb.renameTo(Targetdb);
		}
	}

	/**
	 * Runs the current sort's query filtered by the key and shows the result. It is not written to
	 * disk, so the next loadList brings back the full cached list.
	 */
	public boolean SearchFilter(String Keystr)
	{
		DisplayDataObject data = null;
		switch (currentSorting)
		{
			case kSortByName:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromSong(null, Keystr);
			}
			break;
			case kSortByAlbum:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromSong_Album(null, Keystr);
			}
			break;
			case kSortByYear:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromYearWithAlbum(null, Keystr);
			}
			break;
			case kSortByGenre:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromGenreWithAlbum(null, Keystr);
			}
			break;
			case kSortByArtist:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromArtistWithAlbum(null, Keystr);
			}
			break;
			case kSortByAlbumArtist:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromAlbumArtistWithAlbum(null, Keystr);
			}
			break;
			case kSortByComposer:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromComposerWithAlbum(null, Keystr);
			}
			break;
			case kSortByLastMod:
			{
				ServerDBHelper dbHelper = ServerDBHelper.getInstance(MainWindowController.mainWindow);
				data = dbHelper.getAllGroupedKeyFromLastModWithAlbum(null, Keystr);
			}
			break;
			// UPnP and radio filtering happens elsewhere, so these report success without touching
			// the store.
			case kSortUPNP:
			case kSortRadio:
			{
				return true;
			}
			default:
				return false;
		}

		// An empty or failed search keeps the list already shown and returns false.
		if (data == null||data.getSectionKey().isEmpty())
			return false;
		else
		{
			currentDataStore = data;
			return true;
		}
	}
}
