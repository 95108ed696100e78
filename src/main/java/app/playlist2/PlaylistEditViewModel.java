/*
 * Drives a save-playlist dialog that stores the renderer's current queue selection as a local file
 * or sends it to one of three remote services. Local saves write a gzip-compressed, serialized
 * String[] of item labels on a private HandlerThread, the same format LocalPlaylistViewModel reads
 * back. modeState holds the chosen mode, and dismissDialog, setNameFilter and onItemClick branch
 * on it. In local modes playlistsData lists the scanned playlist files; in the Tidal and Veltabex
 * modes it is refilled with playlist names fetched from that service. Saves to Tidal and Veltabex
 * don't call the service directly but post a NowPlayingState.ServiceRequest through
 * showAddPlaylistPopUp.
 */
package app.playlist2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.PlaylistActions;
import app.browse2.AlbumEntry;
import app.browse2.AlbumRef;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.DefaultItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistRequest;
import app.brivalor.manager.BrivaLorManager;
import app.model.Callback2;
import app.playback.DataLoader;
import app.playlist.StringViewHolder;
import app.veltabex.mapper.VeltabexBrowser;
import app.renderer.RendererController;
import app.settings2.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import util.log.Logger2;

/**
 * Dialog model for saving the current queue selection as a local playlist, either new or
 * overwriting, or to Tidal, Veltabex or BrivaLor. A null modeState means no mode has been picked yet.
 */
public class PlaylistEditViewModel extends ViewModel implements StringViewHolder.OnItemClickListener {

    /**
     * Each constant carries an int code equal to its declaration position, 0 to 4.
     */
    public enum PlaylistMode {
        OverwritePlaylist(0), // overwrite playlist
        NewPlaylist(1),       // new local playlist
        TidalPlaylist(2),
        VeltabexPlaylist(3),
        BrivaLorPlaylist(4);

        public final int code;
        PlaylistMode(int code) { this.code = code; }

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static PlaylistMode[] allModes() {
            return new PlaylistMode[] {
                    OverwritePlaylist,
                    NewPlaylist,
                    TidalPlaylist,
                    VeltabexPlaylist,
                    BrivaLorPlaylist
            };
        }
    }

    public static final String TAG = "z1.k";
    public MutableLiveData<PlaylistMode> modeState = new MutableLiveData<>();
    public MutableLiveData<String> nameInput = new MutableLiveData<>();
    /**
     * Receives a name when checkDuplicateName finds an existing local playlist with that name, in
     * place of saving.
     */
    public MutableLiveData<String> duplicateName = new MutableLiveData<>();
    public MutableLiveData<String> newPlaylistName = new MutableLiveData<>();

    /**
     * Last local scan; checkDuplicateName tests against it. listServicePlaylists changes only
     * playlistsData, never this field.
     */
    public ArrayList<String> playlists;
    public String filter;
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * True when the last scan fell back to listing every playlist; mirrored into loadingState.
     */
    public boolean showingAll;
    public MutableLiveData<ArrayList<String>> playlistsData = new MutableLiveData<>();

    public Handler handler;
    /**
     * When false, every name passes the first filter pass, so the fallback never adds any more
     * names.
     */
    public boolean filterEnabled;
    public PlaylistActions playlistListener;

    private void updateLoadingState(boolean value) {
        if (showingAll != value) {
            showingAll = value;
            loadingState.postValue(value);
        }
    }

