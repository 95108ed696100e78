/*
 * Keeps a back/forward history for each of five browse sources: a list of CacheEntry steps and a
 * current index. A push drops the steps after the current one, a select moves the index, and a
 * show either hands the cached page to the step's listener or starts a chunked load whose stale
 * replies are dropped by requestId. All histories but Amazon's are saved to the history config and
 * restored when the user, list version or server changes. For the local server, buildServerIndex
 * stores a JSON index per cached sort, which startDataLoad reads back, or rebuilds from the
 * database, into a PendingLoad page.
 */
package app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;
import com.drataro.upnpcontroller.manager.upnp.data.DisplayDataObject;

import app.amazon.AmazonSource;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumFilter;
import app.browse2.AlbumItem;
import app.browse2.AlbumRef;
import app.browse2.AlbumRequest;
import app.browse2.AlbumSummary;
import app.browse2.ArtistGroup;
import app.browse2.ArtistItem;
import app.browse2.ArtistRequest;
import app.browse2.BaseItem;
import app.browse2.BrowsableItem;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.ContainerItem;
import app.browse2.ContentItem;
import app.browse2.IndexedEntry;
import app.browse2.LocalItem;
import app.browse2.MediaItem;
import app.browse2.NamedItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistItem2;
import app.browse2.PlaylistRecord;
import app.browse2.PlaylistRequest;
import app.browse2.TrackItem;
import app.device.DownloadKey;
import app.device.ReleaseInfo;
import app.brivalor.manager.BrivaLorManager;
import app.model.AlbumSort;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.ObjectBuilder;
import app.model.SearchMode;
import app.model.UpnpClass;
import app.model.ValueListener;
import app.veltabex.mapper.VeltabexBrowser;
import app.renderer.MediaDatabase;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import app.settings2.FolderHistoryStore;
import app.settings2.PrefsStore;
import app.playback.DataLoader;
import util.log.DisplayUtils;
import util.FileUtils;
import util.log.Logger2;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the browse history and the cached result pages of the Veltabex, Amazon, Tidal, BrivaLor and
 * UPnP sources, and builds the sort indexes of the local media server database.
 */
public class BrowseCache {

	public final String logTag = BrowseCache.class.getName();

	public final int pageSize = 30;	//page size for one time to get data.
	public final int refreshInterval = 60;

	public final long reloadDelayMs = 2000L;
	public long lastLoadTime;	//last time to trigger load thread.
	public int activeLoads;		//running load thread count
	public int syncLoadCount;		//synchronized thread count
	public final String cacheFolderName = "Cache";

	/**
	 * The eight sorts of the local server index. buildServerIndex writes one JSON entry per
	 * element, in this order, and reports progress as the count written over this size, so after
	 * three sorts it reports 3/8 = 0.375.
	 */
	public static final ArrayList<EBrowseSort> cachedSorts = new ArrayList<>(Arrays.asList(new EBrowseSort[]{
			EBrowseSort.SONG,
			EBrowseSort.ALBUM,
			EBrowseSort.ARTIST,
			EBrowseSort.ALBUM_ARTIST,
			EBrowseSort.COMPOSER,
			EBrowseSort.GENRE,
			EBrowseSort.YEAR,
			EBrowseSort.LAST_MOD
	}));

	/**
	 * Keys within the settings group "server_index" + server uuid under which each sort's JSON
	 * index is stored; getPlistName maps a sort to its key.
	 */
	public final String albumPlistName = "album.plist";
	public final String songPlistName = "song.plist";
	public final String artistPlistName = "artist.plist";
	public final String albumArtistPlistName = "album_artist.plist";
	public final String composerPlistName = "composer.plist";
	public final String genrePlistName = "genre.plist";
	public final String yearPlistName = "year.plist";
	public final String lastModPlistName = "last_mod.plist";
	public final String upnpPlistName = "upnp.plist";	//for folder

	/**
	 * Callback of the last RADIO load, held weakly. setRadioFilter pushes rebuilt preset lists to
	 * it, and clearFilter replaces it.
	 */
	public WeakReference radioCallbackRef;
	/**
	 * Veltabex history. The list object is its own lock, and the push, select and current-entry
	 * methods also read and write veltabexIndex under it.
	 */
	public final ArrayList<CacheEntry> veltabexEntries = new ArrayList<>();
	/**
	 * Current step in veltabexEntries. Step 0 is the root, whose item is null.
	 */
	public int veltabexIndex = 0;
	/**
	 * Veltabex user id from VeltabexBrowser, or -1 when there is none. It keys the saved history
	 * and is stored in each step's accountId, so showVeltabexEntry can tell that the user changed.
	 */
	public int veltabexListVersion = -1;
	public final ArrayList<CacheEntry> amazonEntries = new ArrayList<>();
	public int amazonIndex = 0;
	public String amazonKey = null;
	public final ArrayList<CacheEntry> tidalEntries = new ArrayList<>();
	public int tidalIndex = 0;
	/**
	 * Tidal counterpart of veltabexListVersion, taken from DataLoader's index and updated by
	 * getTidalIndexListener.
	 */
	public int tidalListVersion = -1;
	public final ArrayList<CacheEntry> brivalorEntries = new ArrayList<>();
	public int brivalorIndex = 0;
	/**
	 * BrivaLor user id. It keys the saved history and is copied into each step's sourceKey.
	 */
	public String brivalorSourceKey = null;
	public final ArrayList<CacheEntry> upnpEntries = new ArrayList<>();

	public int upnpIndex = 0;
	/**
	 * Strong reference to the most recently created or fetched page. Pages are otherwise held only
	 * weakly, so this keeps at least the latest one reachable.
	 */
	public BrowsePage lastResult;
	/**
	 * Local-server sort load whose result was last rendered. It is set only when startDataLoad
	 * renders, and loadData, applyFilter and clearFilter reuse it while server, sort and filter
	 * still match.
	 */
	public PendingLoad pendingLoad;

	/**
	 * Filter text per cached sort, null when none. The map is also the lock that guards
	 * cachedSongs.
	 */
	public final HashMap<EBrowseSort, String> sortFilters = new HashMap<>();
	/**
	 * Positions stored by setSortIndex; getSortIndex returns -1 for a sort never set.
	 */
	public final HashMap<EBrowseSort, Integer> sortIndexes = new HashMap<>();
	/**
	 * Search mode last applied to each cached sort. applyFilter and applySearchMode compare
	 * against it to detect a mode change.
	 */
	public final HashMap<EBrowseSort, SearchMode> sortChanged = new HashMap<>();

	/**
	 * The five sorts that keep a CacheEntry history; isSupportedSort checks membership here.
	 */
	public final List<EBrowseSort> supportedSorts = Arrays.asList(new EBrowseSort[]{
			EBrowseSort.VELTABEX,
			EBrowseSort.AMAZON,
			EBrowseSort.TIDAL,
			EBrowseSort.BRIVALOR,
			EBrowseSort.UPNP
	});

	public ValueListener veltabexIndexListener;
	public ValueListener tidalIndexListener;
	public Callback2 brivalorFilterListener;
	public Callback2 amazonUserListener;
	public Callback2 changeListener;
	/**
	 * Current search mode of the RADIO list. Only SearchMode.Filter makes fillRadioList filter by
	 * radioFilter.
	 */
	public SearchMode filterMode;
	public String upnpFilter;
	public String radioFilter;
	/**
	 * Amazon account key set by setAmazonUserId and stored in each Amazon step's sourceKey.
	 */
	public String currentSourceKey;
	/**
	 * Last user value seen by onAmazonUserChanged, kept only to detect a change.
	 */
	public String amazonUser;

	/**
	 * Server uuid from the app settings, set by refreshServer. It names the settings group of the
	 * saved sort indexes.
	 */
	public String lastServerUuid;

	public final long pollIntervalMs = 1000L;
	public final int maxRetries = 2;
	/**
	 * Items already passed to requestAlbumArt. An item in this list is not requested again.
	 */
	public final ArrayList<MediaItem> waitingItems = new ArrayList<>();
	/**
	 * RADIO presets last built by fillRadioList, then the radio list version they were built for,
	 * then the SONG id list cached by getSongList.
	 */
	public ArrayList radioItems;
	public int radioListVersion;
	public ArrayList cachedSongs;
	/**
	 * Server whose UPnP history is shown, set by setUpnpServer. isSelectedServer compares it with
	 * lastServerUuid.
	 */
	public String upnpServerUuid;

	/**
	 * dbHandler runs database queries one at a time on its own thread. dbBackgroundHandler runs
	 * buildServerIndex on a second thread, so an index build does not queue behind queries.
	 * dbServerUuid is the server being indexed, or null, and drives isBuildingIndex.
	 */
	public Handler dbHandler;
	public Handler dbBackgroundHandler;
	public String dbServerUuid;

	/**
	 * Starts the two handler threads. It then registers for Veltabex user, Tidal index, Amazon
	 * user and BrivaLor token changes, and restores each saved history that a current id allows. A
	 * history is restored only into an empty or root-only list, so nothing live is overwritten.
	 */
	public BrowseCache() {
		HandlerThread rendererThread = new HandlerThread(this.logTag + "-db");
		rendererThread.start();

		this.dbHandler = new Handler(rendererThread.getLooper());
		HandlerThread bgThread = new HandlerThread(this.logTag + "-db-bg");
		bgThread.start();

		this.dbBackgroundHandler = new Handler(bgThread.getLooper());
		VeltabexBrowser.getInstance().addPositionListener(this.getVeltabexIndexListener());

		this.veltabexListVersion = VeltabexBrowser.getInstance().getCurrentRequestId();
		boolean changed;

		synchronized (this.veltabexEntries) {
			// Restoring is skipped while the user id is -1, meaning there is no Veltabex user. The
			// saved index picks the step to select.
			changed = this.veltabexListVersion != -1 && this.restoreHistory(this.veltabexEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getVeltabexHistory(this.veltabexListVersion)), ConfigManager.getInstance().getHistoryConfig().getVeltabexIndex(), (index) -> this.veltabexIndex = index);
		}

		if (changed) {
			Callback2 l = this.changeListener;
			if (l != null) l.onResult(EBrowseSort.VELTABEX);
		}

		// Later Tidal index changes reach getTidalIndexListener, which repeats the restore below
		// for the new value.
		DataLoader.addPlayerListenerToAll(this.getTidalIndexListener());
		this.tidalListVersion = DataLoader.getActiveInstance().getIndex();

		AmazonSource.getInstance().addUrlListener(this.getAmazonUserListener());

