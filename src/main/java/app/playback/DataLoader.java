/*
 * Shared base for the content sources. Each instance keeps weakly held UI and player listeners, a
 * load state mirrored into LiveData, and the current queue index. Paging goes through
 * loadPagedItems, which repeatedly calls the subclass's fetchTrack through loadItem, 30 items at a
 * time, and merges the batches into one page. Metadata lookups are tracked in pendingTracks and
 * parked in deferredTracks until a token and user id exist. The static helpers reach both
 * singletons through notifyInstances, while getActiveInstance picks the one that actions should go
 * to.
 */
package app.playback;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.renderer.RendererController;

import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.ValueListener;

import app.browse2.AlbumRef;
import app.browse2.AlbumSummary;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.ContainerItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.MixRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the two Tidal content sources (TidalHifiService, TidalOAuthSource); getActiveInstance picks
 * the one in use.
 */
public abstract class DataLoader {
    /**
     * Milliseconds of SystemClock.elapsedRealtime(), and 0 once cleared; isRecentRefresh treats a
     * refresh within the last 2000 ms as recent.
     */
    public static long lastRefreshTime = 0;
    public static String lastTag;
    public final boolean active = true;

    /**
     * retryIfStale only acts from UNKNOWN or FAILED, and isDataReady is true only for DATA_READY.
     */
    public enum LoadState { FAILED, UNKNOWN, LOGGING_IN, TOKEN_READY, DATA_READY }

    /**
     * Weak references, so registering here does not keep a view or player alive; cleared entries
     * are flushed on each add.
     */
    public final ArrayList<WeakReference<Callback2>> uiListeners = new ArrayList<>();
    public final ArrayList<WeakReference<ValueListener>> playerListeners = new ArrayList<>();

    /**
     * Set by retryIfStale after it calls onRetry, and from then on it stops that method from
     * retrying again.
     */
    public boolean loadRequested;
    public int retryCount;

    /**
     * -1 until setIndex runs; onUiListenerAdded compares against it to drop responses that arrive
     * after the index has changed.
     */
    public int currentIndex = -1;
    /**
     * Null means unknown: setIndex clears it, and onUiListenerAdded sets it from whether the
     * playlist page had items.
     */
    public Boolean playing;
    /**
     * setIndex calls onReset only while this is 0, and zeroes it whenever the index is negative or
     * changes.
     */
    public int resetCount = 0;
    /**
     * Starts at construction time, so retryIfStale waits at least 10 s from creation before its
     * first retry.
     */
    public long lastLoadTime = SystemClock.elapsedRealtime();
    /**
     * Set with postValue, so setState can run off the main thread and observers receive the value
     * on the main thread.
     */
    public MutableLiveData<LoadState> stateLiveData = new MutableLiveData<>();
    public LoadState lastState = LoadState.UNKNOWN;
    /**
     * Requests whose artist lookup is in flight; loadTrackMetadata skips any request already
     * listed here.
     */
    public final ArrayList<Object> pendingTracks = new ArrayList<>();
    /**
     * Requests that arrived before a token and user id were known; flushDeferred replays them.
     */
    public final ArrayList<Object> deferredTracks = new ArrayList<>();
    public ArrayList<MediaItem> cachedItems;

    public abstract String getSource();
    public abstract void onTrackChanged(MediaItem item);
    public abstract void onRetry();
    public abstract void onReset();
    public abstract void onDataLoaded();
    public abstract void fetchTrack(BrowseRequest item, Integer offset, Integer limit, Callback2<BrowsePage> result);
    public abstract void fetchCount(String tag, ValueListener countListener);
    public abstract void requestAll(String tag, String id, Callback2<String> result);
    public abstract void addToPlaylist(String tag, String name, ArrayList<Long> tracksToAdd, Integer index);
    public abstract void renamePlaylist(String tag, String oldName, String newName);
    public abstract void onEmpty(String tag);
    public abstract void onItemAdded(MediaItem item);
    public abstract void fetchPage(String tag, String name, ArrayList<Integer> pages, BooleanCallback listener);

    /**
     * isNetworkAvailable always returns true, so a non-empty token is not enough: the Tidal
     * service must also be connected.
     */
    public static boolean isLoggedIn() {
        RendererController rs = RendererController.getInstance();
        String token = rs.getTidalToken();
        if (TextUtils.isEmpty(token)) return false;
        if (isNetworkAvailable() && !rs.isTidalServiceConnected()) return false;
        return true;
    }
    /**
     * Calls onDataLoaded on both sources, not just the active one.
     */
    public static void notifyDataReady() { notifyInstances((e) -> e.onDataLoaded()); }

