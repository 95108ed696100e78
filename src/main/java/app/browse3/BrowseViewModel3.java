package app.browse3;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.upnp.data.DisplayDataObject;
import com.drataro.upnpcontroller.widget.BrowseSwitchBar.BrowseType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.BrowseCache;
import app.ConfigManager;
import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.browse2.AlbumEntry;
import app.browse2.AlbumRef;
import app.browse2.AlbumRequest;
import app.browse2.AlbumSummary;
import app.browse2.BrowsableItem;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.ContentItem;
import app.browse2.IndexedEntry;
import app.browse2.LocalItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistRecord;
import app.browse2.PlaylistRequest;
import app.browse2.RequestBase;
import app.browse2.SortedItem;
import app.browse2.TorleniaEntry;
import app.browse2.TrackItem;
import app.device.DeviceDetails;
import app.device.DownloadKey;
import app.model.ArtistType;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.FilterMode;
import app.model.MediaType;
import app.model.ObjectBuilder;
import app.model.QueueState;
import app.model.SearchMode;
import app.model.SubscriptionType;
import app.model.TapPlayMode;
import app.model.UpnpClass;
import app.playback.DataLoader;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import app.veltabex.mapper.VeltabexBrowser;
import browse.history.BrowseEntry;
import browse.history.BrowseHistory;
import com.velvenia.LuminController;

/**
 * The browse screen's view model, shared by BrowseFragment, its list fragments, their view holders,
 * the history and order dialogs and MainActivity. It keeps the displayed sort, the search text and
 * selection per sort, the one touch that may be in progress, and the back/forward history, and
 * loads pages through BrowseCache.
 */
public class BrowseViewModel3 extends ViewModel {

    public static final String TAG = "BrowseViewModel3";

    /** Library sorts, in the order of the sort bar. */
    private static final List<EBrowseSort> librarySorts = Arrays.asList(EBrowseSort.SONG, EBrowseSort.ALBUM,
            EBrowseSort.ARTIST, EBrowseSort.ALBUM_ARTIST, EBrowseSort.COMPOSER, EBrowseSort.GENRE, EBrowseSort.YEAR,
            EBrowseSort.LAST_MOD);

    /** The sort shown by BrowseFragment; null shows the placeholder. */
    public EBrowseSort displaySort;
    /** The page callback of the running double check; see DoubleCheckRunnable. */
    public Callback2 pageCallback;

    // page and list events
    public final MutableLiveData<BrowsePage> browsePage = new MutableLiveData<>();
    public final MutableLiveData<MediaItem> updatedItem = new MutableLiveData<>();
    public final MutableLiveData<MediaItem> itemUpdatedLive = new MutableLiveData<>();
    public final MutableLiveData<HashMap> itemInfoMap = new MutableLiveData<>();
    public final MutableLiveData<Integer> scrollPosition = new MutableLiveData<>();
    public final MutableLiveData<Boolean> scrollToTop = new MutableLiveData<>();
    /** Holds a sort while its list is being sorted; list updates for it wait until the next value. */
    public final MutableLiveData<EBrowseSort> sortingType = new MutableLiveData<>();
    public final MutableLiveData<String> filterText = new MutableLiveData<>();
    public final MutableLiveData<String> sharedFilterText = new MutableLiveData<>();
    public final MutableLiveData<String> serverLive = new MutableLiveData<>();
    public final MutableLiveData<String> reloadLive = new MutableLiveData<>();
    /** Saved list scroll states per sort, used once when a list is rebuilt. */
    public final HashMap<EBrowseSort, Parcelable> scrollStates = new HashMap<>();

    // BrowseFragment events
    public final MutableLiveData<String> searchTextEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> refreshSwitchEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showReplaceDialog = new MutableLiveData<>();
    public final MutableLiveData<EBrowseSort> showRandomQueueDialog = new MutableLiveData<>();
    public final MutableLiveData<HashMap<EBrowseSort, ArrayList<Integer>>> selectedItems = new MutableLiveData<>(new HashMap<>());
    public final MutableLiveData<String> pageChangedEvent = new MutableLiveData<>();
    public final MutableLiveData<ArrayList> availableSorts = new MutableLiveData<>();
    /** The sort to show; BrowseFragment switches to every value it receives. */
    public final MutableLiveData<EBrowseSort> selectedSort = new MutableLiveData<>();
    public final MutableLiveData<SearchMode> searchMode = new MutableLiveData<>();
    public final MutableLiveData<Boolean> searchError = new MutableLiveData<>();
    public final MutableLiveData<Pair> loadProgress = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showBackButton = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showUndoBackButton = new MutableLiveData<>();

    // dialogs
    public final MutableLiveData<MediaItem> selectedItem = new MutableLiveData<>();
    public final MutableLiveData<ArrayList> itemsLive = new MutableLiveData<>();

    private final BrowseCache browseManager = new BrowseCache();
    private final BrowseHistory history = new BrowseHistory();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private String currentServerUUID;

    private final HashMap<EBrowseSort, String> searchTexts = new HashMap<>();
    private final HashMap<EBrowseSort, BrowseType> browseTypes = new HashMap<>();
    private final HashMap<EBrowseSort, ArrayList<String>> selectedLabels = new HashMap<>();
    /** The items chosen per sort, in the order chosen: a list's rows are not always its page's items. */
    private final HashMap<EBrowseSort, ArrayList<MediaItem>> selectedMedia = new HashMap<>();
    private final Map<EBrowseSort, Integer> findPositions = new ConcurrentHashMap<>();
    private final ExecutorService finder = Executors.newSingleThreadExecutor();

    // the one touch in progress; touchPosition -1 means none
    private EBrowseSort touchSort;
    private int touchPosition = -1;

    /** The sorts last posted to availableSorts, readable at once. */
    private ArrayList<EBrowseSort> currentSorts = new ArrayList<>();
    private ObjectBuilder currentItemProvider;
    private MediaItem lastItem;
    private boolean zooming;
    private float itemWidth;

    private String serverUUID;
    private String rendererUUID;
    private String usbServerUuid;
    private boolean tidalEnabled, veltabexEnabled, brivalorEnabled, amazonEnabled, spotifyEnabled, radioEnabled;
    private ArrayList<DownloadKey> sourceList;
    private boolean trackGrouping;
    private int groupAlbumByArtistType;
    private boolean showComposerTab;

    private final Callback2 pageListener = page -> onPageLoaded((BrowsePage) page);
    // held here, as BrowseCache keeps its callbacks weakly
    private final BooleanCallback filterListener = ok -> searchError.postValue(!ok);

    public BrowseViewModel3() {
        AppSettings settings = settings();
        trackGrouping = settings.getTrackGroupingMode();
        groupAlbumByArtistType = settings.getGroupAlbumByArtistType();
        showComposerTab = settings.getComposerTab();
        searchMode.setValue(SearchMode.all()[Math.max(0, Math.min(2, settings.getSearchMode()))]);
        // A history restored for a signed-in user reloads the sort if it is showing.
        browseManager.setChangeListener(sort -> {
            if (sort == displaySort) browse(displaySort);
        });
        history.setBackListener(enabled -> showBackButton.postValue(enabled));
        history.setForwardListener(enabled -> showUndoBackButton.postValue(enabled));
    }

    private static AppSettings settings() {
        return ConfigManager.getInstance().getAppConfig();
    }

    public BrowseCache getBrowseManager() {
        return browseManager;
    }

    public Handler handler() {
        return handler;
    }

    public Object lockFor() {
        return lock;
    }

    public String getCurrentServerUUID() {
        return currentServerUUID;
    }

    public void setCurrentServerUUID(String uuid) {
        currentServerUUID = uuid;
    }

    //==============================================================================================
    // lifecycle (MainActivity)
    //==============================================================================================

