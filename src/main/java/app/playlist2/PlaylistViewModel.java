/*
 * Maintains the two playlist views behind the playlist screen and publishes them as LiveData for
 * the fragment. One view is the renderer queue, read by song id from RendererController into
 * rawItems and songIds; the other is the Amazon list, pushed in through updateAmazonPlaylist. Both
 * are turned into display lists where a QueueItem header is placed before each run of songs that
 * QueueItem.isSameItem treats as one group. Index helpers translate between display positions
 * (headers included) and song indices for playing, moving and removing songs. Delayed reload,
 * refresh and resubscribe work runs as Runnables on one main-thread Handler, and each schedule
 * call cancels its own pending copy first.
 */
package app.playlist2;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.amazon.AmazonSource;
import app.browse2.BaseItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.QueueItem;
import app.browse2.RequestBase;
import app.browse2.TrackItem;
import app.device.SourceType;
import app.model.Callback2;
import app.model.MediaType;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import util.log.Logger2;

import java.io.File;
import java.util.ArrayList;

public class PlaylistViewModel extends ViewModel {

    public static final String TAG = "z1.p";

    // ========== LiveData (Fragment UI reactive bindings) ==========
    // Display list with group headers
    public MutableLiveData<ArrayList> itemsLive = new MutableLiveData<>();
    // Controls filter bar visibility
    public MutableLiveData<Boolean> filterVisibleLive = new MutableLiveData<>();
    // Group-by-album toggle state
    public MutableLiveData groupingLive = new MutableLiveData();

    /**
     * When true, loadRunnable does nothing and syncCurrentIndex schedules no reload; removeItem
     * sets it just before asking the renderer to remove songs, and loadPlaylistData clears it on
     * every run.
     */
    public boolean skipPendingLoad;
    /**
     * Holds the last reload decision made by loadPlaylistData, so showView can schedule another
     * load when the previous one found missing or too few songs.
     */
    public boolean needsReload = false;
    /**
     * Empties the normal playlist state and the index cache; position goes back to 0 rather than
     * -1, while currentIndexLive is posted null.
     */
    public void reset() {
        rawItems = new ArrayList();
        songIds = new ArrayList();
        cachedIndexKey = -1;
        cachedIndexResult = -1;
        publishItems(new ArrayList());
        position = 0;
        currentIndexLive.postValue(null);
        reloading = false;
    }

    /**
     * Created lazily on the main looper, so every delayed Runnable in this class runs on the main
     * thread, and each cancel call reaches the same Handler that posted it.
     */
    public final Handler getHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
    public boolean isFilterActive() {
        return filterActive;
    }
    public Handler mainHandler;

    public Callback2 sourceListener;
    /**
     * One-entry cache for cachedIndexFor: the last raw position asked for and its display index;
     * both go back to -1 whenever rawItems or displayItems are rebuilt.
     */
    public int cachedIndexKey = -1;
    public int cachedIndexResult = -1;
    /**
     * Songs of the Amazon list without headers; amazonDisplayItems holds the same songs with
     * headers, and the two are always replaced or cleared together.
     */
    public ArrayList amazonItems;
    public ArrayList amazonDisplayItems;
    /**
     * Set once loadAmazonReadList has compared the list against the stored read-list indices;
     * scheduleRefresh clears it so the next refresh checks again.
     */
    public boolean amazonLoaded;


    /**
     * True while resubscribeRunnable is posted, so loadPlaylistData does not keep pushing the 15
     * second resubscribe timer back on every retry.
     */
    public boolean resubscribePending;

    /**
     * Last source passed to notifySourceChanged; null until the first call, and the source
     * listener treats null like an Amazon or unknown source.
     */
    public SourceType currentSource;

