/*
 * Keeps one shared BRIVALOR session and turns browse requests into BrowsePage results. The
 * renderer reports drive the login state: updateLoginState moves the status between unknown,
 * logging in and failed, and handleAccessToken stores the token and starts a profile fetch.
 * requestAccessToken then fills in the user id, name and territory, marks the session Ok and
 * notifies token listeners. requestRefresh stores a short-lived pending callback that handleUrl
 * later answers. Browse calls go through loadItemsInternal, which picks an API endpoint from an
 * item's contentType and subType and maps the reply with BrivalorUpnpMapper. Collection edits
 * notify state listeners with a ContentItem whose contentType names the list that changed.
 */
package app.brivalor.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.brivalor.models.AddPlaylistModel;
import com.drataro.upnpcontroller.manager.brivalor.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ArtistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.CategoriesModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ChildCategoryModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ESearchType;
import com.drataro.upnpcontroller.manager.brivalor.models.People;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.SearchModel;
import com.drataro.upnpcontroller.manager.brivalor.models.SeekTrackModel;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import app.renderer.RendererController;

import app.model.BooleanCallback;
import app.model.Callback2;

import app.browse2.AlbumItem;
import app.browse2.BaseItem;
import app.browse2.BrowsePage;
import app.browse2.ContentItem;
import app.browse2.DefaultItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem2;

import brivalor.auth.BrivalorStage;
import brivalor.auth.BrivalorStatus;
import brivalor.auth.BrivalorTerritory;

import app.core.AppConfig;

import brivalor.api.AlbumApi;
import brivalor.api.ArtistApi;
import brivalor.api.DataApi;
import brivalor.api.PlaylistApi;
import brivalor.api.TrackApi;
import brivalor.api.UserApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.log.Logger2;

/**
 * Holds BRIVALOR login state and browse loading. Listeners are kept through weak references, so an
 * unreferenced listener stops receiving calls.
 */
public class BrivaLorManager {
    /**
     * Log tag passed to Logger2 by fetchImageLink and updateLoginState.
     */
    public static final String TAG = "v0.h0";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static BrivaLorManager instance;
    /**
     * How long a callback stored by setPendingCallback stays valid; takePendingCallback discards
     * it once 30000 ms of elapsedRealtime have passed.
     */
    public final long timeoutMs = 30000L;
    /**
     * Guards pendingCallback and callbackTime so a store and a take never interleave.
     */
    public final Object lock = new Object();
    /**
     * Receive the current user id, or null, whenever the login outcome changes. Cleared references
     * are skipped on notify and pruned on add or remove.
     */
    public final ArrayList<WeakReference<Callback2<String>>> tokenListeners = new ArrayList<>();
    /**
     * Receive either a ContentItem with an empty id whose contentType names the changed list, or
     * an item whose artistName fetchImageLink just filled.
     */
    public final ArrayList<WeakReference<Callback2<BaseItem>>> stateListeners = new ArrayList<>();
    /**
     * Items with an image lookup in flight. fetchImageLink skips them so the same item is not
     * looked up twice, and removes each one when its lookup ends.
     */
    public final ArrayList<ContentItem> pendingImages = new ArrayList<>();
    /**
     * Items whose lookup waited because no token or user id was known yet; drainPendingItems
     * replays them once the profile has loaded.
     */
    public final ArrayList<ContentItem> pendingItems = new ArrayList<>();
    public final AppConfig tokenManager = AppConfig.getInstance();
    /**
     * Answered by handleUrl or superseded by requestRefresh; valid only together with
     * callbackTime.
     */
    public Callback2<String> pendingCallback;
    /**
     * Last http URL seen by handleUrl; resetSession clears it.
     */
    public String currentUrl;
    /**
     * Holds the profile id from requestAccessToken. It stays null until a profile has loaded,
     * which handleAccessToken uses to decide whether to fetch one.
     */
    public String userId;
    public String userName;
    /**
     * Null until first assigned; isLoggedIn, isLoggingIn and isServiceReady all compare against
     * it.
     */
    public BrivalorStatus state;
    /**
     * Raised by each requestAccessToken and by resetSession. A profile reply applies its data only
     * while this still equals the value captured when its request was sent.
     */
    public int requestId;
    /**
     * elapsedRealtime at which pendingCallback was stored.
     */
    public long callbackTime;
    public boolean updatePending;
    /**
     * True while the most recent profile request is running; handleAccessToken uses it to avoid a
     * second request.
     */
    public boolean loading;