    public void init() {
        AppSettings settings = settings();
        String picked = settings.getLastUpnpServerUUID();
        // The library picked last is browsed offline, from its local copy, until its server is found.
        if (RendererController.getInstance().getCurrentServer() == null && new File(settings.getDiskDir(), picked + ".db").exists()) {
            settings.setServerUUID(picked);
            settings.setServerIsOfflineMode(true);
        }
        serverUUID = settings.getServerUUID();
        browseManager.setUpnpServer(serverUUID);
        browseManager.refreshServer();
        updateAvailableSorts();
        EBrowseSort last = settings().getServerLastSort(serverUUID);
        switchSort(last, false);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        settings().setServerLastSort(serverUUID, displaySort);
    }

    /**
     * Back key: goes one level up in the shown tab. Returns false at the root, so the activity
     * handles the key.
     */
    public boolean handleBack() {
        if (displaySort != null && !isAtRoot(displaySort)) {
            onBackClicked();
            return true;
        }
        return false;
    }

    public void showView() {
        if (displaySort != null) browse(displaySort);
    }

    public void hideView() {
        resetState();
    }

    //==============================================================================================
    // sources (MainActivity observers)
    //==============================================================================================

    public void setServerUUID(String uuid) {
        if (!TextUtils.equals(serverUUID, uuid)) {
            // UPnP history of the old server no longer applies.
            history.removeUpnpEntries(serverUUID, browseManager);
            serverUUID = uuid;
            browseManager.setUpnpServer(uuid);
            browseManager.refreshServer();
            selectedLabels.clear();
            postSelection(new HashMap<>());
            updateAvailableSorts();
            serverLive.postValue(uuid);
            if (uuid != null) switchSort(isUpnpOnly() ? null : settings().getServerLastSort(uuid), false);
        }
    }

    public void setRendererUUID(String uuid) {
        if (!TextUtils.equals(rendererUUID, uuid)) {
            rendererUUID = uuid;
            updateAvailableSorts();
        }
    }

    public void setUsbServerUuid(String uuid) {
        usbServerUuid = uuid;
        updateAvailableSorts();
        pageChangedEvent.postValue(uuid);
    }

    public void setTidalEnabled(Boolean enabled) {
        tidalEnabled = enabled == Boolean.TRUE;
        updateAvailableSorts();
    }

    public void setVeltabexEnabled(Boolean enabled) {
        veltabexEnabled = enabled == Boolean.TRUE;
        updateAvailableSorts();
    }

    public void setBrivaLorEnabled(Boolean enabled) {
        brivalorEnabled = enabled == Boolean.TRUE;
        updateAvailableSorts();
    }

    public void setAmazonEnabled(Boolean enabled) {
        amazonEnabled = enabled == Boolean.TRUE;
        updateAvailableSorts();
    }

    public void setSpotifyEnabled(Boolean enabled) {
        spotifyEnabled = enabled == Boolean.TRUE;
        updateAvailableSorts();
    }

    public void setRadioEnabled(Boolean enabled) {
        radioEnabled = enabled == Boolean.TRUE;
        updateAvailableSorts();
    }

    public void setSourceList(ArrayList<DownloadKey> sources) {
        sourceList = sources;
        updateAvailableSorts();
        if (displaySort == EBrowseSort.INPUT) browse(EBrowseSort.INPUT);
    }

    /**
     * Rebuilds the sorts offered in the sort bar: the library sorts while a server with a local
     * database is chosen, its folders while it is found, then each enabled service, input and USB.
     */
    private void updateAvailableSorts() {
        ArrayList<EBrowseSort> sorts = new ArrayList<>();
        if (!TextUtils.isEmpty(serverUUID)) {
            if (!isUpnpOnly()) {
                for (EBrowseSort sort : librarySorts) {
                    if (sort == EBrowseSort.COMPOSER && !showComposerTab || sort == otherArtistSort()) continue;
                    sorts.add(sort);
                }
            }
            // its folders are browsed live, so not while its library is browsed offline
            if (!settings().serverIsOfflineMode()) sorts.add(EBrowseSort.UPNP);
        }
        if (radioEnabled) sorts.add(EBrowseSort.RADIO);
        if (tidalEnabled) sorts.add(EBrowseSort.TIDAL);
        if (veltabexEnabled) sorts.add(EBrowseSort.VELTABEX);
        if (amazonEnabled) sorts.add(EBrowseSort.AMAZON);
        if (brivalorEnabled) sorts.add(EBrowseSort.BRIVALOR);
        if (spotifyEnabled) sorts.add(EBrowseSort.SPOTIFY);
        if (sourceList != null && !sourceList.isEmpty()) sorts.add(EBrowseSort.INPUT);
        if (!TextUtils.isEmpty(usbServerUuid)) sorts.add(EBrowseSort.USB);
        currentSorts = sorts;
        availableSorts.postValue(sorts);
    }

    private boolean isUpnpOnly() {
        return settings().serverIsUpnpOnly() == Boolean.TRUE;
    }

    public boolean isDisplaySortAvailable() {
        ArrayList<EBrowseSort> sorts = currentSorts;
        if (displaySort == null) return false;
        // LOADING stands in for a library sort, and USB is shown in the UPNP tab.
        if (displaySort == EBrowseSort.LOADING) return sorts.contains(EBrowseSort.SONG);
        if (displaySort == EBrowseSort.UPNP && sorts.contains(EBrowseSort.USB)) return true;
        return sorts.contains(displaySort);
    }

    public void onOfflineModeChanged() {
        updateAvailableSorts();
        refreshBrowse();
    }

    public void onUpnpOnlyChanged() {
        updateAvailableSorts();
        if (isUpnpOnly() && (librarySorts.contains(displaySort) || displaySort == EBrowseSort.LOADING)) switchSort(null, false);
    }

    public void onDbProcessingChanged() {
        // A library sort waits on the loading screen while the database is processed.
        if (!isUpnpOnly() && (librarySorts.contains(displaySort) || displaySort == EBrowseSort.LOADING)) {
            selectedSort.postValue(displaySort == EBrowseSort.LOADING ? settings().getServerLastSort(serverUUID) : displaySort);
        }
    }

    /**
     * The server database is ready (name: the server, value: the database file): builds the sort
     * indexes from it and reloads the shown sort.
     */
    public void onServerDBReady(AppSettings.NameValue serverDb) {
        String uuid = serverDb.name;
        browseManager.buildServerIndex(uuid, serverDb.value, () -> {
            reloadLive.postValue(uuid);
            onDbProcessingChanged();
        });
    }

    /**
     * Loads every library sort of the server once more, one after the other, to check that the
     * indexes are complete (DoubleCheckRunnable).
     */
    public void startDoubleCheck(String uuid) {
        synchronized (lock) {
            if (TextUtils.equals(currentServerUUID, uuid)) return;
            currentServerUUID = uuid;
        }
        ArrayList<EBrowseSort> sorts = new ArrayList<>(BrowseCache.cachedSorts);
        settings().doubleCheckDBMaxProcess = sorts.size();
        handler.post(new DoubleCheckRunnable(this, sorts, settings(), uuid));
    }

    public void doubleCheckData() {
        if (!TextUtils.isEmpty(serverUUID) && settings().isDoubleCheckingDB(serverUUID)) startDoubleCheck(serverUUID);
    }

    public void reloadServerData(String uuid) {
        if (TextUtils.equals(uuid, serverUUID)) {
            browseManager.refreshServer();
            reloadData();
        }
    }

    public void reloadData() {
        reloadLive.postValue(serverUUID);
        if (displaySort != null) browseManager.loadData(displaySort, searchMode.getValue(), pageListener, true);
    }

    public void refreshBrowse() {
        if (displaySort != null) browse(displaySort);
    }

    public void resetBrowse() {
        history.reset();
        browseManager.clearUpnpEntries();
        selectedLabels.clear();
        postSelection(new HashMap<>());
        refreshBrowse();
    }