    /**
     * The thread is created only on the first call; filter resets to null before the rescan.
     */
    public void init() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        filter = null;
        refreshAsync();
    }

    public void setListener(PlaylistActions value) {
        playlistListener = value;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Handler h = handler;
        if (h != null) {
            h.getLooper().quitSafely();
            // Nulling handler makes later refreshAsync and savePlaylistAsync calls return without
            // posting.
            handler = null;
        }
    }

    /**
     * Has an effect only in overwrite mode and reads modeState's dispatched value, so a mode
     * posted but not yet delivered doesn't count. A null value becomes "", and an empty filter
     * clears the fallback flag at once.
     */
    public void setNameFilter(String value) {
        PlaylistMode mode = modeState.getValue();
        if (mode != PlaylistMode.OverwritePlaylist) {
            return;
        }
        if (value == null) {
            value = "";
        }
        filter = value;
        if (filter.isEmpty()) {
            updateLoadingState(false);
        }
        refreshAsync();
    }

    public void refreshIfLoaded() {
        ArrayList<String> current = playlists;
        if (current != null) {
            refreshAsync();
        }
    }

    /**
     * Song ids are collected on the caller's thread at call time, so the saved content is the
     * selection as it stands now. An empty name, or a handler already cleared, saves nothing.
     */
    public final void savePlaylistAsync(final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        final ArrayList<String> ids = collectSongIds();
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                @Override public void run() {
                    writePlaylistFile(ids, name);
                }
            });
        }
    }

    /**
     * FileOutputStream creates or truncates the file of that name, which is how overwriting an
     * existing playlist works. The save-present flag and the listener are updated only after the
     * stream closed without error, and an empty ids list writes an empty array.
     */
    public final synchronized void writePlaylistFile(ArrayList<String> ids, String name) {
        try {
            String path;
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            if (!(path = appConfig.getPlaylistDir()).isEmpty()) {
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return;
                    }
                }
                File file = new File(dir, name);
                // Closing the chain finishes the gzip stream, which is needed for the file to be
                // read back.
                try (ObjectOutputStream oos =
                        new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
                    // The element type String[] matches the cast in the reader.
                    oos.writeObject(ids.toArray(new String[0]));
                    oos.flush();
                }
                appConfig.setPlaylistSavePresent(true);
                if (playlistListener != null) {
                    playlistListener.savePlaylist(name);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
    }

    public final void refreshAsync() {
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override public void run() {
                refresh();
            }
        });
    }

    /**
     * Same scan as the local list view, but without the showLoadPlaylistPopUp post on an empty result.
     */
    public final synchronized void refresh() {
        // Filtering applies only while filterEnabled is set.
        try {
            String path;
            AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
            boolean relaxed = false;
            if (!(path = appConfig.getPlaylistDir()).isEmpty()) {
                File dir = new File(path);
                if (!(dir.exists() || dir.mkdirs())) {
                    return;
                }
                String[] names = dir.list();
                ArrayList<String> items = new ArrayList<>();
                String search = filter;
                if (names != null) {
                    appConfig.setPlaylistSavePresent(names.length > 0);
                    String[] sorted = names.clone();
                    Arrays.sort(sorted);
                    for (String name : sorted) {
                        // E.g. filterEnabled false with filter "x" keeps every non-empty name.
                        if (!TextUtils.isEmpty(name) &&
                                (!filterEnabled ||
                                 TextUtils.isEmpty(search) ||
                                 name.contains(search))) {
                            items.add(name);
                        }
                    }
                    // nothing matches the filter: fall back to listing every playlist
                    if (items.isEmpty() && !TextUtils.isEmpty(search)) {
                        for (String name : sorted) {
                            if (!TextUtils.isEmpty(name)) {
                                items.add(name);
                            }
                        }
                        relaxed = !items.isEmpty();
                    }
                } else {
                    appConfig.setPlaylistSavePresent(false);
                }
                updateLoadingState(relaxed);
                playlists = items;
                playlistsData.postValue(items);
            }
        } catch (Exception e) {
            // Failures are logged, and the previous list and flags stay as they were.
            Logger2.error(TAG, e.toString());
        }
    }

    /**
     * The clicked name fills newPlaylistName in NewPlaylist mode, saves over the service playlist of
     * that name in the Tidal and Veltabex modes, and fills nameInput in the other modes.
     */
    @Override public void onItemClick(String item, int position) {
        PlaylistMode mode = modeState.getValue();
        if (mode == PlaylistMode.NewPlaylist) {
            newPlaylistName.postValue(item);
        } else if (mode == PlaylistMode.TidalPlaylist) {
            saveToTidal(item);
        } else if (mode == PlaylistMode.VeltabexPlaylist) {
            saveToVeltabex(item);
        } else {
            nameInput.postValue(item);
        }
    }

    /**
     * Positions come from getPlaylistIds. Null items and items with an empty label are skipped,
     * and the label is the value saved. A null selection gives an empty list.
     */
    public final ArrayList<String> collectSongIds() {
        int[] selection = RendererController.getInstance().getPlaylistIds();
        ArrayList<String> ids = new ArrayList<>();
        if (selection == null) {
            return ids;
        }
        for (int position : selection) {
            MediaItem item = RendererController.getInstance().getPlaylistItem(position);
            if (item != null && !TextUtils.isEmpty(item.label)) {
                ids.add(item.label);
            }
        }
        return ids;
    }

    /**
     * A null or false support flag for the current renderer rules the service out before the login
     * check runs; isTidalAvailable and isBrivaLorAvailable follow the same pattern.
     */
    public boolean isVeltabexAvailable() {
        if (ConfigManager.getInstance().getAppConfig().currentRendererVeltabexSupportAndEnable.getValue() != Boolean.TRUE) {
            return false;
        }
        return VeltabexBrowser.hasUserToken();
    }

    public boolean isTidalAvailable() {
        if (ConfigManager.getInstance().getAppConfig().currentRendererTidalSupportAndEnable.getValue() != Boolean.TRUE) {
            return false;
        }
        return DataLoader.isLoggedIn();
    }

    public boolean isBrivaLorAvailable() {
        if (ConfigManager.getInstance().getAppConfig().currentRendererBrivaLorSupportAndEnable.getValue() != Boolean.TRUE) {
            return false;
        }
        return BrivaLorManager.getInstance().isLoggedIn();
    }

    /**
     * With a mode picked, this steps back to mode choice. With none picked, it posts false to
     * showSavePlaylistPopUp.
     */
    public void dismissDialog() {
        if (modeState.getValue() != null) {
            NowPlayingState.getInstance().hideKeyBoard.postValue(true);
            modeState.postValue(null);
            return;
        }
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    public void selectNewPlaylist() {
        modeState.postValue(PlaylistMode.NewPlaylist);
    }

    /**
     * Resets filter without a rescan, so the shown list changes only at the next refresh.
     */
    public void selectOverwrite() {
        filter = null;
        modeState.postValue(PlaylistMode.OverwritePlaylist);
    }

    /**
     * The mode is posted before the fetch starts, so the dialog switches mode while the names
     * load.
     */
    public void selectTidalMode() {
        modeState.postValue(PlaylistMode.TidalPlaylist);
        listServicePlaylists(PlaylistMode.TidalPlaylist);
    }

    public void selectVeltabexMode() {
        modeState.postValue(PlaylistMode.VeltabexPlaylist);
        listServicePlaylists(PlaylistMode.VeltabexPlaylist);
    }

    /**
     * Lists the names of the account's own playlists on the service, the ones the queue can be saved
     * over, in place of the saved local playlists.
     */
    public final void listServicePlaylists(PlaylistMode mode) {
        // Clears the list first so local names aren't shown while the service call runs.
        playlistsData.postValue(new ArrayList<>());
        Callback2<BrowsePage> names = page -> {
            ArrayList<String> items = new ArrayList<>();
            // A page that isn't ready posts an empty list.
            if (page.ready) {
                // Holding the lock on page.items keeps other code that locks the same list from
                // changing it mid-loop.
                synchronized (page.items) {
                    for (MediaItem item : page.items) {
                        // Both item types are accepted, so one callback serves the Tidal and
                        // Veltabex fetches.
                        if ((item instanceof PlaylistRequest || item instanceof PlaylistItem) && !TextUtils.isEmpty(item.name)) {
                            items.add(item.name);
                        }
                    }
                }
            }
            playlistsData.postValue(items);
        };
        // Any mode other than Tidal takes the Veltabex branch.
        if (mode == PlaylistMode.TidalPlaylist) {
            DataLoader.getActiveInstance().loadPagedItems(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES).withItemType(BrowseRequest.ItemType.USER_PLAYLIST), names);
        } else {
            BrowseRequest2.RequestType type = BrowseRequest2.RequestType.USER_PLAYLIST;
            VeltabexBrowser.getInstance().loadBrowseItem(new BrowseRequest2("", type, type), names);
        }
    }

    public void selectBrivaLorMode() {
        modeState.postValue(PlaylistMode.BrivaLorPlaylist);
    }

    /**
     * An exact, case-sensitive match against the last scan: with "Mix" saved, "Mix" posts
     * duplicateName and saves nothing, while "mix" is saved. Before any scan it saves without
     * checking. Unlike createPlaylist, this path neither hides the keyboard nor clears the mode.
     */
    public void checkDuplicateName(String name) {
        ArrayList<String> current;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        current = playlists;
        if (current != null) {
            if (current.contains(name)) {
                duplicateName.postValue(name);
                return;
            }
        }
        savePlaylistAsync(name);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    /**
     * No duplicate check is made, so a file of the same name is overwritten.
     */
    public void createPlaylist(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        savePlaylistAsync(name);
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        modeState.postValue(null);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    /**
     * Like the three methods below, it hands the work to the service client and closes the dialog
     * at once, without waiting for a result.
     */
    public void createVeltabexPlaylist(String name, ArrayList ids) {
        VeltabexBrowser.getInstance().createPlaylist(name, ids);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    public void createTidalPlaylist(String name, ArrayList<MediaItem> ids) {
        DataLoader.getActiveInstance().addTracks(name, null, ids);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    public void addToVeltabexPlaylist(long playlistId, ArrayList tracks) {
        VeltabexBrowser.getInstance().addTracksToPlaylistBatched(playlistId, tracks);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    public void addToTidalPlaylist(String playlistId, ArrayList<MediaItem> tracks) {
        DataLoader.getActiveInstance().prefetchLikes(playlistId, tracks);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }

    /**
     * The handler uses the caller's Looper, so this must be called on a thread that has one. The
     * mode clears 500 ms after hideKeyBoard is posted.
     */
    public void clearModeDelayed() {
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                modeState.postValue(null);
            }
        }, 500);
    }

    /**
     * The keyboard is hidden first, so it closes even when name is empty. The queue is checked
     * before any network request, and a page that isn't ready posts nothing.
     */
    public void saveToTidal(final String name) {
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int[] selection = RendererController.getInstance().getPlaylistIds();
        final ArrayList<AlbumRef> ids = new ArrayList<>();
        if (selection != null) {
            for (int position : selection) {
                MediaItem item = RendererController.getInstance().getPlaylistItem(position);
                // Only AlbumRef items can go to Tidal. If there are none, showTidalEmptyListPopUp is posted and
                // no request is made.
                if (item instanceof AlbumRef) {
                    ids.add((AlbumRef) item);
                }
            }
        }
        if (ids.size() == 0) {
            NowPlayingState.getInstance().showTidalEmptyListPopUp.postValue(true);
            return;
        }
        DataLoader.getActiveInstance().loadPagedItems(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES).withItemType(BrowseRequest.ItemType.USER_PLAYLIST), value -> {
            BrowsePage browsePage = value;
            // Acts only when the page's ready flag is true. The first playlist whose name
            // matches exactly supplies the replace source.
            if (browsePage.ready) {
                // an existing playlist with the same name is replaced, otherwise a new one is added
                String token = null;
                for (MediaItem item : browsePage.items) {
                    if (item instanceof PlaylistRequest) {
                        // Matching is exact and case-sensitive.
                        if (name.equals(item.name)) {
                            token = ((PlaylistRequest) item).playlistName;
                            break;
                        }
                    }
                }
                // The request carries the filtered items and the name, plus the matched playlist's
                // playlistName as source when replacing; the UI acts on it through
                // showAddPlaylistPopUp.
                NowPlayingState.ServiceRequest request = new NowPlayingState.ServiceRequest();
                request.items = ids;
                if (token != null) {
                    request.action = NowPlayingState.ServiceAction.REPLACE_TIDAL;
                    request.source = token;
                } else {
                    request.action = NowPlayingState.ServiceAction.ADD_TIDAL;
                }
                request.name = name;
                NowPlayingState.getInstance().showAddPlaylistPopUp.postValue(request);
            }
        });
    }

    /**
     * The keyboard is hidden first, even for an empty name. The queue is checked before the
     * playlists are fetched, and a page that isn't ready posts nothing.
     */
    public void saveToVeltabex(final String name) {
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int[] selection = RendererController.getInstance().getPlaylistIds();
        final ArrayList<AlbumEntry> ids = new ArrayList<>();
        if (selection != null) {
            for (int position : selection) {
                MediaItem item = RendererController.getInstance().getPlaylistItem(position);
                // Only AlbumEntry items can go to Veltabex. If there are none, showVeltabexEmptyListPopUp is posted
                // and no request is made.
                if (item instanceof AlbumEntry) {
                    ids.add((AlbumEntry) item);
                }
            }
        }
        if (ids.size() == 0) {
            NowPlayingState.getInstance().showVeltabexEmptyListPopUp.postValue(true);
            return;
        }
        BrowseRequest2.RequestType type = BrowseRequest2.RequestType.USER_PLAYLIST;
        VeltabexBrowser.getInstance().loadBrowseItem(new BrowseRequest2("", type, type), value -> {
            BrowsePage browsePage = (BrowsePage) value;
            // The first matching PlaylistItem's playlistId becomes the replace key. With no match,
            // a new playlist is added.
            if (browsePage.ready) {
                // an existing playlist with the same name is replaced, otherwise a new one is added
                Long token = null;
                for (MediaItem item : browsePage.items) {
                    if (item instanceof PlaylistItem) {
                        if (name.equals(item.name)) {
                            token = ((PlaylistItem) item).playlistId;
                            break;
                        }
                    }
                }
                NowPlayingState.ServiceRequest request = new NowPlayingState.ServiceRequest();
                request.items = ids;
                if (token != null) {
                    request.action = NowPlayingState.ServiceAction.REPLACE_VELTABEX;
                    // The matched playlistId is stored in the request's timestamp field as is.
                    request.timestamp = token;
                } else {
                    request.action = NowPlayingState.ServiceAction.ADD_VELTABEX;
                }
                request.name = name;
                NowPlayingState.getInstance().showAddPlaylistPopUp.postValue(request);
            }
        });
    }

    /**
     * Only DefaultItem tracks are sent. There is no lookup for an existing name, and with no
     * tracks showBrivalorEmptyListPopUp is posted instead.
     */
    public void saveToBrivalor(String name) {
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int[] selection = RendererController.getInstance().getPlaylistIds();
        ArrayList<MediaItem> tracks = new ArrayList<>();
        if (selection != null) {
            for (int position : selection) {
                MediaItem item = RendererController.getInstance().getPlaylistItem(position);
                if (item instanceof DefaultItem) {
                    tracks.add(item);
                }
            }
        }
        if (tracks.isEmpty()) {
            NowPlayingState.getInstance().showBrivalorEmptyListPopUp.postValue(true);
            return;
        }
        // The dialog closes right after the hand-off; the mode is not reset.
        BrivaLorManager.getInstance().addTracks(name, tracks);
        NowPlayingState.getInstance().showSavePlaylistPopUp.postValue(false);
    }
}