		synchronized (this.tidalEntries) {
			if (this.tidalListVersion != -1) {
				this.restoreHistory(this.tidalEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getTidalHistory(this.tidalListVersion)), ConfigManager.getInstance().getHistoryConfig().getTidalIndex(), (index) -> this.tidalIndex = index);
			}
		}

		BrivaLorManager.getInstance().addTokenListener(this.getBrivalorFilterListener());
		this.brivalorSourceKey = BrivaLorManager.getInstance().getUserId();
		changed = false;

		synchronized (this.brivalorEntries) {
			if (this.brivalorSourceKey != null && this.restoreHistory(this.brivalorEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getBrivalorHistory(this.brivalorSourceKey)), ConfigManager.getInstance().getHistoryConfig().getBrivalorIndex(), (index) -> this.brivalorIndex = index))
				changed = true;
		}

		if (changed) {
			Callback2 l = this.changeListener;
			if (l != null) l.onResult(EBrowseSort.BRIVALOR);
		}

		if (changed) {
			Callback2 l = this.changeListener;
			if (l != null) l.onResult(EBrowseSort.TIDAL);
		}
	}

	/**
	 * Continues the retry chain of fetchAlbumArt. When the browsed item still has no artist name,
	 * another lookup runs with times + 1 while times is below 2, so one requestAlbumArt makes at
	 * most three lookups (times 0, 1 and 2). A found name is copied onto the original input before
	 * cb runs, and a null reply ends the chain.
	 */
	public static void onItemLoaded(BrowseCache brc, int times, MediaItem input, Runnable cb, MediaItem newMedia) {
		if (newMedia != null) {
			if (TextUtils.isEmpty(newMedia.artistName)) {
				if (times < 2) {
					brc.fetchAlbumArt(input, newMedia, times + 1, cb);
				}
			} else {
				input.artistName = newMedia.artistName;
				if (cb != null) {
					cb.run();
				}
			}
		}
	}

	/**
	 * Reply to the one-item probe of verifyBrivalorEntry. If the probe page and the cached page
	 * have the same size, the cached page is delivered to cb unchanged. Otherwise, including when
	 * either page is null, the step is loaded again with the given reset.
	 */
	public static void onBrivalorCheck(BrowseCache brc, CacheEntry entry, Callback2 cb, boolean reset, BrowsePage newPage) {
		BrowsePage rs = brc.getEntryPage(entry);
		if (newPage != null && rs != null && newPage.size() == rs.size()) {
			MediaItem item = entry.item;
			cb.onResult(rs);
			return;
		}
		brc.loadBrivalorEntry(entry, reset);
	}

	/**
	 * Amazon counterpart of onBrivalorCheck, called with the reply of verifyAmazonEntry's probe.
	 */
	public static void onAmazonCheck(BrowseCache brc, CacheEntry entry, Callback2 cb, boolean reset, BrowsePage newPage) {
		BrowsePage rs = brc.getEntryPage(entry);
		if (newPage != null && rs != null && newPage.size() == rs.size()) {
			cb.onResult(rs);
			return;
		}
		brc.loadAmazonEntry(entry, reset);
	}

	/**
	 * Runs when BrivaLor reports a new user id. The id becomes brivalorSourceKey and, if non-null,
	 * that user's saved history is restored into a list that is still empty or root-only.
	 */
	public static void onBrivalorUserChanged(BrowseCache brc, String newValue) {
		brc.brivalorSourceKey = newValue;
		boolean changed;
		synchronized (brc.brivalorEntries) {
			changed = newValue != null && brc.restoreHistory(brc.brivalorEntries, brc.toEntries(ConfigManager.getInstance().getHistoryConfig().getBrivalorHistory(newValue)), ConfigManager.getInstance().getHistoryConfig().getBrivalorIndex(), (index) -> brc.brivalorIndex = index);
		}

		if (changed) {
			Callback2 l = brc.changeListener;
			if (l != null) l.onResult(EBrowseSort.BRIVALOR);
		}
	}

	/**
	 * This history lives only in memory, so a different user, including null, clears it and resets
	 * the index to the root, and the AMAZON tab, if shown, loads again.
	 */
	public static void onAmazonUserChanged(BrowseCache brc, String newValue) {
		Logger2.debug(brc.logTag, "amazon user changed input:" + newValue + " amazonUser:" + brc.amazonUser);
		if (!TextUtils.equals(newValue, brc.amazonUser)) {
			brc.amazonUser = newValue;
			synchronized (brc.amazonEntries) {
				brc.amazonEntries.clear();
				brc.amazonIndex = 0;
			}
			Callback2 l = brc.changeListener;
			if (l != null) l.onResult(EBrowseSort.AMAZON);
		}
	}

	/**
	 * Builds the saved sort indexes of one server on dbBackgroundHandler, querying through the
	 * database file at newDBPath when one is given, and then moves that file to <disk
	 * dir>/<uuid>.db. It does nothing if uuid is no longer the selected server. cb runs only when
	 * the build reaches its end; the early returns skip it.
	 */
	public void buildServerIndex(String uuid, String newDBPath, Runnable cb) {
		this.dbBackgroundHandler.post(() -> {
			Logger2.debug(this.logTag, "generateServerPlist start uuid:" + uuid + " newDBPath:" + newDBPath);
			AppSettings settings = ConfigManager.getInstance().getAppConfig();
			if (!DisplayUtils.equalsIgnoreCaseNullable(settings.getServerUUID(), uuid)) {
				Logger2.debug(this.logTag, "generateServerPlist exit for uuid mismatch");
				return;
			}
			settings.setDBPlistProgress(0.0F);
			// A non-null dbServerUuid makes isBuildingIndex true and lets getIndexProgress report
			// the stored progress until it is cleared again.
			this.dbServerUuid = uuid;
			if (settings.isStorageValid()) {
				FileUtils.delete(FileUtils.getDirectory(settings.getContext(), "ServerIndex"));
			}

			boolean dataSaved = false;
			boolean tmpDBLoadSuccess = false;

			SQLiteDatabase tmpDB = null;
			try {
				if (!TextUtils.isEmpty(newDBPath)) {
					// The file is opened read-only without localized collators, and the handle is
					// passed to every query below; a null handle is passed when no path was given.
					tmpDB = SQLiteDatabase.openDatabase(newDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}

				DisplayDataObject albumObj = this.queryDisplayData(EBrowseSort.ALBUM, null, tmpDB, null);
				// The album count is the number of ALBUM section keys, 0 when absent. It is
				// computed once, checked by isDatabaseValid and then reused for ALBUM in the loop.
				int albumCnt = albumObj != null && albumObj.getSectionKey() != null ? albumObj.getSectionKey().size() : 0;

				// When the check fails, nothing is stored, the file is only closed and
				// tmpDBLoadSuccess stays false.
				if (this.isDatabaseValid(uuid, albumCnt)) {
					int savedDataCnt = 0;

					for (EBrowseSort sortOption : cachedSorts) {
						DisplayDataObject obj;
						if (sortOption == EBrowseSort.ALBUM) {
							obj = albumObj;
						} else {
							obj = this.queryDisplayData(sortOption, null, tmpDB, null);
						}

						String playlistXML = null;
						if (obj != null) {
							Logger2.debug(this.logTag, "sort:" + sortOption + " size:" + (obj.getSectionKey() == null ? "null" : (Object) Integer.valueOf(obj.getSectionKey().size())));

							// A failed serialization stores null for that sort instead of stopping
							// the build.
							try {
								playlistXML = new Gson().toJson(obj);
							} catch (Exception e) {
								Logger2.error(this.logTag, e.toString());
								playlistXML = null;
							}
						}

						// Each sort goes under its plist key in the group "server_index" + uuid.
						// Progress counts sorts written: 1/8 = 0.125 after the first, 1.0 after
						// the eighth.
						settings.setString("server_index" + uuid, this.getPlistName(sortOption), playlistXML);
						++savedDataCnt;
						dataSaved = true;
						settings.setDBPlistProgress((float) savedDataCnt / cachedSorts.size());
					}

					// Success is recorded only when a temp database was opened. With no newDBPath
					// the entries written above are cleared again further down.
					if (tmpDB != null) {
						tmpDB.close();
						tmpDBLoadSuccess = true;
					}
				} else if (tmpDB != null) {
					tmpDB.close();
				}
			} catch (Exception e) {
				Logger2.error(this.logTag, e.toString());
				if (tmpDB != null && tmpDB.isOpen()) {
					tmpDB.close();
				}
				this.dbServerUuid = null;
				if (dataSaved) {
					settings.clearAll("server_index" + uuid);
				}

				Logger2.debug(this.logTag, "generateServerPlist exit");
				return;
			}

			File diskDir = new File(settings.getDiskDir());
			File targetDB = new File(diskDir, uuid + ".db");
			if (tmpDBLoadSuccess) {
				Logger2.debug(this.logTag, "generateServerPlist tmpDBLoadSuccess:" + tmpDBLoadSuccess);
				// The selected server is checked again after the build. If it changed, the new
				// entries are dropped and the file is not moved.
				if (!DisplayUtils.equalsIgnoreCaseNullable(settings.getServerUUID(), uuid)) {
					Logger2.debug(this.logTag, "generateServerPlist exit for server changed");
					this.dbServerUuid = null;
					settings.clearAll("server_index" + uuid);
					return;
				}

				File tmpDBDest = new File(newDBPath);
				// When newDBPath already is the target file, nothing is moved or closed.
				if (TextUtils.equals(targetDB.getAbsolutePath(), tmpDBDest.getAbsolutePath())) {
					Logger2.debug(this.logTag, "tmp path is target path should not rename");
				} else {
					boolean reloadDB = false;
					MediaDatabase mediaDatabase = RendererController.getInstance().getDatabase();

					String dbName;
					// The open database is closed only when it is the selected server's file, so
					// the move can replace it. After the move, isDatabaseEntry(uuid) is called on
					// it if that server is still selected.
					if (mediaDatabase != null && DisplayUtils.equalsIgnoreCaseNullable(dbName = mediaDatabase.getDbPath(), settings.getServerUUID() + ".db")) {
						Logger2.debug(this.logTag, "close database:" + dbName);
						mediaDatabase.close();
						reloadDB = true;
					}

					FileUtils.moveFile(tmpDBDest, targetDB);
					FileUtils.removeCache(uuid);
					if (mediaDatabase != null && reloadDB && DisplayUtils.equalsIgnoreCaseNullable(settings.getServerUUID(), uuid)) {
						mediaDatabase.isDatabaseEntry(uuid);
						Logger2.debug(this.logTag, "reload database:" + uuid);
					}

					Logger2.debug(this.logTag, "tmp path is renamed");
				}
			} else {
				Logger2.debug(this.logTag, "generateServerPlist tmpDBLoadSuccess:" + tmpDBLoadSuccess);
				if (dataSaved) {
					settings.clearAll("server_index" + uuid);
				}
			}

			// Any pending sort load is dropped, so the next loadData does not reuse a page from
			// the old index, and the build state ends.
			this.clearPendingItem();
			this.dbServerUuid = null;
			if (cb != null) {
				cb.run();
			}

			Logger2.debug(this.logTag, "generateServerPlist end");
		});
	}

	/**
	 * True when the page was collected or has no items. getEntryPage also resets the step's
	 * loadedCount when the page is gone.
	 */
	public final boolean isResultEmpty(CacheEntry e) {
		BrowsePage rs = this.getEntryPage(e);
		return rs == null || rs.size() <= 0;
	}

	/**
	 * Copies a saved history into dest only when dest is empty or holds just the root placeholder,
	 * so a list with steps is never replaced. Null saved steps are dropped and selectIndex is
	 * remapped: saved [A, null, B, C] with selectIndex 3 gives [A, B, C] and index 2. A null or
	 * out-of-range selection picks the last step. Returns true only when something was restored,
	 * and a lone root step does not count.
	 */
	public final boolean restoreHistory(ArrayList dest, ArrayList src, int selectIndex, ValueListener indexCallback) {
		if (dest != null && src != null && (dest.size() == 0 || dest.size() == 1 && ((CacheEntry) dest.get(0)).item == null)) {
			ArrayList validEntries = new ArrayList<>();
			CacheEntry selectedEntry = selectIndex >= 0 && selectIndex < src.size() ? (CacheEntry) src.get(selectIndex) : null;

			int targetIndex = -1;

			for (int i = 0; i < src.size(); ++i) {
				CacheEntry entry = (CacheEntry) src.get(i);
				if (entry != null) {
					validEntries.add(entry);
					if (entry == selectedEntry) {
						targetIndex = validEntries.size() - 1;
					}
				}
			}

			if (validEntries.size() != 0 && (validEntries.size() != 1 || ((CacheEntry) validEntries.get(0)).item != null)) {
				if (targetIndex < 0) {
					targetIndex = validEntries.size() - 1;
				}

				dest.clear();
				dest.addAll(validEntries);
				if (indexCallback != null) {
					indexCallback.onValue(targetIndex);
				}

				return true;
			}
		}

		return false;
	}

	public MediaItem getAmazonCurrentItem() {
		CacheEntry entry = this.currentAmazonEntry();
		return entry != null ? entry.item : null;
	}

	/**
	 * Only null, the root, and ContentItem steps can enter this history; pushBrivalorItem rejects the
	 * rest.
	 */
	public final boolean isBrivalorRootItem(MediaItem mediaItem) {
		return mediaItem == null || mediaItem instanceof ContentItem;
	}

	/**
	 * Merges src into dest. When both agree by identity over their common length, only src's extra
	 * tail is appended: dest [R, A] with src [R, A, B] becomes [R, A, B]. Otherwise dest is
	 * replaced by src. Elements that are not CacheEntry are skipped, and a dest longer than a
	 * matching src keeps its extra steps.
	 */
	public final void copyItems(ArrayList src, ArrayList dest) {
		if (src != null && src.size() > 0 && dest != null) {
			int i;
			if (this.isPrefixEqual(src, dest)) {
				for (i = dest.size(); i < src.size(); ++i) {
					if (src.get(i) instanceof CacheEntry) {
						dest.add((CacheEntry) src.get(i));
					}
				}
			} else {
				dest.clear();

				for (i = 0; i < src.size(); ++i) {
					if (src.get(i) instanceof CacheEntry) {
						dest.add((CacheEntry) src.get(i));
					}
				}
			}
		}
	}

	/**
	 * Copies the step items, with null for the root placeholder, under the lock, so callers can
	 * iterate the result while the history changes.
	 */
	public ArrayList snapshotAmazonItems() {
		ArrayList items = new ArrayList();
		synchronized (this.amazonEntries) {
			for (CacheEntry entry : this.amazonEntries) {
				items.add(entry.item);
			}
		}

		return items;
	}

	public boolean isSupportedSort(EBrowseSort sort) {
		return this.supportedSorts.contains(sort);
	}

	/**
	 * Attaches a detail item to the current step and sets refreshing on its page if the page is
	 * still alive. The Veltabex, BrivaLor, Tidal and UPnP versions below do the same for their
	 * histories.
	 */
	public void setAmazonInfo(MediaItem item) {
		CacheEntry entry = this.currentAmazonEntry();
		if (entry
				!= null) {
			entry.infoItem = item;
			BrowsePage rs = this.getEntryPage(entry);
			if (rs != null) {
				rs.refreshing = true;
			}
		}
	}

	/**
	 * Returns 0 both for the root and when amazonIndex lies outside the list, because
	 * isAmazonIndexOutOfRange also counts 0 as out of range.
	 */
	public int getAmazonIndex() {
		return this.isAmazonIndexOutOfRange() ? 0 : this.amazonIndex;
	}

	/**
	 * Only the root, null, and BrowseRequest2 items can become Veltabex steps.
	 */
	public final boolean isVeltabexRootItem(MediaItem mediaItem) {
		return mediaItem == null || mediaItem instanceof BrowseRequest2;
	}

	/**
	 * Stores one sort's index under the current server's settings group. Returns false only when
	 * the sort has no plist key or no server is known. A serialization failure is logged, null is
	 * stored and true is still returned.
	 */
	public final boolean saveSortData(EBrowseSort sort, DisplayDataObject newData) {
		String plistName = this.getPlistName(sort);
		if (plistName != null && this.lastServerUuid != null) {
			PrefsStore settings = ConfigManager.getInstance().getAppConfig();
			String playlistXML = null;
			if (newData != null) {
				try {
					playlistXML = new Gson().toJson(newData);
				} catch (Exception e) {
					Logger2.error(this.logTag, e.toString());
					playlistXML = null;
				}
			}

			settings.setString("server_index" + this.lastServerUuid, plistName, playlistXML);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lazily creates one listener and returns the same instance on later calls. It forwards each
	 * new Amazon user value to onAmazonUserChanged.
	 */
	public final Callback2 getAmazonUserListener() {
		if (this.amazonUserListener == null) {
			this.amazonUserListener = value -> onAmazonUserChanged(this, (String) value);
		}

		return this.amazonUserListener;
	}

	/**
	 * True when list agrees by identity with the sort's history over their shorter length, so a
	 * list that is a prefix of the history, or extends it, counts as the same. False for a null
	 * sort or a sort without a history.
	 */
	public boolean isSameListFor(EBrowseSort sort, ArrayList list) {
		if (sort == null) {
			return false;
		} else {
			switch (sort) {
				case VELTABEX:
					synchronized (this.veltabexEntries) {
						return this.isPrefixEqual(list, this.veltabexEntries);
					}
				case AMAZON:
					synchronized (this.amazonEntries) {
						return this.isPrefixEqual(list, this.amazonEntries);
					}
				case TIDAL:
					synchronized (this.tidalEntries) {
						return this.isPrefixEqual(list, this.tidalEntries);
					}
				case BRIVALOR:
					synchronized (this.brivalorEntries) {
						return this.isPrefixEqual(list, this.brivalorEntries);
					}
				case UPNP:
					synchronized (this.upnpEntries) {
						return this.isPrefixEqual(list, this.upnpEntries);
					}
				default:
					return false;
			}
		}
	}

	public void setBrivalorInfo(MediaItem item) {
		CacheEntry entry = this.currentBrivalorEntry();
		if (entry
				!= null) {
			entry.infoItem = item;
			BrowsePage rs = this.getEntryPage(entry);
			if (rs != null) {
				rs.refreshing = true;
			}
		}
	}

	/**
	 * Null when the history is empty or amazonIndex is outside it. The index is read under the
	 * list lock.
	 */
	public final CacheEntry currentAmazonEntry() {
		synchronized (this.amazonEntries) {
			return this.amazonIndex >= 0 && this.amazonIndex < this.amazonEntries.size() ? this.amazonEntries.get(this.amazonIndex) : null;
		}
	}

	/**
	 * Compares elements by reference up to the shorter length. [A, B] and [A, B, C] are equal, [A,
	 * C] and [A, B] are not, an empty list matches any list, and null matches only null.
	 */
	public final boolean isPrefixEqual(ArrayList a, ArrayList b) {
		if (a == null && b == null) {
			return true;
		} else if (a != null && b != null) {
			int minSize = Math.min(a.size(), b.size());

			for (int i = 0; i < minSize; ++i) {
				if (a.get(i) != b.get(i)) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public void setVeltabexInfo(MediaItem item) {
		CacheEntry entry = this.currentVeltabexEntry();
		if (entry
				!= null) {
			entry.infoItem = item;
			BrowsePage rs = this.getEntryPage(entry);
			if (rs != null) {
				rs.refreshing = true;
			}
		}
	}

	public final CacheEntry currentBrivalorEntry() {
		synchronized (this.brivalorEntries) {
			return this.brivalorIndex >= 0 && this.brivalorIndex < this.brivalorEntries.size() ? this.brivalorEntries.get(this.brivalorIndex) : null;
		}
	}

	public boolean isSameUpnpServer(String uuid) {
		return TextUtils.equals(this.upnpServerUuid, uuid);
	}

	public void setTidalInfo(MediaItem item) {
		CacheEntry entry = this.currentTidalEntry();
		if (entry
				!= null) {
			entry.infoItem = item;
			BrowsePage rs = this.getEntryPage(entry);
			if (rs != null) {
				rs.refreshing = true;
			}
		}
	}

	/**
	 * Returns the sourceKey of the step at index, or null when the index is out of range or the
	 * element is not a CacheEntry.
	 */
	public String getItemKey(ArrayList list, int index) {
		if (list != null && list.size() > 0 && index >= 0 && index < list.size()) {
			if (!(list.get(index) instanceof CacheEntry)) {
				return null;
			} else {
				CacheEntry ce = (CacheEntry) list.get(index);
				return ce.sourceKey;
			}
		} else {
			return null;
		}
	}

	public boolean isSameFilter(String filter) {
		return DisplayUtils.equalsIgnoreCaseNullable(filter, this.upnpFilter);
	}

	public void setUpnpInfo(MediaItem item) {
		CacheEntry entry = this.currentUpnpEntry();
		if (entry
				!= null) {
			entry.infoItem = item;
			BrowsePage rs = this.getEntryPage(entry);
			if (rs != null) {
				rs.refreshing = true;
			}
		}
	}

	public final CacheEntry currentVeltabexEntry() {
		synchronized (this.veltabexEntries) {
			return this.veltabexIndex >= 0 && this.veltabexIndex < this.veltabexEntries.size() ? this.veltabexEntries.get(this.veltabexIndex) : null;
		}
	}

	/**
	 * True when AmazonSource calls the current step's item an album or playlist.
	 */
	public boolean canPlayAmazonCurrent() {
		CacheEntry entry = this.currentAmazonEntry();
		return entry != null && AmazonSource.getInstance().isAlbumOrPlaylist(entry.item);
	}

	/**
	 * Passing artist also makes it the SONG filter through setSortFilter. The id list is read from
	 * the database again only when that filter changed or nothing is cached, and a new list is
	 * returned each call so callers cannot change the cache.
	 */
	public ArrayList getSongList(String artist) {
		ArrayList items = new ArrayList();
		boolean shouldReload = this.setSortFilter(EBrowseSort.SONG, artist);
		MediaDatabase mediaDatabase;
		if (!shouldReload && this.cachedSongs != null) {
			synchronized (this.sortFilters) {
				if (this.cachedSongs != null) {
					items.addAll(this.cachedSongs);
				}
			}
		} else {
			synchronized (this.sortFilters) {
				mediaDatabase = RendererController.getInstance().getDatabase();
				this.cachedSongs = mediaDatabase.listItemIds(false, artist);
				if (this.cachedSongs != null) {
					items.addAll(this.cachedSongs);
				}
			}
		}

		return items;
	}

	public final CacheEntry currentTidalEntry() {
		synchronized (this.tidalEntries) {
			return this.tidalIndex >= 0 && this.tidalIndex < this.tidalEntries.size() ? this.tidalEntries.get(this.tidalIndex) : null;
		}
	}

	/**
	 * True when the current step is a SEARCH ContentItem whose subType is null. The Veltabex and
	 * Tidal versions below test their own request types the same way.
	 */
	public boolean isBrivalorSearchEmpty() {
		CacheEntry entry = this.currentBrivalorEntry();
		if (entry != null) {
			MediaItem mediaItem = entry.item;
			if (mediaItem instanceof ContentItem) {
				ContentItem ci = (ContentItem) mediaItem;
				if (ci.contentType == ContentItem.ContentType.SEARCH && ci.subType == null) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when the server chosen in the app settings, as last read by refreshServer, is also the
	 * server whose UPnP history is open, ignoring case. loadData fills a cached sort only in that
	 * case.
	 */
	public final boolean isSelectedServer() {
		String serverUuid = this.lastServerUuid;
		return serverUuid != null && serverUuid.equalsIgnoreCase(this.upnpServerUuid);
	}

	public final CacheEntry currentUpnpEntry() {
		synchronized (this.upnpEntries) {
			return this.upnpIndex >= 0 && this.upnpIndex < this.upnpEntries.size() ? this.upnpEntries.get(this.upnpIndex) : null;
		}
	}

	public boolean isVeltabexSearchEmpty() {
		CacheEntry entry = this.currentVeltabexEntry();
		if (entry != null) {
			MediaItem mediaItem = entry.item;
			if (mediaItem instanceof BrowseRequest2) {
				BrowseRequest2 req = (BrowseRequest2) mediaItem;
				if (req.type == BrowseRequest2.RequestType.SEARCH && req.sourceType == null) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Stores a filter for a sort and reports whether the caller must reload; empty text counts as
	 * null. For every sort but RADIO the result is true only when the value changed, and a SONG
	 * change also drops cachedSongs. RADIO always stores the value but returns true only in Filter
	 * mode, after passing it to setRadioFilter.
	 */
	public boolean setSortFilter(EBrowseSort sort, String filter) {
		if (TextUtils.isEmpty(filter)) {
			filter = null;
		}

		synchronized (this.sortFilters) {
			if (sort != EBrowseSort.RADIO && !TextUtils.equals(this.sortFilters.get(sort), filter)) {
				this.sortFilters.put(sort, filter);
				if (sort == EBrowseSort.SONG) {
					this.cachedSongs = null;
				}

				return true;
			}
		}

		if (sort == EBrowseSort.RADIO) {
			this.sortFilters.put(sort, filter);
			SearchMode mode = this.filterMode;
			if (mode == SearchMode.Filter) {
				this.setRadioFilter(mode, filter);
				return true;
			}
		}

		return false;
	}

	/**
	 * Dereferences the step's weakly held page. A live page becomes lastResult. A collected one
	 * resets loadedCount to 0, so paging for that step restarts from the first chunk.
	 */
	public final BrowsePage getEntryPage(CacheEntry e) {
		if (e != null && e.pageRef != null) {
			BrowsePage rs = (BrowsePage) e.pageRef.get();
			if (rs != null) {
				this.lastResult = rs;
			} else {
				e.loadedCount = 0;
			}

			return rs;
		} else {
			return null;
		}
	}

	public boolean isTidalSearchEmpty() {
		CacheEntry entry = this.currentTidalEntry();
		if (entry != null) {
			MediaItem mediaItem = entry.item;
			if (mediaItem instanceof BrowseRequest) {
				BrowseRequest sr = (BrowseRequest) mediaItem;
				if (sr.browseType == BrowseRequest.BrowseType.SEARCH && sr.itemType == null) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Stores the sort mode on the current step of the source, so each step keeps its own. Other
	 * sorts and an empty history are ignored.
	 */
	public void setEntrySortMode(EBrowseSort sort, int sortMode) {
		if (sort == EBrowseSort.VELTABEX) {
			CacheEntry entry = this.currentVeltabexEntry();
			if (entry != null) {
				entry.sortMode = sortMode;
			}
		} else if (sort == EBrowseSort.AMAZON) {
			CacheEntry entry = this.currentAmazonEntry();
			if (entry != null) {
				entry.sortMode = sortMode;
			}
		} else if (sort == EBrowseSort.TIDAL) {
			CacheEntry entry = this.currentTidalEntry();
			if (entry != null) {
				entry.sortMode = sortMode;
			}
		} else if (sort == EBrowseSort.BRIVALOR) {
			CacheEntry entry = this.currentBrivalorEntry();
			if (entry != null) {
				entry.sortMode = sortMode;
			}
		} else if (sort == EBrowseSort.UPNP) {
			CacheEntry entry = this.currentUpnpEntry();
			if (entry != null) {
				entry.sortMode = sortMode;
			}
		}
	}

	/**
	 * Returns the pending load's page if it was not collected, recording it as lastResult.
	 */
	public final BrowsePage getPendingResult(PendingLoad load) {
		if (load != null && load.pageRef != null) {
			BrowsePage rd = (BrowsePage) load.pageRef.get();
			if (rd != null) {
				this.lastResult = rd;
			}

			return rd;
		} else {
			return null;
		}
	}

	/**
	 * True when the current step is a NamedItem; loadUpnpEntry queries those by name2 instead of
	 * by item id.
	 */
	public boolean isUpnpPlaylist() {
		CacheEntry entry = this.currentUpnpEntry();
		return entry != null && entry.item instanceof NamedItem;
	}

	/**
	 * The listener receives the sort whose history was just restored from the saved config. Only
	 * one listener is kept.
	 */
	public void setChangeListener(Callback2 listener) {
		this.changeListener = listener;
	}

	public void loadSortData(EBrowseSort sort, SearchMode mode, Callback2 cb) {
		this.loadData(sort, mode, cb, true);
	}

	public final boolean isTidalRootItem(MediaItem mediaItem) {
		return mediaItem == null || mediaItem instanceof BrowseRequest;
	}

	/**
	 * A different account, compared ignoring case, or a null id clears the Amazon history and the
	 * cached radio list. It also resets the login retries and sessions of the Veltabex, Tidal and
	 * BrivaLor sources.
	 */
	public void setAmazonUserId(String userId) {
		if (userId == null || !userId.equalsIgnoreCase(this.currentSourceKey)) {
			this.clearAmazonItems();
			this.currentSourceKey = userId;
			VeltabexBrowser.getInstance().resetLoginRetries();
			DataLoader.resetAllRetries();
			BrivaLorManager.getInstance().resetSession();
		}
	}

	/**
	 * Delivers the page for a sort to result. RADIO and INPUT answer at once. A history source
	 * reuses its current step: a non-empty page is shown, an empty one is loaded, and with no step
	 * the root is pushed. A cached sort of the selected server is loaded through startDataLoad.
	 * forceReload only sets the page's refreshing flag.
	 */
	public void loadData(EBrowseSort sort, SearchMode mode, Callback2 result, boolean forceReload) {
		BrowsePage page = new BrowsePage();
		page.sort = sort;
		page.refreshing = forceReload;
		if (sort != null) {
			switch (sort) {
				case RADIO: {
					ArrayList items = this.radioItems;
					// The presets are reused only when present and built for the current radio
					// list version. Otherwise they are rebuilt, which leaves the page empty when
					// no renderer is connected.
					if (items != null && !items.isEmpty() && this.radioListVersion == ConfigManager.getInstance().getAppConfig().getRadioListVersion()) {
						synchronized (page.items) {
							page.items.addAll(this.radioItems);
						}
					} else {
						this.fillRadioList();
						if (this.radioItems != null) {
							synchronized (page.items) {
								page.items.addAll(this.radioItems);
							}
						}
					}

					// Kept weakly so a later filter change can push a rebuilt list to the same
					// caller without keeping it alive.
					this.radioCallbackRef = new WeakReference<>(result);
					result.onResult(page);
					break;
				}
				case INPUT: {
					ArrayList<DownloadKey> sourceDownloadKeys = ConfigManager.getInstance().getAppConfig().rendererSourceList.getValue();
					if (sourceDownloadKeys != null) {
						synchronized (page.items) {
							for (int i = 0; i < sourceDownloadKeys.size(); i++) {
								DownloadKey item = sourceDownloadKeys.get(i);
								page.items.add(new LocalItem(item));
							}
						}
					}

					result.onResult(page);
					return;
				}
				case VELTABEX: {
					CacheEntry entry = this.currentVeltabexEntry();
					if (entry != null) {
						entry.setListener(result);
						// Veltabex, Tidal and BrivaLor skip a second load within 2000 ms of the
						// last start. The listener was just replaced, so a load started 500 ms ago
						// reports to this caller when it lands. Amazon and UPnP reload at once.
						if (!this.isResultEmpty(entry)) {
							this.showVeltabexEntry(entry);
							return;
						}

						if (SystemClock.elapsedRealtime() - entry.loadStartTime >= 2000L) {
							this.loadVeltabexEntry(entry);
							return;
						}

						break;
					}

					// With no step yet, pushing null creates the root step and loads it.
					this.pushVeltabexItem(null, result);
					return;
				}
				case AMAZON: {
					CacheEntry entry = this.currentAmazonEntry();
					if (entry != null) {
						entry.setListener(result);
						if (!this.isResultEmpty(entry)) {
							this.showAmazonEntry(entry);
							return;
						}

						this.loadAmazonEntry(entry);
						return;
					}

					this.pushAmazonItem(null, result);
					return;
				}
				case TIDAL: {
					CacheEntry entry = this.currentTidalEntry();
					if (entry != null) {
						entry.setListener(result);
						if (!this.isResultEmpty(entry)) {
							this.showTidalEntry(entry);
							return;
						}

						if (SystemClock.elapsedRealtime() - entry.loadStartTime >= 2000L) {
							this.loadTidalEntry(entry);
							return;
						}

						break;
					}

					this.pushTidalItem(null, result);
					return;
				}
				case BRIVALOR: {
					CacheEntry entry = this.currentBrivalorEntry();
					if (entry != null) {
						entry.setListener(result);
						if (!this.isResultEmpty(entry)) {
							this.showBrivalorEntry(entry);
							return;
						}

						if (SystemClock.elapsedRealtime() - entry.loadStartTime >= 2000L) {
							this.loadBrivalorEntry(entry);
							return;
						}

						break;
					}

					this.pushBrivalorItem(null, result);
					return;
				}
				case UPNP: {
					CacheEntry entry = this.currentUpnpEntry();
					if (entry != null) {
						entry.setListener(result);
						if (!this.isResultEmpty(entry)) {
							this.showUpnpEntry(entry);
							return;
						}

						this.loadUpnpEntry(entry);
						return;
					}

					this.pushUpnpItem(null, result);
					return;
				}
				default:
					if (cachedSorts.contains(sort)) {
						// Only the server whose history is open gets data; for any other server an
						// empty page is delivered.
						if (this.isSelectedServer()) {
							String filter;
							synchronized (this.sortFilters) {
								// The stored filter applies only in Filter mode; any other mode
								// loads the unfiltered index.
								if (mode == SearchMode.Filter) {
									filter = this.sortFilters.get(sort);
								} else {
									filter = null;
								}
							}

							PendingLoad pending = this.pendingLoad;
							// A load for the same server, sort and filter is reused. Only its
							// callback is replaced, and its current page is delivered, ready or
							// not.
							if (pending != null && pending.matchesWithFilter(this.upnpServerUuid, sort, filter)) {
								this.pendingLoad.callbackRef = new WeakReference<>(result);
								result.onResult(this.getPendingResult(this.pendingLoad));
								return;
							}

							// The caller first gets an empty page. startDataLoad fills a new page
							// and reports it through the weakly held callback.
							result.onResult(page);
							PendingLoad dest = new PendingLoad();
							dest.serverUuid = this.upnpServerUuid;
							dest.filter = filter;
							dest.callbackRef = new WeakReference<>(result);
							this.startDataLoad(sort, dest);
							return;
						}

						result.onResult(page);
						return;
					}
					break;
			}
		}
	}

	/**
	 * Each source decides with its own predicate on the current step's item. For UPnP the item's
	 * remark must map to UpnpClass.AUDIO_ALBUM.
	 */
	public boolean isAlbumSelected(EBrowseSort sort) {
		if (sort == EBrowseSort.VELTABEX) {
			CacheEntry entry = this.currentVeltabexEntry();
			if (entry != null) {
				return VeltabexBrowser.getInstance().isTrackListContext(entry.item);
			}
		} else if (sort == EBrowseSort.AMAZON) {
			CacheEntry entry = this.currentAmazonEntry();
			if (entry != null) {
				return AmazonSource.getInstance().isAlbum(entry.item);
			}
		} else if (sort == EBrowseSort.TIDAL) {
			CacheEntry entry = this.currentTidalEntry();
			if (entry != null) {
				return DataLoader.getActiveInstance().isPlayable(entry.item);
			}
		} else if (sort == EBrowseSort.BRIVALOR) {
			CacheEntry entry = this.currentBrivalorEntry();
			if (entry != null) {
				return BrivaLorManager.getInstance().isArtistAlbumLink(entry.item);
			}
		} else if (sort == EBrowseSort.UPNP) {
			CacheEntry entry = this.currentUpnpEntry();
			if (entry != null) {
				MediaItem item = entry.item;
				if (item != null && UpnpClass.fromLabel(item.remark) == UpnpClass.AUDIO_ALBUM) {
					return true;
				}
			}
		}

		return false;
	}

	public void setSortIndex(EBrowseSort sort, int index) {
		this.sortIndexes.put(sort, index);
	}

	/**
	 * Builds the index of one local sort from the media database, passing tmpDB and the search
	 * text through. Single quotes are doubled, so rock'n'roll becomes rock''n''roll and stays a
	 * valid SQL string literal. ARTIST, ALBUM_ARTIST and COMPOSER fall back to the secondary sort
	 * from settings when sortMode is null. YEAR and LAST_MOD also get their section lists built
	 * here.
	 */
	public final DisplayDataObject queryDisplayData(
			EBrowseSort sort,
			AlbumSort sortMode,
			SQLiteDatabase tmpDB,
			String searchMode
	) {
		if (sort == null) {
			return null;
		}

		AppSettings prefs = ConfigManager.getInstance().getAppConfig();
		MediaDatabase database = RendererController.getInstance().getDatabase();

		if (searchMode != null) {
			searchMode = searchMode.replace("'", "''");
		}

		switch (sort) {
			case SONG:
				return database.getDisplayItem(tmpDB, searchMode);

			case ALBUM:
				return database.getAlbumItem(tmpDB, searchMode);

			case YEAR:
				return this.buildYearSections(database.getPlaylistItem(tmpDB, searchMode));

			case GENRE:
				return database.getDisplayItemByTitle(tmpDB, searchMode);

			case ARTIST:
				return database.getVideoItemWithFilter(
						tmpDB,
						searchMode,
						sortMode == null ? prefs.getArtist2ndSortEnum() : sortMode
				);

			case ALBUM_ARTIST:
				return database.getDetailItem(
						tmpDB,
						searchMode,
						sortMode == null ? prefs.getArtist2ndSortEnum() : sortMode
				);

			case COMPOSER:
				return database.getAudioItemWithFilter(
						tmpDB,
						searchMode,
						sortMode == null ? prefs.getArtist2ndSortEnum() : sortMode
				);

			case LAST_MOD:
				return this.buildLastModSections(database.getAudioItem(tmpDB, searchMode));

			default:
				return null;
		}
	}

	/**
	 * Index 0 also counts as out of range, so getBrivalorIndex maps both the root and a stale
	 * index to 0.
	 */
	public boolean isBrivalorIndexOutOfRange() {
		synchronized (this.brivalorEntries) {
			return this.brivalorIndex <= 0 || this.brivalorIndex >= this.brivalorEntries.size();
		}
	}

	/**
	 * Records the server whose UPnP history is shown, then restores its saved history if the list
	 * is empty or root-only. A list that already has steps keeps them.
	 */
	public void setUpnpServer(String uuid) {
		this.upnpServerUuid = uuid;
		boolean changed;
		synchronized (this.upnpEntries) {
			changed = uuid != null && this.restoreHistory(this.upnpEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getUpnpHistory(uuid)), ConfigManager.getInstance().getHistoryConfig().getUpnpIndex(), (index) -> this.upnpIndex = index);
		}

		if (changed) {
			Callback2 l = this.changeListener;
			if (l != null) l.onResult(EBrowseSort.UPNP);
		}
	}

	/**
	 * Any sort without a key returns null, and saveSortData and loadSortDataFromPrefs then neither
	 * write nor read.
	 */
	public String getPlistName(EBrowseSort sort) {
		switch (sort) {
			case UPNP:
				return this.upnpPlistName;
			case SONG:
				return this.songPlistName;
			case ALBUM:
				return this.albumPlistName;
			case YEAR:
				return this.yearPlistName;
			case GENRE:
				return this.genrePlistName;
			case ARTIST:
				return this.artistPlistName;
			case ALBUM_ARTIST:
				return this.albumArtistPlistName;
			case COMPOSER:
				return this.composerPlistName;
			case LAST_MOD:
				return this.lastModPlistName;
			default:
				return null;
		}
	}

	/**
	 * Opens item as a new history step, or selects the step that already holds this exact object.
	 * Items rejected by isBrivalorRootItem return false. The new step's load is started while the
	 * brivalorEntries lock is held.
	 */
	public boolean pushBrivalorItem(MediaItem item, Callback2 result) {
		if (!this.isBrivalorRootItem(item)) {
			return false;
		} else {
			synchronized (this.brivalorEntries) {

				boolean changed = false;

				// The existing step is found by identity first. A ContentItem with a subType also
				// matches a step with the same content, so reopening it returns to that step
				// instead of adding another.
				int index = this.indexOfItem(this.brivalorEntries, item);
				if (item instanceof ContentItem && ((ContentItem) item).subType != null) {

					ContentItem contentItem = (ContentItem) item;
					for (int i = 0; i < this.brivalorEntries.size(); ++i) {
						if (this.brivalorEntries.get(i).item instanceof ContentItem && ((ContentItem) this.brivalorEntries.get(i).item).isSameContent(contentItem)) {
							index = i;
							break;
						}
					}
				}

				// Not in the history: the new step goes right after the current one and every step
				// beyond it is removed. With [root, A, B, C] at index 1, pushing D removes B and C
				// and leaves [root, A, D] at index 2. An index at or past the end appends instead.
				if (index < 0) {
					if (this.brivalorEntries.isEmpty()) {
						this.brivalorIndex = 0;
					} else if (this.brivalorIndex >= this.brivalorEntries.size()) {
						this.brivalorIndex = this.brivalorEntries.size();
					} else {
						this.brivalorIndex = Math.max(0, this.brivalorIndex + 1);

						while (this.brivalorIndex < this.brivalorEntries.size()) {
							this.brivalorEntries.remove(this.brivalorIndex);
							changed = true;
						}
					}

					CacheEntry rc = new CacheEntry();
					rc.item = item;
					rc.sourceKey = this.brivalorSourceKey;
					rc.setListener(result);
					// A non-root first push gets a root placeholder in front, so the list becomes
					// [root, X] with index 1 and going back reaches the root.
					if (item != null && this.brivalorEntries.isEmpty()) {
						this.brivalorEntries.add(new CacheEntry());
						++this.brivalorIndex;
					}

					this.brivalorEntries.add(rc);
					if (changed) {
						// The history and the new index are saved before the load starts, so a
						// restart returns to this step.
						ConfigManager.getInstance().getHistoryConfig().saveBrivalorHistory(this.toHistoryEntries(this.brivalorEntries), this.brivalorIndex, this.brivalorSourceKey);
					} else {
						ConfigManager.getInstance().getHistoryConfig().saveBrivalorHistory(this.toHistoryEntries(this.brivalorEntries), this.brivalorIndex, this.brivalorSourceKey);
					}

					return this.loadBrivalorEntry(rc);
				} else {
					return this.selectBrivalorIndex(index, result);
				}
			}
		}
	}

	public void setUpnpFilter(String filter) {
		this.upnpFilter = filter;
	}

	/**
	 * Returns the current step's own sort mode. It is -1 when there is no step, when no mode was
	 * set, or for other sorts.
	 */
	public int getSortMode(EBrowseSort sort) {
		if (sort == EBrowseSort.VELTABEX) {
			CacheEntry entry = this.currentVeltabexEntry();
			if (entry != null) return entry.sortMode;
		} else if (sort == EBrowseSort.AMAZON) {
			CacheEntry entry = this.currentAmazonEntry();
			if (entry != null) return entry.sortMode;
		} else if (sort == EBrowseSort.TIDAL) {
			CacheEntry entry = this.currentTidalEntry();
			if (entry != null) return entry.sortMode;
		} else if (sort == EBrowseSort.BRIVALOR) {
			CacheEntry entry = this.currentBrivalorEntry();
			if (entry != null) return entry.sortMode;
		} else if (sort == EBrowseSort.UPNP) {
			CacheEntry entry = this.currentUpnpEntry();
			if (entry != null) return entry.sortMode;
		}
		return -1;
	}

	/**
	 * Moves to a step or, given newList, first merges it into the history with copyItems and saves
	 * it. Reselecting the current non-root step is a no-op that returns true. Reselecting the root
	 * while on it sets isRoot, which forces a reload. The index is saved either way, and with no
	 * result callback nothing is shown.
	 */
	public boolean selectBrivalorEntry(int index, ArrayList newList, Callback2 result) {
		boolean isRoot;
		CacheEntry rc;
		synchronized (this.brivalorEntries) {
			if (newList == null) {
				if (index >= 0 && index < this.brivalorEntries.size()) {
					if (index == this.brivalorIndex && index != 0) {
						return true;
					}

					isRoot = index == 0 && this.brivalorIndex == 0;
				} else {
					return false;
				}
			} else {
				if (index < 0 || index >= newList.size()) {
					return false;
				}

				isRoot = false;
				this.copyItems(newList, this.brivalorEntries);
				ConfigManager.getInstance().getHistoryConfig().saveBrivalorHistory(this.toHistoryEntries(this.brivalorEntries), index, this.brivalorSourceKey);
			}

			this.brivalorIndex = index;
			ConfigManager.getInstance().getHistoryConfig().setBrivalorIndex(this.brivalorIndex);
			rc = this.brivalorEntries.get(index);
		}

		if (result == null) {
			return true;
		}

		rc.setListener(result);
		// A non-empty cached page is shown, subject to the user check in showBrivalorEntry; an empty
		// page or the root is loaded again.
		return !this.isResultEmpty(rc) && !isRoot ? this.showBrivalorEntry(rc) : this.loadBrivalorEntry(rc);
	}

	public boolean isTidalIndexOutOfRange() {
		synchronized (this.tidalEntries) {
			return this.tidalIndex <= 0 || this.tidalIndex >= this.tidalEntries.size();
		}
	}

	/**
	 * Appends the source items except nulls and entries whose title starts with ">> Hide
	 * Contents". Each element is cast to MediaItem.
	 */
	public final void addVisibleItems(ArrayList target, ArrayList source) {
		if (target != null && source != null) {
			for (int i = 0; i < source.size(); i++) {
				MediaItem item = (MediaItem) source.get(i);
				if (item != null && (item.title == null || !item.title.startsWith(">> Hide Contents"))) {
					target.add(item);
				}
			}
		}
	}

	public MediaItem currentBrivalorItem() {
		CacheEntry entry = this.currentBrivalorEntry();
		return entry != null ? entry.item : null;
	}

	public boolean selectBrivalorIndex(int index, Callback2 result) {
		return this.selectBrivalorEntry(index, null, result);
	}

	/**
	 * Same as pushBrivalorItem for the Tidal history. Without a login, a login is started; the root
	 * is still pushed, but any other item is rejected with false.
	 */
	public boolean pushTidalItem(MediaItem item, Callback2 result) {
		if (!this.isTidalRootItem(item)) {
			return false;
		}
		if (!DataLoader.isLoggedIn()) {
			DataLoader.getActiveInstance().onRetry();
			if (item != null) {
				return false;
			}
		}
		synchronized (this.tidalEntries) {

			boolean changed = false;

			// Tidal steps match only by identity, so an equal but separate request object becomes
			// a new step.
			int index = this.indexOfItem(this.tidalEntries, item);
			if (index < 0) {
				if (this.tidalEntries.isEmpty()) {
					this.tidalIndex = 0;
				} else if (this.tidalIndex >= this.tidalEntries.size()) {
					this.tidalIndex = this.tidalEntries.size();
				} else {
					this.tidalIndex = Math.max(0, this.tidalIndex + 1);

					while (this.tidalIndex < this.tidalEntries.size()) {
						this.tidalEntries.remove(this.tidalIndex);
						changed = true;
					}
				}

				CacheEntry rc = new CacheEntry();
				rc.item = item;
				// The step records the list version it was pushed under, which showTidalEntry
				// compares before reusing its page.
				rc.accountId = this.tidalListVersion;
				rc.setListener(result);
				if (item != null && this.tidalEntries.size() == 0) {
					this.tidalEntries.add(new CacheEntry());
					++this.tidalIndex;
				}

				this.tidalEntries.add(rc);
				if (changed) {
					ConfigManager.getInstance().getHistoryConfig().saveTidalHistory(this.toHistoryEntries(this.tidalEntries), this.tidalIndex, this.tidalListVersion);
				} else {
					ConfigManager.getInstance().getHistoryConfig().saveTidalHistory(this.toHistoryEntries(this.tidalEntries), this.tidalIndex, this.tidalListVersion);
				}

				return this.loadTidalEntry(rc);
			} else {
				return this.selectTidalIndex(index, result);
			}
		}
	}

	// Groups the LAST_MOD sections by the part of the date before the first '-'.
	public final DisplayDataObject buildLastModSections(DisplayDataObject displayData) {
		if (displayData != null) {
			ArrayList<ArrayList<String>> uniqueSectionKey = displayData.getUniqueSectionKey();
			if (uniqueSectionKey != null) {
				ArrayList<String> sectionBySectionKey = new ArrayList<>();
				ArrayList<Integer> sectionBySectionIndex = new ArrayList<>();
				String lastSectionKey = null;

				for (int i = 0; i < uniqueSectionKey.size(); i++) {
					ArrayList sections = (ArrayList) uniqueSectionKey.get(i);
					BrowsableItem pr = new PlaylistRecord(sections);

					// A null or "0" date counts as empty. Rows dated 2021-03, 2021-07 and 2022-01
					// give sections "2021" and "2022", each indexed by the year2 of its first row.
					// Only adjacent equal keys are merged.
					String subKey = pr.title3 != null && !pr.title3.equals("0") ? pr.title3 : "";
					int index = subKey.indexOf("-");
					if (index >= 0) {
						subKey = subKey.substring(0, index);
					}

					if (!TextUtils.equals(lastSectionKey, subKey)) {
						sectionBySectionKey.add(subKey);
						sectionBySectionIndex.add(Integer.valueOf(pr.year2));
						lastSectionKey = subKey;
					}
				}

				displayData.setSectionBySectionKey(sectionBySectionKey);
				displayData.setSectionBySectionIndex(sectionBySectionIndex);
			}
		}

		return displayData;
	}

	public ArrayList getBrivalorItems() {
		ArrayList result = new ArrayList();
		synchronized (this.brivalorEntries) {
			for (CacheEntry entry : this.brivalorEntries) {
				result.add(entry.item);
			}
		}

		return result;
	}

	public final boolean showBrivalorEntry(CacheEntry entry) {
		return this.showBrivalorEntry(entry, true);
	}

	/**
	 * Same flow as selectBrivalorEntry, over the Tidal history and its saved index.
	 */
	public boolean selectTidalEntry(int index, ArrayList newList, Callback2 result) {
		boolean isRoot;
		CacheEntry rc;
		synchronized (this.tidalEntries) {
			if (newList == null) {
				if (index >= 0 && index < this.tidalEntries.size()) {
					if (index == this.tidalIndex && index != 0) {
						return true;
					}

					isRoot = index == 0 && this.tidalIndex == 0;
				} else {
					return false;
				}
			} else {
				if (index < 0 || index >= newList.size()) {
					return false;
				}

				isRoot = false;
				this.copyItems(newList, this.tidalEntries);
				ConfigManager.getInstance().getHistoryConfig().saveTidalHistory(this.toHistoryEntries(this.tidalEntries), index, this.tidalListVersion);
			}

			this.tidalIndex = index;
			ConfigManager.getInstance().getHistoryConfig().setTidalIndex(this.tidalIndex);
			rc = this.tidalEntries.get(index);
		}

		if (result == null) {
			return true;
		}

		rc.setListener(result);
		return !this.isResultEmpty(rc) && !isRoot ? this.showTidalEntry(rc) : this.loadTidalEntry(rc);
	}

	/**
	 * Unlike buildLastModSections, every row becomes its own section, keyed by its title3 (empty
	 * for null or "0") and indexed by its year2.
	 */
	public final DisplayDataObject buildYearSections(DisplayDataObject displayData) {
		if (displayData != null) {
			ArrayList<ArrayList<String>> uniqueSectionKey = displayData.getUniqueSectionKey();
			if (uniqueSectionKey != null) {
				ArrayList<String> sectionBySectionKey = new ArrayList<>();
				ArrayList<Integer> sectionBySectionIndex = new ArrayList<>();

				for (int i = 0; i < uniqueSectionKey.size(); i++) {
					ArrayList sections = (ArrayList) uniqueSectionKey.get(i);
					BrowsableItem pr = new PlaylistRecord(sections);

					String subKey = pr.title3 != null && !pr.title3.equals("0") ? pr.title3 : "";
					sectionBySectionKey.add(subKey);
					sectionBySectionIndex.add(Integer.valueOf(pr.year2));
				}

				displayData.setSectionBySectionKey(sectionBySectionKey);
				displayData.setSectionBySectionIndex(sectionBySectionIndex);
			}
		}

		return displayData;
	}

	public int getBrivalorIndex() {
		return this.isBrivalorIndexOutOfRange() ? 0 : this.brivalorIndex;
	}

	/**
	 * A step that is no longer in the history is refused with false. The cached page is delivered
	 * only if it was loaded for the current user and the service is ready. Otherwise the step
	 * reloads, keeping its items when reset is false. Returns true even when no listener is left
	 * to receive the page.
	 */
	public final boolean showBrivalorEntry(CacheEntry entry, boolean reset) {
		synchronized (this.brivalorEntries) {
			if (!this.brivalorEntries.contains(entry)) {
				return false;
			}
		}

		if (TextUtils.equals(this.brivalorSourceKey, entry.sourceKey) && BrivaLorManager.getInstance().isServiceReady()) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				BrowsePage rs = this.getEntryPage(entry);
				if (entry.item instanceof ContentItem) {
					ContentItem sr = (ContentItem) entry.item;
				}

				cb.onResult(rs);
			}
		} else {
			this.loadBrivalorEntry(entry, reset);
		}

		return true;
	}

	public boolean selectTidalIndex(int index, Callback2 result) {
		return this.selectTidalEntry(index, null, result);
	}

	public boolean isAmazonIndexOutOfRange() {
		synchronized (this.amazonEntries) {
			return this.amazonIndex <= 0 || this.amazonIndex >= this.amazonEntries.size();
		}
	}

	public final Callback2 getBrivalorFilterListener() {
		if (this.brivalorFilterListener == null) {
			this.brivalorFilterListener = (value) -> onBrivalorUserChanged(this, (String) value);
		}

		return this.brivalorFilterListener;
	}

	/**
	 * Works like showBrivalorEntry, but first fetches the first item from the source; onBrivalorCheck
	 * then keeps the cached page or reloads it.
	 */
	public final boolean verifyBrivalorEntry(CacheEntry entry, boolean reset) {
		synchronized (this.brivalorEntries) {
			if (!this.brivalorEntries.contains(entry)) {
				return false;
			}
		}

		// The probe asks for one item from offset 0. Its reply goes to onBrivalorCheck, and this
		// method returns loadItemsPage's result.
		if (TextUtils.equals(this.brivalorSourceKey, entry.sourceKey) && BrivaLorManager.getInstance().isServiceReady()) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				MediaItem item = entry.item;
				return BrivaLorManager.getInstance().loadItemsPage(item, 0, 1, (value) -> onBrivalorCheck(this, entry, cb, reset, value));
			}
		} else {
			this.loadBrivalorEntry(entry, reset);
		}

		return true;
	}

	public final boolean showTidalEntry(CacheEntry entry) {
		return this.showTidalEntry(entry, true);
	}

	/**
	 * Same forward-history rule as pushBrivalorItem, but this history is not written to the history
	 * config. When the source is not ready, a connection is started if an account exists and none
	 * is in progress; the root is still pushed, while other items are rejected.
	 */
	public boolean pushAmazonItem(MediaItem item, Callback2 result) {
		if (!this.isAmazonRootItem(item)) {
			return false;
		}
		if (AmazonSource.getInstance().isDirty()) {
			if (!AmazonSource.getInstance().isLoading() && AmazonSource.getInstance().hasAccount()) {
				AmazonSource.getInstance().reload();
			}

			if (item != null) {
				return false;
			}
		}

		synchronized (this.amazonEntries) {
			// Steps match by identity and, for a TorleniaEntry, by an equal non-null entryId, so
			// an entry pushed again with the same id returns to its step.
			int index = this.indexOfItem(this.amazonEntries, item);
			if (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryId != null) {
				TorleniaEntry ie = (TorleniaEntry) item;

				for (int i = 0; i < this.amazonEntries.size(); ++i) {
					if (this.amazonEntries.get(i).item instanceof TorleniaEntry) {
						String id = ((TorleniaEntry) this.amazonEntries.get(i).item).entryId;
						if (id != null && id.equals(ie.entryId)) {
							index = i;
							break;
						}
					}
				}
			}

			if (index < 0) {
				if (this.amazonEntries.isEmpty()) {
					this.amazonIndex = 0;
				} else if (this.amazonIndex >= this.amazonEntries.size()) {
					this.amazonIndex = this.amazonEntries.size();
				} else {
					this.amazonIndex = Math.max(0, this.amazonIndex + 1);

					while (this.amazonIndex < this.amazonEntries.size()) {
						this.amazonEntries.remove(this.amazonIndex);
					}
				}

				// Amazon steps are not saved, so the load starts right after the step is added.
				CacheEntry rc = new CacheEntry();
				rc.item = item;
				rc.sourceKey = this.currentSourceKey;
				rc.setListener(result);
				if (item != null && this.amazonEntries.size() == 0) {
					this.amazonEntries.add(new CacheEntry());
					++this.amazonIndex;
				}

				this.amazonEntries.add(rc);
				return this.loadAmazonEntry(rc);
			} else {
				return this.selectAmazonIndex(index, result);
			}
		}
	}

	/**
	 * Runs one filtered query for a local sort on dbHandler, without touching the pending load or
	 * the saved indexes. cb receives null when the query gives nothing, or a new page filled by
	 * applyDisplayData. A null sort or callback, or an empty key, is ignored.
	 */
	public void querySortData(EBrowseSort sort, String key, Callback2 cb) {
		if (sort != null && cb != null && !TextUtils.isEmpty(key)) {
			BrowseCache self = this;

			this.dbHandler.post(() -> {
				AppSettings settings = ConfigManager.getInstance().getAppConfig();
				AlbumSort mode = sort != EBrowseSort.ARTIST && sort != EBrowseSort.ALBUM_ARTIST && sort != EBrowseSort.COMPOSER ? null : settings.getArtist2ndSortEnum();
				DisplayDataObject displayData = self.queryDisplayData(sort, mode, null, key);
				if (displayData == null) {
					cb.onResult(null);
				} else {
					BrowsePage rs = new BrowsePage();
					self.applyDisplayData(rs, displayData);
					cb.onResult(rs);
				}
			});
		}
	}

	public final boolean loadBrivalorEntry(CacheEntry entry) {
		return this.loadBrivalorEntry(entry, true);
	}

	/**
	 * Same checks as showBrivalorEntry, keyed on the signed-in user id; showing the root also asks
	 * the source to refresh its root data.
	 */
	public final boolean showTidalEntry(CacheEntry entry, boolean reset) {
		synchronized (this.tidalEntries) {
			if (!this.tidalEntries.contains(entry)) {
				return false;
			}
		}

		if (this.tidalListVersion == entry.accountId && DataLoader.isLoggedIn()) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				cb.onResult(this.getEntryPage(entry));
			}

			if (entry.item == null) {
				DataLoader.getActiveInstance().onReset();
			}
		} else {
			this.loadTidalEntry(entry, reset);
		}

		return true;
	}

	/**
	 * Works like selectBrivalorEntry, without storing the history. Moving forward into a step marked
	 * inMyMusic always reloads it; otherwise only the root is reloaded.
	 */
	public boolean selectAmazonEntry(int index, ArrayList newList, Callback2 result) {
		boolean forceReload = true;
		boolean goingBack = false;
		boolean isRoot;
		CacheEntry rc;
		synchronized (this.amazonEntries) {
			if (newList == null) {
				if (index < 0 || index >= this.amazonEntries.size()) {
					return false;
				}

				if (index == this.amazonIndex && index != 0) {
					return true;
				}

				isRoot = index == 0 && this.amazonIndex == 0;
				// Moving to a lower index counts as going back; only forward moves force a reload
				// of pinned steps.
				if (index < this.amazonIndex) {
					goingBack = true;
				}
			} else {
				if (index < 0 || index >= newList.size()) {
					return false;
				}

				this.copyItems(newList, this.amazonEntries);
				isRoot = false;
			}

			this.amazonIndex = index;
			rc = this.amazonEntries.get(index);
		}

		if (result == null) {
			return true;
		}

		rc.setListener(result);
		if (!goingBack && rc.item instanceof TorleniaEntry && ((TorleniaEntry) rc.item).pinned == Boolean.TRUE) {
			Logger2.debug(this.logTag, "forceReloadCase because " + ((TorleniaEntry) rc.item).title + " inside MyMusic");
		} else {
			forceReload = isRoot;
		}

		// A reload goes through loadAmazonEntry with reset, so the old items are cleared first.
		return !this.isResultEmpty(rc) && !forceReload ? this.showAmazonEntry(rc) : this.loadAmazonEntry(rc);
	}

	/**
	 * Only UPnP pages load more on demand. cb builds the callback only when a chunk will start:
	 * the page must be alive, not already loading (filtered), and have fewer items loaded than
	 * knownCount.
	 */
	public void loadMore(EBrowseSort sort, SearchMode mode, ObjectBuilder cb) {
		if (sort != null) {
			switch (sort) {
				case UPNP: {
					CacheEntry entry = this.currentUpnpEntry();
					if (entry != null) {
						BrowsePage rs = this.getEntryPage(entry);
						if (rs != null && !rs.filtered && entry.loadedCount < rs.knownCount) {
							Callback2 nextCallback = (Callback2) cb.build();
							if (nextCallback != null) {
								entry.setListener(nextCallback);
								this.loadMoreUpnp(entry);
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Starts a chunked load of a BrivaLor step. The page is reused or created. When the service is
	 * not ready, the page is emptied, sourceKey is cleared so the step counts as stale, and false
	 * is returned. Otherwise the listener first gets the current page, then each chunk as it is
	 * appended. The result is that of the first loadItemsPage call.
	 */
	public final boolean loadBrivalorEntry(CacheEntry entry, boolean reset) {
		MediaItem item = entry.item;
		Callback2 cb = (Callback2) entry.listenerRef.get();
		// A ContentItem may cap the chunk size through clampCount(30); other items use 30. The
		// same size is used for every later chunk.
		int reqCount = item instanceof ContentItem ? ((ContentItem) item).clampCount(30) : 30;

		BrowsePage existing = this.getEntryPage(entry);
		BrowsePage rs = existing == null ? this.createPage(entry) : existing;

		rs.sort = EBrowseSort.BRIVALOR;
		if (!BrivaLorManager.getInstance().isServiceReady()) {
			entry.sourceKey = null;
			synchronized (rs.items) {
				rs.items.clear();
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			return false;
		}

		entry.sourceKey = this.brivalorSourceKey;
		if (reset) {
			synchronized (rs.items) {
				rs.items.clear();
			}
		}

		if (cb != null) {
			cb.onResult(rs);
		}

		String currentSource = this.brivalorSourceKey;
		// requestId is bumped on every load, so replies to an older load of this step fail the
		// check below and are dropped.
		int reqId = ++entry.requestId;
		// loadStartTime lets loadData and refreshBrivalor skip a second load within 2000 ms. It is
		// reset to 0 when a chunk is handled or the step has left the history.
		entry.loadStartTime = SystemClock.elapsedRealtime();
		return BrivaLorManager.getInstance().loadItemsPage(item, 0, reqCount, new Callback2() {
			@Override
			public void onResult(Object value) {
				this.onPage((BrowsePage) value);
			}

			public void onPage(BrowsePage page) {
				if (entry.requestId == reqId) {
					synchronized (brivalorEntries) {
						if (!brivalorEntries.contains(entry)) {
							entry.loadStartTime = 0L;
							return;
						}
					}

					// Replies that are not ready are ignored. A reply at offset 0 replaces the
					// items; later ones append.
					if (page != null && page.ready) {
						if (page.offset == 0) {
							synchronized (rs.items) {
								rs.items.clear();
							}

							entry.loadedCount = 0;
						}

						ArrayList newItems;
						synchronized (page.items) {
							// The chunk is copied under its own lock before being added under the
							// page's lock, so this code never holds both locks at once.
							newItems = new ArrayList(page.items);
						}

						if (!newItems.isEmpty()) {
							synchronized (rs.items) {
								rs.items.addAll(newItems);
							}
						}

						rs.ready = true;
						rs.knownCount = page.knownCount;
						// loadedCount advances by the requested size, not by the items received,
						// and is the offset of the next chunk: 30, 60, 90 and so on.
						entry.loadedCount += reqCount;
						entry.sourceKey = currentSource;
						Callback2 listener = (Callback2) entry.listenerRef.get();
						entry.loadStartTime = 0L;
						if (listener != null) {
							listener.onResult(rs);
						}

						// A page that is not selectable may continue. The next chunk is requested
						// from loadedCount when the page holds more items than that, or when
						// page.isComplete() is true, and this same callback handles it.
						if (!page.selectable) {
							int reqIndex = entry.loadedCount;
							if (reqIndex < rs.size() || page.isComplete()) {
								BrivaLorManager.getInstance().loadItemsPage(item, reqIndex, reqCount, this);
								return;
							}
						}
					}
				}
			}
		});
	}

	public final boolean loadTidalEntry(CacheEntry entry) {
		return this.loadTidalEntry(entry, true);
	}

	public boolean selectAmazonIndex(int index, Callback2 result) {
		return this.selectAmazonEntry(index, null, result);
	}

	/**
	 * Step before the current one, null at the root or out of range. getPreviousSortMode compares
	 * it with the current step.
	 */
	public final CacheEntry previousAmazonEntry() {
		int index = this.amazonIndex - 1;
		synchronized (this.amazonEntries) {
			return index >= 0 && index < this.amazonEntries.size() ? this.amazonEntries.get(index) : null;
		}
	}

	/**
	 * Empty text is ignored. Otherwise the query becomes a SEARCH ContentItem pushed as a new
	 * step.
	 */
	public void searchBrivalor(String queryText, Callback2 cb) {
		if (!TextUtils.isEmpty(queryText)) {
			ContentItem contentItem = new ContentItem(queryText, ContentItem.ContentType.SEARCH);
			contentItem.searchQuery = queryText;
			this.pushBrivalorItem(contentItem, cb);
		}
	}

	/**
	 * Same chain as loadBrivalorEntry, with chunks of 30 and the signed-in user id in place of the
	 * user key.
	 */
	public final boolean loadTidalEntry(CacheEntry entry, boolean reset) {
		MediaItem item = entry.item;
		Callback2 cb = (Callback2) entry.listenerRef.get();
		BrowsePage rs = this.getEntryPage(entry);
		if (rs == null) {
			rs = this.createPage(entry);
		}

		rs.sort = EBrowseSort.TIDAL;
		if (!DataLoader.isLoggedIn()) {
			// Without a login the step is marked with accountId -1, emptied and shown, and no
			// request is sent.
			entry.accountId = -1;
			synchronized (rs.items) {
				rs.items.clear();
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			return false;
		} else {
			entry.accountId = this.tidalListVersion;
			if (reset) {
				synchronized (rs.items) {
					rs.items.clear();
				}
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			int reqVersion = this.tidalListVersion;
			int reqId = ++entry.requestId;
			entry.loadStartTime = SystemClock.elapsedRealtime();
			return DataLoader.getActiveInstance().fireItemResult(item, 0, 30, new Callback2() {
				@Override
				public void onResult(Object value) {
					this.onPage((BrowsePage) value);
				}

				public void onPage(BrowsePage page) {
					if (reqId == entry.requestId) {
						synchronized (tidalEntries) {
							if (!tidalEntries.contains(entry)) {
								entry.loadStartTime = 0L;
								return;
							}
						}

						if (page != null && page.ready) {
							// The page is looked up again because it is held weakly; if it was
							// collected, the chain ends.
							BrowsePage target = getEntryPage(entry);
							if (target == null) {
								entry.loadStartTime = 0L;
								return;
							}

							if (page.offset == 0) {
								synchronized (target.items) {
									target.items.clear();
								}

								entry.loadedCount = 0;
							} else if (page.offset != entry.loadedCount) {
								entry.loadStartTime = 0L;
								return;
							}

							ArrayList newItems;
							synchronized (page.items) {
								newItems = new ArrayList(page.items);
							}

							if (!newItems.isEmpty()) {
								synchronized (target.items) {
									target.items.addAll(newItems);
								}
							}

							target.ready = true;
							target.knownCount = page.knownCount;
							entry.loadedCount += 30;
							entry.accountId = reqVersion;
							Callback2 listener = (Callback2) entry.listenerRef.get();
							if (listener != null) {
								listener.onResult(target);
							}

							if (!page.selectable) {
								int reqIndex = entry.loadedCount;
								// The chain goes on while the page holds more than loadedCount
								// items and this chunk was not empty, or when isComplete() says
								// so. After a first chunk of 30 items, loadedCount is 30 and the
								// page holds 30, so only isComplete() continues it.
								if (reqIndex < target.size() && !newItems.isEmpty() || page.isComplete()) {
									DataLoader.getActiveInstance().fireItemResult(item, reqIndex, 30, this);
								}
							}

							// loadStartTime is cleared after each handled chunk, even while the
							// chain continues.
							entry.loadStartTime = 0L;
						}
					}
				}
			});
		}
	}

	public final boolean showAmazonEntry(CacheEntry entry) {
		return this.showAmazonEntry(entry, true);
	}

	public final CacheEntry previousBrivalorEntry() {
		int index = this.brivalorIndex - 1;
		synchronized (this.brivalorEntries) {
			return index >= 0 && index < this.brivalorEntries.size() ? this.brivalorEntries.get(index) : null;
		}
	}

	public MediaItem getAmazonInfo() {
		CacheEntry entry = this.currentAmazonEntry();
		return entry != null ? entry.infoItem : null;
	}

	/**
	 * Empty text is ignored. Otherwise the keyword becomes a SEARCH BrowseRequest, with filter set
	 * to it, pushed as a new Tidal step.
	 */
	public void searchTidal(String keyword, Callback2 cb) {
		if (!TextUtils.isEmpty(keyword)) {
			BrowseRequest sr = new BrowseRequest(keyword, BrowseRequest.BrowseType.SEARCH);
			sr.filter = keyword;
			this.pushTidalItem(sr, cb);
		}
	}

	/**
	 * The cached page is reused only when it was loaded for the current account key and the source
	 * is logged in. Otherwise the step reloads.
	 */
	public final boolean showAmazonEntry(CacheEntry entry, boolean reset) {
		synchronized (this.amazonEntries) {
			if (!this.amazonEntries.contains(entry)) {
				return false;
			}
		}

		if (TextUtils.equals(this.currentSourceKey, entry.sourceKey) && AmazonSource.getInstance().isLoggedIn()) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				cb.onResult(this.getEntryPage(entry));
			}
		} else {
			this.loadAmazonEntry(entry, reset);
		}

		return true;
	}

	public final CacheEntry previousVeltabexEntry() {
		int index = this.veltabexIndex - 1;
		synchronized (this.veltabexEntries) {
			return index >= 0 && index < this.veltabexEntries.size() ? this.veltabexEntries.get(index) : null;
		}
	}

	/**
	 * Reads one sort's saved index for lastServerUuid and parses it with Gson. Returns null when
	 * the sort has no key, no server is known, nothing is stored or parsing fails; a failure is
	 * only logged.
	 */
	public final DisplayDataObject loadSortDataFromPrefs(EBrowseSort sort) {
		PrefsStore settingsConfig = ConfigManager.getInstance().getAppConfig();
		String plistName = this.getPlistName(sort);
		if (plistName == null) {
			return null;
		} else {
			try {
				if (this.lastServerUuid != null) {
					Logger2.debug(this.logTag, "try load from share pref(" + sort + ")");
					String playlistXML = settingsConfig.getString("server_index" + this.lastServerUuid, plistName, "");
					if (!TextUtils.isEmpty(playlistXML)) {
						DisplayDataObject result = new Gson().fromJson(playlistXML, DisplayDataObject.class);
						Logger2.debug(this.logTag, "load from share pref(" + sort + ")");
						return result;
					}
				}
			} catch (Exception e) {
				Logger2.error(this.logTag, e.toString());
			}

			return null;
		}
	}

	/**
	 * Applies a radio search mode and filter text and reports through radioCallbackRef. When mode
	 * or text changes while Filter mode is entered, left or kept, the presets are rebuilt and
	 * pushed. In Filter mode an empty or outdated list is rebuilt and pushed again and false is
	 * returned. A filter matching no preset leaves the list empty, so the second check rebuilds it
	 * and returns false.
	 */
	public final boolean setRadioFilter(SearchMode mode, String filter) {
		BrowsePage rs = new BrowsePage();
		Callback2 cb = null;
		Reference ref = this.radioCallbackRef;
		if (ref != null) {
			cb = (Callback2) ref.get();
		}

		if (mode != this.filterMode || !TextUtils.equals(filter, this.radioFilter)) {
			SearchMode oldMode = this.filterMode;
			this.filterMode = mode;
			this.radioFilter = filter;
			if (oldMode == SearchMode.Filter || mode == SearchMode.Filter) {
				this.fillRadioList();
				rs.sort = EBrowseSort.RADIO;
				if (this.radioItems != null) {
					synchronized (rs.items) {
						rs.items.addAll(this.radioItems);
					}
				}

				if (cb != null) {
					cb.onResult(rs);
				}
			}
		}

		if (this.filterMode == SearchMode.Filter && (this.radioItems == null || this.radioItems.isEmpty() || this.radioListVersion != ConfigManager.getInstance().getAppConfig().getRadioListVersion())) {
			this.fillRadioList();
			rs.sort = EBrowseSort.RADIO;
			if (this.radioItems != null) {
				synchronized (rs.items) {
					rs.items.addAll(this.radioItems);
				}
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Like verifyBrivalorEntry, but the probe is a loadEntries call whose reply onAmazonCheck
	 * compares by size with the cached page.
	 */
	public final boolean verifyAmazonEntry(CacheEntry entry, boolean reset) {
		synchronized (this.amazonEntries) {
			if (!this.amazonEntries.contains(entry)) {
				return false;
			}
		}

		if (TextUtils.equals(this.currentSourceKey, entry.sourceKey) && AmazonSource.getInstance().isLoggedIn()) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				MediaItem item = entry.item;
				return AmazonSource.getInstance().loadEntries(item, (value) -> onAmazonCheck(this, entry, cb, reset, (BrowsePage) value));
			}
		} else {
			this.loadAmazonEntry(entry, reset);
		}

		return true;
	}

	public final CacheEntry previousTidalEntry() {
		int index = this.tidalIndex - 1;
		synchronized (this.tidalEntries) {
			return index >= 0 && index < this.tidalEntries.size() ? this.tidalEntries.get(index) : null;
		}
	}

	public MediaItem getBrivalorInfo() {
		CacheEntry entry = this.currentBrivalorEntry();
		return entry != null ? entry.infoItem : null;
	}

	/**
	 * Applies filter text to a sort. RADIO rebuilds its presets, UPnP filters the cached page in
	 * memory, and a cached sort restarts or reuses its pending load. earlyReturnProvider is built
	 * on dbHandler or when the load renders. Its Boolean result, combined with noMatch for cached
	 * sorts, goes to earlyReturnCallback.
	 */
	public void applyFilter(EBrowseSort sort, SearchMode mode, String filter, final ObjectBuilder earlyReturnProvider, BooleanCallback earlyReturnCallback, ObjectBuilder cb) {
		boolean b = true;
		if (sort == EBrowseSort.RADIO) {
			b = this.setRadioFilter(mode, filter);
		}

		Runnable earlyReturn;
		if (sort == EBrowseSort.UPNP) {
			// Outside Filter mode the UPnP filter is cleared instead of set.
			String upnpFilter = null;
			if (mode == SearchMode.Filter) {
				upnpFilter = filter;
			}

			this.setUpnpFilter(upnpFilter);
			CacheEntry entry = this.currentUpnpEntry();
			if (entry != null) {
				BrowsePage rs = this.getEntryPage(entry);
				// Only a changed query re-filters the page and pushes it to a newly built
				// callback. An unchanged one falls through to the generic handling below.
				if (rs != null && !TextUtils.equals(rs.query, upnpFilter)) {
					rs.query = upnpFilter;
					this.applyUpnpFilter(rs);
					Callback2 resultCallback = (Callback2) cb.build();
					if (resultCallback != null) {
						entry.setListener(resultCallback);
						resultCallback.onResult(rs);
					}

					return;
				}
			}
		}

		if (cachedSorts.contains(sort)) {
			// modeChanged is true when either the stored filter text or the search mode differs
			// from the last call for this sort.
			boolean modeChanged = this.setSortFilter(sort, filter);
			modeChanged |= this.sortChanged.get(sort) != mode;
			this.sortChanged.put(sort, mode);
			// updatePendingFilter returns false after restarting a matching pending load with the
			// new filter. The result then arrives through renderResult in startDataLoad.
			if (!this.updatePendingFilter(sort, mode, filter, earlyReturnProvider, earlyReturnCallback, cb)) {
				return;
			}

			if (modeChanged) {
				this.sortChanged.put(sort, mode);
				if (this.pendingLoad != null && this.pendingLoad.matches(this.upnpServerUuid, sort)) {
					Callback2 resultCallback = (Callback2) cb.build();
					if (resultCallback != null) {
						this.pendingLoad.callbackRef = new WeakReference<>(resultCallback);
					}

					BrowsePage current = this.getPendingResult(this.pendingLoad);
					// When the pending page is already ready, the provider is posted to dbHandler
					// at once, so it runs after any queued queries.
					if (current != null && current.ready && earlyReturnProvider != null) {
						earlyReturn = () -> {
							boolean success = earlyReturnProvider.build() == Boolean.TRUE;
							if (earlyReturnCallback != null) {
								earlyReturnCallback.onResult(success);
							}
						};
						this.dbHandler.post(earlyReturn);
						return;
					}

					// Otherwise, if no pair is parked yet, the provider and callback are parked on
					// the pending load, to run once when it renders.
					if (this.pendingLoad.resultProviderRef == null && this.pendingLoad.doneCallbackRef == null) {
						this.pendingLoad.resultProviderRef = new WeakReference<>(earlyReturnProvider);
						this.pendingLoad.doneCallbackRef = new WeakReference<>(earlyReturnCallback);
						return;
					}

					// A pair was already parked and the pending page found no match, so
					// earlyReturnCallback is not called here.
					if (current != null && current.noMatch) {
						return;
					}
				}
			}

			// The remaining cases report !noMatch of the pending page, or true when there is no
			// page.
			if (earlyReturnCallback != null) {
				BrowsePage rs = this.getPendingResult(this.pendingLoad);
				if (rs != null) {
					earlyReturnCallback.onResult(!rs.noMatch);
				} else {
					earlyReturnCallback.onResult(true);
				}
			}
		} else {
			// Other sorts: the provider is posted to dbHandler only when b is true. Otherwise b
			// goes straight to the callback.
			if (b && earlyReturnProvider != null) {
				earlyReturn = () -> {
					boolean success = earlyReturnProvider.build() == Boolean.TRUE;
					if (earlyReturnCallback != null) {
						earlyReturnCallback.onResult(success);
					}
				};
				this.dbHandler.post(earlyReturn);
			} else if (earlyReturnCallback != null) {
				earlyReturnCallback.onResult(b);
			}
		}
	}

	public final boolean loadAmazonEntry(CacheEntry entry) {
		return this.loadAmazonEntry(entry, true);
	}

	public final CacheEntry previousUpnpEntry() {
		int index = this.upnpIndex - 1;
		synchronized (this.upnpEntries) {
			return index >= 0 && index < this.upnpEntries.size() ? this.upnpEntries.get(index) : null;
		}
	}

	public MediaItem getVeltabexInfo() {
		CacheEntry entry = this.currentVeltabexEntry();
		return entry != null ? entry.infoItem : null;
	}

	/**
	 * Switches the search mode of a sort while keeping its filter text. For UPnP, leaving Filter
	 * mode clears both upnpFilter and the page query and pushes the unfiltered page; staying in
	 * Filter mode keeps the query, so nothing is pushed. Cached sorts reuse the stored filter and
	 * follow the same pending-load steps as applyFilter.
	 */
	public void applySearchMode(EBrowseSort sort, SearchMode mode, ObjectBuilder earlyReturnProvider, BooleanCallback earlyReturnCallback, ObjectBuilder cb) {
		boolean b = true;
		if (sort == EBrowseSort.RADIO) {
			b = this.setRadioFilter(mode, this.radioFilter);
		}

		Runnable earlyReturn;
		if (sort == EBrowseSort.UPNP) {
			if (mode != SearchMode.Filter) {
				this.setUpnpFilter(null);
			}

			CacheEntry entry = this.currentUpnpEntry();
			if (entry != null) {
				BrowsePage rs = this.getEntryPage(entry);
				if (rs != null) {
					String oldFilter = null;
					if (mode == SearchMode.Filter) {
						oldFilter = rs.query;
					}

					if (!TextUtils.equals(rs.query, oldFilter)) {
						rs.query = oldFilter;
						this.applyUpnpFilter(rs);
						Callback2 resultCallback = (Callback2) cb.build();
						if (resultCallback != null) {
							entry.setListener(resultCallback);
							resultCallback.onResult(rs);
						}

						return;
					}
				}
			}
		}

		if (cachedSorts.contains(sort)) {
			String filter;
			synchronized (this.sortFilters) {
				filter = this.sortFilters.get(sort);
			}

			// When the pending load was restarted, the mode is still recorded, so the next call
			// sees no change.
			if (!this.updatePendingFilter(sort, mode, filter, earlyReturnProvider, earlyReturnCallback, cb)) {
				this.sortChanged.put(sort, mode);
				return;
			}

			if (this.sortChanged.get(sort) != mode) {
				this.sortChanged.put(sort, mode);
				if (this.pendingLoad != null && this.pendingLoad.matches(this.upnpServerUuid, sort)) {
					Callback2 resultCallback = (Callback2) cb.build();
					if (resultCallback != null) {
						this.pendingLoad.callbackRef = new WeakReference<>(resultCallback);
					}

					BrowsePage current = this.getPendingResult(this.pendingLoad);
					if (current != null && current.ready && earlyReturnProvider != null) {
						earlyReturn = () -> {
							boolean success = earlyReturnProvider.build() == Boolean.TRUE;
							if (earlyReturnCallback != null) {
								earlyReturnCallback.onResult(success);
							}
						};
						this.dbHandler.post(earlyReturn);
						return;
					}
				}
			}

			// Unlike applyFilter, this path reports true without looking at noMatch.
			if (earlyReturnCallback != null) {
				earlyReturnCallback.onResult(true);
			}
		} else {
			if (b && earlyReturnProvider != null) {
				earlyReturn = () -> {
					boolean success = earlyReturnProvider.build() == Boolean.TRUE;
					if (earlyReturnCallback != null) {
						earlyReturnCallback.onResult(success);
					}
				};
				this.dbHandler.post(earlyReturn);
			} else if (earlyReturnCallback != null) {
				earlyReturnCallback.onResult(b);
			}
		}
	}

	/**
	 * Works like loadBrivalorEntry, but further chunks follow nextUrl instead of an offset. No start
	 * time is recorded, so loadData never waits on this load. An unavailable source also starts a
	 * connection when an account exists and no login or connection is in progress.
	 */
	public final boolean loadAmazonEntry(CacheEntry entry, boolean reset) {
		MediaItem item = entry.item;
		Callback2 cb = (Callback2) entry.listenerRef.get();
		BrowsePage existing = this.getEntryPage(entry);
		BrowsePage rs = existing == null ? this.createPage(entry) : existing;

		rs.sort = EBrowseSort.AMAZON;
		if (!AmazonSource.getInstance().isLoggedIn()) {
			entry.sourceKey = null;
			synchronized (rs.items) {
				rs.items.clear();
			}

			rs.subtitle = null;
			if (cb != null) {
				cb.onResult(rs);
			}

			// A source reload starts only if an account exists and neither a login nor a load is
			// already running.
			if (!AmazonSource.getInstance().isPendingLogin() && !AmazonSource.getInstance().isLoading() && AmazonSource.getInstance().hasAccount()) {
				AmazonSource.getInstance().reload();
			}

			return false;
		} else {
			entry.sourceKey = this.currentSourceKey;
			if (reset) {
				synchronized (rs.items) {
					rs.items.clear();
				}
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			String currentSource = this.currentSourceKey;
			int reqId = ++entry.requestId;
			return AmazonSource.getInstance().loadEntries(item, new Callback2() {
				@Override
				public void onResult(Object value) {
					this.onPage((BrowsePage) value);
				}

				public void onPage(BrowsePage page) {
					if (entry.requestId == reqId) {
						synchronized (amazonEntries) {
							if (!amazonEntries.contains(entry)) {
								return;
							}
						}

						if (page != null && page.ready) {
							// emptyFolder is set only when the source says so and neither the page
							// nor the reply holds any item; this code never clears it.
							if (page.emptyFolder && rs.items.isEmpty() && page.items.isEmpty()) {
								rs.emptyFolder = true;
							}

							if (page.offset == 0) {
								synchronized (rs.items) {
									rs.items.clear();
								}

								entry.loadedCount = 0;
							}

							ArrayList newItems;
							synchronized (page.items) {
								newItems = new ArrayList(page.items);
							}

							if (!newItems.isEmpty()) {
								synchronized (rs.items) {
									rs.items.addAll(newItems);
								}
							}

							rs.ready = true;
							rs.knownCount = page.knownCount;
							rs.subtitle = page.subtitle;
							entry.sourceKey = currentSource;
							Callback2 listener = (Callback2) entry.listenerRef.get();
							if (listener != null) {
								listener.onResult(rs);
							}

							// The next chunk is fetched through the reply's cursor with
							// loadTrackList, only while the reply had items and hasMore is true.
							// This callback handles it too, so the requestId check covers the
							// whole chain.
							if (!newItems.isEmpty() && page.cursor != null && page.hasMore) {
								AmazonSource.getInstance().loadTrackList(page.cursor, this);
								return;
							}
						}
					}
				}
			});
		}
	}

	public MediaItem currentVeltabexItem() {
		CacheEntry entry = this.currentVeltabexEntry();
		return entry != null ? entry.item : null;
	}

	/**
	 * Rebuilds radioItems in place from the connected renderer's presets and records the radio
	 * list version used. Returns false when no renderer is selected, it is not connected or it
	 * reports no preset numbers. A missing preset info also returns false, keeping the presets
	 * added before it. In Filter mode with text, only titles containing it, ignoring case, are
	 * kept. A preset that fails to parse is logged and skipped.
	 */
	public final boolean fillRadioList() {
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		RendererController manager = RendererController.getInstance();
		if (this.radioItems == null) {
			this.radioItems = new ArrayList();
		} else {
			this.radioItems.clear();
		}

		this.radioListVersion = settings.getRadioListVersion();
		if (TextUtils.isEmpty(settings.getRendererUUID())) {
			return false;
		} else if (!manager.isConnected()) {
			return false;
		} else {
			int[] presetNumbers = manager.getPresetNumbers();
			if (presetNumbers == null) {
				return false;
			} else {
				for (int i : presetNumbers) {
					ReleaseInfo releaseInfo = manager.getPresetInfo(i);
					if (releaseInfo == null) {
						return false;
					}

					try {
						MediaItem item = manager.parseItem(releaseInfo.text);
						if (this.filterMode != SearchMode.Filter || TextUtils.isEmpty(this.radioFilter) || item.title != null && item.title.toLowerCase().contains(this.radioFilter.toLowerCase())) {
							// Each kept item is a copy carrying its preset number as its position,
							// so preset 4 keeps 4 even when earlier presets were filtered out.
							this.radioItems.add(IndexedEntry.copyOf(item).withPosition(i));
						}
					} catch (Exception e) {
						Logger2.debug(this.logTag, e.toString());
					}
				}

				return true;
			}
		}
	}

	/**
	 * Normalizes the filter: it is dropped outside Filter mode, and empty counts as null. If the
	 * pending load is for this server and sort but had another filter, it is restarted in place:
	 * its page is marked not ready, the new callbacks are parked on it, and false tells the caller
	 * the result will come from that load. Otherwise returns true and changes nothing.
	 */
	public final boolean updatePendingFilter(EBrowseSort sort, SearchMode mode, String filter, ObjectBuilder earlyReturnProvider, BooleanCallback earlyReturnCallback, ObjectBuilder cb) {
		if (mode != SearchMode.Filter) {
			filter = null;
		}

		if (TextUtils.isEmpty(filter)) {
			filter = null;
		}

		if (this.pendingLoad != null && this.pendingLoad.matches(this.upnpServerUuid, sort) && !TextUtils.equals(this.pendingLoad.filter, filter)) {
			Callback2 resultCallback = (Callback2) cb.build();
			if (resultCallback != null) {
				this.pendingLoad.callbackRef = new WeakReference<>(resultCallback);
			}

			this.pendingLoad.filter = filter;
			BrowsePage current = this.getPendingResult(this.pendingLoad);
			if (current != null) {
				current.ready = false;
			}

			this.pendingLoad.resultProviderRef = new WeakReference<>(earlyReturnProvider);
			this.pendingLoad.doneCallbackRef = new WeakReference<>(earlyReturnCallback);
			this.startDataLoad(sort, this.pendingLoad);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Pushes a directory entry whose entryId is AmazonSource's search URL for title. A later push
	 * with an equal entryId returns to this step.
	 */
	public void openAmazonEntry(String title, Callback2 result) {
		if (!TextUtils.isEmpty(title)) {
			TorleniaEntry ae = new TorleniaEntry();
			ae.source = ESourceSupplier.AMAZON;
			ae.entryId = AmazonSource.getInstance().buildSearchUrl(title);
			ae.name = title;
			ae.title = title;
			ae.entryType = EEntryType.DIRECTORY;
			this.pushAmazonItem(ae, result);
		}
	}

	public ArrayList getVeltabexItems() {
		ArrayList result = new ArrayList();
		synchronized (this.veltabexEntries) {
			for (CacheEntry entry : this.veltabexEntries) {
				result.add(entry.item);
			}
		}

		return result;
	}

	/**
	 * Reads the selected server from the app settings. A different server clears the UPnP history
	 * first, so that server's saved history can be restored into the empty list. An empty setting
	 * leaves everything as it is.
	 */
	public void refreshServer() {
		String serverUUID = ConfigManager.getInstance().getAppConfig().getServerUUID();
		boolean changed;
		if (!TextUtils.isEmpty(serverUUID)) {
			if (!DisplayUtils.equalsIgnoreCaseNullable(this.lastServerUuid, serverUUID)) {
				this.clearUpnpEntries();
			}

			this.lastServerUuid = serverUUID;
			synchronized (this.upnpEntries) {
				changed = this.restoreHistory(this.upnpEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getUpnpHistory(serverUUID)), ConfigManager.getInstance().getHistoryConfig().getUpnpIndex(), (index) -> this.upnpIndex = index);
			}

			if (changed) {
				Callback2 l = this.changeListener;
				if (l != null) l.onResult(EBrowseSort.UPNP);
			}
		}
	}

	/**
	 * Matches titles ignoring case, and items without a title never match. The matches go to
	 * pending, which the list shows instead of items; an empty pending shows the whole list.
	 */
	public final void applyUpnpFilter(BrowsePage page) {
		if (page != null && page.sort == EBrowseSort.UPNP) {
			synchronized (page.items) {
				String filter = page.query;
				if (!TextUtils.isEmpty(filter) && !page.items.isEmpty()) {
					ArrayList filteredItems = new ArrayList<>();
					ArrayList items = page.items;

					for (int i = 0; i < items.size(); i++) {
						MediaItem item = (MediaItem) items.get(i);
						if (item.title != null && item.title.toLowerCase().contains(filter.toLowerCase())) {
							filteredItems.add(item);
						}
					}

					synchronized (page.pending) {
						page.pending.clear();
						page.pending.addAll(filteredItems);
					}
				} else {
					synchronized (page.pending) {
						page.pending.clear();
					}
				}
			}
		}
	}

	/**
	 * Clears any radio filter and, for UPnP or a cached sort, that sort's filter, pushing
	 * refreshed data to callbacks built from cb. Returns true if any filter was active. A cached
	 * sort's pending load is restarted unfiltered when it ran with the removed text; otherwise a
	 * new unfiltered load starts.
	 */
	public boolean clearFilter(EBrowseSort sort, ObjectBuilder cb) {
		boolean hasUpdate = false;
		if (!TextUtils.isEmpty(this.radioFilter)) {
			hasUpdate = true;
			Callback2 resultCallback = (Callback2) cb.build();
			if (resultCallback != null) {
				this.radioCallbackRef = new WeakReference<>(resultCallback);
			}

			this.setRadioFilter(this.filterMode, null);
		}

		Callback2 resultCallback;
		if (sort == EBrowseSort.UPNP) {
			this.setUpnpFilter(null);
			CacheEntry entry = this.currentUpnpEntry();
			if (entry != null) {
				BrowsePage rs = this.getEntryPage(entry);
				if (rs != null && !TextUtils.isEmpty(rs.query)) {
					rs.query = null;
					this.applyUpnpFilter(rs);
					resultCallback = (Callback2) cb.build();
					if (resultCallback != null) {
						entry.setListener(resultCallback);
						resultCallback.onResult(rs);
					}
					hasUpdate = true;
				}
			}
		}

		if (cachedSorts.contains(sort)) {
			synchronized (this.sortFilters) {
				if (!TextUtils.isEmpty(this.sortFilters.get(sort))) {
					hasUpdate = true;
					String tmp = this.sortFilters.get(sort);
					this.sortFilters.remove(sort);
					if (this.pendingLoad != null && this.pendingLoad.matchesWithFilter(this.upnpServerUuid, sort, tmp)) {
						resultCallback = (Callback2) cb.build();
						if (resultCallback != null) {
							this.pendingLoad.callbackRef = new WeakReference<>(resultCallback);
						}

						this.pendingLoad.filter = null;
						this.startDataLoad(sort, this.pendingLoad);
					} else {
						resultCallback = (Callback2) cb.build();
						PendingLoad dest = new PendingLoad();
						dest.serverUuid = this.upnpServerUuid;
						if (resultCallback != null) {
							dest.callbackRef = new WeakReference<>(resultCallback);
						}

						this.startDataLoad(sort, dest);
					}
				}
			}
		}

		return hasUpdate;
	}

	public int getVeltabexIndex() {
		return this.isVeltabexIndexOutOfRange() ? 0 : this.veltabexIndex;
	}

	public MediaItem getTidalInfo() {
		CacheEntry entry = this.currentTidalEntry();
		return entry != null ? entry.infoItem : null;
	}

	public boolean isUpnpIndexOutOfRange() {
		synchronized (this.upnpEntries) {
			return this.upnpIndex <= 0 || this.upnpIndex >= this.upnpEntries.size();
		}
	}

	/**
	 * Clears sourceKey on every step whose TorleniaEntry has the same entryId, so the next show
	 * reloads it. Returns true when the current step is one of them.
	 */
	public boolean invalidateAmazonEntry(TorleniaEntry ae) {
		boolean find = false;
		synchronized (this.amazonEntries) {
			for (int i = 0; i < this.amazonEntries.size(); ++i) {
				MediaItem item = this.amazonEntries.get(i).item;
				String id = ae.entryId;
				if (id != null && item instanceof TorleniaEntry && TextUtils.equals(id, ((TorleniaEntry) item).entryId)) {
					this.amazonEntries.get(i).sourceKey = null;
					find |= i == this.amazonIndex;
				}
			}
		}
		return find;
	}

	/**
	 * Lazily creates one listener. Each value is the new Veltabex user id, stored as
	 * veltabexListVersion. For an id other than -1, that user's saved history is restored if the
	 * list is empty or root-only.
	 */
	public final ValueListener getVeltabexIndexListener() {
		if (this.veltabexIndexListener == null) {
			this.veltabexIndexListener = (userId) -> {
				this.veltabexListVersion = userId;
				boolean changed;
				synchronized (this.veltabexEntries) {
					changed = userId != -1 && this.restoreHistory(this.veltabexEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getVeltabexHistory(userId)), ConfigManager.getInstance().getHistoryConfig().getVeltabexIndex(), (idx) -> this.veltabexIndex = idx);
				}

				if (changed) {
					Callback2 l = this.changeListener;
					if (l != null) l.onResult(EBrowseSort.VELTABEX);
				}
			};
		}

		return this.veltabexIndexListener;
	}

	public MediaItem getUpnpInfo() {
		CacheEntry entry = this.currentUpnpEntry();
		return entry != null ? entry.infoItem : null;
	}

	/**
	 * Same forward-history rule as pushBrivalorItem, applied to the UPnP history of upnpServerUuid.
	 */
	public boolean pushUpnpItem(MediaItem item, Callback2 result) {
		synchronized (this.upnpEntries) {

			boolean changed = false;

			// UPnP steps match only by identity.
			int index = this.indexOfItem(this.upnpEntries, item);
			if (index < 0) {
				if (this.upnpEntries.isEmpty()) {
					this.upnpIndex = 0;
				} else if (this.upnpIndex >= this.upnpEntries.size()) {
					this.upnpIndex = this.upnpEntries.size();
				} else {
					this.upnpIndex = Math.max(0, this.upnpIndex + 1);
					ArrayList<String> uuids = new ArrayList<>();

					// The item ids of the removed forward steps, "0" for a root, are collected and
					// passed to the database's removeItem on dbHandler, not under this lock.
					while (this.upnpIndex < this.upnpEntries.size()) {
						MediaItem item2 = this.upnpEntries.get(this.upnpIndex).item;
						uuids.add(item2 == null ? "0" : item2.id);
						this.upnpEntries.remove(this.upnpIndex);
						changed = true;
					}

					if (!uuids.isEmpty()) {
						this.dbHandler.post(() -> {
							for (String uuid : uuids) {
								RendererController.getInstance().getDatabase().removeItem(uuid);
							}
						});
					}
				}

				CacheEntry rc = new CacheEntry();
				rc.item = item;
				rc.sourceKey = this.upnpServerUuid;
				rc.setListener(result);
				if (item != null && this.upnpEntries.size() == 0) {
					this.upnpEntries.add(new CacheEntry());
					++this.upnpIndex;
				}

				this.upnpEntries.add(rc);
				if (changed) {
					ConfigManager.getInstance().getHistoryConfig().saveUpnpHistory(this.toHistoryEntries(this.upnpEntries), this.upnpIndex, this.upnpServerUuid);
				} else {
					ConfigManager.getInstance().getHistoryConfig().saveUpnpHistory(this.toHistoryEntries(this.upnpEntries), this.upnpIndex, this.upnpServerUuid);
				}

				return this.loadUpnpEntry(rc);
			} else {
				return this.selectUpnpIndex(index, result);
			}
		}
	}

	/**
	 * Marks matching steps stale by clearing sourceKey. Matches are two empty items, playlists,
	 * albums or artists with the same id, or ContentItems with the same contentType and subType.
	 * Returns true when the current step matched.
	 */
	public boolean invalidateBrivalorEntry(BaseItem item) {
		boolean find = false;
		synchronized (this.brivalorEntries) {
			for (int i = 0; i < this.brivalorEntries.size(); ++i) {
				MediaItem el = this.brivalorEntries.get(i).item;
				boolean match;
				if (ContentItem.isEmptyItem(el) && ContentItem.isEmptyItem(item)) {
					match = true;
				} else if (item instanceof PlaylistItem2 && el instanceof PlaylistItem2) {
					match = TextUtils.equals(item.id, el.id);
				} else if (item instanceof AlbumItem && el instanceof AlbumItem) {
					match = TextUtils.equals(item.id, el.id);
				} else if (item instanceof ArtistItem && el instanceof ArtistItem) {
					match = TextUtils.equals(item.id, el.id);
				} else if (item instanceof ContentItem && el instanceof ContentItem) {
					ContentItem newItem = (ContentItem) item;
					ContentItem oldItem = (ContentItem) el;
					match = newItem.contentType == oldItem.contentType && newItem.subType == oldItem.subType;
				} else {
					match = false;
				}

				if (match) {
					this.brivalorEntries.get(i).sourceKey = null;
					find |= i == this.brivalorIndex;
				}
			}
		}

		return find;
	}

	/**
	 * Returns radioFilter for RADIO, the stored text for cached sorts, upnpFilter for UPNP, and
	 * null otherwise.
	 */
	public String getFilter(EBrowseSort sort) {
		if (sort == EBrowseSort.RADIO) {
			return this.radioFilter;
		} else if (cachedSorts.contains(sort)) {
			synchronized (this.sortFilters) {
				return this.sortFilters.get(sort);
			}
		} else {
			return sort == EBrowseSort.UPNP ? this.upnpFilter : null;
		}
	}

	/**
	 * Progress of the running index build from 0 to 1, or -1 when no build runs or no value was
	 * set.
	 */
	public float getIndexProgress() {
		if (this.isBuildingIndex()) {
			Float progress = ConfigManager.getInstance().getAppConfig().dbPlistProgress.getValue();
			if (progress != null) {
				return progress;
			}
		}
		return -1.0F;
	}

	/**
	 * If the current page holds exactly one item and that same object is opened, the current step
	 * is flagged singleItem. getUpnpItemCount can then still report 1 after that page is
	 * collected.
	 */
	public boolean openUpnpItem(MediaItem item, Callback2 result) {
		CacheEntry oldEntry = this.currentUpnpEntry();
		if (oldEntry != null) {
			BrowsePage rs = this.getEntryPage(oldEntry);
			if (rs != null && rs.size() == 1) {
				synchronized (rs.items) {
					if (rs.items.get(0) == item) {
						oldEntry.singleItem = true;
					}
				}
			}
		}

		return this.pushUpnpItem(item, result);
	}

	/**
	 * Clears sourceKey on entries of the given list that still have one and whose ContentItem
	 * BrivaLor calls a collection item, so they reload on the next show.
	 */
	public void invalidateBrivalorUserEntries(ArrayList entries) {
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				Object obj = entries.get(i);
				if (obj instanceof CacheEntry) {
					CacheEntry entry = (CacheEntry) obj;
					if (entry.sourceKey != null && entry.item instanceof ContentItem && BrivaLorManager.getInstance().isCollectionItem(entry.item)) {
						entry.sourceKey = null;
					}
				}
			}
		}
	}

	/**
	 * Loads one local sort into a new page tied weakly to dest, trying the saved JSON index before
	 * the database. A worker thread handles an unfiltered load with a usable saved index itself;
	 * every other case is posted to dbHandler. The caller waits up to 500 ms for the thread, so a
	 * quick saved-index hit renders before this returns, while a posted database query is not
	 * waited for.
	 */
	public final void startDataLoad(EBrowseSort sort, PendingLoad dest) {
		if (dest == null) {
			return;
		}
		AppSettings settings = ConfigManager.getInstance().getAppConfig();
		final BrowsePage rs = this.createPendingPage(dest);
		rs.sort = sort;
		// ARTIST, ALBUM_ARTIST and COMPOSER depend on the secondary sort from settings; for other
		// sorts it is null.
		AlbumSort album2ndSort = sort != EBrowseSort.ARTIST && sort != EBrowseSort.ALBUM_ARTIST && sort != EBrowseSort.COMPOSER ? null : settings.getArtist2ndSortEnum();
		BrowseCache brc = this;
		ObjectBuilder jsonLoader = () -> {
			DisplayDataObject displayData = brc.loadSortDataFromPrefs(sort);
			// A saved index built with another secondary sort is ignored. The first row is then
			// checked against the live database: the id in column 3 (not for SONG) and the first
			// '|'-separated part of column 4 must still exist, or null forces a rebuild.
			if (displayData != null && (sort == EBrowseSort.ARTIST || sort == EBrowseSort.ALBUM_ARTIST || sort == EBrowseSort.COMPOSER) && AlbumSort.fromCode(displayData.getSecSortMode()) != album2ndSort) {
				displayData = null;
			}

			if (displayData != null) {
				ArrayList keyList = displayData.getSectionKey();
				if (keyList != null && !keyList.isEmpty() && ((ArrayList) keyList.get(0)).size() > 3) {
					MediaItem fileRecord = sort != EBrowseSort.SONG ? RendererController.getInstance().getDatabase().getItem((String) ((ArrayList) keyList.get(0)).get(3)) : null;
					if (fileRecord == null && sort != EBrowseSort.SONG) {
						Logger2.debug(brc.logTag, "file data invalid!!!");
						Logger2.debug(brc.logTag, "key = " + keyList.get(0));
						return null;
					}

					if (((ArrayList) keyList.get(0)).size() > 4) {
						String guid = (String) ((ArrayList) keyList.get(0)).get(4);
						if (guid != null) {
							String[] parts = guid.split("\\|", -1);
							if (parts != null && parts.length > 0 && RendererController.getInstance().getDatabase().getItem(parts[0]) == null) {
								Logger2.debug(brc.logTag, "file data invalid!!!");
								Logger2.debug(brc.logTag, "key = " + keyList.get(0));
								return null;
							}
						}
					}
				}
			}

			return displayData;
		};
		Runnable renderResult = () -> {
			// Rendering makes dest the current pendingLoad, so later calls can reuse or restart
			// it.
			brc.pendingLoad = dest;
			Reference callbackRef = dest.callbackRef;
			Callback2 resultCallback;
			if (callbackRef != null) {
				resultCallback = (Callback2) callbackRef.get();
			} else {
				resultCallback = null;
			}

			if (resultCallback != null) {
				resultCallback.onResult(rs);
			}

			Reference providerRef = dest.resultProviderRef;
			ObjectBuilder nextCallback;
			if (providerRef != null) {
				nextCallback = (ObjectBuilder) providerRef.get();
			} else {
				nextCallback = null;
			}

			Reference doneRef = dest.doneCallbackRef;
			BooleanCallback finishCallback;
			if (doneRef != null) {
				finishCallback = (BooleanCallback) doneRef.get();
			} else {
				finishCallback = null;
			}

			// A parked provider runs once here. The callback gets true only if the provider
			// returned TRUE and the data matched, and both references are then cleared.
			if (nextCallback != null) {
				Boolean okValue = (Boolean) nextCallback.build();
				if (finishCallback != null) {
					finishCallback.onResult(okValue == Boolean.TRUE && !rs.noMatch);
				}
			}

			dest.resultProviderRef = null;
			dest.doneCallbackRef = null;
			Logger2.debug(brc.logTag, "getDataList end");
		};
		Thread thread = new Thread(() -> {
			// Only an unfiltered load can skip the database; a saved index is applied and rendered
			// on this worker thread.
			if (dest.filter == null) {
				DisplayDataObject displayData = (DisplayDataObject) jsonLoader.build();
				if (displayData != null) {
					brc.applyDisplayData(rs, displayData);
					renderResult.run();
					return;
				}
			}

			brc.dbHandler.post(() -> {
				String searchMode = dest.filter;
				boolean loaded = false;
				DisplayDataObject displayData;
				// A filtered query that yields no sections sets noMatch and falls back to the full
				// index, saved or rebuilt, so the list still shows data.
				if (searchMode != null) {
					displayData = brc.queryDisplayData(sort, null, null, searchMode);
					if (displayData != null && displayData.getSectionKey() != null && !displayData.getSectionKey().isEmpty()) {
						loaded = true;
					} else {
						rs.noMatch = true;
					}
				} else {
					displayData = null;
				}

				if (!loaded) {
					displayData = (DisplayDataObject) jsonLoader.build();
					if (displayData == null) {
						// A rebuilt index is written back with saveSortData, so the next load can
						// read it from settings.
						displayData = brc.queryDisplayData(sort, album2ndSort, null, null);
						brc.saveSortData(sort, displayData);
					}
				}

				brc.applyDisplayData(rs, displayData);
				renderResult.run();
			});
		});
		thread.start();

		try {
			thread.join(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public boolean isVeltabexIndexOutOfRange() {
		synchronized (this.veltabexEntries) {
			return this.veltabexIndex <= 0 || this.veltabexIndex >= this.veltabexEntries.size();
		}
	}

	/**
	 * Works like selectBrivalorEntry, except that selecting the current step again reloads it when
	 * its page is empty.
	 */
	public boolean selectUpnpEntry(int index, ArrayList newList, Callback2 result) {
		boolean isRoot;
		CacheEntry rc;
		synchronized (this.upnpEntries) {
			if (newList == null) {
				if (index >= 0 && index < this.upnpEntries.size()) {
					if (index == this.upnpIndex && index != 0) {
						if (!this.isResultEmpty(this.upnpEntries.get(index))) {
							return true;
						}
						Logger2.debug(this.logTag, "Error case : reload again");
					}

					isRoot = index == 0 && this.upnpIndex == 0;
				} else {
					return false;
				}
			} else {
				if (index < 0 || index >= newList.size()) {
					return false;
				}

				isRoot = false;
				this.copyItems(newList, this.upnpEntries);
				ConfigManager.getInstance().getHistoryConfig().saveUpnpHistory(this.toHistoryEntries(this.upnpEntries), index, this.upnpServerUuid);
			}

			this.upnpIndex = index;
			ConfigManager.getInstance().getHistoryConfig().setUpnpIndex(this.upnpIndex);
			rc = this.upnpEntries.get(index);
		}

		if (result == null) {
			return true;
		}

		rc.setListener(result);
		return !this.isResultEmpty(rc) && !isRoot ? this.showUpnpEntry(rc) : this.loadUpnpEntry(rc);
	}

	/**
	 * Marks steps showing the same data as item stale by setting accountId to -1, and returns true
	 * when the current step is one of them. Requests with tags or a sourceType are left alone
	 * unless they are Veltabex or user playlists.
	 */
	public boolean invalidateVeltabexEntry(MediaItem item) {
		if (item instanceof BrowseRequest2) {
			BrowseRequest2 req = (BrowseRequest2) item;
			BrowseRequest2.RequestType type = req.type;
			if (type != BrowseRequest2.RequestType.VELTABEX_PLAYLIST && type != BrowseRequest2.RequestType.USER_PLAYLIST) {
				if (req.tags != null || req.sourceType != null) {
					return false;
				}
			} else {
				Logger2.debug(this.logTag, "Clear data special handle - " + req.type);
			}
		}

		boolean find = false;
		synchronized (this.veltabexEntries) {
			for (int i = 0; i < this.veltabexEntries.size(); ++i) {
				MediaItem el = this.veltabexEntries.get(i).item;
				boolean match;
				// Playlists match by playlistId. AlbumFilters need the same trackCount and
				// albumTitle and match nothing else. Albums match by title and artists by
				// artistId.
				if (item instanceof PlaylistItem && el instanceof PlaylistItem) {
					match = ((PlaylistItem) item).playlistId == ((PlaylistItem) el).playlistId;
				} else if (item instanceof AlbumFilter && el instanceof AlbumFilter) {
					match = item.trackCount == el.trackCount && ((AlbumRequest) item).albumTitle != null && ((AlbumRequest) item).albumTitle.equals(((AlbumRequest) el).albumTitle);
				} else if (item instanceof AlbumFilter || el instanceof AlbumFilter) {
					match = false;
				} else if (item instanceof AlbumRequest && el instanceof AlbumRequest) {
					match = ((AlbumRequest) item).albumTitle != null && ((AlbumRequest) item).albumTitle.equals(((AlbumRequest) el).albumTitle);
				} else if (item instanceof ArtistRequest && el instanceof ArtistRequest) {
					match = ((ArtistRequest) item).artistId == ((ArtistRequest) el).artistId;
				} else if (item instanceof BrowseRequest2 && el instanceof BrowseRequest2) {
					BrowseRequest2 newReq = (BrowseRequest2) item;
					BrowseRequest2 oldReq = (BrowseRequest2) el;
					boolean sameType;
					boolean sameDetail;
					// Veltabex playlists need equal id and tags, FEATURED requests equal tags and
					// featuredType, and other requests equal type and sourceType.
					if (newReq.type == BrowseRequest2.RequestType.VELTABEX_PLAYLIST) {
						sameType = newReq.type == oldReq.type & TextUtils.equals(newReq.id, oldReq.id);
						sameDetail = java.util.Objects.equals(newReq.tags, oldReq.tags);
					} else if (newReq.type == BrowseRequest2.RequestType.FEATURED) {
						sameType = newReq.type == oldReq.type & java.util.Objects.equals(newReq.tags, oldReq.tags);
						sameDetail = newReq.featuredType == oldReq.featuredType;
					} else {
						sameType = newReq.type == oldReq.type;
						sameDetail = newReq.sourceType == oldReq.sourceType;
					}
					match = sameDetail & sameType;
				} else {
					// Any other pair matches only when BrowseRequest2.isUnfiltered holds for both.
					match = BrowseRequest2.isUnfiltered(el) && BrowseRequest2.isUnfiltered(item);
				}

				if (match) {
					this.veltabexEntries.get(i).accountId = -1;
					find |= i == this.veltabexIndex;
				}
			}
		}

		return find;
	}

	public int getSortIndex(EBrowseSort sort) {
		Integer index = this.sortIndexes.get(sort);
		return index != null ? index : -1;
	}

	/**
	 * Same forward-history rule as pushBrivalorItem, with login handling as in pushTidalItem.
	 */
	public boolean pushVeltabexItem(MediaItem item, Callback2 result) {
		if (!this.isVeltabexRootItem(item)) {
			return false;
		}
		if (!VeltabexBrowser.hasUserToken()) {
			VeltabexBrowser.getInstance().login();
			if (item != null) {
				return false;
			}
		}
		synchronized (this.veltabexEntries) {
			boolean changed = false;

			// Favorites or purchases requests also match an existing step of the same type and
			// sourceType, so such a list appears once in the history.
			int index = this.indexOfItem(this.veltabexEntries, item);
			if (item instanceof BrowseRequest2 && ((BrowseRequest2) item).sourceType != null) {
				BrowseRequest2 ri = (BrowseRequest2) item;

				for (int i = 0; i < this.veltabexEntries.size(); ++i) {
					if (this.veltabexEntries.get(i).item instanceof BrowseRequest2) {
						BrowseRequest2 ri2 = (BrowseRequest2) this.veltabexEntries.get(i).item;
						BrowseRequest2.RequestType type = ri2.type;
						if (type == ri.type && (type == BrowseRequest2.RequestType.USER_FAVORITES || type == BrowseRequest2.RequestType.USER_PURCHASES) && ri2.sourceType == ri.sourceType) {
							index = i;
							break;
						}
					}
				}
			}

			if (index < 0) {
				if (this.veltabexEntries.isEmpty()) {
					this.veltabexIndex = 0;
				} else if (this.veltabexIndex >= this.veltabexEntries.size()) {
					this.veltabexIndex = this.veltabexEntries.size();
				} else {
					this.veltabexIndex = Math.max(0, this.veltabexIndex + 1);

					while (this.veltabexIndex < this.veltabexEntries.size()) {
						this.veltabexEntries.remove(this.veltabexIndex);
						changed = true;
					}
				}

				CacheEntry rc = new CacheEntry();
				rc.item = item;
				// The step remembers the user id it was pushed under, which showVeltabexEntry
				// compares before reusing the page.
				rc.accountId = this.veltabexListVersion;
				rc.setListener(result);
				if (item != null && this.veltabexEntries.size() == 0) {
					this.veltabexEntries.add(new CacheEntry());
					++this.veltabexIndex;
				}

				this.veltabexEntries.add(rc);
				if (changed) {
					ConfigManager.getInstance().getHistoryConfig().saveVeltabexHistory(this.toHistoryEntries(this.veltabexEntries), this.veltabexIndex, this.veltabexListVersion);
				} else {
					ConfigManager.getInstance().getHistoryConfig().saveVeltabexHistory(this.toHistoryEntries(this.veltabexEntries), this.veltabexIndex, this.veltabexListVersion);
				}

				return this.loadVeltabexEntry(rc);
			} else {
				return this.selectVeltabexIndex(index, result);
			}
		}
	}

	public boolean selectUpnpIndex(int index, Callback2 result) {
		return this.selectUpnpEntry(index, null, result);
	}

	/**
	 * Sets accountId to -1 on every USER_FAVORITES step in entries that still has a user id, so it
	 * reloads on the next show.
	 */
	public void invalidateVeltabexFavorites(ArrayList entries) {
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				Object obj = entries.get(i);
				if (obj instanceof CacheEntry) {
					CacheEntry entry = (CacheEntry) obj;
					if (entry.accountId != -1 && entry.item instanceof BrowseRequest2 && ((BrowseRequest2) entry.item).type == BrowseRequest2.RequestType.USER_FAVORITES) {
						entry.accountId = -1;
					}
				}
			}
		}
	}

	public MediaItem currentTidalItem() {
		CacheEntry entry = this.currentTidalEntry();
		return entry != null ? entry.item : null;
	}

	public boolean selectVeltabexEntry(int index, ArrayList newList, Callback2 result) {
		boolean isRoot;
		CacheEntry rc;
		synchronized (this.veltabexEntries) {
			if (newList == null) {
				if (index >= 0 && index < this.veltabexEntries.size()) {
					if (index == this.veltabexIndex && index != 0) {
						return true;
					}

					isRoot = index == 0 && this.veltabexIndex == 0;
				} else {
					return false;
				}
			} else {
				if (index < 0 || index >= newList.size()) {
					return false;
				}

				isRoot = false;
				this.copyItems(newList, this.veltabexEntries);
				ConfigManager.getInstance().getHistoryConfig().saveVeltabexHistory(this.toHistoryEntries(this.veltabexEntries), index, this.veltabexListVersion);
			}

			this.veltabexIndex = index;
			ConfigManager.getInstance().getHistoryConfig().setVeltabexIndex(this.veltabexIndex);
			rc = this.veltabexEntries.get(index);
		}

		if (result == null) {
			return true;
		}

		rc.setListener(result);
		return !this.isResultEmpty(rc) && !isRoot ? this.showVeltabexEntry(rc) : this.loadVeltabexEntry(rc);
	}

	public final boolean showUpnpEntry(CacheEntry entry) {
		return this.showUpnpEntry(entry, true);
	}

	/**
	 * Also drops the cached radio presets, so the next RADIO load rebuilds them.
	 */
	public final void clearAmazonItems() {
		this.radioItems = null;
		synchronized (this.amazonEntries) {
			this.amazonEntries.clear();
			this.amazonIndex = 0;
		}
	}

	public ArrayList getTidalItems() {
		ArrayList result = new ArrayList();
		synchronized (this.tidalEntries) {
			for (CacheEntry entry : this.tidalEntries) {
				result.add(entry.item);
			}
		}

		return result;
	}

	public boolean selectVeltabexIndex(int index, Callback2 result) {
		return this.selectVeltabexEntry(index, null, result);
	}

	/**
	 * A step loaded from another server, compared ignoring case, is reloaded. Otherwise the cached
	 * page is filtered again with its current query and delivered, or reloaded if it was
	 * collected. With no listener left, nothing happens.
	 */
	public final boolean showUpnpEntry(CacheEntry entry, boolean reset) {
		synchronized (this.upnpEntries) {
			if (!this.upnpEntries.contains(entry)) {
				return false;
			}
		}

		if (!DisplayUtils.equalsIgnoreCaseNullable(this.upnpServerUuid, entry.sourceKey)) {
			this.loadUpnpEntry(entry, reset);
		} else {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				BrowsePage rs = this.getEntryPage(entry);
				if (rs != null) {
					synchronized (rs.items) {
						this.applyUpnpFilter(rs);
					}

					cb.onResult(rs);
				} else {
					this.loadUpnpEntry(entry, reset);
				}
			}
		}

		return true;
	}

	/**
	 * After this, isSelectedServer is false, and saved indexes are neither read nor written until
	 * refreshServer sets a server again.
	 */
	public void clearServerUuid() {
		this.lastServerUuid = null;
	}

	public int getTidalIndex() {
		return this.isTidalIndexOutOfRange() ? 0 : this.tidalIndex;
	}

	public final boolean showVeltabexEntry(CacheEntry entry) {
		return this.showVeltabexEntry(entry, true);
	}

	public final boolean loadUpnpEntry(CacheEntry entry) {
		return this.loadUpnpEntry(entry, true);
	}

	/**
	 * The next load of a cached sort then starts afresh instead of reusing the previous one.
	 */
	public void clearPendingItem() {
		this.pendingLoad = null;
	}

	/**
	 * Builds a RELATED request for an album reference, album summary or artist group, carrying its
	 * albumId, sequence or releaseId in cacheTime. Other items give null. An artist group without
	 * a title takes its first genre as the title.
	 */
	public BrowseRequest buildRelatedRequest(MediaItem item) {
		BrowseRequest sr;
		if (item instanceof AlbumRef) {
			sr = new BrowseRequest();
			sr.title = item.title;
			sr.browseType = BrowseRequest.BrowseType.RELATED;
			sr.itemType = BrowseRequest.ItemType.TRACK;
			sr.cacheTime = ((AlbumRef) item).albumId;
			return sr;
		} else if (item instanceof AlbumSummary) {
			sr = new BrowseRequest();
			sr.title = item.title;
			sr.browseType = BrowseRequest.BrowseType.RELATED;
			sr.itemType = BrowseRequest.ItemType.ALBUM;
			sr.cacheTime = ((AlbumSummary) item).sequence;
			return sr;
		} else if (item instanceof ArtistGroup) {
			sr = new BrowseRequest();
			if ((sr.title = item.title) == null) {
				ArrayList artists = item.genres;
				if (artists != null && !artists.isEmpty()) {
					sr.title = item.genres.get(0);
				}
			}

			sr.browseType = BrowseRequest.BrowseType.RELATED;
			sr.itemType = BrowseRequest.ItemType.ARTIST;
			sr.cacheTime = ((ArtistGroup) item).releaseId;
			return sr;
		} else {
			return null;
		}
	}

	/**
	 * The cached page is reused only while the user id, a token and the stored session key all
	 * still match. Steps of a user source are re-sorted with sortItems before delivery.
	 */
	public final boolean showVeltabexEntry(CacheEntry entry, boolean reset) {
		synchronized (this.veltabexEntries) {
			if (!this.veltabexEntries.contains(entry)) {
				return false;
			}
		}

		if (this.veltabexListVersion == entry.accountId && VeltabexBrowser.hasUserToken() && TextUtils.equals(entry.sessionKey, VeltabexBrowser.getInstance().getAuthToken())) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				BrowsePage rs = this.getEntryPage(entry);
				MediaItem item = entry.item;
				if (item instanceof BrowseRequest2) {
					BrowseRequest2 req = (BrowseRequest2) item;
					if (VeltabexBrowser.getInstance().isUserSource(req.type, req.sourceType)) {
						VeltabexBrowser.getInstance().sortItems(rs, req);
					}
				}

				cb.onResult(rs);
			}
		} else {
			this.loadVeltabexEntry(entry, reset);
		}

		return true;
	}

	/**
	 * Loads the first 60 items of a UPnP step from the local database on a new thread. After the
	 * page is emptied (when reset) and shown, the query result replaces its items, hiding ">> Hide
	 * Contents" entries and applying the current filter. loadedCount becomes 60 so loadMoreUpnp
	 * continues from there. Both paths return true.
	 */
	public final boolean loadUpnpEntry(CacheEntry entry, boolean reset) {
		MediaItem item = entry.item;
		Callback2 cb = (Callback2) entry.listenerRef.get();
		BrowsePage rs = this.getEntryPage(entry);
		if (rs == null) {
			rs = this.createPage(entry);
		}

		rs.sort = EBrowseSort.UPNP;
		entry.sourceKey = this.upnpServerUuid;
		if (reset) {
			synchronized (rs.items) {
				rs.items.clear();
			}
		}

		if (cb != null) {
			cb.onResult(rs);
		}

		// Steps holding a NamedItem query by the id in name2 and ignore an empty result, leaving
		// the page not ready. Other steps query the item id, "0" for the root, and deliver even an
		// empty result.
		if (item instanceof NamedItem) {
			String dbid = ((NamedItem) item).name2;
			// requestId is bumped so a loadMoreUpnp reply still in flight fails its check. The
			// replies of this query do not check it.
			entry.requestId++;
			BrowseCache brc = this;
			BrowsePage page = rs;
			new Thread(() -> {
				RendererController.getInstance().getDatabase().queryItemsAsync(dbid, 0, 60, -1, (key, list, total) -> {
					if (list != null && !list.isEmpty()) {
						page.ready = true;
						page.visibleOnly = true;
						page.knownCount = total;
						entry.loadedCount = 60;
						synchronized (page.items) {
							page.items.clear();
							brc.addVisibleItems(page.items, list);
							brc.applyUpnpFilter(page);
						}

						Callback2 listener = (Callback2) entry.listenerRef.get();
						if (listener != null) {
							listener.onResult(page);
							return;
						}
					}
				});
			}).start();
		} else {
			String id = item == null ? "0" : item.id;
			entry.requestId++;
			BrowseCache brc = this;
			BrowsePage page = rs;
			new Thread(() -> {
				RendererController.getInstance().getDatabase().queryItemsAsync(id, 0, 60, -1, (key, list, total) -> {
					page.ready = true;
					page.visibleOnly = true;
					page.knownCount = total;
					entry.loadedCount = 60;
					synchronized (page.items) {
						page.items.clear();
						if (list != null) {
							brc.addVisibleItems(page.items, list);
						}

						brc.applyUpnpFilter(page);
					}

					Callback2 listener = (Callback2) entry.listenerRef.get();
					if (listener != null) {
						listener.onResult(page);
					}
				});
			}).start();
		}

		return true;
	}

	/**
	 * Tidal counterpart of invalidateVeltabexEntry, also setting accountId to -1. Search requests
	 * and requests typed other than USER_PLAYLIST are skipped.
	 */
	public boolean invalidateTidalEntry(MediaItem item) {
		if (item instanceof BrowseRequest) {
			BrowseRequest req = (BrowseRequest) item;
			if (req.searchTerm != null) {
				return false;
			}

			BrowseRequest.ItemType type = req.itemType;
			if (type != null && type != BrowseRequest.ItemType.USER_PLAYLIST) {
				return false;
			}
		}

		boolean find = false;
		synchronized (this.tidalEntries) {
			for (int i = 0; i < this.tidalEntries.size(); ++i) {
				MediaItem el = this.tidalEntries.get(i).item;
				boolean match;
				// Playlists match by name, containers by sequence and trackCount, album summaries
				// by sequence, artist groups by releaseId, and requests by browseType (and
				// itemType for user playlists). A request without a browseType also matches the
				// root step, whose item is null.
				if (item instanceof PlaylistRequest && el instanceof PlaylistRequest) {
					match = ((PlaylistRequest) item).playlistName != null && ((PlaylistRequest) item).playlistName.equals(((PlaylistRequest) el).playlistName);
				} else if (item instanceof ContainerItem && el instanceof ContainerItem) {
					match = ((AlbumSummary) item).sequence == ((AlbumSummary) el).sequence && item.trackCount == el.trackCount;
				} else if (item instanceof ContainerItem || el instanceof ContainerItem) {
					match = false;
				} else if (item instanceof AlbumSummary && el instanceof AlbumSummary) {
					match = ((AlbumSummary) item).sequence == ((AlbumSummary) el).sequence;
				} else if (item instanceof ArtistGroup && el instanceof ArtistGroup) {
					match = ((ArtistGroup) item).releaseId == ((ArtistGroup) el).releaseId;
				} else if (item instanceof BrowseRequest && el instanceof BrowseRequest) {
					match = ((BrowseRequest) item).browseType == ((BrowseRequest) el).browseType;
					if (((BrowseRequest) item).itemType == BrowseRequest.ItemType.USER_PLAYLIST && match) {
						match = ((BrowseRequest) item).itemType == ((BrowseRequest) el).itemType;
					}
				} else if (item instanceof BrowseRequest && ((BrowseRequest) item).browseType == null && el == null) {
					match = true;
				} else {
					match = false;
				}

				if (match) {
					this.tidalEntries.get(i).accountId = -1;
					find |= i == this.tidalIndex;
				}
			}
		}

		return find;
	}

	/**
	 * Same as getVeltabexIndexListener for the Tidal history.
	 */
	public final ValueListener getTidalIndexListener() {
		if (this.tidalIndexListener == null) {
			this.tidalIndexListener = (userId) -> {
				this.tidalListVersion = userId;
				boolean changed;
				synchronized (this.tidalEntries) {
					changed = userId != -1 && this.restoreHistory(this.tidalEntries, this.toEntries(ConfigManager.getInstance().getHistoryConfig().getTidalHistory(userId)), ConfigManager.getInstance().getHistoryConfig().getTidalIndex(), (idx) -> this.tidalIndex = idx);
				}

				if (changed) {
					Callback2 l = this.changeListener;
					if (l != null) l.onResult(EBrowseSort.TIDAL);
				}
			};
		}

		return this.tidalIndexListener;
	}

	/**
	 * Probes with a one-item request. When probe and cached page have the same size, the cached
	 * page is re-sorted as in showVeltabexEntry and delivered; otherwise the step reloads. Unlike
	 * showVeltabexEntry, the session key is not checked here.
	 */
	public final boolean verifyVeltabexEntry(CacheEntry entry, boolean reset) {
		synchronized (this.veltabexEntries) {
			if (!this.veltabexEntries.contains(entry)) {
				return false;
			}
		}

		if (this.veltabexListVersion == entry.accountId && VeltabexBrowser.hasUserToken()) {
			Callback2 cb = (Callback2) entry.listenerRef.get();
			if (cb != null) {
				MediaItem item = entry.item;
				return VeltabexBrowser.getInstance().loadItemPage(item, 0, 1, new Callback2() {
					@Override
					public void onResult(Object value) {
						this.onPage((BrowsePage) value);
					}

					public void onPage(BrowsePage page) {
						BrowsePage rs = getEntryPage(entry);
						if (page != null && rs != null && page.size() == rs.size()) {
							MediaItem current = entry.item;
							if (current instanceof BrowseRequest2) {
								BrowseRequest2 req = (BrowseRequest2) current;
								if (VeltabexBrowser.getInstance().isUserSource(req.type, req.sourceType)) {
									VeltabexBrowser.getInstance().sortItems(rs, req);
								}
							}

							cb.onResult(rs);
							return;
						}
						loadVeltabexEntry(entry, reset);
					}
				});
			}
		} else {
			this.loadVeltabexEntry(entry, reset);
		}

		return true;
	}

	/**
	 * Empties the UPnP history under its lock, then asks the database to commitChanges on
	 * dbHandler.
	 */
	public void clearUpnpEntries() {
		synchronized (this.upnpEntries) {
			this.upnpEntries.clear();
		}

		this.dbHandler.post(() -> RendererController.getInstance().getDatabase().commitChanges());
	}

	public void invalidateTidalFavorites(ArrayList entries) {
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				Object obj = entries.get(i);
				if (obj instanceof CacheEntry) {
					CacheEntry entry = (CacheEntry) obj;
					if (entry.accountId != -1 && entry.item instanceof BrowseRequest && ((BrowseRequest) entry.item).browseType == BrowseRequest.BrowseType.USER_FAVORITES) {
						entry.accountId = -1;
					}
				}
			}
		}
	}

	public MediaItem currentUpnpItem() {
		CacheEntry entry = this.currentUpnpEntry();
		return entry != null ? entry.item : null;
	}

	public final boolean loadVeltabexEntry(CacheEntry entry) {
		return this.loadVeltabexEntry(entry, true);
	}

	/**
	 * Appends the next 60 items of a UPnP step from offset loadedCount. The page's filtered flag
	 * marks a chunk in flight, and a second request returns false. True means all knownCount items
	 * are loaded or a chunk was started. With knownCount 150, chunks start at 60 and 120, after
	 * which loadedCount is 180 and loading stops.
	 */
	public final boolean loadMoreUpnp(CacheEntry entry) {
		BrowsePage rs = this.getEntryPage(entry);
		if (rs == null) {
			return false;
		} else if (rs.filtered) {
			return false;
		} else if (entry.loadedCount >= rs.knownCount) {
			return true;
		} else {
			rs.filtered = true;
			MediaItem item = entry.item;
			if (item instanceof NamedItem) {
				String dbid = ((NamedItem) item).name2;
				int reqId = ++entry.requestId;
				BrowseCache brc = this;
				new Thread(() -> {
					// A reply is used only if knownCount did not change meanwhile and no newer
					// request was made for the step. The in-flight flag is cleared either way.
					int ver = rs.knownCount;
					RendererController.getInstance().getDatabase().queryItemsAsync(dbid, entry.loadedCount, 60, rs.knownCount, (key, list, total) -> {
						rs.filtered = false;
						if (list != null && !list.isEmpty() && ver == rs.knownCount && reqId == entry.requestId) {
							rs.ready = true;
							rs.filtered = false;
							rs.knownCount = total;
							entry.loadedCount += 60;
							synchronized (rs.items) {
								brc.addVisibleItems(rs.items, list);
								brc.applyUpnpFilter(rs);
							}

							Callback2 cb = (Callback2) entry.listenerRef.get();
							if (cb != null) {
								cb.onResult(rs);
								return;
							}
						}
					});
				}).start();
			} else {
				String id = item == null ? "0" : item.id;
				int reqId = ++entry.requestId;
				BrowseCache brc = this;
				new Thread(() -> {
					int ver = rs.knownCount;
					RendererController.getInstance().getDatabase().queryItemsAsync(id, entry.loadedCount, 60, rs.knownCount, (key, list, total) -> {
						rs.filtered = false;
						if (ver == rs.knownCount && reqId == entry.requestId) {
							rs.ready = true;
							rs.filtered = false;
							rs.knownCount = total;
							entry.loadedCount += 60;
							synchronized (rs.items) {
								if (list != null) {
									brc.addVisibleItems(rs.items, list);
								}

								brc.applyUpnpFilter(rs);
							}

							Callback2 cb = (Callback2) entry.listenerRef.get();
							if (cb != null) {
								cb.onResult(rs);
								return;
							}
						}
					});
				}).start();
			}

			return true;
		}
	}

	/**
	 * Returns newList extended with the history's steps beyond its length, or a new list holding
	 * the whole history when newList disagrees with it. singleItem flags of the shared part are
	 * carried over: newList [root, A] and history [root, A, B] give [root, A, B]. Null for sorts
	 * without a history.
	 */
	public ArrayList mergeList(EBrowseSort sort, ArrayList newList) {
		if (sort == null) {
			return null;
		} else {
			switch (sort) {
				case VELTABEX:
					synchronized (this.veltabexEntries) {
						if (!this.isPrefixEqual(newList, this.veltabexEntries)) {
							newList = new ArrayList();
						}

						this.mergeSelectionFlags(newList, this.veltabexEntries);
						return newList;
					}
				case AMAZON:
					synchronized (this.amazonEntries) {
						if (!this.isPrefixEqual(newList, this.amazonEntries)) {
							newList = new ArrayList();
						}

						this.mergeSelectionFlags(newList, this.amazonEntries);
						return newList;
					}
				case TIDAL:
					synchronized (this.tidalEntries) {
						if (!this.isPrefixEqual(newList, this.tidalEntries)) {
							newList = new ArrayList();
						}

						this.mergeSelectionFlags(newList, this.tidalEntries);
						return newList;
					}
				case BRIVALOR:
					synchronized (this.brivalorEntries) {
						if (!this.isPrefixEqual(newList, this.brivalorEntries)) {
							newList = new ArrayList();
						}

						this.mergeSelectionFlags(newList, this.brivalorEntries);
						return newList;
					}
				case UPNP:
					synchronized (this.upnpEntries) {
						if (!this.isPrefixEqual(newList, this.upnpEntries)) {
							newList = new ArrayList();
						}

						this.mergeSelectionFlags(newList, this.upnpEntries);
						return newList;
					}
				default:
					return null;
			}
		}
	}

	/**
	 * Server the current UPnP page was loaded from; null when there is no step or the step was
	 * loaded without a server.
	 */
	public String getUpnpSourceKey() {
		CacheEntry entry = this.currentUpnpEntry();
		return entry != null ? entry.sourceKey : null;
	}

	/**
	 * Same chain as loadTidalEntry with chunks of 30. The session key is stored as well, because
	 * showVeltabexEntry requires it to match.
	 */
	public final boolean loadVeltabexEntry(CacheEntry entry, boolean reset) {
		MediaItem item = entry.item;
		Callback2 cb = (Callback2) entry.listenerRef.get();
		BrowsePage existing = this.getEntryPage(entry);
		BrowsePage rs = existing == null ? this.createPage(entry) : existing;

		rs.sort = EBrowseSort.VELTABEX;
		if (!VeltabexBrowser.hasUserToken()) {
			entry.accountId = -1;
			synchronized (rs.items) {
				rs.items.clear();
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			return false;
		} else {
			entry.sessionKey = VeltabexBrowser.getInstance().getAuthToken();
			entry.accountId = this.veltabexListVersion;
			if (reset) {
				synchronized (rs.items) {
					rs.items.clear();
				}
			}

			if (cb != null) {
				cb.onResult(rs);
			}

			int reqVersion = this.veltabexListVersion;
			int reqId = ++entry.requestId;
			entry.loadStartTime = SystemClock.elapsedRealtime();
			return VeltabexBrowser.getInstance().loadItemPage(item, 0, 30, new Callback2() {
				@Override
				public void onResult(Object value) {
					this.onPage((BrowsePage) value);
				}

				public void onPage(BrowsePage page) {
					if (entry.requestId == reqId) {
						synchronized (veltabexEntries) {
							if (!veltabexEntries.contains(entry)) {
								entry.loadStartTime = 0L;
								return;
							}
						}

						if (page != null && page.ready) {
							if (page.offset == 0) {
								synchronized (rs.items) {
									rs.items.clear();
								}

								entry.loadedCount = 0;
							}

							ArrayList newItems;
							synchronized (page.items) {
								newItems = new ArrayList(page.items);
							}

							if (!newItems.isEmpty()) {
								synchronized (rs.items) {
									rs.items.addAll(newItems);
								}
							}

							rs.ready = true;
							// Without explicitOnly (a full load), the total never shrinks and never falls below the
							// items held. Example: totals 120 then 100 keep 120, and 35 items
							// under a reported total of 30 give 35.
							if (item instanceof BrowseRequest2 && !((BrowseRequest2) item).explicitOnly) {
								if (page.knownCount > rs.knownCount) {
									rs.knownCount = page.knownCount;
								}

								if (rs.knownCount < rs.size()) {
									rs.knownCount = rs.size();
								}
							} else {
								rs.knownCount = page.knownCount;
							}

							entry.loadedCount += 30;
							entry.accountId = reqVersion;
							Callback2 listener = (Callback2) entry.listenerRef.get();
							entry.loadStartTime = 0L;
							if (listener != null) {
								listener.onResult(rs);
							}

							if (!page.selectable) {
								int reqIndex = entry.loadedCount;
								if (reqIndex < rs.size() && !newItems.isEmpty() || page.isComplete()) {
									VeltabexBrowser.getInstance().loadItemPage(item, reqIndex, 30, this);
									return;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Empty text is ignored. Otherwise the text is wrapped in a NamedItem and pushed as a new UPnP
	 * step.
	 */
	public void openUpnpPlaylist(String data, Callback2 result) {
		if (!TextUtils.isEmpty(data)) {
			this.pushUpnpItem(new NamedItem(data), result);
		}
	}

	/**
	 * Turns saved history entries into steps. numberId, narrowed to int, becomes accountId and
	 * stringId becomes sourceKey. Null slots stay null for restoreHistory to drop, and null or
	 * empty input gives null.
	 */
	public final ArrayList toEntries(ArrayList holders) {
		if (holders != null && holders.size() != 0) {
			ArrayList result = new ArrayList();

			for (int i = 0; i < holders.size(); i++) {
				FolderHistoryStore.HistoryEntry dh = (FolderHistoryStore.HistoryEntry) holders.get(i);
				if (dh != null) {
					CacheEntry rc = new CacheEntry();
					rc.accountId = (int) dh.numberId;
					rc.sourceKey = dh.stringId;
					rc.item = dh.item;
					result.add(rc);
				} else {
					result.add(null);
				}
			}

			return result;
		} else {
			return null;
		}
	}

	public ArrayList getUpnpItems() {
		ArrayList result = new ArrayList();
		synchronized (this.upnpEntries) {
			for (CacheEntry entry : this.upnpEntries) {
				result.add(entry.item);
			}
		}

		return result;
	}

	/**
	 * Empty text is ignored. Otherwise it becomes a SEARCH BrowseRequest2 pushed as a new Veltabex
	 * step.
	 */
	public void searchVeltabex(String data, Callback2 result) {
		if (!TextUtils.isEmpty(data)) {
			BrowseRequest2 req = new BrowseRequest2(data, BrowseRequest2.RequestType.SEARCH);
			req.searchText = data;
			this.pushVeltabexItem(req, result);
		}
	}

	/**
	 * Inverse of toEntries. Only the id fields and the item are kept, so pages, listeners and load
	 * state are not saved.
	 */
	public final ArrayList toHistoryEntries(ArrayList entries) {
		if (entries != null && entries.size() != 0) {
			ArrayList result = new ArrayList();

			for (int i = 0; i < entries.size(); i++) {
				CacheEntry rc = (CacheEntry) entries.get(i);
				if (rc != null) {
					FolderHistoryStore.HistoryEntry dh = new FolderHistoryStore.HistoryEntry();
					dh.numberId = rc.accountId;
					dh.stringId = rc.sourceKey;
					dh.item = rc.item;
					result.add(dh);
				} else {
					result.add(null);
				}
			}

			return result;
		} else {
			return null;
		}
	}

	/**
	 * Starts an artist lookup at most once per item object. fetchAlbumArt and onItemLoaded then
	 * retry up to twice more.
	 */
	public void requestAlbumArt(MediaItem media, Runnable cb) {
		if (media != null && !this.waitingItems.contains(media)) {
			this.waitingItems.add(media);
			this.fetchAlbumArt(media, media, 0, cb);
		}
	}

	public boolean refreshAmazon(Callback2 result) {
		return this.refreshAmazon(result, false);
	}

	/**
	 * Acts only when dest is shorter than src. singleItem flags set in src are copied onto dest's
	 * entries at the same positions, then src's remaining entries are appended.
	 */
	public final void mergeSelectionFlags(ArrayList dest, ArrayList src) {
		if (dest != null && src != null && dest.size() < src.size()) {
			int i;
			for (i = 0; i < dest.size(); ++i) {
				if (src.get(i) != null && ((CacheEntry) src.get(i)).singleItem) {
					Object entry = dest.get(i);
					if (entry instanceof CacheEntry) {
						((CacheEntry) entry).singleItem = true;
					}
				}
			}

			for (i = dest.size(); i < src.size(); ++i) {
				dest.add(src.get(i));
			}
		}
	}

	/**
	 * Items whose remark maps to UpnpClass.AUDIO_ITEM are left alone. Otherwise a missing artist
	 * name starts a browseServer lookup 200 ms later on dbHandler, answered through onItemLoaded.
	 * A name found on a different media object is copied onto input, then cb runs.
	 */
	public final void fetchAlbumArt(MediaItem input, MediaItem media, int times, Runnable cb) {
		if (UpnpClass.fromLabel(media.remark) != UpnpClass.AUDIO_ITEM) {
			if (TextUtils.isEmpty(media.artistName)) {
				String uuid = media.id;
				this.dbHandler.postDelayed(() -> RendererController.getInstance().getDatabase().browseServer(uuid, (value) -> onItemLoaded(this, times, input, cb, (MediaItem) value)), 200L);
				return;
			}

			if (input != media) {
				input.artistName = media.artistName;
				if (cb != null) {
					cb.run();
				}
			}
		}
	}

	/**
	 * With a current step, an empty page reloads without clearing, and a cached one is re-shown,
	 * or probed when forced. With no step and an empty history the root is pushed, but false is
	 * still returned.
	 */
	public boolean refreshAmazon(Callback2 result, boolean forced) {
		CacheEntry entry = this.currentAmazonEntry();
		if (entry != null) {
			entry.setListener(result);
			if (this.isResultEmpty(entry)) {
				return this.loadAmazonEntry(entry, false);
			} else {
				return forced ? this.verifyAmazonEntry(entry, false) : this.showAmazonEntry(entry, false);
			}
		}
		if (this.amazonEntries.isEmpty()) {
			this.pushAmazonItem(null, result);
		}
		return false;
	}

	/**
	 * The step holds its page only weakly; lastResult keeps the newest page strongly reachable.
	 */
	public final BrowsePage createPage(CacheEntry entry) {
		BrowsePage rs = new BrowsePage();
		if (entry != null) {
			entry.pageRef = new WeakReference<>(rs);
			this.lastResult = rs;
		}

		return rs;
	}

	/**
	 * Item count of a step's page. It is -1 for a bad index, or when the page was collected,
	 * unless the step is flagged singleItem, which gives 1.
	 */
	public int getUpnpItemCount(int index) {
		synchronized (this.upnpEntries) {
			if (index >= 0 && index < this.upnpEntries.size()) {
				CacheEntry entry = this.upnpEntries.get(index);
				BrowsePage rs = this.getEntryPage(entry);
				if (rs != null) {
					return rs.size();
				}
				if (entry != null && entry.singleItem) {
					return 1;
				}
			}
			return -1;
		}
	}

	public boolean refreshBrivalor(Callback2 result) {
		return this.refreshBrivalor(result, false);
	}

	public final BrowsePage createPendingPage(PendingLoad dest) {
		BrowsePage rs = new BrowsePage();
		if (dest != null) {
			dest.pageRef = new WeakReference<>(rs);
			this.lastResult = rs;
		}

		return rs;
	}

	public int getUpnpIndex() {
		return this.isUpnpIndexOutOfRange() ? 0 : this.upnpIndex;
	}

	/**
	 * A cached page is re-shown without clearing, or probed when forced. An empty one reloads
	 * unless a load began within the last 2000 ms. Returns false when nothing was started.
	 */
	public boolean refreshBrivalor(Callback2 result, boolean forced) {
		CacheEntry entry = this.currentBrivalorEntry();
		if (entry != null) {
			entry.setListener(result);
			if (!this.isResultEmpty(entry)) {
				return forced ? this.verifyBrivalorEntry(entry, false) : this.showBrivalorEntry(entry, false);
			}
			if (SystemClock.elapsedRealtime() - entry.loadStartTime >= 2000L) {
				return this.loadBrivalorEntry(entry, false);
			}
		}

		return false;
	}

	public boolean isBuildingIndex() {
		return this.dbServerUuid != null;
	}

	/**
	 * True only for UPnP, while the page is alive and fewer than knownCount items are loaded;
	 * loadMore applies the same test.
	 */
	public boolean hasMore(EBrowseSort sort) {
		if (sort != null) {
			switch (sort) {
				case UPNP: {
					CacheEntry entry = this.currentUpnpEntry();
					if (entry != null) {
						BrowsePage rs = this.getEntryPage(entry);
						if (rs == null) {
							return false;
						}
						if (entry.loadedCount < rs.knownCount) {
							return true;
						}
					}
					break;
				}
				default:
					break;
			}
		}

		return false;
	}

	public boolean refreshVeltabex(Callback2 result) {
		return this.refreshVeltabex(result, false, false);
	}

	/**
	 * Fills a page from a saved or queried index. Each section-key row becomes a PlaylistRecord
	 * with the index's sort mode and the current server uuid in its title, and the unique-key rows
	 * go to pending the same way. The page is marked ready even when data is null, so a failed
	 * query still ends loading.
	 */
	public final void applyDisplayData(BrowsePage rs, DisplayDataObject data) {
		if (rs != null) {
			rs.ready = true;
		}

		if (data != null && rs != null) {
			ArrayList<ArrayList<String>> keys = data.getSectionKey();
			if (keys != null) {
				ArrayList records = PlaylistRecord.fromRows(keys);
				for (int i = 0; i < records.size(); i++) {
					BrowsableItem record = (PlaylistRecord) records.get(i);
					record.sort = data.getSortMode();
					record.title = this.upnpServerUuid;
				}

				synchronized (rs.items) {
					rs.items.clear();
					rs.items.addAll(records);
				}

				rs.sort = data.getSortMode();
				rs.parent = AlbumSort.fromCode(data.getSecSortMode());
				rs.sections = data.getSectionBySectionKey();
				rs.alternates = data.getSectionBySectionIndex();

				ArrayList uniqueRecords = PlaylistRecord.fromRows(data.getUniqueSectionKey());
				for (int i = 0; i < uniqueRecords.size(); i++) {
					BrowsableItem record = (PlaylistRecord) uniqueRecords.get(i);
					record.sort = data.getSortMode();
					record.title = this.upnpServerUuid;
				}

				synchronized (rs.pending) {
					rs.pending.clear();
					rs.pending.addAll(uniqueRecords);
				}
			}
		}
	}

	/**
	 * Finds a step by reference, not by equals. A null item finds the root step, whose item is
	 * null.
	 */
	public final int indexOfItem(ArrayList entries, MediaItem item) {
		if (entries != null && entries.size() != 0) {
			for (int i = 0; i < entries.size(); ++i) {
				if (((CacheEntry) entries.get(i)).item == item) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * forceFetch reloads and clears at once; otherwise it behaves like refreshBrivalor.
	 */
	public boolean refreshVeltabex(Callback2 result, boolean forced, boolean forceFetch) {
		CacheEntry entry = this.currentVeltabexEntry();
		if (entry != null) {
			entry.setListener(result);
			if (forceFetch) {
				return this.loadVeltabexEntry(entry, true);
			}
			if (!this.isResultEmpty(entry)) {
				return forced ? this.verifyVeltabexEntry(entry, false) : this.showVeltabexEntry(entry, false);
			}
			if (SystemClock.elapsedRealtime() - entry.loadStartTime >= 2000L) {
				return this.loadVeltabexEntry(entry, false);
			}
		}

		return false;
	}

	/**
	 * Fills a remote BrowsableItem from the local database on a new thread. It matches by trackId
	 * or, for a PlaylistRecord, by its first track, which also gives the record its artist. cb
	 * runs on that thread after a hit. In sync mode the caller may wait up to 8 ms for the thread.
	 */
	public void loadItemDetails(BrowsableItem item, boolean sync, Runnable cb) {
		if (item != null && !item.isLocal) {
			Runnable loadRunnable = () -> {
				if (sync) {
					synchronized (this) {
						++this.activeLoads;
					}
				}

				if (!item.isLocal) {
					if (!TextUtils.isEmpty(item.trackId)) {
						MediaItem files = RendererController.getInstance().getDatabase().getItem(item.trackId);
						if (files != null) {
							item.copyFrom(files);
							item.isLocal = true;
							if (cb != null) {
								cb.run();
							}
						}
					} else if (item instanceof PlaylistRecord) {
						ArrayList items = ((PlaylistRecord) item).getTracks();
						if (!items.isEmpty()) {
							BrowsableItem first = (BrowsableItem) items.get(0);
							if (!TextUtils.isEmpty(first.trackId)) {
								MediaItem files = RendererController.getInstance().getDatabase().getItem(first.trackId);
								if (files != null) {
									first.copyFrom(files);
									first.isLocal = true;
									item.artistName = files.artistName;
									item.isLocal = true;
									if (cb != null) {
										cb.run();
									}
								}
							}
						}
					}
				}

				if (sync) {
					synchronized (this) {
						--this.activeLoads;
					}
				}
			};
			Thread loadThread = new Thread(loadRunnable);
			if (sync) {
				try {
					synchronized (this) {
						++this.syncLoadCount;
					}
					loadThread.start();
					long now = SystemClock.elapsedRealtime();
					boolean canWait;
					synchronized (this) {
						// activeLoads counts running sync threads, and syncLoadCount counts
						// callers inside this block. With lastLoadTime 0 and nothing else running,
						// 1 - 1 = 0 (or 0 - 1 before the thread starts), so the caller waits. If
						// an earlier thread outlived its caller the wait is skipped, and
						// lastLoadTime moves to now, so no sync caller waits for the next 1000 ms.
						canWait = this.activeLoads - this.syncLoadCount <= 0 && now - this.lastLoadTime > 1000L;
					}
					if (canWait) {
						loadThread.join(8L);
					} else {
						this.lastLoadTime = now;
					}

					synchronized (this) {
						--this.syncLoadCount;
					}
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			loadThread.start();
		}
	}

	/**
	 * Tracks are rejected; any other TorleniaEntry, or null for the root, can become a step.
	 */
	public final boolean isAmazonRootItem(MediaItem item) {
		return item == null || item instanceof TorleniaEntry && !(item instanceof TrackItem);
	}

	public boolean refreshTidal(Callback2 result) {
		return this.refreshTidal(result, false);
	}

	/**
	 * Returns the previous step's sort mode when both steps are the same kind for their source,
	 * for UPnP both album or both not; otherwise -1. A UPnP root step, whose item is null, never
	 * qualifies.
	 */
	public int getPreviousSortMode(EBrowseSort fsort) {
		if (fsort == EBrowseSort.VELTABEX) {
			CacheEntry entry = this.currentVeltabexEntry();
			CacheEntry other = this.previousVeltabexEntry();
			if (entry != null && other != null && VeltabexBrowser.getInstance().isTrackListContext(entry.item) == VeltabexBrowser.getInstance().isTrackListContext(other.item)) {
				return other.sortMode;
			}
		} else if (fsort == EBrowseSort.AMAZON) {
			CacheEntry entry = this.currentAmazonEntry();
			CacheEntry other = this.previousAmazonEntry();
			if (entry != null && other != null && AmazonSource.getInstance().isAlbum(entry.item) == AmazonSource.getInstance().isAlbum(other.item)) {
				return other.sortMode;
			}
		} else if (fsort == EBrowseSort.TIDAL) {
			CacheEntry entry = this.currentTidalEntry();
			CacheEntry other = this.previousTidalEntry();
			if (entry != null && other != null && DataLoader.getActiveInstance().isPlayable(entry.item) == DataLoader.getActiveInstance().isPlayable(other.item)) {
				return other.sortMode;
			}
		} else if (fsort == EBrowseSort.BRIVALOR) {
			CacheEntry entry = this.currentBrivalorEntry();
			CacheEntry other = this.previousBrivalorEntry();
			if (entry != null && other != null && BrivaLorManager.getInstance().isArtistAlbumLink(entry.item) == BrivaLorManager.getInstance().isArtistAlbumLink(other.item)) {
				return other.sortMode;
			}
		} else if (fsort == EBrowseSort.UPNP) {
			CacheEntry entry = this.currentUpnpEntry();
			CacheEntry other = this.previousUpnpEntry();
			if (entry != null) {
				MediaItem item = entry.item;
				if (item != null && other != null) {
					boolean isAlbum = UpnpClass.fromLabel(item.remark) == UpnpClass.AUDIO_ALBUM;
					MediaItem otherItem = other.item;
					if (isAlbum == (otherItem != null && UpnpClass.fromLabel(otherItem.remark) == UpnpClass.AUDIO_ALBUM)) {
						return other.sortMode;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Accepts a build only for a non-empty uuid, while any open database is the selected server's
	 * file, and when albumCnt is at least a tenth of the database's getSchemaVersion value. A
	 * value of 250 needs 25 albums; with no database the bound is -0.1, so any count passes.
	 */
	public final boolean isDatabaseValid(String currentSource, int albumCnt) {
		if (TextUtils.isEmpty(currentSource)) {
			Logger2.debug(this.logTag, "isDatabaseValid invalid");
			return false;
		} else {
			MediaDatabase database = RendererController.getInstance().getDatabase();
			if (database != null && !DisplayUtils.equalsIgnoreCaseNullable(database.getDbPath(), ConfigManager.getInstance().getAppConfig().getServerUUID() + ".db")) {
				Logger2.debug(this.logTag, "isDatabaseValid invalid server changed");
				return false;
			} else {
				int orgAlbumCnt = database != null ? database.getSchemaVersion() : -1;
				if (albumCnt < orgAlbumCnt * 0.1) {
					Logger2.debug(this.logTag, "isDatabaseValid invalid albumCnt:" + albumCnt + " orgAlbumCnt:" + orgAlbumCnt);
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Acts only while the current step's page is alive. reset reloads without clearing items.
	 * Otherwise a cached page is shown, and an empty one reloads unless a load began within 2000
	 * ms.
	 */
	public boolean refreshTidal(Callback2 result, boolean reset) {
		CacheEntry entry = this.currentTidalEntry();
		if (entry != null && this.getEntryPage(entry) != null) {
			entry.setListener(result);
			if (reset) {
				return this.loadTidalEntry(entry, false);
			}
			if (!this.isResultEmpty(entry)) {
				return this.showTidalEntry(entry, false);
			}
			if (SystemClock.elapsedRealtime() - entry.loadStartTime >= 2000L) {
				return this.loadTidalEntry(entry, false);
			}
		}

		return false;
	}

	/**
	 * One step of a history and the load state of its page.
	 */
	public class CacheEntry {
		/**
		 * Tidal and Veltabex: list version or user id the page was loaded for; -1 after an
		 * invalidation or a load without a user.
		 */
		public int accountId;
		/**
		 * Amazon, BrivaLor and UPnP: the account, user or server the page was loaded for; null
		 * marks the step stale.
		 */
		public String sourceKey;
		/**
		 * Veltabex auth token at load time, compared by showVeltabexEntry.
		 */
		public String sessionKey;
		public MediaItem item;
		/**
		 * Weak, so the page can be collected. getEntryPage then resets loadedCount, and the step
		 * counts as empty, so it reloads.
		 */
		public WeakReference pageRef;
		/**
		 * Offset of the next chunk, advanced by the requested chunk size.
		 */
		public int loadedCount;
		/**
		 * Weak, so a closed caller is not kept alive. It is replaced whenever a new caller asks
		 * for this step.
		 */
		public WeakReference listenerRef;
		public MediaItem infoItem;
		/**
		 * Set by openUpnpItem when this step showed only the item that was opened.
		 */
		public boolean singleItem;
		/**
		 * Bumped by each load, so replies of older loads can be dropped.
		 */
		public int requestId;
		/**
		 * elapsedRealtime of the last load start, or 0 when no load is pending; loads within 2000
		 * ms of it are skipped.
		 */
		public long loadStartTime;
		/**
		 * Sort mode of this step, -1 until set.
		 */
		public int sortMode = -1;

		public CacheEntry() {
		}

		/**
		 * A null listener keeps the previous one.
		 */
		public void setListener(Callback2 listener) {
			if (listener != null) {
				this.listenerRef = new WeakReference<>(listener);
			}
		}
	}

	/**
	 * A load of one local-server sort: its server, its filter text, and weak references to its
	 * page and to the callbacks run when it renders.
	 */
	public class PendingLoad {
		public String serverUuid;
		public WeakReference pageRef;
		public String filter;
		public WeakReference callbackRef;
		public WeakReference resultProviderRef;
		public WeakReference doneCallbackRef;

		public PendingLoad() {
		}

		/**
		 * True when the page is still alive, was loaded for this server (ignoring case) and sort,
		 * and, for ARTIST, ALBUM_ARTIST and COMPOSER, with the secondary sort now set.
		 */
		public boolean matches(String serverUuid, EBrowseSort sort) {
			BrowsePage page = BrowseCache.this.getPendingResult(this);
			if (page == null) {
				return false;
			} else if (!DisplayUtils.equalsIgnoreCaseNullable(serverUuid, this.serverUuid)) {
				return false;
			} else if (sort != page.sort) {
				return false;
			} else {
				return sort != EBrowseSort.COMPOSER && sort != EBrowseSort.ALBUM_ARTIST && sort != EBrowseSort.ARTIST
						|| ConfigManager.getInstance().getAppConfig().getArtist2ndSortEnum() == page.parent;
			}
		}

		/**
		 * Also requires the same filter text, where null equals only null.
		 */
		public boolean matchesWithFilter(String serverUuid, EBrowseSort sort, String filter) {
			if (!TextUtils.equals(filter, this.filter)) {
				return false;
			} else {
				return this.matches(serverUuid, sort);
			}
		}
	}
}