    public void unloadServer() {
        RendererController.getInstance().loadServer(null);
        setServerUUID(null);
    }

    /** Whether the browsed server is a MinimServer, by its model name. */
    public boolean isMinimServer() {
        DeviceDetails details = RendererController.getInstance().getCurrentServer();
        return details != null && "MinimServer".equalsIgnoreCase(details.model);
    }

    public float getIndexingProgress() {
        return browseManager.getIndexProgress();
    }

    public void exitDbLoading() {
        switchSort(EBrowseSort.UPNP, true);
    }

    //==============================================================================================
    // sorts and switch bar
    //==============================================================================================

    /**
     * Asks BrowseFragment to show sort; null picks the first available sort.
     */
    public void switchSort(EBrowseSort sort, boolean userAction) {
        if (sort == null || sort == EBrowseSort.UNSORTED) {
            ArrayList<EBrowseSort> sorts = currentSorts;
            sort = !sorts.isEmpty() ? sorts.get(0) : null;
        }
        if (userAction) resetState();
        browseServerOf(sort);
        selectedSort.postValue(sort);
    }

    /**
     * The USB tab browses the renderer's USB server, the other tabs the library picked: the
     * folders, their history and the server the device browses follow the tab.
     */
    private void browseServerOf(EBrowseSort sort) {
        String uuid = sort == EBrowseSort.USB ? usbServerUuid : serverUUID;
        if (uuid == null || TextUtils.equals(uuid, browseManager.upnpServerUuid)) return;
        history.removeUpnpEntries(browseManager.upnpServerUuid, browseManager);
        browseManager.clearUpnpEntries();
        browseManager.setUpnpServer(uuid);
        LuminController.getInstance().setCurrentServer(uuid);
        // the UPNP tab shows the USB folders too, so it is loaded again
        if (displaySort == EBrowseSort.UPNP) browse(EBrowseSort.UPNP);
    }

    public void onSortChanged(EBrowseSort sort, boolean userAction, ObjectBuilder spotifyInstalled) {
        if (sort == EBrowseSort.SPOTIFY && userAction && !Boolean.TRUE.equals(spotifyInstalled.build())) {
            NowPlayingState.getInstance().showSpotifyNotInstall.postValue(true);
        }
        switchSort(sort, userAction);
    }

    /**
     * The sort actually shown for sort: a library sort without an index waits on the loading
     * screen while the server database is processed or indexed.
     */
    public EBrowseSort resolveSort(EBrowseSort sort) {
        if (librarySorts.contains(sort) && (settings().isServerDBProcessing() || browseManager.isBuildingIndex())
                && !hasCache(sort)) {
            return EBrowseSort.LOADING;
        }
        // Once the database is ready, the loading screen gives way to the last library sort.
        if (sort == EBrowseSort.LOADING && shouldRefreshSort(sort) && !isUpnpOnly()) {
            return settings().getServerLastSort(serverUUID);
        }
        return sort;
    }

    public List<BrowseType> getBrowseTypes(EBrowseSort sort) {
        if (sort == null) return null;
        switch (sort) {
            case SONG:
                return Arrays.asList(BrowseType.SONG);
            case ALBUM:
                return Arrays.asList(BrowseType.ALBUM, BrowseType.SONG);
            case ARTIST:
            case ALBUM_ARTIST:
            case COMPOSER:
            case GENRE:
            case YEAR:
            case LAST_MOD:
                return Arrays.asList(BrowseType.HEADER, BrowseType.ALBUM, BrowseType.SONG);
            case TIDAL:
            case VELTABEX:
            case AMAZON:
            case BRIVALOR:
                return Arrays.asList(BrowseType.ALBUM, BrowseType.HEADER);
            case UPNP:
            case RADIO:
            case INPUT:
            case USB:
                return Arrays.asList(BrowseType.HEADER);
            default:
                return null;
        }
    }

    public BrowseType getBrowseType(EBrowseSort sort) {
        List<BrowseType> types = getBrowseTypes(sort);
        BrowseType type = browseTypes.get(sort);
        if (types == null) return null;
        if (type == null || !types.contains(type)) type = types.get(0);
        return type;
    }

    public void onSwitchOptionClicked(BrowseType type) {
        if (displaySort != null && type != null && type != getBrowseType(displaySort)) {
            browseTypes.put(displaySort, type);
            history.push(new BrowseEntry(displaySort, type, getSortPosition(displaySort), null), browseManager);
            refreshSwitchEvent.postValue(true);
        }
    }

    /**
     * A list fragment for sort is showing: remembers the sort for the server and loads its page.
     */
    public void onFragmentShown(EBrowseSort sort, BrowseType type) {
        if (sort == null) return;
        if (librarySorts.contains(sort) && serverUUID != null) settings().setServerLastSort(serverUUID, sort);
        if (sort != EBrowseSort.LOADING && sort != EBrowseSort.SPOTIFY) {
            history.update(new BrowseEntry(sort, type, getSortPosition(sort), null), browseManager, false);
        }
        updateSearchMode();
        browse(sort);
    }

    public boolean shouldRefreshSort(EBrowseSort sort) {
        return sort == EBrowseSort.LOADING && !settings().isServerDBProcessing() && !browseManager.isBuildingIndex();
    }

    public void refreshSort(EBrowseSort sort) {
        if (sort == displaySort) browse(sort);
    }

    public void refreshHeader(EBrowseSort sort) {
        if (sort == displaySort) {
            BrowsePage page = browsePage.getValue();
            if (page != null) browsePage.postValue(page);
        }
    }

    public boolean isCurrentSort(EBrowseSort sort) {
        return sort != null && sort == displaySort;
    }

    /** Whether BrowseCache holds an index snapshot of sort for the browsed server. */
    public boolean hasCache(EBrowseSort sort) {
        String plist = browseManager.getPlistName(sort);
        String uuid = browseManager.lastServerUuid;
        return plist != null && uuid != null && !TextUtils.isEmpty(settings().getString("server_index" + uuid, plist, ""));
    }

    /**
     * Loads the page of sort; the result reaches the list fragments through browsePage.
     */
    public void browse(EBrowseSort sort) {
        if (sort == null || sort == EBrowseSort.UNSORTED || sort == EBrowseSort.LOADING || sort == EBrowseSort.SPOTIFY)
            return;
        EBrowseSort source = sort == EBrowseSort.USB ? EBrowseSort.UPNP : sort;
        String filter = getSearchText(source);
        if (searchMode.getValue() == SearchMode.Filter && !TextUtils.isEmpty(filter)) {
            browseManager.setSortFilter(source, filter);
        }
        browseManager.loadData(source, searchMode.getValue(), pageListener, false);
    }

    private void onPageLoaded(BrowsePage page) {
        if (page != null) browsePage.postValue(page);
    }

    public void loadMore(EBrowseSort sort) {
        if (browseManager.hasMore(sort)) {
            browseManager.loadMore(sort, searchMode.getValue(), () -> pageListener);
        }
    }

    public void applySecondarySort(EBrowseSort sort, Integer code) {
        if (code != null && sort == displaySort && (sort == EBrowseSort.ARTIST || sort == EBrowseSort.ALBUM_ARTIST)) {
            browseManager.setEntrySortMode(sort, code);
            sortingType.postValue(sort);
            browseManager.loadData(sort, searchMode.getValue(), page -> {
                onPageLoaded((BrowsePage) page);
                sortingType.postValue(null);
            }, true);
        }
    }

    public void reloadRadioList() {
        if (displaySort == EBrowseSort.RADIO) browseManager.loadData(EBrowseSort.RADIO, searchMode.getValue(), pageListener, true);
    }