    public BrivaLorManager() {
    }

    public static BrivaLorManager getInstance() {
        if (instance == null) {
            instance = new BrivaLorManager();
        }
        return instance;
    }

    /**
     * Cleared references stay in the list here; they are pruned only by the add and remove
     * methods.
     */
    public final void notifyTokenListeners(String result) {
        for (WeakReference<Callback2<String>> ref : tokenListeners) {
            Callback2<String> listener = ref.get();
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Adds the item to the user's collection by its runtime type, checked in this order, and
     * notifies state listeners with the matching list type. The listener is notified whatever the
     * outcome of the request.
     */
    public void fetchDetail(MediaItem item) {
        if (item instanceof PlaylistItem2) {
            new UserApi().addMyCollectedPlaylists(item.id, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.COLLECTED_PLAYLISTS)));
        } else if (item instanceof AlbumItem) {
            new UserApi().addMyCollectedAlbums(item.id, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.COLLECTED_ALBUMS)));
        } else if (item instanceof DefaultItem) {
            new UserApi().addMyFavoriteTrack(item.id, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.FAV_TRACKS)));
        }
    }

    /**
     * Passing null to removeListenerRefs prunes only cleared references. The listener is then
     * added unless an equal one is already held.
     */
    public void addStateListener(Callback2<BaseItem> listener) {
        removeListenerRefs(stateListeners, null);
        if (!containsListener(stateListeners, listener)) {
            stateListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Rejects an empty playlist name or track list with false, without any request. Otherwise adds
     * the tracks in batches of 50, starting at position 0.
     */
    public void addTracksChecked(String playlistName, List<MediaItem> tracks, BooleanCallback callback) {
        if (TextUtils.isEmpty(playlistName) || tracks == null || tracks.isEmpty()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        this.addTracksInBatches(playlistName, tracks, 0, 50, callback);
    }

    /**
     * Sends the ids in one window of list positions, then recurses for the next window from inside
     * the request callback. For example, 120 tracks make windows starting at 0, 50 and 100, and
     * the last covers positions 100 to 119. A failed batch ends the run with false, and tracks
     * from earlier batches stay added. Only the final window notifies MY_PLAYLIST listeners and
     * reports true.
     */
    public final void addTracksInBatches(String playlistName, List<MediaItem> tracks, int offset, int batchSize, BooleanCallback callback) {
        ArrayList<String> ids = new ArrayList<>();

        // Each batch covers batchSize list positions, whether or not they hold a track
        int parsed = offset;
        for (int count = 0; count < batchSize && parsed < tracks.size(); ++count, ++parsed) {
            MediaItem item = tracks.get(parsed);
            if (item instanceof DefaultItem && !TextUtils.isEmpty(item.id)) {
                ids.add(item.id);
            }
        }

        // A window with no usable id sends no request. For example, at offset 100 with 120 tracks
        // the next position is 150, which is past the end, so the run finishes here.
        if (ids.isEmpty()) {
            parsed = offset + batchSize;
            if (parsed >= tracks.size()) {
                this.notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.MY_PLAYLIST));
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                this.addTracksInBatches(playlistName, tracks, parsed, batchSize, callback);
            }
        } else {
            new UserApi().addMyPlaylistTracks(playlistName, ids, loadResult -> {
                if (!loadResult.success) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {
                    // Advances by the full window rather than by the number of ids sent, so
                    // skipped non-track entries do not shift later windows.
                    int nextOffset = offset + batchSize;
                    if (nextOffset < tracks.size()) {
                        addTracksInBatches(playlistName, tracks, nextOffset, batchSize, callback);
                    } else {
                        notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.MY_PLAYLIST));
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same pruning and duplicate check as addStateListener, for token listeners.
     */
    public void addTokenListener(Callback2<String> listener) {
        removeListenerRefs(tokenListeners, null);
        if (!containsListener(tokenListeners, listener)) {
            tokenListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Raising requestId makes any profile reply still in flight skip its data. setUserId runs
     * last, so token listeners receive null after the token, territory and state are already
     * cleared.
     */
    public void resetSession() {
        this.state = BrivalorStatus.kBrivaLorUnknown;
        this.currentUrl = null;
        this.tokenManager.setAccessToken(null);
        this.tokenManager.setTerritory(null);
        this.tokenManager.ready = false;
        this.tokenManager.reset();
        this.loading = false;
        ++this.requestId;
        this.setUserName(null);
        this.setUserId(null);
    }

    /**
     * Fire-and-forget form with no completion callback.
     */
    public void addTracks(String playlistName, List<MediaItem> tracks) {
        addTracksWithCallback(playlistName, tracks, null);
    }

    /**
     * Creates a playlist named playlistName, then adds the tracks to it by the playlist id from
     * the reply, not by the name. When the reply carries no data, nothing further happens and the
     * callback is not called.
     */
    public void addTracksWithCallback(String playlistName, List<MediaItem> tracks, BooleanCallback callback) {
        new UserApi().addMyPlaylist(playlistName, resp -> {
            if (resp.data != null) {
                addTracksChecked(((AddPlaylistModel) resp.data).getPlaylistId(), tracks, callback);
            }
        });
    }

    /**
     * The sign-in page reports the device authorised: asks the renderer for its login state, which
     * comes back through updateLoginState.
     */
    public void onDeviceAuthDone() {
        RendererController.getInstance().getBrivalorAuthState();
    }

    /**
     * Cleared again at the end of every updateLoginState call that is not ignored.
     */
    public void markUpdatePending() {
        updatePending = true;
    }

    /**
     * Builds the same page that loadItemsInternal returns for a SEARCH item whose subType has no
     * search type.
     */
    public BrowsePage createResult(ContentItem item) {
        return app.brivalor.manager.BrivalorUpnpMapper.searchPage(item, tokenManager.getRegion());
    }

    public final void stopPlayerService() {
        RendererController.getInstance().stopService();
    }

    /**
     * Fills an item's empty artistName from its first descendant that has one. The lookup needs
     * both an access token and a user id; without them the item is queued in pendingItems. Items
     * with artistName already set, and items already being looked up, are ignored.
     */
    public void fetchImageLink(ContentItem item) {
        if (item != null && !pendingImages.contains(item)) {
            if (item.artistName == null) {
                Logger2.log(TAG, "getImageLinkFromChild item:" + item.id);
                String userId = getUserId();
                if (!TextUtils.isEmpty(tokenManager.getAccessToken()) && !TextUtils.isEmpty(userId)) {
                    pendingImages.add(item);
                    // A CATEGORY item asks for its first 50 children and any other item for just
                    // one; only the first child is examined either way.
                    int limit = item.contentType == app.browse2.ContentItem.ContentType.CATEGORY ? 50 : 1;
                    // Descends through first children until one carries an image link
                    this.loadItemsPage(item, 0, limit, new Callback2<BrowsePage>() {
                        @Override
                        public void onResult(BrowsePage page) {
                            // A failed load ends the lookup, and the item may be requested again
                            // later.
                            if (page == null) {
                                pendingImages.remove(item);
                            } else {
                                MediaItem ITEM;
                                // The list is read under its own monitor because other code locks
                                // page.items when it changes the list.
                                synchronized (page.items) {
                                    ITEM = page.items.isEmpty() ? null : (MediaItem) page.items.get(0);
                                }
                                if (page.ready && ITEM != null) {
                                    if (!TextUtils.isEmpty(ITEM.artistName)) {
                                        item.artistName = ITEM.artistName;
                                        notifyStateChanged(item);
                                        pendingImages.remove(item);
                                    } else if (ITEM instanceof ContentItem) {
                                        int childLimit = ((ContentItem) ITEM).contentType == app.browse2.ContentItem.ContentType.CATEGORY ? 50 : 1;
                                        BrivaLorManager.this.loadItemsPage(ITEM, 0, childLimit, this);
                                    } else {
                                        pendingImages.remove(item);
                                    }
                                } else {
                                    pendingImages.remove(item);
                                }
                            }
                        }
                    });
                } else {
                    // Replayed by drainPendingItems once requestAccessToken has loaded the
                    // profile.
                    pendingItems.add(item);
                }
            }
        }
    }

    /**
     * Collects every page of 50 children of a ContentItem into one page and delivers it once. If a
     * page load fails or is not marked ready, the items gathered so far are delivered with
     * ready false. A null item goes to loadItemsPage. Any other item returns false without
     * calling the callback.
     */
    public boolean loadChildrenAsync(MediaItem item, Callback2<BrowsePage> callback) {
        boolean result = false;
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            // One page gathers every batch, and the caller receives it once, at the end.
            final BrowsePage page = new BrowsePage();
            page.selectable = true;
            this.loadItemsInternal(contentItem, 0, 50, new Callback2<BrowsePage>() {
                public void onResult(BrowsePage resultModel) {
                    int offset;
                    boolean loaded;
                    if (resultModel != null && resultModel.ready) {
                        // The next request starts 50 past the offset the reply reports, treating a
                        // negative offset as 0.
                        offset = Math.max(resultModel.offset, 0) + 50;
                        ArrayList items;
                        // Copies under the reply's lock so the merge below never holds two list
                        // locks at once.
                        synchronized (resultModel.items) {
                            items = new ArrayList<>(resultModel.items);
                        }

                        boolean more = false;

                        synchronized (page.items) {
                            if (!items.isEmpty()) {
                                page.items.addAll(items);
                            }

                            page.knownCount = resultModel.knownCount;
                            // Another request is made while fewer items are held than page.size()
                            // reports and the next offset is still below that size, or when
                            // resultModel.isComplete() returns true.
                            more |= page.items.size() < page.size() && offset < page.size();
                            loaded = more | resultModel.isComplete();
                        }

                        if (loaded) {
                            // Reuses this callback, so each further batch is appended to the same
                            // page.
                            BrivaLorManager.this.loadItemsInternal(contentItem, offset, 50, this);
                        } else {
                            page.ready = true;
                            callback.onResult(page);
                        }
                    } else {
                        // The page still holds the items gathered before the failure.
                        page.ready = false;
                        callback.onResult(page);
                    }

                }
            });
            result = true;
        } else if (item == null) {
            // A null item yields the home page.
            result = this.loadItemsPage(null, null, null, callback);
        }

        return result;
    }

    /**
     * Returns true once a load is dispatched. A null item is routed to the home page. A
     * non-ContentItem returns false and its callback is never called.
     */
    public boolean loadItemsPage(MediaItem item, Integer offset, Integer limit, Callback2<BrowsePage> callback) {
        if (item == null) {
            this.loadItemsInternal((ContentItem) null, offset, limit, callback);
            return true;
        } else if (item instanceof ContentItem) {
            this.loadItemsInternal((ContentItem) item, offset, limit, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each branch casts loadResult.data to the model its endpoint returns, and the mapper converts
     * it into a BrowsePage. Sources with no paging answer only offset 0 or null, through
     * rejectIfOffset. An item with no contentType falls through to the home page.
     */
    public final void loadItemsInternal(final ContentItem item, Integer offset, Integer limit, final Callback2<BrowsePage> callback) {
        if (item != null && item.contentType != null) {
            switch (item.contentType) {
                case SEARCH: {
                    // A subType outside album, playlist, artist and track has no search type, so
                    // the search page itself is returned instead of results.
                    ESearchType searchType = this.toSearchType(item.subType);
                    if (searchType == null) {
                        if (rejectIfOffset(offset, callback)) return;
                        callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.searchPage(item, tokenManager.getRegion()));
                        return;
                    }
                    new DataApi().search(item.searchQuery, searchType.getValue(), true, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toSearchResult((SearchModel) loadResult.data, searchType)));
                    return;
                }
                case MY_MUSIC: {
                    if (rejectIfOffset(offset, callback)) return;
                    callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.libraryPage(tokenManager.getRegion()));
                    return;
                }
                // subType ARTIST lists related artists and TRACK lists top tracks. Any other
                // subType, null included, lists albums, which matches isArtistAlbumLink.
                case ARTIST:
                    if (item.subType == app.browse2.ContentItem.ContentType.ARTIST) {
                        new ArtistApi().loadRelatedArtists(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toArtistList((ArtistsModel) loadResult.data)));
                    } else if (item.subType == app.browse2.ContentItem.ContentType.TRACK) {
                        new ArtistApi().loadTopTracks(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data)));
                    } else {
                        new ArtistApi().loadAlbums(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toAlbumList((AlbumsModel) loadResult.data)));
                    }
                    return;
                case CATEGORIES:
                    new DataApi().getCategories(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toCategoryList((CategoriesModel) loadResult.data, item)));
                    return;
                // subType picks between radio tracks, unpaged child categories, sub-category
                // playlists and, for any other value, category albums.
                case CATEGORY:
                    if (item.subType == app.browse2.ContentItem.ContentType.RADIO) {
                        new DataApi().getRadioCategoriesTracks(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data)));
                    } else if (item.subType == app.browse2.ContentItem.ContentType.CHILDREN_CATEGORIES) {
                        if (rejectIfOffset(offset, callback)) return;
                        new DataApi().getChildrenCategory(item.id, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toSubCategoryList((ChildCategoryModel) loadResult.data, item)));
                    } else if (item.subType == app.browse2.ContentItem.ContentType.CHILDREN_SUB_CATEGORIES) {
                        new DataApi().getChildrenCategoriesPlaylists(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toPlaylistList((PlaylistsModel) loadResult.data, item)));
                    } else {
                        new DataApi().getCategoryAlbums(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toAlbumList((AlbumsModel) loadResult.data)));
                    }
                    return;
                case RADIO:
                    if (rejectIfOffset(offset, callback)) return;
                    new DataApi().getRadioCategories(loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toCategoryList((CategoriesModel) loadResult.data, item)));
                    return;
                case CHARTS:
                    if (rejectIfOffset(offset, callback)) return;
                    new DataApi().getChart(loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toPlaylistList((PlaylistsModel) loadResult.data, item)));
                    return;
                case NEW_PLAYLISTS:
                    if (rejectIfOffset(offset, callback)) return;
                    new PlaylistApi().getNewPlaylists(loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toPlaylistList((PlaylistsModel) loadResult.data, item)));
                    return;
                case FEATURED_PLAYLISTS:
                    new PlaylistApi().getFeaturedPlaylists(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toPlaylistList((PlaylistsModel) loadResult.data, item)));
                    return;
                // Only the MY_PLAYLIST subType reads through the user endpoint; every other
                // playlist uses the public one.
                case PLAYLIST:
                    if (item.subType != app.browse2.ContentItem.ContentType.MY_PLAYLIST) {
                        new PlaylistApi().getTracks(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data)));
                    } else {
                        new UserApi().getMyPlaylistTracks(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data)));
                    }

                    return;
                case ALBUM:
                    new AlbumApi().loadAlbumTracks(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data, item)));
                    return;
                case DAILY_RECOMMENDED:
                    new UserApi().getMyRecommendedTracks(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data)));
                    return;
                case MY_PLAYLIST:
                    new UserApi().getMyPlaylists(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toPlaylistList((PlaylistsModel) loadResult.data, item)));
                    return;
                case FAV_TRACKS:
                    new UserApi().getMyFavoriteTracks(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toTrackList((TracksModel) loadResult.data, item)));
                    return;
                case COLLECTED_PLAYLISTS:
                    new UserApi().getMyCollectedPlaylists(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toPlaylistList((PlaylistsModel) loadResult.data, item)));
                    return;
                case COLLECTED_ALBUMS:
                    // markPublic is applied only to collected albums, after they are mapped.
                    new UserApi().getMyCollectedAlbums(offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.markPublic(app.brivalor.manager.BrivalorUpnpMapper.toAlbumList((AlbumsModel) loadResult.data))));
                    return;
                case SUGGESTED_TRACK:
                    new TrackApi().getRecommendedTracksByTrack(item.id, offset, limit, loadResult -> callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.toSeekTrackResult((SeekTrackModel) loadResult.data)));
                    return;
                // Content types not listed here never invoke the callback.
                default:
                    return;
            }
        }

        // Reached for a null item or null contentType; any page after the first gets an empty
        // result.
        if (!rejectIfOffset(offset, callback)) {
            callback.onResult(app.brivalor.manager.BrivalorUpnpMapper.homePage(tokenManager.getRegion()));
        }

    }

    /**
     * Always clears the stored callback, so each one is handed out at most once. Example: stored
     * at 10000 ms and taken at 45000 ms gives 35000, which is not under 30000, so null is
     * returned.
     */
    public final Callback2<String> takePendingCallback() {
        Callback2<String> result;
        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            boolean validPending = now - callbackTime < timeoutMs;
            result = validPending ? pendingCallback : null;
            pendingCallback = null;
        }

        return result;
    }

    /**
     * A still-valid older callback is answered with null so its caller is not left waiting. The
     * new one is stored before the service starts, so handleUrl can find it.
     */
    public void requestRefresh(Callback2<String> callback) {
        Callback2<String> old = takePendingCallback();
        if (old != null) {
            old.onResult(null);
        }

        setPendingCallback(callback);
        RendererController.getInstance().startService();
    }

    /**
     * Only these four subtypes have a search type; any other value, or null, gives null.
     */
    public final ESearchType toSearchType(app.browse2.ContentItem.ContentType subType) {
        if (subType != null) {
            switch (subType) {
                case ALBUM:
                    return ESearchType.ALBUM;
                case PLAYLIST:
                    return ESearchType.PLAYLIST;
                case ARTIST:
                    return ESearchType.ARTIST;
                case TRACK:
                    return ESearchType.TRACK;
            }
        }

        return null;
    }

    /**
     * Captures a new requestId and sends a profile request. Only a reply that still matches it,
     * and carries data, sets the territory, name and user id.
     */
    public void requestAccessToken() {
        final int request = ++requestId;
        loading = true;
        new UserApi().getMyInfo(resp -> {
            boolean done = false;

            // The profile id is what becomes userId here.
            if (resp != null && request == requestId && resp.data != null) {
                People profile = (People) resp.data;
                String accessToken = profile.getId();
                BrivalorTerritory territory = BrivalorTerritory.fromValue(profile.getTerritory());
                if (territory == null) {
                    // Fall back to the territory code in the profile URL path
                    String profileUrl = profile.getUrl();
                    if (profileUrl != null && profileUrl.length() > 27 && profileUrl.startsWith("https://www.brivalor.com/")) {
                        // The profile URL prefix checked above is 25 characters long, so
                        // substring(25, 27) takes the two characters right after it. The length
                        // check of more than 27 also requires at least one character after that
                        // code.
                        territory = BrivalorTerritory.fromValue(profileUrl.substring(25, 27));
                    }
                }

                // The territory may still be null if neither the profile field nor the URL yields
                // a code.
                tokenManager.setTerritory(territory);
                setUserName(profile.getName());
                userId = accessToken;
                // Runs after userId is set, so the replayed lookups pass fetchImageLink's user-id
                // check.
                drainPendingItems();
                done = true;
            }

            // A superseded reply leaves loading alone because the newer request owns it.
            if (request == requestId) {
                loading = false;
            }

            boolean notify = done;
            // This check runs for stale or failed replies too, so an already known user id still
            // moves the state to Ok.
            if (state != BrivalorStatus.kBrivaLorOk && userId != null) {
                state = BrivalorStatus.kBrivaLorOk;
                notify = true;
            }

            if (notify) {
                notifyTokenListeners(userId);
            }

        });
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * True for artists with a null or ALBUM subType, the cases loadItemsInternal lists through the
     * artist albums endpoint.
     */
    public boolean isArtistAlbumLink(MediaItem item) {
        boolean result = false;
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            if (contentItem.contentType == app.browse2.ContentItem.ContentType.ARTIST &&
                    (contentItem.subType == null || contentItem.subType == app.browse2.ContentItem.ContentType.ALBUM)) {
                result = true;
            }
        }

        return result;
    }

    public boolean isLoggedIn() {
        return state == BrivalorStatus.kBrivaLorOk;
    }

    /**
     * Covers both the wait for the token and the wait for the profile after the token arrived.
     */
    public boolean isLoggingIn() {
        return state == BrivalorStatus.kBrivaLorLoggingIn || state == BrivalorStatus.kBrivaLorGotToken;
    }

    /**
     * True for the types and subtypes that loadItemsInternal loads from a track endpoint: albums,
     * playlists, daily picks, favourite tracks, suggested tracks, artist top tracks and radio
     * categories.
     */
    public boolean isPlayable(MediaItem item) {
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            if (contentItem.contentType == app.browse2.ContentItem.ContentType.ALBUM ||
                    contentItem.contentType == app.browse2.ContentItem.ContentType.PLAYLIST ||
                    contentItem.contentType == app.browse2.ContentItem.ContentType.DAILY_RECOMMENDED ||
                    contentItem.contentType == app.browse2.ContentItem.ContentType.FAV_TRACKS ||
                    contentItem.contentType == app.browse2.ContentItem.ContentType.SUGGESTED_TRACK) {
                return true;
            }

            if (contentItem.contentType == app.browse2.ContentItem.ContentType.ARTIST) {
                return contentItem.subType == app.browse2.ContentItem.ContentType.TRACK;
            }

            if (contentItem.contentType == app.browse2.ContentItem.ContentType.CATEGORY) {
                return contentItem.subType == app.browse2.ContentItem.ContentType.RADIO;
            }
        }

        return false;
    }

    /**
     * Checks the same status as isLoggedIn.
     */
    public boolean isServiceReady() {
        return state == BrivalorStatus.kBrivaLorOk;
    }

    /**
     * True for the user's own library lists, the types that collection edits notify about.
     */
    public boolean isCollectionItem(MediaItem item) {
        boolean result = false;
        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            app.browse2.ContentItem.ContentType type = contentItem.contentType;
            if (type == app.browse2.ContentItem.ContentType.MY_MUSIC ||
                    type == app.browse2.ContentItem.ContentType.MY_PLAYLIST ||
                    type == app.browse2.ContentItem.ContentType.FAV_TRACKS ||
                    type == app.browse2.ContentItem.ContentType.COLLECTED_ALBUMS ||
                    type == app.browse2.ContentItem.ContentType.COLLECTED_PLAYLISTS) {
                result = true;
            }
        }

        return result;
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    /**
     * Matches by equals on live referents only; cleared references never match.
     */
    public final boolean containsListener(ArrayList<? extends WeakReference<?>> list, Object listener) {
        for (WeakReference<?> ref : list) {
            Object item = ref.get();
            if (item != null && item.equals(listener)) {
                return true;
            }
        }

        return false;
    }

    public final void notifyStateChanged(BaseItem result) {
        for (WeakReference<Callback2<BaseItem>> ref : stateListeners) {
            Callback2<BaseItem> listener = ref.get();
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

    /**
     * A null url is ignored. An http URL is recorded and passed to the pending callback if that
     * callback is still within its timeout. Any other value stops the renderer service.
     */
    public void handleUrl(String url) {
        if (url != null) {
            if (url.startsWith("http")) {
                if (isLoggingIn() && isServiceReady()) {
                    stopPlayerService();
                }

                currentUrl = url;
                Callback2<String> callback = takePendingCallback();
                if (callback != null) {
                    callback.onResult(url);
                }
            } else {
                stopPlayerService();
            }
        }
    }

    /**
     * A null state clears the session. A stage string that BrivalorStage does not recognise is
     * ignored, and updatePending keeps its value.
     */
    public void updateLoginState(String state) {
        Logger2.log(TAG, "BrivaLorManager updateLoginState :" + state);
        if (state == null) {
            resetSession();
        } else {
            BrivalorStage brivalorStage = BrivalorStage.fromValue(state);
            if (brivalorStage == null) {
                return;
            }

            switch (brivalorStage) {
                case BRIVALOR_STAGE_NO_LOGIN:
                case BRIVALOR_STAGE_PENDING:
                    // A session that was ready or logging in is cleared before it drops back to
                    // unknown.
                    if (isServiceReady() || isLoggingIn()) {
                        resetSession();
                    }
                    this.state = BrivalorStatus.kBrivaLorUnknown;
                    break;
                case BRIVALOR_STAGE_ACCESSTOKEN_RETRIEVED:
                case BRIVALOR_STAGE_ACCESSTOKEN_AUTH_ED:
                    // A stage that reports a token while none is stored marks the token expired.
                    if (tokenManager.getAccessToken() == null) {
                        tokenManager.setExpired(true);
                    }
                    // Enters the logging-in state only from unknown, failed or unset, so it never
                    // downgrades Ok or GotToken.
                    if (!isServiceReady() && !isLoggingIn()) {
                        this.state = BrivalorStatus.kBrivaLorLoggingIn;
                    }
                    break;
                // Only marks the token expired; the status stays as it was.
                case BRIVALOR_STAGE_ACCESSTOKEN_EXPIRED:
                    tokenManager.setExpired(true);
                    break;
                case BRIVALOR_STAGE_ERROR:
                    if (isServiceReady() || isLoggingIn()) {
                        resetSession();
                    }
                    this.state = BrivalorStatus.kBrivaLorFailed;
                    break;
                default:
                    break;
            }

        }
        updatePending = false;
    }

    /**
     * Values starting with "http" are not stored as tokens; they stop the renderer service. Any
     * other value is stored. It then stops the service when no login is in progress, or moves the
     * login forward.
     */
    public void handleAccessToken(String accessToken) {
        if (accessToken != null) {
            if (!accessToken.startsWith("http")) {
                tokenManager.setAccessToken(accessToken);

                if (!isLoggingIn() && !isServiceReady()) {
                    stopPlayerService();
                } else {
                    // While a profile request is running, nothing more happens here; that reply
                    // settles the state.
                    boolean loginResult = loading;
                    // A token with no known user leads to GotToken and a profile fetch.
                    if (!loginResult && this.userId == null) {
                        if (state != BrivalorStatus.kBrivaLorOk) {
                            state = BrivalorStatus.kBrivaLorGotToken;
                        }

                        requestAccessToken();
                    } else {
                        // The user is already known, so the session moves to Ok directly and
                        // listeners receive the current user id.
                        if (!loginResult && state != BrivalorStatus.kBrivaLorOk) {
                            state = BrivalorStatus.kBrivaLorOk;
                            notifyTokenListeners(userId);
                        }

                    }
                }
            } else {
                stopPlayerService();
            }
        }
    }

    /**
     * Sources without paging answer only the first page; later pages get an empty result.
     */
    public final boolean rejectIfOffset(Integer offset, Callback2<BrowsePage> callback) {
        // A null or zero offset counts as a first page. Without a callback, later pages are still
        // reported as handled.
        if (offset != null && offset > 0) {
            if (callback != null) {
                callback.onResult(new BrowsePage());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of fetchDetail: removes the item from the same collection and notifies the same
     * list type.
     */
    public void refreshItem(MediaItem item) {
        if (item instanceof PlaylistItem2) {
            new UserApi().removeMyCollectedPlaylists(item.id, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.COLLECTED_PLAYLISTS)));
        } else if (item instanceof AlbumItem) {
            new UserApi().removeMyCollectedAlbums(item.id, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.COLLECTED_ALBUMS)));
        } else if (item instanceof DefaultItem) {
            new UserApi().removeMyFavoriteTracks(item.id, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.FAV_TRACKS)));
        }
    }

    /**
     * Collects matches first and removes them afterwards, because removing while iterating would
     * break the loop. Removes cleared references and any whose referent equals listener. removeAll
     * compares WeakReference objects by identity, so only the collected references go.
     */
    public final void removeListenerRefs(ArrayList list, Object listener) {
        ArrayList<WeakReference<?>> remove = new ArrayList<>();

        for (Object value : list) {
            WeakReference ref = (WeakReference) value;
            Object listenerRef = ref.get();
            if (listenerRef == null || listenerRef.equals(listener)) {
                remove.add(ref);
            }
        }

        list.removeAll(remove);
    }

    /**
     * Removes the user's playlist identified by name, then notifies MY_PLAYLIST listeners.
     */
    public void fetchPlaylistByName(String name) {
        new UserApi().removeMyPlaylists(name, loadResult -> notifyStateChanged(new ContentItem("", app.browse2.ContentItem.ContentType.MY_PLAYLIST)));
    }

    public void removeTokenListener(Callback2<String> listener) {
        removeListenerRefs(tokenListeners, listener);
    }

    /**
     * Copies and clears the list before replaying it. fetchImageLink may queue items again when
     * the token or user id is still missing, and those items wait for the next drain instead of
     * changing the list being iterated.
     */
    public final void drainPendingItems() {
        if (!pendingItems.isEmpty()) {
            ArrayList<ContentItem> copy = new ArrayList<>(pendingItems);
            pendingItems.clear();
            Iterator<ContentItem> iterator = copy.iterator();

            while (iterator.hasNext()) {
                ContentItem pendingItem = iterator.next();
                fetchImageLink(pendingItem);
            }
        }

    }

    /**
     * The timestamp and the callback are set under the same lock, so takePendingCallback never
     * pairs a new callback with an old time.
     */
    public final void setPendingCallback(Callback2<String> callback) {
        synchronized (lock) {
            callbackTime = SystemClock.elapsedRealtime();
            pendingCallback = callback;
        }
    }

    /**
     * Notifies token listeners on every call, null included.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        notifyTokenListeners(userId);
    }

    /**
     * Unlike setUserId, this notifies no one.
     */
    public void setUserName(String name) {
        userName = name;
    }
}