    /**
     * Inclusive bounds of a group's songs, given as indices into rawItems; buildRange fills it and
     * callers skip it when either bound is negative.
     */
    public class Range {
        public int start;
        public int end;
    }
    /**
     * Asks the renderer to start watching again after a load keeps coming back with fewer songs
     * than expected, and clears the pending flag once it has run.
     */
    public final Runnable resubscribeRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.i(TAG, "Resubscribe service");
            RendererController.getInstance().startRendererWatch();
            resubscribePending = false;
        }
    };
    public MutableLiveData<Integer> currentIndexLive = new MutableLiveData<>();


    /**
     * Display index last posted by syncCurrentPosition; it suppresses repeated posts of the same
     * index unless a sync is forced.
     */
    public int currentIndex = -1;
    public MutableLiveData amazonIndexLive = new MutableLiveData();
    public MutableLiveData<ArrayList> amazonItemsLive = new MutableLiveData<>();
    public MutableLiveData amazonPositionLive = new MutableLiveData();
    /**
     * Index of the playing song in amazonItems (not a display index), stored by setPosition even
     * when it is out of range.
     */
    public int amazonPosition;

    /**
     * Display index last posted to amazonPositionLive, compared in syncAmazonPosition to skip
     * unchanged posts.
     */
    public int amazonHighlight;

    // Confirm Clear events
    public MutableLiveData confirmClearLive = new MutableLiveData();
    public MutableLiveData confirmClearAmazonLive = new MutableLiveData();

    // Amazon playlist active
    public boolean amazonMode = false;
    public MutableLiveData amazonModeLive = new MutableLiveData();

    /**
     * Flipped by toggleShuffle; together with amazonMode it chooses which list is shown (see
     * isAmazonPlaylistActive).
     */
    public boolean filterActive = false;

    public MutableLiveData shuffleLive = new MutableLiveData();


    /**
     * True from the moment a move request is sent to the renderer until the next loadPlaylistData
     * finishes.
     */
    public boolean reloading;

    /**
     * Last list handed to publishItems: songs of rawItems with QueueItem headers placed in
     * between, so its indices differ from rawItems indices.
     */
    public ArrayList displayItems;
    /**
     * rawItems and songIds are parallel: songIds.get(i) is the renderer id of rawItems.get(i);
     * songIdAt, moveItem and removeItem refuse to act when their sizes differ.
     */
    public ArrayList rawItems, songIds;
    /**
     * Index of the playing song in rawItems, or -1 when the renderer's index lies outside the
     * list.
     */
    public int position;

    /**
     * Posted one second after each Amazon list update, so the read-list check runs once the list
     * has settled.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAmazonReadList();
        }
    };

    public boolean rendererActive;
    /**
     * Skips the load when a removal is in flight, so a reload does not overwrite the locally
     * trimmed lists before the renderer has applied the change.
     */
    public final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!skipPendingLoad) {
                loadPlaylistData();
            }
        }
    };

    // View state flags
    public boolean detached;
    public Parcelable savedState, savedAmazonState;

    // ========== Init ==========

    public void init() {

        // Applies the saved group-by-album setting and attaches the shared source listener to
        // AmazonSource.
        setGroupByAlbum(
                ConfigManager.getInstance().getAppConfig().getGroupByAlbumInPlaylist());
        AmazonSource.getInstance().addUrlListener(getSourceListener());
    }

    /**
     * Removes the listener instance that init added; getSourceListener returns the same object
     * both times, which is what lets the removal match.
     */
    public void registerSourceListener() {
        AmazonSource.getInstance().removeUrlListener(getSourceListener());
    }

    // ========== Fragment lifecycle ==========

    public void showView() {
        // The 500 ms delay lets the view settle before reloading; nothing is scheduled when the
        // last load found nothing missing.
        if (needsReload) scheduleLoad(500);
    }

    public void hideView() {
        // A load posted while the view is hidden is dropped; showView reschedules it if
        // needsReload is still set.
        cancelLoad();
    }

    // ========== Filter ==========

    public void setFilterOff() {
        // Posts false only when the flag actually changed, so observers see no duplicate event.
        if (filterActive) {
            filterActive = false;
            shuffleLive.postValue(false);
        }
    }

    public void setGroupByAlbum(boolean enabled) {
        groupingLive.postValue(enabled);
    }

    /**
     * Hides the filter bar if it is shown.
     *
     * @return true if the filter bar was shown
     */
    public boolean hideFilterIfVisible() {
        if (filterVisibleLive.getValue() == Boolean.TRUE) {
            filterVisibleLive.postValue(Boolean.FALSE);
            return true;
        }
        return false;
    }

    private Callback2 getSourceListener() {

        // Built once and cached, because add and remove listener calls must get the identical
        // object.
        if (this.sourceListener == null) {
            this.sourceListener = new Callback2() {
                @Override
                public void onResult(Object source) {
                    Logger2.i(TAG, "Amazon Test : changed user");
                    // A logout clears Amazon mode only when AmazonSource is not busy, so a login
                    // still in progress keeps the current mode.
                    if (!AmazonSource.getInstance().isLoggedIn()) {
                        if (!AmazonSource.getInstance().isBusy()) {
                            Logger2.i(TAG, "Amazon Test : changed user > clearAmazonMode");
                            clearAmazonMode();
                        }
                    } else if (currentSource == null || currentSource == SourceType.SOURCE_TYPE_AMAZON_MUSIC || currentSource == SourceType.SOURCE_TYPE_UNKNOWN) {
                        Logger2.i(TAG, "Amazon Test : changed user > notifyCurrentSourceUpdated");
                        notifySourceChanged(currentSource);
                        if (amazonItems == null || amazonItems.isEmpty()) {
                            RendererController.getInstance().requestAmazonUrl(null);
                        }
                    }
                }
            };
        }
        return this.sourceListener;
    }

    /**
     * Updates Amazon mode for the current source.
     */
    public void notifySourceChanged(SourceType source) {
        Logger2.i(TAG, "Amazon Test : notifyCurrentSourceUpdated("+ source + ")");

        // Computed before currentSource is overwritten; it is used further down only when Amazon
        // mode is already on.
        boolean changed = (currentSource != source);
        currentSource = source;

        // Logged out: Amazon mode is dropped, unless AmazonSource is busy, in which case the state
        // is left as it is.
        if (!AmazonSource.getInstance().isLoggedIn()) {
            if (!AmazonSource.getInstance().isBusy()) {
                Logger2.i(TAG, "Amazon Test : notifyCurrentSourceUpdated("+ source + ") > clearAmazonMode");
                clearAmazonMode();
            }
        } else if (source == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            // Entering Amazon mode also clears filterActive, so isAmazonPlaylistActive becomes
            // true; shuffleLive gets null to reset its observers.
            if (!amazonMode) {
                if (!AmazonSource.getInstance().isBusy()) {
                    amazonMode = true;
                    filterActive = false;
                    amazonModeLive.postValue(true);
                    shuffleLive.postValue(null);
                }
            } else {
                // Already in Amazon mode and the source changed: if the user had toggled over to
                // the normal list (filterActive true), the filter is reset and the filter bar
                // hidden.
                if (changed) {
                    if (!isAmazonPlaylistActive()) {
                        filterActive = false;
                        shuffleLive.postValue(false);
                        // hide filter bar if visible
                        if (filterVisibleLive.getValue() == Boolean.TRUE) {
                            filterVisibleLive.postValue(false);
                        }
                    }
                }
            }
        } else if (source != null && amazonMode) {
            // Any other non-null source ends Amazon mode; a null source leaves the mode untouched.
            amazonMode = false;
            filterActive = false;
            amazonModeLive.postValue(false);
            shuffleLive.postValue(null);
        }

    }


    public void clearAmazonMode() {
        Logger2.i(TAG, "Amazon Test : clearAmazonMode");

        // Posts only when the mode was on, so repeated calls send no duplicate LiveData events.
        if (this.amazonMode) {
            amazonMode = false;
            amazonModeLive.postValue(false);
            filterActive = false;
            shuffleLive.postValue(null);
        }
    }

    public boolean isAmazonPlaylistActive() {
        // Exactly one of the two flags must be set: in Amazon mode with no filter, the Amazon list
        // shows; outside Amazon mode, toggleShuffle setting filterActive switches to the Amazon
        // list; both set shows the normal list.
        return amazonMode ^ filterActive;
    }


    // ========== Amazon playlist ==========

    /**
     * Builds the grouped display list for the Amazon playlist and updates LiveData.
     *
     * @param list amazon playlist items, or null to clear
     */
    public void updateAmazonPlaylist(ArrayList list) {
        // A null list clears both Amazon lists and cancels the pending refresh, the same as a list
        // that produced no songs.
        if (list == null) {
            Logger2.i(TAG, "notifyAmazonPlayListUpdated  list null");
            cancelRefresh();
            amazonItems = null;
            amazonDisplayItems = null;
            amazonItemsLive.postValue(null);
            return;
        }

        Logger2.i(TAG, "notifyAmazonPlayListUpdated  list count:" + list.size());

            ArrayList result = new ArrayList();
            ArrayList amazonRaw = new ArrayList();
            int size = list.size();

            // Headers come from QueueItem.isSameItem comparing each song with the last header;
            // with songs A1, A2, B1 grouped as A, A, B, the display becomes [hdrA, A1, A2, hdrB,
            // B1].
            QueueItem lastGroup = null;
            for (int i = 0; i < size; i++) {
                MediaItem item = (MediaItem) list.get(i);
                QueueItem group = new QueueItem(item);

                if (lastGroup == null || !QueueItem.isSameItem(lastGroup, group)) {
                    result.add(group);
                    lastGroup = group;
                }

                result.add(item);
                amazonRaw.add(item);
            }

            // A non-empty list restarts the one-second refresh timer; an empty one cancels it, so
            // loadAmazonReadList never runs against stale songs.
            if (amazonRaw.size() > 0) {
                amazonItems = amazonRaw;
                scheduleRefresh();
                amazonDisplayItems = result;
                amazonItemsLive.postValue(result);
            } else {
                cancelRefresh();
                amazonItems = null;
                amazonDisplayItems = null;
                amazonItemsLive.postValue(null);
            }

    }

    /**
     * Resets amazonLoaded before posting so the delayed check always runs against the new list.
     */
    public final void scheduleRefresh() {
        cancelRefresh();
        amazonLoaded = false;
        getHandler().postDelayed(refreshRunnable, 1000);
    }


    public final void cancelRefresh() {
        try {
            getHandler().removeCallbacks(refreshRunnable);
        } catch (Exception ex) {
            Logger2.e(TAG, ex.toString());
        }
    }

    public void loadAmazonReadList() {
        // Requests a read-list update when the stored index count differs from the song count, or
        // when any song is null or has no name; for example 10 songs against 8 stored indices
        // requests at once, without scanning.
        if (!amazonLoaded) {
            ArrayList items = amazonItems;
            int[] readItems = ConfigManager.getInstance().getAppConfig().currentAmzReadListIndex;
            if (readItems != null && readItems.length > 0 && items != null) {
                boolean request = (items.size() != readItems.length);
                for (int i = 0; i < items.size(); i++) {
                    if (request) {
                        break;
                    }
                    MediaItem item = (MediaItem) items.get(i);
                    if (item == null || item.name == null) {
                        request = true;
                    }
                }

                if (request) {
                    RendererController.getInstance().updateAmazonReadList(readItems);
                }

                // Set only when both the read-list indices and the songs exist; otherwise the flag
                // stays false and a later call runs the check again.
                amazonLoaded = true;
            }
        }
    }

    /**
     * Convert amazon display index to song index for play.
     * Skips over QueueItem to find the MediaItem after it.
     */
    public int amazonIndexFor(int position) {

            ArrayList items = amazonItems;
            ArrayList display = amazonDisplayItems;

            // Example: display [hdr, a, b, hdr2, c] with items [a, b, c]; position 3 steps forward
            // to c and returns 2, position 1 returns 0.
            if (items != null && display != null && position >= 0 && position < display.size()) {
                MediaItem item = (MediaItem) display.get(position);

                // Skip past QueueItem separators to find actual song
                while (item instanceof QueueItem) {
                    // A header at the end of the list leaves item null, and the indexOf below then
                    // searches for null.
                    position++;
                    if (position < display.size()) {
                        item = (MediaItem) display.get(position);
                    } else {
                        item = null;
                    }
                }

                return items.indexOf(item);
            } else {
                return -1;
            }

    }

    /**
     * Convert song index (from Amazon model) to display index in amazonDisplayItems.
     */
    public int amazonDisplayIndex(int songIndex) {

            ArrayList items = amazonItems;
            ArrayList display = amazonDisplayItems;

            // Returns -1 for out-of-range indices or when either Amazon list is missing; the
            // opposite conversion is done by amazonIndexFor.
            if (items != null && display != null && songIndex >= 0 && songIndex < items.size()) {
                return display.indexOf(items.get(songIndex));
            } else {
                return -1;
            }

    }

    /**
     * Convert raw playlist index to display index via cached mapping.
     * Caches the last lookup.
     */
    public int cachedIndexFor(int position) {

            // Repeated calls with the same position return the stored result without scanning
            // displayItems; the stored result is dropped when the lists are rebuilt.
            if (position == cachedIndexKey) return cachedIndexResult;

            int result = -1;
            ArrayList raw = rawItems;
            ArrayList display = displayItems;

            if (raw != null && display != null && position >= 0 && position < raw.size()) {
                result = display.indexOf(raw.get(position));
            }

            // Failures are cached too, so a position that maps to -1 stays -1 until the next
            // rebuild.
            cachedIndexKey = position;
            cachedIndexResult = result;

            return result;

    }

    public boolean hasInterestItems() {
        if (displayItems != null) {
            for (Object element : displayItems) {
                MediaItem item = (MediaItem) element;
                // True as soon as any display element is a BaseItem; the two methods below do the
                // same scan for RequestBase and MediaContainer.
                if (item instanceof BaseItem) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasSourceItems() {
        if (displayItems != null) {
            for (Object element : displayItems) {
                MediaItem item = (MediaItem) element;
                if (item instanceof RequestBase) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasBannerItems() {
        if (displayItems != null) {
            for (Object element : displayItems) {
                MediaItem item = (MediaItem) element;
                if (item instanceof MediaContainer) {
                    return true;
                }
            }
        }
        return false;
    }

    // ========== Playback-related view sync ==========

    public void syncCurrent() {
        syncCurrentPosition(true);
    }

    /**
     * Sync scroll position to playing song in Amazon mode.
     * Only posts when forced or when the display index changed.
     */
    public final void syncAmazonPosition(boolean force) {

            ArrayList items = amazonItems;
            ArrayList display = amazonDisplayItems;

            // The playing song is found in the display list by object lookup, so headers before it
            // are accounted for without counting them.
            if (display != null && items != null) {
                if (amazonPosition >= 0 && amazonPosition < items.size()) {
                    int index = display.indexOf((MediaItem) items.get(amazonPosition));
                    if (index >= 0) {
                        // Unforced syncs post only when the highlighted row would move, which
                        // keeps the list from scrolling again while the same song plays.
                        if (force || amazonHighlight != index) {
                            amazonPositionLive.postValue(index);
                            amazonHighlight = index;
                        }
                    }
                }
            }

    }

    public void setPosition(int playingPosition) {
        amazonPosition = playingPosition;
        // Auto-scrolling happens only when follow-now-playing is on and the index fits the Amazon
        // list; the position is stored either way.
        if (amazonItems != null && playingPosition >= 0 && playingPosition < amazonItems.size() &&
                ConfigManager.getInstance().getAppConfig().getFollowNowPlaying()) {
            syncAmazonPosition(false);
        }
    }

    public void scrollToCurrent() {
        syncAmazonPosition(true);
    }

    /**
     * Sync scroll position to playing song in normal mode.
     * Only posts when forced or when the display index changed.
     */
    public final void syncCurrentPosition(boolean force) {

            // Skip sync while the filter bar is shown, unless forced
            if (filterVisibleLive.getValue() != Boolean.TRUE || force) {
                // While the filter bar is open an unforced sync is skipped, so following playback
                // does not move the list under the user.
                ArrayList display = displayItems;
                ArrayList raw = rawItems;
                if (display != null && raw != null && position >= 0 && position < raw.size()) {
                    MediaItem item = (MediaItem) raw.get(position);
                    int index = display.indexOf(item);
                    if (index >= 0) {
                        if (force || currentIndex != index) {
                            amazonIndexLive.postValue(index);
                            currentIndex = index;
                        }
                    }
                }
            }

    }


    // ========== Shared formatting helpers ==========

    public QueueItem findGroupBefore(int displayIndex) {
        ArrayList display = displayItems;
        if (display != null && displayIndex >= 0 && displayIndex < display.size()) {
            // The scan starts at displayIndex itself, so asking about a header returns that
            // header.
            for (int j = displayIndex; j >= 0; j--) {
                MediaItem it = (MediaItem) display.get(j);
                if (it instanceof QueueItem) return (QueueItem) it;
            }
        }
        return null;
    }

    public QueueItem findAmazonGroupBefore(int displayIndex) {
        ArrayList display = amazonDisplayItems;
        if (display != null && displayIndex >= 0 && displayIndex < display.size()) {
            for (int j = displayIndex; j >= 0; j--) {
                MediaItem it = (MediaItem) display.get(j);
                if (it instanceof QueueItem) return (QueueItem) it;
            }
        }
        return null;
    }

    public void onClearPlaylistClick() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        boolean confirm = config.getPlaylistConfirmClear();
        if (confirm) {
            boolean isAmazon = isAmazonPlaylistActive();
            if (isAmazon) {
                confirmClearAmazonLive.postValue(true);
            } else {
                confirmClearLive.postValue(true);
            }
        } else {
            boolean isAmazon = isAmazonPlaylistActive();
            if (isAmazon) {
                RendererController.getInstance().openAmazonLink("amazon://", false);
            } else {
                RendererController.getInstance().clearPlaylist();
            }
        }
    }

    public void onLongPressItem(int actualPosition, int index, int countPos) {
        Logger2.i(TAG, "longPressItem:"+actualPosition);
        NowPlayingState.HistoryConfig historyConfig = new NowPlayingState.HistoryConfig();
        historyConfig.entry= MediaType.PLAYLIST;
        historyConfig.index = index;
        historyConfig.count = countPos;
        if (displayItems != null) {
            // Walks forward from the pressed row, skipping null entries and headers, so pressing a
            // header targets the first song under it; a negative position leaves screen unset.
            for (int i = actualPosition; i >= 0 && i < displayItems.size(); i++) {
                MediaItem item = ((MediaItem) displayItems.get(i));
                if (item == null || (item instanceof QueueItem)) {
                    continue;
                }
                historyConfig.screen = item;
                break;
            }
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(historyConfig);
    }

    public void onLongPressAmazon(int actualPosition, int index, int countPos) {
        Logger2.i(TAG, "longPressItem:"+actualPosition);
        NowPlayingState.HistoryConfig historyConfig = new NowPlayingState.HistoryConfig();
        historyConfig.entry= MediaType.PLAYLIST;
        historyConfig.index = index;
        historyConfig.count = countPos;
        if (amazonDisplayItems != null) {
            for (int i = actualPosition; i >= 0 && i < amazonDisplayItems.size(); i++) {
                MediaItem item = ((MediaItem) amazonDisplayItems.get(i));
                if (item == null || (item instanceof QueueItem)) {
                    continue;
                }
                historyConfig.screen = item;
                break;
            }
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(historyConfig);
    }

    /**
     * Returns the next song's title for display. Uses Amazon playlist in Amazon mode.
     */
    public String getNextTitle(boolean ignoreFirstItem) {

            if (amazonMode) {
                if (amazonPosition >= 0) {

                    ArrayList items = amazonItems;
                    if (items != null && !items.isEmpty()) {
                        // With ignoreFirstItem the last song wraps to index 0 unless the playing
                        // song is index 0; for 5 songs at position 4, next becomes 0, while for
                        // one song at position 0 nothing is returned.
                        int nextIndex = amazonPosition + 1;
                        try {
                            // Wrap to the first item past the end, unless at the first item
                            if (ignoreFirstItem && nextIndex >= items.size() && amazonPosition != 0) {
                                nextIndex = 0;
                            }
                            if (nextIndex < items.size()) {
                                MediaItem nextItem = (MediaItem)items.get(nextIndex);
                                if (nextItem != null) {
                                    return nextItem.name;
                                }
                            }
                        } catch (Exception ex) {
                            Logger2.e(TAG, ex.toString());
                        }
                    }



                }
            } else {
                // Same wrapping rule applied to rawItems and position; null means there is no next
                // song.
                if ((position >= 0) && (rawItems != null)) {
                    if (!rawItems.isEmpty()) {
                        int nextIndex = position + 1;
                        try {
                            if (ignoreFirstItem && nextIndex >= rawItems.size() && position != 0) {
                                nextIndex = 0;
                            }
                            if (nextIndex < rawItems.size()) {
                                MediaItem nextItem = (MediaItem)rawItems.get(nextIndex);
                                if (nextItem != null) {
                                    return nextItem.name;
                                }
                            }
                        } catch (Exception ex) {
                            Logger2.e(TAG, ex.toString());
                        }
                    }
                }
            }
            return null;

    }

    public String getNextArtists(boolean ignoreFirstItem) {

            if (amazonMode) {
                if (amazonPosition >= 0) {

                    ArrayList items = amazonItems;
                    if (items != null && !items.isEmpty()) {
                        int nextIndex = amazonPosition + 1;
                        try {
                            if (ignoreFirstItem && nextIndex >= items.size() && amazonPosition != 0) {
                                nextIndex = 0;
                            }
                            if (nextIndex < items.size()) {
                                MediaItem nextItem = (MediaItem)items.get(nextIndex);
                                if (nextItem != null) {
                                    // Genres joined with ", " are preferred; an empty result falls
                                    // back to tags, and a song with neither gives an empty string
                                    // rather than null.
                                    String genreString = (nextItem.genres == null) ? "" : TextUtils.join(", ", nextItem.genres);
                                    if (TextUtils.isEmpty(genreString)) {
                                        genreString = (nextItem.tags == null) ? "" : TextUtils.join(", ", nextItem.tags);
                                    }
                                    return genreString;
                                }
                            }
                        } catch (Exception ex) {
                            Logger2.e(TAG, ex.toString());
                        }
                    }



                }
            } else {
                if ((position >= 0) && (rawItems != null)) {
                    if (!rawItems.isEmpty()) {
                        int nextIndex = position + 1;
                        try {
                            if (ignoreFirstItem && nextIndex >= rawItems.size() && position != 0) {
                                nextIndex = 0;
                            }
                            if (nextIndex < rawItems.size()) {
                                MediaItem nextItem = (MediaItem)rawItems.get(nextIndex);
                                if (nextItem != null) {
                                    // Same fallback as the Amazon branch, but checked on list
                                    // emptiness before joining.
                                    String nextGeneres = "";
                                    if (nextItem.genres != null && !nextItem.genres.isEmpty()) {
                                        nextGeneres = TextUtils.join(", ", nextItem.genres);
                                    } else if (nextItem.tags != null && !nextItem.tags.isEmpty()) {
                                        nextGeneres = TextUtils.join(", ", nextItem.tags);
                                    }
                                    return nextGeneres;
                                }
                            }
                        } catch (Exception ex) {
                            Logger2.e(TAG, ex.toString());
                        }
                    }
                }
            }
            return null;

    }

    public int groupIndexAt(int clickedIndex) {
        // Grouping must be on; when it is, the header at or above the clicked row is returned as
        // its index in displayItems.
        if (groupingLive.getValue() != Boolean.TRUE) return -1;
        if (displayItems == null) return -1;
            QueueItem panel = findGroupBefore(clickedIndex);
            if (panel == null) return -1;
            return displayItems.indexOf(panel);
    }

    public int amazonGroupIndex(int clickedIndex) {
        if (groupingLive.getValue() != Boolean.TRUE) return -1;
        if (amazonDisplayItems == null) return -1;
            QueueItem panel = findAmazonGroupBefore(clickedIndex);
            if (panel == null) return -1;
            return amazonDisplayItems.indexOf(panel);
    }

    public final int songIdAt(int displayPosition) {
        ArrayList display = displayItems;
        ArrayList raw = rawItems;
        ArrayList ids = songIds;
        // Song ids are looked up by rawItems index, so both lists must be present and the same
        // length.
        if (display == null || raw == null || ids == null) return -1;
        if (raw.size() != ids.size()) return -1;
        if (displayPosition >= 0 && displayPosition < display.size()) {
            MediaItem item = (MediaItem) display.get(displayPosition);
            // A header resolves to the first song after it; a header at the end of the list yields
            // -1.
            while (item instanceof QueueItem) {
                displayPosition++;
                if (displayPosition >= display.size()) return -1;
                item = (MediaItem) display.get(displayPosition);
            }
            int rawIndex = raw.indexOf(item);
            if (rawIndex != -1) {
                return (Integer) ids.get(rawIndex);
            }
        }
        return -1;
    }

    public void loadPlaylistData() {
        Logger2.i(TAG, "loadPlaylistData");
        // Cancels any queued load first, so only this run rebuilds the lists.
        cancelLoad();
        skipPendingLoad=false;

        // While detached, publishItems would do nothing, so the load is retried every second until
        // the view is back.
        if (detached) {
            scheduleLoad(1000);
            return;
        }
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        // Kept so the processing popup can be dismissed when the list goes from empty to filled.
        int oldCount = (rawItems != null) ? rawItems.size() : 0;
        ArrayList result = new ArrayList();
        rawItems = new ArrayList();
        songIds = new ArrayList();

        // Reset grouping cache for fresh load
        cachedIndexKey = -1;
        cachedIndexResult = -1;

        QueueItem lastGroup = null;
        boolean missingItems = false;
            // Each id is turned into its item; a null item is still added to every list, and it
            // flags the result as incomplete.
            int[] idList = RendererController.getInstance().getPlaylistIds();
            if (idList != null && idList.length > 0) {
                for (int songId : idList) {
                    MediaItem item = RendererController.getInstance().getPlaylistItem(songId);
                    missingItems |= (item == null);
                    QueueItem group = new QueueItem(item);
                    if (lastGroup == null || !QueueItem.isSameItem(lastGroup, group)) {
                        result.add(group);
                        lastGroup = group;
                    }

                    result.add(item);
                    rawItems.add(item);
                    songIds.add(songId);
                }
                Logger2.i(TAG, "idList Size:" + idList.length);
            }
        Logger2.i(TAG, "Load Data Size:" + result.size());

        // Published before the completeness check, so a partial list shows at once while a retry
        // is scheduled.
        publishItems(result);

        boolean scheduleLoad = missingItems;
        long delay = 500;

        // A non-negative expected count above the loaded count means the renderer has not
        // delivered every song yet; for example 15 of 20 loaded with no null items retries after
        // 2000 ms instead of 500.
        int expectedCount = appConfig.getExpectedPlaylistCount();
        if ((expectedCount >= 0) && (songIds.size() < expectedCount)) {
            Logger2.i(TAG, "added data not found! missed data!(" + songIds.size() + "/" + expectedCount + ")");
            if (!missingItems) {
                delay = 2000;
            }

            // Resubscribing is tried after 15 seconds, and only once while a resubscribe is
            // already pending.
            if (!resubscribePending) {
                scheduleResubscribe(15000);
            }

            scheduleLoad = true;
        } else {
            // A complete list cancels the resubscribe and drops the expectation by setting it to
            // -1.
            cancelResubscribe();
            appConfig.expectedPlaylistCount = -1;
        }
        // save current count of playlist
        appConfig.readPlaylistCount = songIds.size();
        // The read count is saved first; needsReload then keeps the retry decision for showView.
        needsReload = scheduleLoad;
        if (scheduleLoad) {
            scheduleLoad(delay);
        }

        // Runs after publishing so the current index is looked up in the new display list.
        syncCurrentIndex();

        reloading = false;

        int newCount = (rawItems != null) ? rawItems.size() : 0;
        // Only the transition from an empty list to a filled one hides the processing popup.
        if (oldCount == 0 && newCount > 0) {
            NowPlayingState.getInstance().showProcessingPlaylistPopUp.postValue(Boolean.FALSE);
        }
    }

    public boolean isReloading() {
        return reloading;
    }

    public void moveItem(int fromPos, int toPos) {
        Logger2.i(TAG, "fromPos:" + fromPos + " toPos:" + toPos);

        ArrayList display = displayItems;
        ArrayList raw = rawItems;
        ArrayList ids = songIds;
        if (display == null || raw == null || ids == null) return;
        if (raw.size() != ids.size()) return;
        if (fromPos < 0 || fromPos >= display.size()) return;
        if (toPos < 0 || toPos >= display.size()) return;
        if (fromPos == toPos) return;

            // The drop target may be a header, in which case it is resolved to a neighbouring song
            // below.
            MediaItem toItem = (MediaItem) display.get(toPos);

            // Resolve toPos to actual song position (skip group headers)
            while (toItem instanceof QueueItem) {
                // Dragging up onto a header moves forward to the first song under it; dragging
                // down moves back to the last song of the group above.
                if (fromPos > toPos) {
                    toPos++;
                    if (toPos >= display.size()) return;
                } else {
                    toPos--;
                    if (toPos < 0) return;
                }
                toItem = (MediaItem) display.get(toPos);
            }

            cancelLoad();

            MediaItem fromItem = (MediaItem) display.get(fromPos);
            // Dragging a header moves its whole group: the songs between this header and the next
            // one, as rawItems bounds.
            if (fromItem instanceof QueueItem) {
                Range range = buildRange(display, fromPos, raw);
                if (range != null && range.start >= 0 && range.end >= 0) {
                    int toItemIdx = raw.indexOf(toItem);
                    // A target inside the group itself is ignored and the current list is
                    // published again so the dragged row snaps back.
                    if (toItemIdx >= 0 && (toItemIdx < range.start || toItemIdx > range.end)) {
                        Logger2.i(TAG, "startIdx:" + range.start + " endIdx:" +range.end + " toSongIdx:" +toItemIdx);
                        ArrayList targetList = new ArrayList();
                        ArrayList targetRaw = new ArrayList();
                        for (int i = range.start; i <= range.end; i++) {
                            targetList.add((Integer) ids.get(i));
                            targetRaw.add((MediaItem) raw.get(i));
                        }
                        // Moving down sends the target's id; moving up sends the id just before
                        // the target, or null at the top. For ids [10, 20, 30], dragging 30 onto
                        // 10 sends null, and dragging 10 onto 30 sends 30.
                        Integer toSongId = (fromPos < toPos)
                                ? (Integer) ids.get(toItemIdx)
                                : ((toItemIdx < 1) ? null : (Integer) ids.get(toItemIdx - 1));
                        // The list is not changed here; the renderer applies the move and a later
                        // loadPlaylistData shows it and clears this flag.
                        reloading = true;
                        RendererController.getInstance().moveSongs(targetList, toSongId);
                    } else {
                        // No-op: publish current items to refresh UI
                        publishItems(displayItems);
                    }
                }
            } else {
                int fromSongIdx = raw.indexOf(fromItem);
                int toSongIdx = raw.indexOf(toItem);

                Logger2.i(TAG, "fromSongIdx:" + fromSongIdx + " toSongIdx:" + toSongIdx);
                // A song dropped on itself or not found in rawItems sends no request and only
                // republishes the list.
                if (fromSongIdx >= 0 && toSongIdx >= 0 && fromSongIdx != toSongIdx) {
                    int fromSongId = (Integer) ids.get(fromSongIdx);
                    Integer toSongId = (fromPos < toPos)
                            ? (Integer) ids.get(toSongIdx)
                            : ((toSongIdx < 1) ? null : (Integer) ids.get(toSongIdx - 1));
                    Logger2.i(TAG, "fromSongId:" + fromSongId + " toSongId:" + toSongId);

                    reloading = true;
                    RendererController.getInstance().moveSong(fromSongId, toSongId);
                } else {
                    // No-op: publish current items to refresh UI
                    publishItems(displayItems);
                }
            }
    }

    public void doubleClickAmazonItem(int actualPosition) {
        Logger2.i(TAG, "doubleClickItem:"+actualPosition);
        if (ConfigManager.getInstance().getAppConfig().getDoubleTapPlaylist()) {
            playAmazonSong(actualPosition);
        }
    }

    public void doubleClickItem(int actualPosition) {
        Logger2.i(TAG, "doubleClickItem:"+actualPosition);
        if (ConfigManager.getInstance().getAppConfig().getDoubleTapPlaylist()) {
            playSongAt(actualPosition);
        }
    }

    public final void playAmazonSong(int position) {
        // With Amazon as the active source, a resolvable row plays that index, and anything else
        // resumes playback.
        if (currentSource == SourceType.SOURCE_TYPE_AMAZON_MUSIC) {
            int index = amazonIndexFor(position);
            if (index >= 0) {
                RendererController.getInstance().playAmazonIndex(index, true);
            } else {
                RendererController.getInstance().play();
            }
        } else {
            // Otherwise the stored Amazon link is opened at the chosen track, or from its start
            // for a non-track item; the link is cleared first so it is used only once.
            String currentLink = ConfigManager.getInstance().getAppConfig().currentAmzLink;
            if (!TextUtils.isEmpty(currentLink)) {
                int index = amazonIndexFor(position);
                ArrayList items = amazonItems;
                if (index >= 0 && items != null && items.size() > index) {
                    MediaItem item = (MediaItem)items.get(index);
                    if (item instanceof TrackItem) {
                        ConfigManager.getInstance().getAppConfig().currentAmzLink = null;
                        RendererController.getInstance().openAmazonLinkAt(currentLink, index, true);
                    } else {
                        ConfigManager.getInstance().getAppConfig().currentAmzLink = null;
                        RendererController.getInstance().openAmazonLink(currentLink, true);
                    }
                }
            }
        }
    }

    public final void playSongAt(int position) {
        // Header rows map to the next song's id; rows that resolve to nothing play nothing.
        int songId = songIdAt(position);
        if (songId >= 0) {
            Logger2.i(TAG, "play song position:"+position+ " songId:" +songId);
            RendererController.getInstance().playSong(songId);
        }
    }

    public void pressItem(int actualPosition) {
        Logger2.i(TAG, "pressItem:"+actualPosition);
        ConfigManager configManager = ConfigManager.getInstance();
        // A single press plays only when double-tap is off, the reverse of doubleClickAmazonItem,
        // so exactly one gesture plays a song.
        if (!configManager.getAppConfig().getDoubleTapPlaylist()) {
            playAmazonSong(actualPosition);
        }
    }

    public void pressSongAt(int actualPosition) {
        Logger2.i(TAG, "pressItem:"+actualPosition);
        ConfigManager configManager = ConfigManager.getInstance();
        if (!configManager.getAppConfig().getDoubleTapPlaylist()) {
            playSongAt(actualPosition);
        }
    }

    public void removeItem(int displayIndex) {
        ArrayList display = displayItems;
        ArrayList raw = rawItems;
        ArrayList ids = songIds;
        if (display == null || raw == null || ids == null) return;
        if (raw.size() != ids.size()) return;
        if (displayIndex < 0 || displayIndex >= display.size()) return;
            cancelLoad();
            MediaItem item = (MediaItem) display.get(displayIndex);

            // Removing a header removes every song of its group.
            if (item instanceof QueueItem) {
                        Range range = buildRange(display, displayIndex, rawItems);
                        if (range != null && range.start >= 0 && range.end >= 0) {
                            ArrayList removeIds = new ArrayList();
                            // Walks from the end toward the start so each removal leaves the lower
                            // indices still to be removed where they were; for range 2..4 it
                            // removes 4, 3, then 2.
                            for (int i = range.end; i >= range.start; i--) {
                                Integer songId = (Integer) ids.get(i);
                                if (songId != null) {
                                    removeIds.add(songId);
                                    ids.remove(i);
                                    raw.remove(i);
                                }
                            }
                            // Blocks pending reloads so the trimmed local lists stay shown until
                            // the renderer has removed the songs.
                            skipPendingLoad = true;
                            cancelLoad();
                            RendererController.getInstance().removeSongs(removeIds);
                            rebuildDisplayItems();
                        }
                    } else if (item != null) {
                        int rawIndex = raw.indexOf(item);
                        // Bounds check rawIndex, ids, and items before removal
                        if (rawIndex >= 0 && rawIndex < ids.size()) {
                            // Removal is skipped when the row is not in rawItems or its id entry
                            // is null.
                            Integer removeId = (Integer) ids.get(rawIndex);
                            if (removeId != null) {
                                skipPendingLoad = true;
                                cancelLoad();
                                RendererController.getInstance().removeSong(removeId);
                                // Removes the id by value, because get returns an Object and so
                                // the Object overload of remove is chosen.
                                ids.remove(ids.get(rawIndex));
                                raw.remove(rawIndex);
                                rebuildDisplayItems();
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }

            // Update read count after modification
            if (songIds == ids) {
                // Saves the new count only while songIds still refers to the list that was just
                // trimmed.
                ConfigManager.getInstance().getAppConfig().readPlaylistCount = ids.size();
            }
    }

    public final void rebuildDisplayItems() {
        ArrayList items = rawItems;
        ArrayList result = new ArrayList();

        if (items != null && items.size() > 0) {
            QueueItem lastGroup = null;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                MediaItem item = (MediaItem) items.get(i);
                QueueItem group = new QueueItem(item);
                // Here the first song goes straight to isSameItem with a null lastGroup; each
                // header added is a fresh QueueItem copy of group.
                if (!QueueItem.isSameItem(lastGroup, group)) {
                    result.add(new QueueItem(group));
                    lastGroup = group;
                }

                result.add(item);
            }
        }

        // Display indices changed, so the cached raw-to-display mapping is dropped before
        // publishing.
        cachedIndexKey = -1;
        cachedIndexResult = -1;
        publishItems(result);
    }

    public void syncCurrentIndex() {
        // An in-range index becomes the current position; follow-now-playing then scrolls without
        // forcing.
        int playingIndex = RendererController.getInstance().getCurrentIndex();
        ArrayList items = rawItems;
        if (playingIndex >= 0 && items != null && playingIndex < items.size()) {
            position = playingIndex;
            currentIndexLive.postValue(playingIndex);
            if (ConfigManager.getInstance().getAppConfig().getFollowNowPlaying()) {
                syncCurrentPosition(false);
            }
        } else {
            position = -1;
            currentIndexLive.postValue(null);
            // An index at or past the end of the list means the local list is behind the renderer,
            // so a reload follows in 500 ms unless a removal is pending; -1 schedules nothing.
            if (playingIndex >= (items != null ? items.size() : 0)) {
                if (!skipPendingLoad) {
                    scheduleLoad(500);
                }
            }
        }
    }

    public void onClearAmazonPlaylist() {
        RendererController.getInstance().openAmazonLink("amazon://", false);
    }
    public void onClearPlaylist() {
        RendererController.getInstance().clearPlaylist();
    }

    public void toggleShuffle() {
        // Flipping this flag switches isAmazonPlaylistActive, and the filter bar is closed after
        // each switch.
        filterActive = !filterActive;
        shuffleLive.postValue(filterActive);

        if (filterVisibleLive.getValue() == Boolean.TRUE) {
            filterVisibleLive.postValue(false);
        }
    }

    public void toggleFilterVisibility() {
        // A null value counts as hidden, so the first toggle shows the bar.
        filterVisibleLive.postValue(filterVisibleLive.getValue() != Boolean.TRUE);
    }

    public final Range buildRange(ArrayList display, int fromPos, ArrayList raw) {
        // Returns null for anything but a header row; otherwise the rawItems bounds of the songs
        // that follow it.
        if (display == null || fromPos < 0 || fromPos >= display.size()) return null;
        MediaItem fromItem = (MediaItem) display.get(fromPos);
        if (!(fromItem instanceof QueueItem)) return null;

        Range range = new Range();
        // Start and end both begin at the row after the header; when that row is another header
        // both are looked up as that header, and callers skip negative bounds.
        MediaItem start = (MediaItem) display.get(fromPos + 1);
        MediaItem end = start;

        if (start instanceof QueueItem) {
            range.start = raw.indexOf(start);
            range.end = raw.indexOf(end);
            return range;
        }

        // Last song before the next group header
        for (int i = fromPos + 2; i < display.size(); i++) {
            // Extends end up to the last song before the next header or the end of the list.
            MediaItem next = (MediaItem) display.get(i);
            if (next instanceof QueueItem) break;
            end = next;
        }

        range.start = raw.indexOf(start);
        range.end = raw.indexOf(end);
        return range;
    }

    /**
     * Posting always replaces any queued load, so at most one loadRunnable is pending.
     */
    public final void scheduleLoad(long delay) {
        cancelLoad();
        getHandler().postDelayed(loadRunnable, delay);
    }

    public final void scheduleResubscribe(long delay) {
        cancelResubscribe();
        getHandler().postDelayed(resubscribeRunnable, delay);
        // The flag is set after posting, and cancelResubscribe clears it, so it follows the queued
        // state.
        resubscribePending = true;
    }

    public final void cancelResubscribe() {
        try {
            getHandler().removeCallbacks(resubscribeRunnable);
        } catch (Exception ex) {
            Logger2.e(TAG, ex.toString());
        }
        resubscribePending = false;
    }

    public void notifyPlaylistReady() {
        final NowPlayingState npState = NowPlayingState.getInstance();
        npState.showSavePlaylistPopUp.postValue(true);
    }

    public void notifyPlaylistAction() {
        NowPlayingState.getInstance().showLoadPlaylistPopUp.postValue(true);
    }

    public void clearAll() {
            // Clears only the Amazon list; the normal playlist and its LiveData are kept.
            cancelRefresh();
            amazonItems = null;
            amazonDisplayItems = null;
            amazonItemsLive.postValue(null);
    }

    public final void cancelLoad() {
        try {
            getHandler().removeCallbacks(loadRunnable);
        } catch (Exception ex) {
            Logger2.e(TAG, ex.toString());
        }
    }

    /**
     * Publishes display items to the UI.
     * Auto-hides filter if result is empty.
     */
    public final void publishItems(ArrayList items) {
        // While detached nothing changes, so displayItems keeps the last list the view actually
        // received.
        if (detached) return;
        displayItems = items;
        itemsLive.postValue(items);
        if (filterVisibleLive.getValue() == Boolean.TRUE &&
                (items == null || items.isEmpty())) {
            filterVisibleLive.postValue(false);
        }
    }

    public boolean isPlaylistSaved() {

        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        // A cached answer in settings is used when present; otherwise the playlist directory is
        // checked once and the result stored.
        Boolean savePresent = appSettings.getPlaylistSavePresent();
        if (savePresent != null) {
            return savePresent.booleanValue();
        } else {
            boolean inDir = false;
            String dirPath = appSettings.getPlaylistDir();
            // The directory counts as holding saves when it exists and lists at least one entry;
            // an unreadable directory counts as empty.
            if (!dirPath.isEmpty()) {
                File file = new File(dirPath);
                if (file.exists()) {
                    String[] names = file.list();
                    inDir = names != null && names.length > 0;
                }
            }
            appSettings.setPlaylistSavePresent(inDir);
            return inDir;
        }
    }

}