    /** One artist tab is offered, as "Group album by" says: the album artists' (0) or the song artists'. */
    public void setGroupAlbumByArtistType(Integer type) {
        if (type != null && type != groupAlbumByArtistType) {
            groupAlbumByArtistType = type;
            updateAvailableSorts();
            // the artist tab shown gives way to the other, once the sort bar holds the new tabs
            EBrowseSort offered = displaySort == EBrowseSort.ARTIST ? EBrowseSort.ALBUM_ARTIST : EBrowseSort.ARTIST;
            if (displaySort == otherArtistSort()) handler.post(() -> switchSort(offered, false));
            else reloadData();
        }
    }

    private EBrowseSort otherArtistSort() {
        return groupAlbumByArtistType == ArtistType.ALBUM_ARTIST.getCode() ? EBrowseSort.ARTIST : EBrowseSort.ALBUM_ARTIST;
    }

    public void setShowComposerTab(Boolean show) {
        if (show != null && show != showComposerTab) {
            showComposerTab = show;
            updateAvailableSorts();
        }
    }

    /** Returns true when the grouping changed, so the fragment is rebuilt. */
    public boolean setTrackGrouping(Boolean grouping) {
        if (grouping == null || grouping == trackGrouping) return false;
        trackGrouping = grouping;
        return true;
    }

    //==============================================================================================
    // list state (list fragments)
    //==============================================================================================

    /** Clears the touch in progress; called when a list or dialog goes away. */
    public void resetState() {
        touchSort = null;
        touchPosition = -1;
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
    }