    /**
     * Example: set at 5000 ms, this is true until 7000 ms. After clearRefreshTime it is false once
     * the device has been up longer than 2 s.
     */
    public static boolean isRecentRefresh() { return (lastRefreshTime + 2000 >= SystemClock.elapsedRealtime()); }
    public static void setRefreshTime() { lastRefreshTime = SystemClock.elapsedRealtime(); };
    public static void clearRefreshTime() { lastRefreshTime = 0; };

    /**
     * Removes context from the UI listener lists of both sources.
     */
    public static void forwardToUi(Callback2<MediaContainer> context) {
        notifyInstances((e)->e.removeUiListener(context));
    }
    public static void forwardToPlayer(ValueListener context) {
        notifyInstances((e)->e.removePlayerListener(context));
    }
    public static boolean isNetworkAvailable() { return true; }
    /**
     * The player controller's OAuth2 flag decides; any other case falls back to TidalHifiService.
     */
    public static DataLoader getActiveInstance() {
        if (RendererController.getInstance().getPlayerController().isUsingTidalOAuth2()) return TidalOAuthSource.getInstance();
        return TidalHifiService.getInstance();
    }

    public static void resetAllRetries() {
        notifyInstances( e->e.resetRetryCount() );
    }

    /**
     * Only the OAuth source is logged out; TidalHifiService is not touched.
     */
    public static void flushCache() {
        TidalOAuthSource s = TidalOAuthSource.getInstance();
        s.logout();
    }

    /**
     * Runs callback on TidalHifiService first, then on TidalOAuthSource; a null callback does
     * nothing.
     */
    public static void notifyInstances(Callback2<DataLoader> callback) {
        if (callback != null) {
            callback.onResult(TidalHifiService.getInstance());
            callback.onResult(TidalOAuthSource.getInstance());
        }
    }

    /**
     * Example: lastLoadTime 1000, now 12000, state FAILED gives 11000 >= 10000, so onRetry runs
     * once and loadRequested blocks later calls.
     */
    public void retryIfStale() {
        if (lastLoadTime != 0 && !loadRequested && SystemClock.elapsedRealtime() - lastLoadTime >= 10000 && (lastState == LoadState.UNKNOWN || lastState == LoadState.FAILED)) {
            onRetry();
            loadRequested = true;
        }
    }

    public int getIndex() { return currentIndex; }

    /**
     * Collects the album ids of every AlbumRef in the loaded page and adds them to tag's playlist
     * on the active source. The listener does not check ready, so a partial result from a failed
     * fetch is still added.
     */
    public void loadPlaylist(String tag, AlbumSummary item) {
        Callback2<BrowsePage> listener = block -> {
            if (block.size() > 0) {
                ArrayList<Long> ids = new ArrayList<>();
                for (MediaItem entry : block.items) {
                    if (entry instanceof AlbumRef) ids.add(((AlbumRef) entry).albumId);
                }
                DataLoader source = getActiveInstance();
                source.addToPlaylist(tag, null, ids, null);
            }
        };
        loadPagedItems(item,listener);
    }

    public ArrayList<MediaItem> getCachedItems() { return cachedItems; }

    /**
     * An artist browse request with no item type set counts as a stub.
     */
    public boolean isArtistStub(MediaItem item) {
        if (item instanceof BrowseRequest) {
            BrowseRequest req = (BrowseRequest) item;
            if (req.browseType == BrowseRequest.BrowseType.ARTIST && req.itemType == null) return true;
        }
        return false;
    }

    public boolean isDataReady() { return lastState == LoadState.DATA_READY; }

    /**
     * An AlbumSummary is fetched in full through loadPagedItems unless limit is 1; everything else
     * is a single fetch with the given offset and limit.
     */
    public boolean fireItemResult(MediaItem info, Integer offset, Integer limit, Callback2<BrowsePage> callback) {
        if (info != null && info instanceof AlbumSummary && limit != 1) {
            return loadPagedItems((BrowseRequest)info, callback);
        } else {
            return loadItem(info, offset, limit, callback);
        }
    }