    public void setItemWidth(float width) {
        itemWidth = width;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public void setCurrentItemProvider(ObjectBuilder provider) {
        currentItemProvider = provider;
    }

    /** The item the shown list was scrolled to when it was left, to scroll back to it. */
    public MediaItem getLastItem() {
        return lastItem;
    }

    public int findLastItemPosition(ArrayList<MediaItem> list) {
        MediaItem item = lastItem;
        if (item == null || list == null) return -1;
        int position = list.indexOf(item);
        if (position >= 0) lastItem = null;
        return position;
    }

    private void rememberCurrentItem() {
        ObjectBuilder provider = currentItemProvider;
        lastItem = provider != null ? (MediaItem) provider.build() : null;
    }

    /** Whether the fast-scroll index of sort shows section headers. */
    public boolean hasIndex(EBrowseSort sort) {
        return librarySorts.contains(sort) && sort != EBrowseSort.LAST_MOD;
    }

    public boolean shouldShowProgress(EBrowseSort sort) {
        return sort != EBrowseSort.RADIO && sort != EBrowseSort.AMAZON && sort != EBrowseSort.INPUT;
    }

    public boolean usesSharedFilter(EBrowseSort sort) {
        return librarySorts.contains(sort);
    }

    /**
     * Applies the search text of sort as its filter; a filter that matches nothing marks the
     * search text as an error.
     */
    public void applyFilter(EBrowseSort sort) {
        browseManager.applyFilter(sort, searchMode.getValue(), getSearchText(sort), () -> Boolean.TRUE,
                filterListener, () -> pageListener);
    }

    public void openSettings() {
        NowPlayingState.getInstance().openSettingsScreen(sortSettingsScreen());
    }

    private NowPlayingState.SettingsScreen sortSettingsScreen() {
        if (displaySort == EBrowseSort.RADIO) return NowPlayingState.SettingsScreen.SETTING_RADIO;
        return NowPlayingState.SettingsScreen.SETTING_ROOT;
    }

    public void swipeLeft() {
        swipe(1);
    }

    public void swipeRight() {
        swipe(-1);
    }

    /** Moves to the next (1) or previous (-1) sort of the sort bar. */
    private void swipe(int step) {
        ArrayList<EBrowseSort> sorts = currentSorts;
        if (displaySort == null) return;
        int index = sorts.indexOf(displaySort) + step;
        if (index >= 0 && index < sorts.size()) switchSort(sorts.get(index), true);
    }

    //==============================================================================================
    // touch and selection (view holders and dialogs)
    //==============================================================================================

    /**
     * Starts a touch on an item. Only one touch may be in progress; a touch on another item while
     * one is held is refused.
     */
    public boolean startItemTouch(EBrowseSort sort, int position) {
        if (touchPosition >= 0 && (touchSort != sort || touchPosition != position)) return false;
        touchSort = sort;
        touchPosition = position;
        return true;
    }

    public void endItemTouch(EBrowseSort sort, int position) {
        if (touchSort == sort && touchPosition == position) resetState();
    }

    public ArrayList<String> getSelectedLabels(EBrowseSort sort) {
        ArrayList<String> labels = selectedLabels.get(sort);
        return labels != null ? labels : new ArrayList<>();
    }

    public boolean isPositionSelected(int position) {
        HashMap<EBrowseSort, ArrayList<Integer>> map = selectedItems.getValue();
        ArrayList<Integer> list = map != null ? map.get(displaySort) : null;
        return list != null && list.contains(position);
    }

    public boolean isSelected(MediaItem item) {
        // a song whose details are not read yet has no label; Select all holds it as it is
        return item != null && (getSelectedLabels(displaySort).contains(item.label) || selectedMedia.getOrDefault(displaySort, new ArrayList<>()).contains(item));
    }

    /** An Amazon track can be played when the queue state holds a playable link for it. */
    public boolean isPlayable(TrackItem track) {
        QueueState state = AmazonSource.getInstance().getLastRequest();
        return state != null && AmazonSource.isPlayableLink((String) state.get(track.entryId));
    }

    private boolean isSelecting(EBrowseSort sort) {
        HashMap<EBrowseSort, ArrayList<Integer>> map = selectedItems.getValue();
        ArrayList<Integer> list = map != null ? map.get(sort) : null;
        return list != null && !list.isEmpty();
    }

    private void toggleSelection(EBrowseSort sort, int position, MediaItem item) {
        HashMap<EBrowseSort, ArrayList<Integer>> map = new HashMap<>(selectedItems.getValue());
        ArrayList<Integer> list = map.get(sort) != null ? new ArrayList<>(map.get(sort)) : new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>(getSelectedLabels(sort));
        ArrayList<MediaItem> media = new ArrayList<>(selectedMedia.getOrDefault(sort, new ArrayList<>()));
        if (list.contains(position)) {
            list.remove(Integer.valueOf(position));
            if (item != null) labels.remove(item.label);
            media.remove(item);
        } else {
            list.add(position);
            if (item != null && item.label != null) labels.add(item.label);
            media.add(item);
        }
        map.put(sort, list);
        selectedMedia.put(sort, media);
        selectedLabels.put(sort, labels);
        postSelection(map);
    }

    private void postSelection(HashMap<EBrowseSort, ArrayList<Integer>> map) {
        selectedMedia.keySet().retainAll(map.keySet());
        selectedItems.postValue(map);
        itemInfoMap.postValue(map);
    }

    /**
     * A confirmed single tap (tap to select, double tap to play): opens a container while nothing
     * is selected, shows the menu of an input or radio station, and otherwise selects or deselects
     * the item.
     */
    public void selectItem(EBrowseSort sort, int position, MediaItem item) {
        if (!isSelecting(sort) && isContainer(sort, item)) {
            openItem(item);
        } else if (item instanceof LocalItem || item instanceof IndexedEntry) {
            showItemMenu(sort, position, item, -1, -1);
        } else {
            toggleSelection(sort, position, item);
        }
    }

    /**
     * A direct tap or a double tap: toggles the item while items are selected, opens a container
     * or a library group, and otherwise plays the item now.
     */
    public void playItem(EBrowseSort sort, int position, MediaItem item) {
        if (isSelecting(sort)) {
            toggleSelection(sort, position, item);
        } else if (isContainer(sort, item)) {
            openItem(item);
        } else if (librarySorts.contains(sort) && item instanceof PlaylistRecord && getBrowseType(sort) != BrowseType.SONG) {
            // A library album, artist or other group opens in the sort's song view, at its songs.
            lastItem = item;
            onSwitchOptionClicked(BrowseType.SONG);
        } else if (item instanceof LocalItem) {
            // An input is played by switching the renderer to it; size holds its index.
            LuminController.getInstance().SetSourcebyIndex(((LocalItem) item).size);
        } else if (item instanceof IndexedEntry) {
            // A radio station is played by switching the renderer to its preset.
            RendererController.getInstance().switchRadioChannel(((IndexedEntry) item).position);
        } else {
            // App options: a tap plays now or later; a library song takes its album along always (Full), in the
            // album tab's song list (Auto) or never (Off)
            int withAlbum = settings().getPlayWithAlbum();
            queue(new ArrayList<>(Arrays.asList(item)), settings().getPlayNow() ? QueueMode.NOW : QueueMode.LATER,
                    librarySorts.contains(sort) && item instanceof BrowsableItem && !(item instanceof PlaylistRecord)
                            && (withAlbum == TapPlayMode.TAP_PLAY_WITH_ALBUM_FULL.getCode()
                            || withAlbum == TapPlayMode.TAP_PLAY_WITH_ALBUM_AUTO.getCode() && sort == EBrowseSort.ALBUM));
        }
    }

    /** Long press: opens the item menu (BrowseItemDialog) at the touch point. */
    public void showItemMenu(EBrowseSort sort, int position, MediaItem item, int x, int y) {
        if (item == null) return;
        // A row of the song list is a record of one track; the menu is the track's.
        if (sort == EBrowseSort.SONG && item instanceof PlaylistRecord && ((PlaylistRecord) item).getTracks().size() == 1)
            item = (MediaItem) ((PlaylistRecord) item).getTracks().get(0);
        NowPlayingState.HistoryConfig config = new NowPlayingState.HistoryConfig();
        config.screen = item;
        config.entry = mediaTypeOf(sort, item);
        config.title = serverUUID;
        config.index = x;
        config.count = y;
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(config);
        selectedItem.postValue(item);
    }

    /** Whether tapping item opens it as a step of its tab rather than playing it. */
    private boolean isContainer(EBrowseSort sort, MediaItem item) {
        if (item == null) return false;
        if (librarySorts.contains(sort)) return false;
        if (item instanceof TrackItem || item instanceof LocalItem || item instanceof AlbumRef || item instanceof AlbumEntry
                || item instanceof ContentItem && ((ContentItem) item).contentType == ContentItem.ContentType.TRACK) {
            return false;
        }
        if (sort == EBrowseSort.UPNP || sort == EBrowseSort.USB) return UpnpClass.fromLabel(item.remark) != UpnpClass.AUDIO_ITEM;
        return sort == EBrowseSort.TIDAL || sort == EBrowseSort.VELTABEX || sort == EBrowseSort.AMAZON || sort == EBrowseSort.BRIVALOR;
    }

    private static MediaType mediaTypeOf(EBrowseSort sort, MediaItem item) {
        if (sort == null) return MediaType.SONG;
        switch (sort) {
            case RADIO:
                return MediaType.RADIO;
            case INPUT:
                return MediaType.INPUT;
            case UPNP:
            case USB: {
                UpnpClass upnpClass = UpnpClass.fromLabel(item.remark);
                return upnpClass == UpnpClass.AUDIO_ITEM ? MediaType.UPNP_SONG
                        : upnpClass == UpnpClass.AUDIO_ALBUM ? MediaType.UPNP_ALBUM : MediaType.UPNP_CONTAINER;
            }
            case TIDAL:
                return item instanceof TrackItem ? MediaType.TIDAL_SONG : MediaType.TIDAL_CONTAINER;
            case VELTABEX:
                return item instanceof TrackItem ? MediaType.VELTABEX_SONG : MediaType.VELTABEX_CONTAINER;
            case AMAZON:
                // as the now-playing menu tells them: a mix and a playlist have menus of their own
                return item instanceof TrackItem ? MediaType.AMAZON_SONG : AmazonSource.getInstance().isMix(item) ? MediaType.AMAZON_MIX
                        : AmazonSource.getInstance().isPlaylist(item) ? MediaType.AMAZON_PLAYLIST : MediaType.AMAZON_CONTAINER;
            case BRIVALOR:
                return item instanceof TrackItem ? MediaType.BRIVALOR_SONG : MediaType.BRIVALOR_CONTAINER;
            default:
                return item instanceof PlaylistRecord ? MediaType.ALBUM : MediaType.SONG;
        }
    }

    /**
     * Opens item in its tab: a step into a folder, a service container or a search result, which
     * becomes a step of the browse history.
     */
    public void openItem(MediaItem item) {
        if (item instanceof SortedItem) {
            // A row of the item menu (album, artist, genre, year...) shows its library sort filtered by the row.
            setSearchText(((SortedItem) item).sortOrder, ((SortedItem) item).albumName2);
            switchSort(((SortedItem) item).sortOrder, true);
            return;
        }
        EBrowseSort sort = displaySort == EBrowseSort.USB ? EBrowseSort.UPNP : displaySort;
        if (item == null || sort == null) return;
        rememberCurrentItem();
        boolean started;
        switch (sort) {
            case UPNP:
                started = browseManager.pushUpnpItem(item, pageListener);
                break;
            case TIDAL:
                started = browseManager.pushTidalItem(item, pageListener);
                break;
            case VELTABEX:
                started = browseManager.pushVeltabexItem(item, pageListener);
                break;
            case AMAZON:
                started = browseManager.pushAmazonItem(item, pageListener);
                break;
            case BRIVALOR:
                started = browseManager.pushBrivalorItem(item, pageListener);
                break;
            default:
                started = false;
                break;
        }
        if (started) {
            history.push(new BrowseEntry(sort, getBrowseType(sort), getSortPosition(sort), item), browseManager);
            scrollToTop.postValue(true);
        }
    }

    //==============================================================================================
    // per-source history lists (history dialogs)
    //==============================================================================================

    public ArrayList<MediaItem> getSortList(EBrowseSort sort) {
        ArrayList list = null;
        if (sort != null) {
            switch (sort) {
                case TIDAL: list = browseManager.getTidalItems(); break;
                case VELTABEX: list = browseManager.getVeltabexItems(); break;
                case AMAZON: list = browseManager.snapshotAmazonItems(); break;
                case BRIVALOR: list = browseManager.getBrivalorItems(); break;
                case UPNP: case USB: list = browseManager.getUpnpItems(); break;
                default: break;
            }
        }
        return list != null ? new ArrayList<MediaItem>(list) : new ArrayList<>();
    }

    public int getSortPosition(EBrowseSort sort) {
        if (sort == null) return -1;
        switch (sort) {
            case TIDAL: return browseManager.getTidalIndex();
            case VELTABEX: return browseManager.getVeltabexIndex();
            case AMAZON: return browseManager.getAmazonIndex();
            case BRIVALOR: return browseManager.getBrivalorIndex();
            case UPNP: case USB: return browseManager.getUpnpIndex();
            default: return browseManager.getSortIndex(sort);
        }
    }

    /** The item open in the tab of sort, or null at its root. */
    public MediaItem getSortItem(EBrowseSort sort) {
        if (sort == null) return null;
        switch (sort) {
            case TIDAL: return browseManager.currentTidalItem();
            case VELTABEX: return browseManager.currentVeltabexItem();
            case AMAZON: return browseManager.getAmazonCurrentItem();
            case BRIVALOR: return browseManager.currentBrivalorItem();
            case UPNP: case USB: return browseManager.currentUpnpItem();
            default: return null;
        }
    }

    /** Jumps to a step of the history list of sort. */
    public void selectSortItem(EBrowseSort sort, MediaItem item) {
        int index = getSortList(sort).indexOf(item);
        if (index >= 0) selectSortIndex(sort, index);
    }

    private boolean selectSortIndex(EBrowseSort sort, int index) {
        boolean done;
        switch (sort) {
            case TIDAL: done = browseManager.selectTidalIndex(index, pageListener); break;
            case VELTABEX: done = browseManager.selectVeltabexIndex(index, pageListener); break;
            case AMAZON: done = browseManager.selectAmazonIndex(index, pageListener); break;
            case BRIVALOR: done = browseManager.selectBrivalorIndex(index, pageListener); break;
            case UPNP: case USB: done = browseManager.selectUpnpIndex(index, pageListener); break;
            default: done = false; break;
        }
        if (done) selectedSort.postValue(sort);
        return done;
    }

    /** The order of the open Tidal or Veltabex list, or null where the tab has none. */
    public Object getSortOrder(EBrowseSort sort) {
        MediaItem item = getSortItem(sort);
        if (sort == EBrowseSort.TIDAL && item instanceof BrowseRequest && ((BrowseRequest) item).itemType != null) {
            return settings().getTidalOrder(((BrowseRequest) item).itemType);
        }
        if (sort == EBrowseSort.VELTABEX && item instanceof BrowseRequest2) {
            BrowseRequest2 request = (BrowseRequest2) item;
            return settings().getVeltabexOrder(request.type, request.sourceType);
        }
        return null;
    }

    public void selectSortKey(BrowseRequest.SortKey key) {
        MediaItem item = getSortItem(EBrowseSort.TIDAL);
        if (item instanceof BrowseRequest && ((BrowseRequest) item).itemType != null) {
            settings().setTidalOrder(((BrowseRequest) item).itemType, key);
            browseManager.refreshTidal(pageListener, true);
        }
        NowPlayingState.getInstance().showTidalOrderListPopUp.postValue(false);
    }

    public void onSortOrderClick(BrowseRequest2.OrderField field) {
        MediaItem item = getSortItem(EBrowseSort.VELTABEX);
        if (item instanceof BrowseRequest2) {
            BrowseRequest2 request = (BrowseRequest2) item;
            settings().setVeltabexOrder(request.type, request.sourceType, field);
            browseManager.refreshVeltabex(pageListener, true, true);
        }
        NowPlayingState.getInstance().showVeltabexOrderListPopUp.postValue(false);
    }

    public SubscriptionType getAmazonSubscription() {
        return AmazonSource.getInstance().getSubscriptionType();
    }

    //==============================================================================================
    // title, navigation and history (BrowseFragment)
    //==============================================================================================

    public boolean hasNavigationItem(EBrowseSort sort) {
        return getSortItem(sort) != null;
    }

    public MediaItem getCurrentItem(EBrowseSort sort) {
        return getSortItem(sort);
    }

    public int getCurrentItemHash(EBrowseSort sort) {
        MediaItem item = getSortItem(sort);
        return item != null ? System.identityHashCode(item) : -1;
    }

    public boolean isSearchResult(EBrowseSort sort) {
        MediaItem item = getSortItem(sort);
        return item instanceof BrowseRequest && ((BrowseRequest) item).searchTerm != null
                || item instanceof BrowseRequest2 && ((BrowseRequest2) item).searchText != null;
    }

    public boolean isAtRoot(EBrowseSort sort) {
        return getSortPosition(sort) <= 0;
    }

    public void onNavigationChanged(EBrowseSort sort) {
        selectedLabels.remove(sort);
        HashMap<EBrowseSort, ArrayList<Integer>> map = new HashMap<>(selectedItems.getValue());
        map.remove(sort);
        postSelection(map);
    }

    public boolean isOffline(EBrowseSort sort) {
        return usesServerDb(sort) && settings().serverIsOfflineMode();
    }

    public boolean usesServerDb(EBrowseSort sort) {
        return librarySorts.contains(sort) || sort == EBrowseSort.LOADING;
    }

    public String getUpnpTitle() {
        MediaItem item = getSortItem(EBrowseSort.UPNP);
        if (item != null && item.name != null) return item.name;
        DeviceDetails server = RendererController.getInstance().getCurrentServer();
        return server != null ? server.friendlyName : "";
    }

    public boolean showItemCount(EBrowseSort sort) {
        return librarySorts.contains(sort);
    }

    /** The list keeps room for the music panel unless the now-playing view is full screen. */
    public boolean showPanelPadding() {
        return !settings().getShowFullScreenNowPlaying();
    }

    /** The back step of the title bar: one step up in the tab of the shown sort. */
    public void onBackClicked() {
        EBrowseSort sort = displaySort;
        int index = getSortPosition(sort);
        if (index > 0) selectSortIndex(sort, index - 1);
    }

    /** The title opens the history list of the shown tab. */
    public void onTitleClicked() {
        if (displaySort == null) return;
        switch (displaySort) {
            case TIDAL: NowPlayingState.getInstance().showTidalHistoryListPopUp.postValue(true); break;
            case VELTABEX: NowPlayingState.getInstance().showVeltabexHistoryListPopUp.postValue(true); break;
            case AMAZON: NowPlayingState.getInstance().showAmazonHistoryListPopUp.postValue(true); break;
            case BRIVALOR: NowPlayingState.getInstance().showBrivalorHistoryListPopUp.postValue(true); break;
            case UPNP: case USB: NowPlayingState.getInstance().showUpnpHistoryListPopUp.postValue(true); break;
            default: break;
        }
    }

    public void onOrderClicked() {
        if (displaySort == EBrowseSort.TIDAL) NowPlayingState.getInstance().showTidalOrderListPopUp.postValue(true);
        else if (displaySort == EBrowseSort.VELTABEX) NowPlayingState.getInstance().showVeltabexOrderListPopUp.postValue(true);
    }

    /** History back: shows the sort, view type and level of the previous step. */
    public void onBackButtonClicked() {
        showEntry(history.goBack(browseManager));
    }

    /** History forward. */
    public void onUndoBackClicked() {
        showEntry(history.goForward(browseManager));
    }

    private void showEntry(BrowseEntry entry) {
        if (entry == null) return;
        if (entry.switchState != null) browseTypes.put(entry.sort, entry.switchState);
        if (!selectSortIndex(entry.sort, entry.index)) selectedSort.postValue(entry.sort);
        refreshSwitchEvent.postValue(true);
    }

    public void onTouchDown() {
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);
    }

    public void onMaxClicked() {
        AppSettings settings = settings();
        settings.setTabletFullScreen(!settings.getTabletFullScreen());
    }

    public void onSettingClicked() {
        NowPlayingState.getInstance().openSettingsRootForPlayer();
    }

    public void contract() {
        if (settings().getTabletFullScreen()) settings().setTabletFullScreen(false);
    }

    //==============================================================================================
    // search, filter and find
    //==============================================================================================

    public String getSearchText(EBrowseSort sort) {
        String text = searchTexts.get(sort);
        return text != null ? text : "";
    }

    public void setSearchText(EBrowseSort sort, String text) {
        if (sort == null || TextUtils.equals(getSearchText(sort), text)) return;
        searchTexts.put(sort, text);
        searchError.postValue(false);
        findPositions.remove(sort);
        if (searchMode.getValue() == SearchMode.Filter) {
            history.updateLastEntry(sort, text);
            applyFilter(sort);
            if (usesSharedFilter(sort)) sharedFilterText.postValue(text);
            else filterText.postValue(text);
        }
    }

    public void updateSearchMode() {
        // The setting holds a FilterMode code; only the streaming tabs search on their service.
        SearchMode mode = settings().getSearchMode() == FilterMode.FIND.code ? SearchMode.Find : SearchMode.Filter;
        if (isServiceSort(displaySort)) mode = SearchMode.Search;
        if (displaySort == null || displaySort == EBrowseSort.LOADING || displaySort == EBrowseSort.SPOTIFY
                || displaySort == EBrowseSort.INPUT) {
            mode = null;
        }
        if (mode != searchMode.getValue()) searchMode.setValue(mode);
    }