    /**
     * A null item is still fetched, with a null request. Any item that is not a BrowseRequest
     * returns false and context is never called, and loadPagedItems relies on that.
     */
    public final boolean loadItem(MediaItem info, Integer offset, Integer limit, Callback2<BrowsePage> context) {
        if (info == null) {
            fetchTrack(null, offset, limit, context);
        } else if (info instanceof BrowseRequest) {
            fetchTrack((BrowseRequest) info, offset, limit, context);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Albums, playlists and named mixes are always playable; the general, artist, favourites,
     * related and search lists are playable only when their item type is TRACK.
     */
    public boolean isPlayable(MediaItem item) {
        if (item instanceof BrowseRequest) {
            BrowseRequest request = (BrowseRequest) item;
            BrowseRequest.BrowseType type = request.browseType;
            if (type == BrowseRequest.BrowseType.ALBUM || type == BrowseRequest.BrowseType.PLAYLIST) return true;
            else if (request instanceof MixRequest && ((MixRequest) request).mixName != null) {
                return true;
            }
            else if (type == BrowseRequest.BrowseType.GENERAL || type == BrowseRequest.BrowseType.ARTIST || type == BrowseRequest.BrowseType.USER_FAVORITES
                    || type == BrowseRequest.BrowseType.RELATED || type == BrowseRequest.BrowseType.SEARCH) {
                if (request.itemType == BrowseRequest.ItemType.TRACK) return true;
            }
        }
        return false;
    }

    /**
     * Matches by equals and skips references whose object has been collected.
     */
    public boolean containsRef(ArrayList<? extends WeakReference<?>> list, Object obj) {
        for (WeakReference<?> ref : list) {
            Object value = ref.get();
            if (value != null && value.equals(obj)) return true;
        }
        return false;
    }

    public void setState(LoadState state) {
        lastState = state;
        stateLiveData.postValue(lastState);
    }

    /**
     * Only the active source forwards the index, so calling this on both instances reaches player
     * listeners once.
     */
    public void notifyPositionChanged(int index) {
        DataLoader instance = getActiveInstance();
        if (instance == this) {
            for (WeakReference<ValueListener> ref : playerListeners) {
                ValueListener value = ref.get();
                if (value != null) value.onValue(index);
            }
        }
    }

    public void notifyUiListeners(MediaContainer data) {
        for (WeakReference<Callback2> ref : uiListeners) {
            Callback2 listener = ref.get();
            if (listener != null) listener.onResult(data);
        }
    }

    /**
     * Example: with currentIndex 3, setIndex(5) zeroes resetCount while setIndex(3) keeps it.
     * Either way playing and cachedItems are cleared before listeners hear the index, and onReset
     * follows only when resetCount is 0.
     */
    public void setIndex(int index) {
        if (index < 0 || index != currentIndex) resetCount = 0;
        currentIndex = index;
        this.playing = null;
        this.cachedItems = null;

        notifyPositionChanged(index);

        if (resetCount == 0) onReset();
    }

    public Boolean getPlaying() { return playing; }

    /**
     * Matches go into temp first and are removed afterwards, because removing while iterating
     * would throw ConcurrentModificationException. With a null context only cleared references
     * match.
     */
    public void removeRefs(ArrayList<? extends WeakReference<?>> list, Object context) {
        ArrayList<WeakReference<?>> temp = new ArrayList<>();
        for (WeakReference ref : list) {
            Object obj = ref.get();
            // also clean up any empty refs in the list
            if (obj == null || obj.equals(context)) temp.add(ref);
        }
        list.removeAll(temp);
    }

    /**
     * A listener equal to one already held is not added twice.
     */
    public void addUiListener(Callback2<MediaContainer> listener) {
        removeRefs(uiListeners, null); // flush out any dead listeners
        if (!containsRef(uiListeners, listener)) uiListeners.add(new WeakReference(listener));
    }
    public void addPlayerListener(ValueListener listener) {
        removeRefs(playerListeners, null); // flush out any dead listeners
        if (!containsRef(playerListeners, listener)) playerListeners.add(new WeakReference(listener));
    }

    public void removeUiListener(Callback2<MediaContainer> context) { removeRefs(uiListeners, context); }
    public void removePlayerListener(ValueListener context) { removeRefs(playerListeners, context); }

    /**
     * Loads the user's own playlists once, for the pickers that list them: cached, with playing
     * telling whether there are any. Both Tidal sources answer it.
     */
    public void onUiListenerAdded(Callback2 callback) {
        // Captured so that a response arriving after setIndex changed the index is dropped, and
        // callback is not called.
        int id = currentIndex;
        BrowseRequest request = new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES).withItemType(BrowseRequest.ItemType.USER_PLAYLIST);
        loadPagedItems(request, response -> {
            BrowsePage page = response;
            if (id == currentIndex) {
               // playing here reflects the loaded page being non-empty, not a server total.
               playing = page.size() > 0;
               cachedItems = page.items;
               if (callback != null) callback.onResult(cachedItems);
            }
        });
    }

    /**
     * Also reached for both sources through resetAllRetries.
     */
    public void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * A null list does nothing, and a list with no AlbumRef calls onEmpty. Otherwise the ids are
     * added only after loadCountThenPage reports true through its listener.
     */
    public void prefetchLikes(String tag, ArrayList<MediaItem> items) {
        if (items != null) {
            ArrayList<Long> ids = new ArrayList<>();
            for (MediaItem item : items) {
                if (item instanceof AlbumRef) ids.add(((AlbumRef) item).albumId);
            }
            if (ids.size() > 0) loadCountThenPage(tag, exists -> {
                if (exists) {
                    addToPlaylist(tag, null, ids, null);
                }
            });
            else onEmpty(tag);
        }
    }

    /**
     * Goes to the active source rather than this instance; a null tag or item does nothing.
     */
    public void addSingleTrack(String tag, AlbumRef item) {
        if (tag == null || item == null) return;
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(item.albumId);
        DataLoader instance = DataLoader.getActiveInstance();
        instance.addToPlaylist(tag, null, ids, null);
    }

    // Collects all items of the request, fetching 30 at a time until the known count is reached
    public boolean loadPagedItems(MediaItem request, Callback2<BrowsePage> callback) {
        BrowsePage emptyBatch;
        int page = 0;
        if (request instanceof ContainerItem) {
            ContainerItem container = (ContainerItem) request;
            // Children that are already present are delivered as a single page without any fetch.
            // ready true marks it as a complete result.
            if (!container.children.isEmpty()) {
                ArrayList<MediaItem> batch = container.children;
                emptyBatch = new BrowsePage();
                emptyBatch.ready = true;
                emptyBatch.offset = page;
                emptyBatch.knownCount = batch.size();
                emptyBatch.items.addAll(batch);
                emptyBatch.selectable = true;
                callback.onResult(emptyBatch);
                return true;
            }
        }
        // Accumulates the items across every batch and is the single page handed to callback,
        // whether complete or partial.
        BrowsePage collectedItems = new BrowsePage();
        collectedItems.selectable = true;

        // Each batch is copied into collectedItems, and fetching continues while fewer items than
        // collectedItems.size() are held and the last batch was non-empty. An empty batch ends the
        // loop, so an overstated count cannot loop forever. The final delivery has ready true on
        // success and false when a fetch failed or could not start.
        return loadItem(request, page, 30, new Callback2<>() {
            @Override
            public void onResult(BrowsePage block) { handlePage(block); }
            private void handlePage(BrowsePage block) {
                boolean completed = false, nextLoaded = true;
                if (block != null && block.ready) {
                    final ArrayList<MediaItem> batchItems;
                    // The batch is copied under its own lock so the merge below never reads a list
                    // that another thread is changing.
                    synchronized(block.items) { batchItems = new ArrayList<>(block.items); }
                    synchronized(collectedItems.items) {
                        if (!batchItems.isEmpty()) collectedItems.items.addAll(batchItems);
                        // Overwritten by each batch, so the loop stops on the count from the
                        // latest response.
                        collectedItems.knownCount = block.knownCount;
                        completed = true;
                        nextLoaded = collectedItems.items.size() < collectedItems.size() && !batchItems.isEmpty();
                    }
                    if (nextLoaded) {
                        // Example: batches at offsets 0, 30 and 60; a negative offset is treated
                        // as 0, so the next fetch starts at 30.
                        int nextOffset = Math.max(block.offset, 0) + 30;
                        // If tryLoad returns false, no callback will come, so completed stays
                        // false and the partial result is delivered below with ready false.
                        completed = DataLoader.tryLoad(DataLoader.this, request, nextOffset, 30, this);
                    } else {
                        collectedItems.ready = true;
                        callback.onResult(collectedItems);
                    }
                }
                // Also reached for a null page or one with ready false.
                if (!completed) {
                    collectedItems.ready = false;
                    callback.onResult(collectedItems);
                }
            }
        });
    }

    /**
     * An empty tag returns without calling listener. A count of 3 requests pages [0, 1, 2], and a
     * count of 0 still calls fetchPage with an empty list. A negative count reports false.
     */
    public void loadCountThenPage(String tag, BooleanCallback listener) {
        if (TextUtils.isEmpty(tag)) return;
        fetchCount(tag, count -> {
            if (count >= 0) {
                ArrayList<Integer> pages = new ArrayList<>();
                for (int iterator = 0; iterator < count; iterator++) pages.add(iterator);
                fetchPage(tag, null, pages, listener);
            } else if (listener != null) listener.onResult(false);
        });
    }

    /**
     * Resolution is delegated to TidalMapper and does not depend on this instance.
     */
    public BrowsePage resolveSource(BrowseRequest item) {
        return TidalMapper.searchCategories(item);
    }

    /**
     * Only AlbumRef children give ids. When there are none, requestAll is never called. Otherwise
     * the ids go to the playlist id that requestAll reports, and a null id adds nothing.
     */
    public void addTracks(String tag, String name, ArrayList<MediaItem> existingItems) {
        ArrayList<Long> ids = new ArrayList<>();
        for (MediaItem child : existingItems) if (child instanceof AlbumRef) ids.add(((AlbumRef) child).albumId);
        if (ids.size() > 0) {
            requestAll(tag, name, playlistId -> {
                if (playlistId != null) {
                    addToPlaylist(playlistId, null, ids, null);
                }
            });
        }
    }

    /**
     * Skips requests already pending or with a known artist. A container with children takes the
     * first child's artist without a fetch; otherwise one item is fetched.
     */
    public void loadTrackMetadata(BrowseRequest request) {
        if (request == null || pendingTracks.contains(request)) return;
        if (request.artistName != null) return;
        RendererController rs = RendererController.getInstance();
        String userId = rs.getUserId();
        if (TextUtils.isEmpty(rs.getTidalToken())  || TextUtils.isEmpty(userId)) {
            deferredTracks.add(request); // retried by flushDeferred()
            return;
        }
        if (request instanceof ContainerItem) {
            ContainerItem item = (ContainerItem)request;
            if (!item.children.isEmpty()) {
                request.artistName = item.children.get(0).artistName;
                notifyUiListeners(request);
                return;
            }
        }
        pendingTracks.add(request);
        loadItem(request, 0, 1, new Callback2<BrowsePage>() {
            @Override
            public void onResult(BrowsePage block) { handlePage(block);  }
            private void handlePage(BrowsePage block) {
                MediaItem track = null;
                synchronized (block.items) { if (!block.items.isEmpty()) track = block.items.get(0); }
                if (block.ready && track != null) {
                    if (!TextUtils.isEmpty(track.artistName)) {
                        request.artistName = track.artistName;
                        notifyUiListeners(request);
                        pendingTracks.remove(request);
                    } else if (track instanceof BrowseRequest) {
                        // The first item has no artist but is itself a request, so it is fetched
                        // one level down with the same callback, and request stays pending until
                        // that answer arrives.
                        DataLoader.tryLoad(DataLoader.this, track, 0, 1, this);
                    } else {
                        pendingTracks.remove(request);
                    }
                } else {
                    pendingTracks.remove(request);
                }
            }
        });
    }

    /**
     * The list is copied and cleared before replaying because loadTrackMetadata may add a request
     * back to deferredTracks while the copy is being walked.
     */
    public void flushDeferred() {
        if (deferredTracks.size() > 0) {
            ArrayList<Object> flush = new ArrayList<>(deferredTracks);
            deferredTracks.clear();
            for (Object obj : flush) loadTrackMetadata((BrowseRequest)obj);
        }
    }

    public static void addUiListenerToAll(Callback2<MediaContainer> context) { notifyInstances(i->i.addUiListener(context)); }
    public static void addPlayerListenerToAll(ValueListener context) { notifyInstances(i->i.addPlayerListener(context)); }

    /**
     * Static form of loadItem; its false result means no callback will follow.
     */
    public static boolean tryLoad(DataLoader contentService, MediaItem request, Integer offset, Integer limit, Callback2<BrowsePage> callback) {
        return contentService.loadItem(request, offset, limit, callback);
    }

    public static ArrayList<Object> getPendingTracks(DataLoader contentService) {
        return contentService.pendingTracks;
    }

    /**
     * Passes both names to the OAuth source's saveLogin.
     */
    public static void renameOnService(String oldName, String newName) {
        TidalOAuthSource.getInstance().saveLogin(oldName, newName);
    }

}