    /** The streaming tabs, whose search box searches their service. */
    private static boolean isServiceSort(EBrowseSort sort) {
        return sort == EBrowseSort.TIDAL || sort == EBrowseSort.VELTABEX || sort == EBrowseSort.AMAZON || sort == EBrowseSort.BRIVALOR;
    }

    public boolean isFindAvailable(EBrowseSort sort) {
        return sort != null && sort != EBrowseSort.INPUT && sort != EBrowseSort.SPOTIFY && sort != EBrowseSort.LOADING;
    }

    /**
     * The search action: a service or folder search opens its results as a step, a filter reloads
     * the list and find moves to the first match.
     */
    public void search(EBrowseSort sort, String text) {
        setSearchText(sort, text);
        SearchMode mode = isServiceSort(sort) ? SearchMode.Search : searchMode.getValue();
        if (mode == SearchMode.Find) {
            findPositions.remove(sort);
            findNext();
            return;
        }
        if (mode == SearchMode.Filter || TextUtils.isEmpty(text)) {
            applyFilter(sort);
            return;
        }
        history.addSearch(text);
        switch (sort) {
            case TIDAL: browseManager.searchTidal(text, pageListener); break;
            case VELTABEX: browseManager.searchVeltabex(text, pageListener); break;
            case BRIVALOR: browseManager.searchBrivalor(text, pageListener); break;
            case AMAZON: browseManager.openAmazonEntry(text, pageListener); break;
            default:
                applyFilter(sort);
                break;
        }
    }

    public void findNext() {
        find(1);
    }

    public void findPrevious() {
        find(-1);
    }

    /**
     * Moves to the next or previous row of the shown list whose title contains the search text. A
     * song view's rows are its groups and their tracks; a track the list has not shown yet is
     * named from the library, so the rows are walked off the main thread, one find at a time.
     */
    private void find(int step) {
        EBrowseSort sort = displaySort;
        BrowsePage page = browsePage.getValue();
        String text = getSearchText(sort).toLowerCase();
        if (page == null || page.sort != sort || text.isEmpty()) return;
        boolean songView = librarySorts.contains(sort) && getBrowseType(sort) == BrowseType.SONG;
        ArrayList<MediaItem> rows = new ArrayList<>();
        synchronized (page.items) {
            for (Object item : page.items) {
                if (!songView || sort != EBrowseSort.SONG) rows.add((MediaItem) item);
                if (songView && item instanceof PlaylistRecord) rows.addAll(((PlaylistRecord) item).getTracks());
            }
        }
        finder.execute(() -> {
            Integer last = findPositions.get(sort);
            int start = last != null ? last : (step > 0 ? -1 : rows.size());
            for (int i = start + step; i >= 0 && i < rows.size(); i += step) {
                MediaItem item = rows.get(i);
                String title = item.name != null ? item.name : item.title;
                if (item instanceof PlaylistRecord) {
                    // A library row is named by title3.
                    title = ((PlaylistRecord) item).title3;
                } else if (item instanceof BrowsableItem && !((BrowsableItem) item).isLocal) {
                    MediaItem track = RendererController.getInstance().getDatabase().getItem(((BrowsableItem) item).trackId);
                    title = track != null ? track.name : null;
                }
                if (title != null && title.toLowerCase().contains(text)) {
                    findPositions.put(sort, i);
                    searchError.postValue(false);
                    // the song view finds its row by the item, the other lists by the position
                    if (songView) itemUpdatedLive.postValue(item);
                    else scrollPosition.postValue(i);
                    return;
                }
            }
            // No further match: a first search with none marks the text red.
            if (last == null) searchError.postValue(true);
        });
    }

    //==============================================================================================
    // queue (multi-select bar, random queue and replace)
    //==============================================================================================

    private enum QueueMode { NOW, NEXT, LATER, REPLACE }

    public void playNow() {
        queue(selectedMediaItems(), QueueMode.NOW);
        cancelSelection();
    }

    public void playNext() {
        queue(selectedMediaItems(), QueueMode.NEXT);
        cancelSelection();
    }

    public void playLater() {
        queue(selectedMediaItems(), QueueMode.LATER);
        cancelSelection();
    }

    /** Replacing the queue asks first. */
    public void replaceSelected() {
        showReplaceDialog.postValue(true);
    }

    public void replacePlaylist() {
        queue(selectedMediaItems(), QueueMode.REPLACE);
        cancelSelection();
        showReplaceDialog.postValue(null);
    }

    public boolean canSelectAll() {
        return librarySorts.contains(displaySort);
    }

    public void selectAll() {
        BrowsePage page = browsePage.getValue();
        if (page == null || page.sort != displaySort) return;
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<MediaItem> media = rows(page);
        for (MediaItem item : media) {
            positions.add(positions.size());
            if (item.label != null) labels.add(item.label);
        }
        selectedMedia.put(displaySort, media);
        HashMap<EBrowseSort, ArrayList<Integer>> map = new HashMap<>(selectedItems.getValue());
        map.put(displaySort, positions);
        selectedLabels.put(displaySort, labels);
        postSelection(map);
    }

    public void cancelSelection() {
        selectedLabels.clear();
        postSelection(new HashMap<>());
    }

    public boolean canCreateRandomQueue(EBrowseSort sort) {
        return librarySorts.contains(sort);
    }

    public boolean isRandomAlbumQueue(EBrowseSort sort) {
        return sort != EBrowseSort.SONG;
    }

    public void onRandomClicked() {
        showRandomQueueDialog.postValue(displaySort);
    }

    /** Replaces the queue with the shown list's items in random order. */
    public void createRandomQueue() {
        BrowsePage page = browsePage.getValue();
        if (page != null && page.sort == displaySort) {
            ArrayList<MediaItem> items = rows(page);
            java.util.Collections.shuffle(items);
            queue(items, QueueMode.REPLACE);
        }
        showRandomQueueDialog.postValue(null);
    }

    /** The page's items as its rows: the SONG tab's rows are its letter groups' tracks (BrowseViewModel.copyWithTracks). */
    private static ArrayList<MediaItem> rows(BrowsePage page) {
        ArrayList<MediaItem> rows = new ArrayList<>();
        synchronized (page.items) {
            for (Object item : page.items) {
                if (page.sort == EBrowseSort.SONG && item instanceof PlaylistRecord) rows.addAll(((PlaylistRecord) item).getTracks());
                else rows.add((MediaItem) item);
            }
        }
        return rows;
    }

    private ArrayList<MediaItem> selectedMediaItems() {
        return new ArrayList<>(selectedMedia.getOrDefault(displaySort, new ArrayList<>()));
    }

    private void queue(ArrayList<MediaItem> items, QueueMode mode) {
        queue(items, mode, false);
    }

    /**
     * Hands the items to the renderer's queue. Tracks go by their renderer URI; an album or group
     * record goes by its tracks, which are looked up in the server database. withAlbum: the one
     * library song goes with its album's songs, and NOW plays from it.
     */
    private void queue(ArrayList<MediaItem> items, QueueMode mode, boolean withAlbum) {
        if (items.isEmpty()) return;
        new Thread(() -> {
            RendererController controller = RendererController.getInstance();
            // each song once, also one selected beside its album
            java.util.LinkedHashSet<String> uris = new java.util.LinkedHashSet<>();
            int from = 0;
            for (MediaItem item : withAlbum ? albumOf((BrowsableItem) items.get(0)) : items) {
                if (item == items.get(0)) from = uris.size();
                // a record goes by its tracks; a library track, read or not yet (a SONG tab row), by the database's
                for (Object child : item instanceof PlaylistRecord ? ((PlaylistRecord) item).getTracks() : Arrays.asList(item)) {
                    MediaItem found = (MediaItem) child;
                    if (found instanceof BrowsableItem && !((BrowsableItem) found).isLocal && ((BrowsableItem) found).trackId != null)
                        found = controller.getDatabase().getItem(((BrowsableItem) found).trackId);
                    if (found != null && !TextUtils.isEmpty(found.label)) uris.add(controller.getItemUri(found));
                }
            }
            if (uris.isEmpty()) return;
            String[] array = uris.toArray(new String[0]);
            switch (mode) {
                case NOW:
                    // the songs before the one played first are added first, so the album keeps its order
                    if (from > 0) controller.addToQueue(Arrays.copyOfRange(array, 0, from));
                    controller.playNow(Arrays.copyOfRange(array, from, array.length));
                    break;
                case NEXT: controller.playNext(array); break;
                case LATER: controller.addToQueue(array); break;
                case REPLACE: controller.replaceQueue(array); break;
            }
        }).start();
    }

    /** The songs of the library song's album, in the album's order, with the song itself among them; else the song alone. */
    private ArrayList<MediaItem> albumOf(BrowsableItem song) {
        DisplayDataObject albums = browseManager.queryDisplayData(EBrowseSort.ALBUM, null, null, null);
        for (PlaylistRecord album : PlaylistRecord.fromRows(albums != null ? albums.getSectionKey() : null)) {
            int at = Arrays.asList(album.splitTrackIds()).indexOf(song.trackId);
            if (at < 0) continue;
            ArrayList<MediaItem> songs = new ArrayList<>(album.getTracks());
            songs.set(at, song);
            return songs;
        }
        return new ArrayList<>(Arrays.asList(song));
    }

    //==============================================================================================
    // item details and artwork (view holders)
    //==============================================================================================

    /** Fills in a record's or track's details from the server database, then refreshes it. */
    public void requestDetails(BrowsableItem item) {
        if (item != null && !item.isLocal) {
            browseManager.loadItemDetails(item, false, () -> updatedItem.postValue(item));
        }
    }

    /** Looks up missing album art and artist of item, then refreshes it. */
    public void requestArtwork(MediaItem item) {
        if (item != null) browseManager.requestAlbumArt(item, () -> updatedItem.postValue(item));
    }

    //==============================================================================================
    // playlists and inputs (MainActivity rename pop-up, MusicSourceDialog, BrowseItemDialog)
    //==============================================================================================

    /** Renames a Veltabex playlist; an empty name is refused and keeps the pop-up open. */
    public boolean renamePlaylist(PlaylistItem playlist, String name) {
        if (TextUtils.isEmpty(name.trim())) return false;
        VeltabexBrowser.getInstance().renamePlaylist(playlist.playlistId, name);
        return true;
    }

    /** Renames a Tidal playlist, keeping its description. */
    public boolean renameRequest(PlaylistRequest request, String name) {
        if (TextUtils.isEmpty(name.trim())) return false;
        DataLoader.getActiveInstance().renamePlaylist(request.playlistName, name, request.subtitle);
        return true;
    }

    /** Sets the label of a renderer input; the renderer takes at most 47 bytes. */
    public boolean renameInput(LocalItem input, String name) {
        if (TextUtils.isEmpty(name.trim()) || name.getBytes().length > 47) return false;
        LuminController.getInstance().setInputLabel(input.size, name);
        return true;
    }

    /**
     * Loads the user's playlists of the source's service for MusicSourceDialog. Returns false when
     * the service has no list to offer.
     */
    public boolean startLoading(NowPlayingState.BrowseRequest source) {
        if (source.sort == EBrowseSort.TIDAL) {
            DataLoader.getActiveInstance().loadPagedItems(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES)
                    .withItemType(BrowseRequest.ItemType.USER_PLAYLIST), page -> itemsLive.postValue(playlistRows(page)));
            return true;
        }
        if (source.sort == EBrowseSort.VELTABEX) {
            VeltabexBrowser.getInstance().loadUserPlaylists(items -> itemsLive.postValue(playlistRows(items)));
            return true;
        }
        return false;
    }

    /**
     * The rows of the playlist picker: "new playlist" (null) first, then the playlists, given as a
     * page (Tidal) or as its list (Veltabex).
     */
    private static ArrayList playlistRows(Object result) {
        ArrayList rows = new ArrayList();
        rows.add(null);
        List items = result instanceof BrowsePage ? ((BrowsePage) result).items : (List) result;
        if (items != null) {
            synchronized (items) {
                rows.addAll(items);
            }
        }
        return rows;
    }

    /** Adds the item chosen for MusicSourceDialog to an existing Veltabex playlist. */
    public void addToPlaylist(MediaItem item, long playlistId) {
        VeltabexBrowser browser = VeltabexBrowser.getInstance();
        if (item instanceof AlbumEntry) {
            browser.addTrackToPlaylist(playlistId, (AlbumEntry) item, null);
        } else if (item instanceof AlbumRequest) {
            browser.loadAlbumTracks(playlistId, (AlbumRequest) item, null);
        } else if (item != null) {
            browser.loadBrowseItem(item, page -> browser.addTracksById(playlistId, ((BrowsePage) page).items, null));
        }
    }

    /** Adds the item chosen for MusicSourceDialog to an existing Tidal playlist. */
    public void addToPlaylist(MediaItem item, String playlistUuid) {
        if (item instanceof AlbumRef) {
            DataLoader.getActiveInstance().addSingleTrack(playlistUuid, (AlbumRef) item);
        } else if (item instanceof AlbumSummary) {
            DataLoader.getActiveInstance().loadPlaylist(playlistUuid, (AlbumSummary) item);
        }
    }

    /** The item menu's "add to playlist": opens MusicSourceDialog for the item's service. */
    public void addToPlaylist(MediaItem item) {
        NowPlayingState.BrowseRequest request = new NowPlayingState.BrowseRequest();
        request.screen = item;
        request.sort = item instanceof RequestBase ? EBrowseSort.VELTABEX : EBrowseSort.TIDAL;
        NowPlayingState.getInstance().showPlaylistListPopUp.postValue(request);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /** Removes a track from the open Tidal playlist, by its position in the list. */
    public void removeTidalTrack(MediaContainer item) {
        MediaItem playlist = getSortItem(EBrowseSort.TIDAL);
        BrowsePage page = browsePage.getValue();
        if (playlist instanceof PlaylistRequest && page != null && page.sort == EBrowseSort.TIDAL) {
            int index;
            synchronized (page.items) {
                index = page.items.indexOf(item);
            }
            if (index >= 0) {
                ArrayList<Integer> indexes = new ArrayList<>(Arrays.asList(index));
                DataLoader.getActiveInstance().fetchPage(((PlaylistRequest) playlist).playlistName, null, indexes,
                        done -> browseManager.refreshTidal(pageListener, true));
            }
        }
    }

    /** Removes a track from the open Veltabex playlist. */
    public void removeVeltabexTrack(RequestBase item) {
        MediaItem playlist = getSortItem(EBrowseSort.VELTABEX);
        if (playlist instanceof PlaylistItem && item instanceof AlbumEntry) {
            VeltabexBrowser.getInstance().removeTrackFromPlaylist(((PlaylistItem) playlist).playlistId, (AlbumEntry) item);
        }
    }

    //==============================================================================================
    // Spotify tab
    //==============================================================================================

    public void onMoreClick() {
        NowPlayingState.getInstance().showSpotifyConfirm.postValue(true);
    }

    public void onGetClick() {
        NowPlayingState.getInstance().setSpotifyMode(NowPlayingState.SpotifyMode.GOOGLE_PLAY_SPOTIFY);
    }

    @Override
    protected void onCleared() {
        handler.removeCallbacksAndMessages(null);
        finder.shutdown();
        super.onCleared();
    }
}
