/*
 * Backs the popup menu for one browse item. It holds the selected item in currentItem and the
 * item's origin in sourceType, and turns menu actions into posts on the shared NowPlayingState
 * live data or into calls on the renderer and service managers. Searches pick a service from the
 * item's type, probe that service for one result, and then publish an open-browse event or a login
 * or not-found popup. Queue actions first resolve the item to an array of uris, often on another
 * thread, and then pass the array to RendererController. Setting the item or source type loads
 * cover data on a worker thread, and init registers listeners that post refreshNeeded when the
 * shown item changes.
 */
package app.browse3;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.amazon.AmazonSource;
import app.BrowseCache;
import app.ConfigManager;
import app.NowPlayingState;
import app.brivalor.manager.BrivaLorManager;
import kotlin.Pair;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumEntry;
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
import app.browse2.DefaultItem;
import app.browse2.IndexedEntry;
import app.browse2.InputSource;
import app.browse2.LabelInfo;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistItem2;
import app.browse2.PlaylistRecord;
import app.browse2.PlaylistRequest;
import app.browse2.RequestBase;
import app.browse2.SortedItem;
import app.browse2.TrackItem;
import app.menu.MenuItem;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.MediaType;
import app.model.PopupConfig;
import app.model.QueueState;
import app.model.UpnpClass;
import app.renderer.RendererController;
import app.veltabex.mapper.VeltabexBrowser;
import app.resource.StringResources;
import app.playback.DataLoader;
import util.log.DisplayUtils;
import util.log.Logger2;
import util.log.UiUtils;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.ActionResponse;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.manager.torlenia.models.ESearchContent;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;

import java.util.ArrayList;

/**
 * Predicates and actions read currentItem and sourceType at call time. The three listener getters
 * are the exception: they capture currentItem when they are first built.
 */
public class BrowseViewModel2 extends ViewModel {

    /**
     * Used both as the log tag and as the name of the worker HandlerThread.
     */
    public static final String TAG = "w1.g0";
    /**
     * Posted true whenever data shown for the current item changes. It is posted with postValue,
     * so any thread may post it, including worker, network and raw threads.
     */
    public MutableLiveData refreshNeeded = new MutableLiveData();
    /**
     * The item every action works on. setCurrentItem also starts a metadata load, so assigning
     * this field directly skips that load.
     */
    public MediaItem currentItem;
    /**
     * When non-null, getSearchTitle returns this in place of the item's own artUrl.
     */
    public String title;
    /**
     * Filled on the worker thread by loadAlbumMetadata and set to null by setCurrentItem(null).
     */
    public String coverUrl;
    /**
     * Filled by loadAlbumMetadata only when the item's releaseDate is empty.
     */
    public String backdropUrl;
    public boolean pending;
    /**
     * Built lazily by getStreamListener and kept for the life of this view model.
     */
    public Callback2 streamListener;
    public Callback2 serverListener;
    /**
     * Created lazily by getWorkerHandler. onCleared quits its looper.
     */
    public Handler workerHandler;
    public Callback2 rendererListener;
    /**
     * Optional cache. When it is null, browseSortedItem skips its probe and browseByProvider does
     * nothing.
     */
    public BrowseCache provider;
    /**
     * Set while an isAmazonEntryPlayable lookup is running, so that repeated calls do not start a
     * second lookup.
     */
    public boolean loading;
    /**
     * Origin of the item. resolveUris, loadAlbumMetadata, isFolder, canPlayAsSong and the link
     * parser branch on it.
     */
    public MediaType sourceType;
    /**
     * Posted true by requestClearQueue when the user must confirm before the queue is replaced.
     */
    public MutableLiveData confirmClearRequest = new MutableLiveData();

    /**
     * Does nothing when the item's artistName is empty. Otherwise it starts FULL_ALBUM play mode
     * with label = artistName and value = getSearchTitle(), then closes the popup.
     */
    public void addAlbumToPlaylist() {
        String title = getItemTitle();
        if (!TextUtils.isEmpty(title)) {
            LabelInfo labelInfo = new LabelInfo();
            labelInfo.label = title;
            labelInfo.value = getSearchTitle();
            // getEntryInfo returns null for every MediaItem subclass, so enabled becomes true only
            // for a plain MediaItem whose source has extras.
            InputSource x = getEntryInfo();
            if (x != null && x.getExtras() != null) {
                labelInfo.enabled = true;
            }
            // Play mode is started before the popup is closed. Both calls go to the
            // NowPlayingState singleton.
            NowPlayingState.getInstance().startPlayModeWithPayload(NowPlayingState.PlayMode.FULL_ALBUM, labelInfo);
            NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        }
    }

    /**
     * Works on a copy, so currentItem keeps its own type. If trySetType rejects ARTIST, nothing is
     * posted and the popup stays open.
     */
    public void addArtistEntry() {
        if (currentItem instanceof ArtistItem) {
            // The copy starts from the name and then takes the content of the current ArtistItem,
            // so only its type differs once trySetType succeeds.
            ArtistItem entry = new ArtistItem(currentItem.name);
            entry.copyContentFrom((ArtistItem) currentItem);
            if (entry.trySetType(ContentItem.ContentType.ARTIST)) {
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
                NowPlayingState.getInstance().openBrowseItem.postValue(entry);
                NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
            }
        }
    }

    /**
     * Hands the item to DataLoader.onTrackChanged and closes the popup. No result is awaited.
     */
    public void addToCollection() {
        DataLoader.getActiveInstance().onTrackChanged(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * resolveUris may answer later on another thread, or never if nothing resolves. The popup is
     * therefore closed right away, without waiting for the uris.
     */
    public void addToQueue() {
        resolveUris(a -> {
            RendererController.getInstance().addToQueue((String[]) a);
        });
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Same flow as addArtistEntry, but asks the copy to become a TRACK content item.
     */
    public void addTrackEntry() {
        if (currentItem instanceof ArtistItem) {
            ArtistItem entry = new ArtistItem(currentItem.name);
            entry.copyContentFrom((ArtistItem) currentItem);
            if (entry.trySetType(ContentItem.ContentType.TRACK)) {
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
                NowPlayingState.getInstance().openBrowseItem.postValue(entry);
                NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
            }
        }
    }

    /**
     * Drops a trailing " [Explicit]" for the item types stripExplicitSuffix handles, then probes
     * the sorted cache before opening the album.
     */
    public void browseAlbum(String title) {
        title = stripExplicitSuffix(title);
        SortedItem entry = new SortedItem(title, EBrowseSort.ALBUM);
        browseSortedItem(entry, ok -> { publishEntry((MediaItem) ok); });
    }

    /**
     * Unlike browseAlbum, the artist name is used exactly as given.
     */
    public void browseArtist(String title) {
        SortedItem entry = new SortedItem(title, EBrowseSort.ARTIST);
        browseSortedItem(entry, ok -> { publishArtistResult((MediaItem) ok); });
    }

    /**
     * The provider builds the related request. That request is then probed through DataLoader via
     * browseTidalEntry.
     */
    public void browseByProvider(MediaItem player2) {
        if (provider != null) {
            MediaItem entry = provider.buildRelatedRequest(player2);
            browseTidalEntry(entry, a -> { publishEntry((MediaItem) a); });
        }
    }

    /**
     * Opens the genre view at once, without the cache probe that the album, artist and song
     * browses use.
     */
    public void browseGenre(String title) {
        SortedItem entry = new SortedItem(title, EBrowseSort.GENRE);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        NowPlayingState.getInstance().openBrowseItem.postValue(entry);
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    /**
     * Opens the last-modified view directly. Like browseGenre and browseYear, it does not check
     * for results.
     */
    public void browseLastModified(String title) {
        SortedItem entry = new SortedItem(title, EBrowseSort.LAST_MOD);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        NowPlayingState.getInstance().openBrowseItem.postValue(entry);
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    /**
     * Probes the search with offset 0 and count 1 to see if it has any result. On a hit the
     * callback gets the entry, not the page. On a miss, showNotFoundPopUp is posted if the service is
     * ready or logging in. Otherwise the other states are posted only when
     * isTimeOutAfterSetRenderer(10000) holds. showBrowseItemPopUp is cleared in both miss cases.
     */
    public void browseOnServer(MediaItem entry, Callback2 callback) {
        Callback2 ok = node -> {
            boolean success = false;
            // A null result, or a result that is not a BrowsePage, is handled the same as an empty
            // page.
            if (node instanceof BrowsePage) {
                BrowsePage page = (BrowsePage)node;
                if (page != null && page.size() > 0) {
                    success = true;
                    if (callback != null) {
                        callback.onResult(entry);
                    }
                }
            }
            if (!success) {
                if (BrivaLorManager.getInstance().isServiceReady() || BrivaLorManager.getInstance().isLoggingIn()) {
                    NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
                } else if (ConfigManager.getInstance().getAppConfig().isTimeOutAfterSetRenderer(10000)) {
                    NowPlayingState.getInstance().showBrivalorLoginEvent.postValue(true);
                    NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
                }
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            }
        };
        BrivaLorManager.getInstance().loadItemsPage(entry, 0, 1, ok);
    }

    /**
     * Same probe as browseOnServer. The miss branch checks for a user token and posts showVeltabexLoginPopUp
     * instead.
     */
    public void browseVeltabexEntry(MediaItem entry, Callback2 callback) {
        Callback2 ok = node -> {
            boolean success = false;
            if (node instanceof BrowsePage) {
                BrowsePage page = (BrowsePage)node;
                if (page != null && page.size() > 0) {
                    success = true;
                    if (callback != null) {
                        callback.onResult(entry);
                    }
                }
            }
            if (!success) {
                if (VeltabexBrowser.hasUserToken()) {
                    NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
                } else if (ConfigManager.getInstance().getAppConfig().isTimeOutAfterSetRenderer(10000)) {
                    NowPlayingState.getInstance().showVeltabexLoginPopUp.postValue(true);
                    NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
                }
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            }
        };
        VeltabexBrowser.getInstance().loadItemPage(entry, 0, 1, ok);
    }

    /**
     * Probes the sorted cache by song. On a hit, the entry goes to publishTrackResult.
     */
    public void browseSongs(String query) {
        SortedItem entry = new SortedItem(query, EBrowseSort.SONG);
        browseSortedItem(entry, ok -> { publishTrackResult((MediaItem) ok); });
    }

    /**
     * Same probe as browseOnServer. The miss branch checks the login and posts showTidalOAuthLogin instead.
     */
    public void browseTidalEntry(MediaItem entry, Callback2 callback) {
        Callback2 ok = node -> {
            boolean success = false;
            if (node instanceof BrowsePage) {
                BrowsePage page = (BrowsePage)node;
                if (page != null && page.size() > 0) {
                    success = true;
                    if (callback != null) {
                        callback.onResult(entry);
                    }
                }
            }
            if (!success) {
                if (DataLoader.isLoggedIn()) {
                    NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
                } else if (ConfigManager.getInstance().getAppConfig().isTimeOutAfterSetRenderer(10000)) {
                    NowPlayingState.getInstance().showTidalOAuthLogin.postValue(true);
                    NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
                }
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            }
        };
        DataLoader.getActiveInstance().loadItem(entry, 0, 1, ok);
    }

    /**
     * Opens the year view directly, without probing.
     */
    public void browseYear(String title) {
        SortedItem entry = new SortedItem(title, EBrowseSort.YEAR);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        NowPlayingState.getInstance().openBrowseItem.postValue(entry);
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    /**
     * Not a pure check. For a matching type it also triggers a service load with a null callback
     * before it returns true.
     */
    public boolean canDelete(MediaItem item) {
        if ((item instanceof AlbumEntry) || (item instanceof AlbumRequest)) {
            VeltabexBrowser.getInstance().loadUserPlaylists(null);
            return true;
        }
        // An ArtistRequest counts only when isTrack() holds. Other artist requests fall through to
        // the remaining checks.
        if (item instanceof ArtistRequest && ((ArtistRequest)item).isTrack()) {
            VeltabexBrowser.getInstance().loadUserPlaylists(null);
            return true;
        }
        // AlbumRef and AlbumSummary use DataLoader.onUiListenerAdded(null) rather than the
        // Veltabex playlist reload.
        if ((item instanceof AlbumRef) || (item instanceof AlbumSummary)) {
            DataLoader.getActiveInstance().onUiListenerAdded(null);
            return true;
        }
        return false;
    }

    /**
     * Runs only for a UPNP_CONTAINER source with a non-null callback. In every other case the
     * callback is never invoked.
     */
    public final void fetchContainerSongs(BooleanCallback callback) {
        // Captured before the thread starts, so a later change to currentItem does not change
        // which container is queried.
        MediaItem source = currentItem;
        if (callback != null && sourceType == MediaType.UPNP_CONTAINER) {
            new Thread(() -> {
                // The 0 and 5 passed here are also handed to checkHasAudio as its start index and
                // fetch count.
                RendererController.getInstance().getDatabase().queryItemsAsync(source.id, 0, 5, 0,
                        (containerId1, list, max) ->
                        checkHasAudio(source, list, max, 0, 5, callback));
            }).start();
        }
    }

    /**
     * Calls the callback exactly once, so the callback must be non-null. It answers true at the
     * first child whose remark maps to AUDIO_ITEM. It answers false for a null list, a negative
     * max, or a list with no audio child.
     */
    public final void checkHasAudio(MediaItem source, ArrayList list, int max, int startIndex, int fetchCount, BooleanCallback callback) {
        if (list != null && max >= 0) {
            for (Object child : list) {
                MediaItem item = (MediaItem) child;
                // Null children are skipped and do not stop the scan.
                if (item != null && UpnpClass.fromLabel(item.remark) == UpnpClass.AUDIO_ITEM) {
                    callback.onResult(true);
                    return;
                }
            }
            callback.onResult(false);
        }
        else {
            callback.onResult(false);
        }
    }

    /**
     * Same resolution as addToQueue, but the uris replace the renderer queue instead of being
     * appended.
     */
    public void clearAndReplaceQueue() {
        resolveUris(a -> {
            RendererController.getInstance().replaceQueue((String[]) a);
        });
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Flattens the page one level: an AlbumFilter adds its tracks and a ContainerItem adds its
     * children. Example: a filter with 3 tracks plus one plain track gives 4 entries. The copy is
     * taken under the items lock, and the uri lookups run after the lock is released. Returns null
     * for a null page, a page whose ready flag is false, or no entries.
     */
    public final String[] collectUris(BrowsePage source, boolean queryCurrentTrack) {
        if (source != null) {
            ArrayList children = new ArrayList();
            synchronized (source.items) {
                for (Object child : source.items) {
                    MediaItem entry = (MediaItem) child;
                    // Only one level is flattened. A filter's tracks and a container's children
                    // are added as they are, even if they are themselves containers.
                    if (entry instanceof AlbumFilter) {
                        children.addAll(((AlbumFilter)entry).tracks);
                    }
                    else if (entry instanceof ContainerItem) {
                        children.addAll(((ContainerItem)entry).children);
                    }
                    else {
                        children.add(entry);
                    }
                }
            }
            if (source.ready && children.size() > 0) {
                String[] items = new String[children.size()];
                for (int i = 0; i < children.size(); i++) {
                    // When true, each item's uri comes from the renderer. When false, the item's
                    // label is used directly; resolveUris passes false for service pages.
                    if (queryCurrentTrack) {
                        items[i] = RendererController.getInstance().getItemUri((MediaItem) children.get(i));
                    }
                    else {
                        items[i] = ((MediaItem) children.get(i)).label;
                    }
                }
                return items;
            }
        }
        return null;
    }

    /**
     * Passes the item to BrivaLorManager.fetchDetail and closes the popup.
     */
    public void deleteEntry() {
        BrivaLorManager.getInstance().fetchDetail(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Parses links out of the item's label. Returns null when there is no item, the label is null,
     * or no link is found.
     */
    public ArrayList getDescriptionLinks() {
        MediaItem item = this.currentItem;
        if (item != null) {
            String label = item.label;
            if (label != null) {
                return parseDescriptionLinks(label);
            }
        }
        return null;
    }

    /**
     * Compares the exact class, so any MediaItem subclass yields null even if it has a source.
     */
    public InputSource getEntryInfo() {
        if (currentItem != null && currentItem.getClass() == MediaItem.class) {
            return UiUtils.getSource(currentItem);
        }
        return null;
    }

    /**
     * The item's artistName, or null when no item is set. addAlbumToPlaylist uses it as the label.
     */
    public String getItemTitle() {
        return currentItem != null ? currentItem.artistName : null;
    }

    public MediaItem getItem() {
        return currentItem;
    }

    /**
     * Registered in init with BrivaLorManager's state listeners. It is built once and captures the
     * item current at that moment, so it keeps comparing against that item.
     */
    public final Callback2 getRendererListener() {
        if (rendererListener == null) {
            MediaItem trackInfo = currentItem;
            rendererListener = a -> {
                // Matches by reference, not equality. The argument is cast to BaseItem before the
                // comparison.
                if (trackInfo != null && trackInfo == ((BaseItem)a)) {
                    refreshNeeded.postValue(true);
                }
            };
        }
        return rendererListener;
    }

    /**
     * Registered in init with VeltabexBrowser. Like the other listeners, it compares the notified
     * object by reference with the item captured when it was built.
     */
    public final Callback2 getServerListener() {
        if (serverListener == null) {
            MediaItem trackInfo = currentItem;
            serverListener = a -> {
                if (trackInfo != null && trackInfo == ((RequestBase)a)) {
                    refreshNeeded.postValue(true);
                }
            };
        }
        return serverListener;
    }

    /**
     * Prefers the title field. Otherwise it uses the artUrl of a BrowsableItem, and otherwise
     * returns null.
     */
    public String getSearchTitle() {
        if (title != null) return title;
        if (currentItem instanceof BrowsableItem) return ((BrowsableItem)currentItem).artUrl;
        return null;
    }

    public MediaType getSourceType() {
        return sourceType;
    }

    /**
     * Starts one HandlerThread on first use. Every metadata load is posted to it, so the loads run
     * one at a time in posting order.
     */
    public final Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Quitting the looper ends the thread and drops any posts not yet run.
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
    }

    /**
     * Call this after currentItem is set. The listener getters capture currentItem on their first
     * call, and this method makes that first call.
     */
    public void init() {
        MediaItem trackInfo = currentItem;
        // Registers the server, stream and renderer listeners with their three services before
        // starting any fetch below.
        VeltabexBrowser.getInstance().addListener(getServerListener());
        DataLoader.addUiListenerToAll(getStreamListener());
        BrivaLorManager.getInstance().addStateListener(getRendererListener());
        // An AlbumRequest without label2 is probed with one item.
        if ((trackInfo instanceof AlbumRequest) && ((AlbumRequest)trackInfo).label2 == null) {
            // After the probe, label2 is set to an empty string if it is still null. A later init
            // then finds it non-null and skips the probe.
            VeltabexBrowser.getInstance().loadItemPage(trackInfo, 0, 1, a -> {
                if (((AlbumRequest)trackInfo).label2 == null) ((AlbumRequest)trackInfo).label2 = "";
            });
        }
        // Only asked for when both score and rating are missing and trackId is positive. A reply
        // for a different trackId is ignored.
        if (trackInfo instanceof AlbumEntry && trackInfo.score == null && trackInfo.rating == null) {
            long trackId = ((AlbumEntry) trackInfo).trackId;
            if (trackId > 0) {
                VeltabexBrowser.getInstance().loadTrack(trackId, a -> {
                    AlbumEntry loaded = (AlbumEntry) a;
                    if (loaded != null && loaded.trackId == trackId) {
                        trackInfo.score = loaded.score;
                        trackInfo.rating = loaded.rating;
                        refreshNeeded.postValue(true);
                    }
                });
            }
        }
    }

    /**
     * True only when currentItem is an Amazon TorleniaEntry, the renderer flag is exactly TRUE,
     * and Amazon is logged in. An unset flag counts as unsupported.
     */
    public boolean isAmazonPlayable() {
        if (currentItem instanceof TorleniaEntry && ((TorleniaEntry)currentItem).source == ESourceSupplier.AMAZON) {
            if (ConfigManager.getInstance().getAppConfig().currentRendererSupportAmazon.getValue() == Boolean.TRUE) {
                return AmazonSource.getInstance().isLoggedIn();
            }
        }
        return false;
    }

    // Returns the cached result; on first call starts a lookup that fills it in and refreshes
    public boolean isAmazonEntryPlayable() {
        TorleniaEntry entry = (TorleniaEntry) currentItem;
        Boolean playable = entry.playable;
        if (playable != null) {
            return playable;
        }
        // While a lookup is running, every call returns false without starting another one.
        if (!loading) {
            loading = true;
            AmazonSource.getInstance().loadEntries(entry, a -> {
                BrowsePage page = (BrowsePage) a;
                QueueState state = AmazonSource.getInstance().getLastRequest();
                boolean found = false;
                boolean result = false;
                // The entry is playable if any TrackItem child has a playable link in the last
                // request state. For children [folder, track A with no link, track B with a
                // playable link], A sets found with result false, B sets result true, and the loop
                // stops at B.
                if (page.items.size() > 0) {
                    for (Object child : page.items) {
                        if (child instanceof TrackItem) {
                            result = AmazonSource.isPlayableLink((String) state.get(((TorleniaEntry) child).entryId));
                            found = true;
                            if (result) {
                                break;
                            }
                        }
                    }
                }
                // Without any TrackItem child, playable stays null, so the next call starts a new
                // lookup.
                if (found) {
                    entry.playable = result;
                    refreshNeeded.postValue(true);
                }
                // Cleared in the callback, so a lookup whose callback never runs leaves loading
                // set and blocks later lookups.
                loading = false;
            });
        }
        return false;
    }

    /**
     * For MIX, PLAYLIST and ALBUM, the link is looked up in the queue state by entryId. Anything
     * other than an Amazon TorleniaEntry is false.
     */
    public boolean isAmazonTrackAvailable() {
        if (currentItem instanceof TorleniaEntry && ((TorleniaEntry)currentItem).source == ESourceSupplier.AMAZON) {
            TorleniaEntry entry = (TorleniaEntry)currentItem;
            QueueState state = AmazonSource.getInstance().getLastRequest();
            String entryLink = (String)state.get(entry.entryId);
            EEntryType entryType = entry.entryType;
            if (entryType == EEntryType.MIX) {
                if (AmazonSource.isPlayableLink(entryLink)) {
                    return true;
                }
            }
            else if (entryType == EEntryType.PLAYLIST) {
                if (AmazonSource.isPlayableLink(entryLink)) {
                    return true;
                }
            }
            else if (entryType == EEntryType.ALBUM) {
                if (AmazonSource.isPlayableLink(entryLink)) {
                    return true;
                }
            }
            else if (entryType == EEntryType.TRACK) {
                // For a TRACK, a non-empty link stored under the title is checked first. If that
                // link is not playable, or sortIndex is negative, the track is unavailable.
                // Otherwise the answer depends only on the entry's own link.
                String p1 = (String)state.get(entry.title);
                if (!TextUtils.isEmpty(p1) && (!AmazonSource.isPlayableLink(p1) || entry.sortIndex < 0)) {
                    return false;
                }
                return AmazonSource.isPlayableLink(entryLink);
            }
        }
        return false;
    }

    /**
     * The three artist types always count. A UPnP container item counts only when its remark maps
     * to PERSON.
     */
    public boolean isContainerEntry() {
        if (currentItem == null) return false;

        if (currentItem instanceof ArtistRequest) {
            return true;
        }
        else if (currentItem instanceof ArtistGroup) {
            return true;
        }
        else if (currentItem instanceof ArtistItem) {
            return true;
        }
        else if (sourceType == MediaType.UPNP_CONTAINER) {
            return UpnpClass.fromLabel(currentItem.remark) == UpnpClass.PERSON;
        }

        return false;
    }

    /**
     * A null flag, or no item, counts as false.
     */
    public boolean isFlagged() {
        return currentItem != null ? currentItem.flagged == Boolean.TRUE : false;
    }

    /**
     * Only for a UPNP_CONTAINER source, and only when the item's class is FOLDER or CONTAINER.
     */
    public boolean isFolder() {
        if (currentItem == null) return false;

        if (sourceType == MediaType.UPNP_CONTAINER) {
            UpnpClass upnpClass = UpnpClass.fromLabel(currentItem.remark);
            return upnpClass == UpnpClass.FOLDER || upnpClass == UpnpClass.CONTAINER;
        }
        return false;
    }

    /**
     * BaseItem items are never offered here. For other items, the renderer flag must be exactly
     * Boolean.TRUE, so a null flag counts as off, and the user must be logged in.
     */
    public boolean isBrivalorSupported() {
        if (currentItem instanceof BaseItem) return false;

        if (ConfigManager.getInstance().getAppConfig().currentRendererBrivaLorSupportAndEnable.getValue() == Boolean.TRUE) {
            return BrivaLorManager.getInstance().isLoggedIn();
        }
        return false;
    }

    /**
     * AlbumFilter and ContainerItem are rejected first. An ArtistRequest qualifies only with a
     * null type; one with a type set returns false without reaching the list below.
     */
    public boolean isMediaEntry(MediaItem entry) {
        if ((entry instanceof AlbumFilter) || ((entry instanceof ContainerItem))) {
            return false;
        }
        else if (entry instanceof ArtistRequest) {
            if (((ArtistRequest)entry).type == null) {
                return true;
            }
        }
        else if ((entry instanceof AlbumEntry) ||
                (entry instanceof AlbumRequest) ||
                (entry instanceof AlbumRef) ||
                (entry instanceof PlaylistRequest) ||
                (entry instanceof ArtistGroup) ||
                (entry instanceof AlbumSummary) ||
                (entry instanceof DefaultItem) ||
                (entry instanceof PlaylistItem2) ||
                (entry instanceof AlbumItem) ) {
            return true;
        }
        return false;
    }

    /**
     * Only a TorleniaEntry of type PLAYLIST or ALBUM qualifies. Any other item, or entry type,
     * gives false.
     */
    public boolean isPlaylistOrAlbum() {
        if (currentItem instanceof TorleniaEntry) {
            EEntryType type = ((TorleniaEntry) currentItem).entryType;
            if (type == EEntryType.PLAYLIST) return true;
            else if (type == EEntryType.ALBUM) return true;
        }
        return false;
    }

    /**
     * RequestBase items are excluded. Otherwise it needs the renderer flag exactly TRUE and a
     * stored user token.
     */
    public boolean isVeltabexSupported() {
        if (currentItem instanceof RequestBase) return false;

        if (ConfigManager.getInstance().getAppConfig().currentRendererVeltabexSupportAndEnable.getValue() == Boolean.TRUE) {
            return VeltabexBrowser.hasUserToken();
        }
        return false;
    }

    /**
     * Each request type asks its own service. The checks run in this order, so a type matching
     * several branches is judged by the first.
     */
    public boolean isQueueable() {
        if (currentItem instanceof BrowseRequest2) {
            return VeltabexBrowser.getInstance().isTrackListContext(currentItem);
        }
        else if (currentItem instanceof BrowseRequest) {
            return DataLoader.getActiveInstance().isPlayable(currentItem);
        }
        else if (currentItem instanceof ContentItem) {
            return BrivaLorManager.getInstance().isPlayable(currentItem);
        }
        return false;
    }

    /**
     * MediaContainer items are excluded. Otherwise it needs the renderer flag exactly TRUE and a
     * DataLoader login.
     */
    public boolean isTidalSupported() {
        if (currentItem instanceof MediaContainer) return false;

        if (ConfigManager.getInstance().getAppConfig().currentRendererTidalSupportAndEnable.getValue() == Boolean.TRUE) {
            return DataLoader.isLoggedIn();
        }
        return false;
    }

    /**
     * Only the four service item types can qualify. serverIsUpnpOnly() must equal Boolean.FALSE,
     * so a null value counts as not searchable.
     */
    public boolean isUpnpSearchable() {
        if (currentItem instanceof MediaContainer || currentItem instanceof RequestBase || currentItem instanceof BaseItem || currentItem instanceof TorleniaEntry) {
            if (ConfigManager.getInstance().getAppConfig().serverIsUpnpOnly() == Boolean.FALSE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a refresh only when the notified object is the same instance as currentItem.
     */
    public void onItemRefreshed(MediaItem entry) {
        if (currentItem == entry) {
            refreshNeeded.postValue(true);
        }
    }

    /**
     * Builds a search address for the given type and passes it to showErrorDialog. Only album
     * titles lose the explicit suffix. The popup is closed even when the title is empty or the
     * type matches no branch.
     */
    public void openAllmusic(MenuItem.ItemType type, String title) {
        if (!TextUtils.isEmpty(title)) {
            if (type == MenuItem.ItemType.ALBUM) {
                title = stripExplicitSuffix(title);
                NowPlayingState.getInstance().showErrorDialog("http://www.allmusic.com/search/album/" + title);
            }
            else if (type == MenuItem.ItemType.SONG) {
                NowPlayingState.getInstance().showErrorDialog("http://www.allmusic.com/search/songs/" + title);
            }
            else if (type == MenuItem.ItemType.ARTIST) {
                NowPlayingState.getInstance().showErrorDialog("http://www.allmusic.com/search/artists/" + title);
            }
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Copies the ArtistRequest and asks the copy to become an ARTIST request. If setType refuses,
     * nothing is posted.
     */
    public void openArtistDetail() {
        if (currentItem instanceof ArtistRequest) {
            ArtistRequest entry = new ArtistRequest(currentItem.name);
            entry.copyFrom((ArtistRequest) currentItem);
            if (entry.setType(BrowseRequest2.RequestType.ARTIST)) {
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
                NowPlayingState.getInstance().openBrowseItem.postValue(entry);
                NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
            }
        }
    }

    /**
     * For an artist, the address ends in the stripped title. For an album, the artist part comes
     * from the item's first genre or else its first tag. Example: genres ["A"] and title "B
     * [Explicit]" on a RequestBase item give the base address, then A/B.
     */
    public void openLastFm(MenuItem.ItemType type, String title) {
        if (!TextUtils.isEmpty(title)) {
            if (type == MenuItem.ItemType.ARTIST) {
                title = stripExplicitSuffix(title);
                NowPlayingState.getInstance().showErrorDialog("http://www.last.fm/music/" + title);
            }
            else if (type == MenuItem.ItemType.ALBUM) {
                String artist = null;
                MediaItem entry = currentItem;
                if (entry != null) {
                    // Genres win over tags. When both are empty or missing, no address is shown,
                    // but the popup is still closed.
                    if (entry.genres != null && !entry.genres.isEmpty()) {
                        artist = entry.genres.get(0);
                    }
                    else if (entry.tags != null && !entry.tags.isEmpty()) {
                        artist = entry.tags.get(0);
                    }
                    if (!TextUtils.isEmpty(artist)) {
                        artist = stripExplicitSuffix(artist);
                        title = stripExplicitSuffix(title);
                        NowPlayingState.getInstance().showErrorDialog("http://www.last.fm/music/" + artist + "/" + title);
                    }
                }
            }
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Only for a DefaultItem. It opens a new suggested-tracks ContentItem that carries over the
     * current item's id and name.
     */
    public void openSuggestedTracks() {
        if (currentItem instanceof DefaultItem) {
            MediaItem entry = new ContentItem(StringResources.suggested_tracks, ContentItem.ContentType.SUGGESTED_TRACK);
            entry.id = currentItem.id;
            entry.name = currentItem.name;
            NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            NowPlayingState.getInstance().openBrowseItem.postValue(entry);
            NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
        }
    }

    // Collects (title, url) pairs of the http(s) anchors found inside <dc:description> blocks
    public final ArrayList parseDescriptionLinks(String desc) {
        ArrayList result = new ArrayList();
        try {
            // Each outer pass consumes one description block from desc. A block with no closing
            // tag ends the scan.
            while (!TextUtils.isEmpty(desc)) {
                int startPos = desc.indexOf("<dc:description>");
                if (startPos < 0) {
                    break;
                }

                desc = desc.substring(startPos + "<dc:description>".length());
                int endPos = desc.indexOf("</dc:description>");
                if (endPos < 0) {
                    break;
                }

                // The block is HTML-unescaped first, so escaped anchors inside the description
                // become real tags before they are searched.
                String content = DisplayUtils.unescapeHtml(desc.substring(0, endPos));
                desc = desc.substring(endPos + "</dc:description>".length());
                // Each inner pass takes the text up to the next </a>. The anchor text is whatever
                // follows the last '>' before it, and the tag is whatever follows the last '<'.
                // For <a href="U">Site</a>, the title is Site and the url is U.
                while (!TextUtils.isEmpty(content)) {
                    endPos = content.indexOf("</a>");
                    if (endPos < 0) {
                        break;
                    }
                    String link = content.substring(0, endPos);
                    content = content.substring(endPos + 4);
                    // When the chunk before </a> has no '>', it is skipped and the scan continues
                    // with the next anchor.
                    startPos = link.lastIndexOf(">");
                    if (startPos >= 0) {
                        String title = DisplayUtils.unescapeBasicEntities(link.substring(startPos + 1));
                        String url = null;
                        startPos = link.lastIndexOf("<");
                        if (startPos >= 0) {
                            link = link.substring(startPos + 1);
                            startPos = link.lastIndexOf("href=\"");
                            if (startPos >= 0) {
                                link = link.substring(startPos + 6);
                                endPos = link.indexOf("\"");
                                if (endPos >= 0) {
                                    url = DisplayUtils.unescapeBasicEntities(link.substring(0,endPos));
                                }
                            }
                            else {
                                startPos = link.lastIndexOf("href='");
                                if (startPos >= 0) {
                                    link = link.substring(startPos + 6);
                                    endPos = link.indexOf("'");
                                    if (endPos >= 0) {
                                        url = DisplayUtils.unescapeBasicEntities(link.substring(0,endPos));
                                    }
                                }
                                else {
                                    // An unquoted href ends at the first space or '>', whichever
                                    // comes first. If neither appears, no url is taken.
                                    startPos = link.lastIndexOf("href=");
                                    if (startPos >= 0) {
                                        link = link.substring(startPos + 5);
                                        endPos = link.indexOf(" ");
                                        int nextPos = link.indexOf(">");
                                        if (endPos >= 0 || nextPos >= 0) {
                                            if (endPos < 0) {
                                                endPos = nextPos;
                                            }
                                            else if (nextPos >= 0){
                                                endPos = Math.min(nextPos, endPos);
                                            }
                                            url = DisplayUtils.unescapeBasicEntities(link.substring(0, endPos));
                                        }
                                    }
                                }
                            }
                            if (url != null) {
                                // Urls from non-playlist sources pass through
                                // replaceWithServerAddress before the scheme check.
                                if (sourceType != MediaType.PLAYLIST) {
                                    url = UiUtils.replaceWithServerAddress(url);
                                }
                                // Only http and https urls are kept, compared in lower case. The
                                // title may be empty.
                                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                                    result.add(new Pair<>(title, url));
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception ends parsing, and the pairs found so far are still returned.
            Logger2.error(TAG, ex.toString());
        }
        // An empty result gives null, not an empty list, which matches getDescriptionLinks' other
        // null cases.
        return !result.isEmpty() ? result : null;
    }

    /**
     * Called from both setCurrentItem and setSourceType, so the chosen path depends on which was
     * set last. Each path posts refreshNeeded when it finishes.
     */
    public final void loadAlbumMetadata(MediaItem entry) {
        // Songs look up the cover by title. Albums, in the next branch, look it up by id. Both
        // fetch the backdrop only when releaseDate is empty; the song path also needs a non-null
        // id.
        if (entry.title != null && (getSourceType() == MediaType.SONG || getSourceType() == MediaType.UPNP_SONG)) {
            getWorkerHandler().post(() -> {
                coverUrl = RendererController.getInstance().getDatabase().getItemField(entry.title);
                if (TextUtils.isEmpty(entry.releaseDate) && entry.id != null) {
                    backdropUrl = RendererController.getInstance().getDatabase().getItemValue(false, entry.id);
                }
                refreshNeeded.postValue(true);
            });
        }
        else if (entry.id != null && (getSourceType() == MediaType.ALBUM || getSourceType() == MediaType.UPNP_ALBUM)) {
            getWorkerHandler().post(() -> {
                coverUrl = RendererController.getInstance().getDatabase().getItemField(entry.id);
                if (TextUtils.isEmpty(entry.releaseDate)) {
                    backdropUrl = RendererController.getInstance().getDatabase().getItemValue(true, entry.id);
                }
                refreshNeeded.postValue(true);
            });
        }
        else if (isFolder() && entry.flagged == null) {
            // flagged stores whether the folder holds audio. Once it is set, later loads skip the
            // query.
            fetchContainerSongs(a -> {
                entry.flagged = a;
                refreshNeeded.postValue(true);
            });
        }
    }

    /**
     * Brackets are stripped first. The text then becomes the name and imageUrl, and the search id
     * comes from buildSearchUrlWithContent with the content type.
     */
    public final MediaItem buildAmazonSearchEntry(String searchText, ESearchContent contentType) {
        searchText = stripBrackets(searchText);
        TorleniaEntry entry = new TorleniaEntry();
        entry.source = ESourceSupplier.AMAZON;
        entry.entryId = AmazonSource.getInstance().buildSearchUrlWithContent(searchText, contentType);
        entry.imageUrl = searchText;
        entry.name = searchText;
        entry.entryType = EEntryType.DIRECTORY;
        return entry;
    }

    /**
     * An empty id does nothing at all, and the popup stays open.
     */
    public void performAction(String id) {
        if (!TextUtils.isEmpty(id)) {
            AmazonSource.getInstance().performAction(id, a -> {
                String id2 = (String)a;
                Logger2.debug(TAG, "Do Action:" + id2);
                // A dialog is posted only when the response parses and toDialogMessage returns
                // non-null. Otherwise the action ends with only the debug log.
                ActionResponse resp = AmazonSource.getInstance().parseActionResponse(id2);
                PopupConfig errorData = null;
                if (resp != null) {
                    errorData = AmazonSource.getInstance().toDialogMessage(resp.getMessage());
                }
                if (errorData != null) {
                    NowPlayingState.getInstance().showAmazonActionPopUp.postValue(errorData);
                }
            });
            NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        }
    }

    /**
     * IndexedEntry plays by position, and Amazon entries play by type. Any other item only closes
     * the popup.
     */
    public void playEntry() {
        RendererController renderer = RendererController.getInstance();
        MediaItem trackInfo = this.currentItem;
        if (trackInfo instanceof IndexedEntry) {
            renderer.playIndex(((IndexedEntry)trackInfo).position);
        }
        else if (trackInfo instanceof  TorleniaEntry) {
            TorleniaEntry entry = (TorleniaEntry) trackInfo;
            if (entry.source == ESourceSupplier.AMAZON) {
                QueueState state = AmazonSource.getInstance().getLastRequest();
                String entryLink = (String)state.get(entry.entryId);
                EEntryType entryType = entry.entryType;
                // MIX plays its link, while PLAYLIST and ALBUM start at index 0. Each records the
                // entry type in renderAmzPlayGroup after starting playback.
                if (entryType == EEntryType.MIX) {
                    if (AmazonSource.isPlayableLink(entryLink)) {
                        renderer.playLink(entryLink,true);
                        ConfigManager.getInstance().getAppConfig().renderAmzPlayGroup.entryType = entryType;
                    }
                }
                else if (entryType == EEntryType.PLAYLIST) {
                    if (AmazonSource.isPlayableLink(entryLink)) {
                        renderer.playLinkAt(entryLink, 0,true);
                        ConfigManager.getInstance().getAppConfig().renderAmzPlayGroup.entryType = entryType;
                    }
                }
                else if (entryType == EEntryType.ALBUM) {
                    if (AmazonSource.isPlayableLink(entryLink)) {
                        renderer.playLinkAt(entryLink, 0, true);
                        ConfigManager.getInstance().getAppConfig().renderAmzPlayGroup.entryType = entryType;
                    }
                }
                else if (entryType == EEntryType.TRACK) {
                    // For a TRACK, a playable link stored under the title is preferred, and it
                    // plays from sortIndex. Example: sortIndex 3 with a playable title link plays
                    // that link at index 3.
                    String p1 = (String)state.get(entry.title);
                    int index;
                    // index is assigned only when the title link is playable, because of
                    // short-circuit evaluation.
                    if (AmazonSource.isPlayableLink(p1) && (index = entry.sortIndex) >= 0) {
                        renderer.playLinkAt(p1, index,true);
                    }
                    else if (AmazonSource.isPlayableLink(entryLink)) {
                        AmazonSource amazon = AmazonSource.getInstance();
                        // The entry link's custom prefix is swapped for getBaseUrl() and loaded.
                        // The link plays only if the loaded item is the same entry; otherwise the
                        // Amazon browse header is refreshed.
                        amazon.loadUrlWithFlag(entryLink.replace("amazon://amazon", amazon.getBaseUrl()), false, a -> {
                            Logger2.debug(TAG, "get playLink");
                            if (amazon.isSameEntry(entry, (MediaItem) a)) {
                                renderer.playLink(entryLink, true);
                            }
                            else {
                                NowPlayingState.getInstance().refreshBrowseHeader.postValue(EBrowseSort.AMAZON);
                            }
                        });
                    }
                }
            }
        }
        // Runs before the asynchronous track load finishes.
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Resolves the item's uris and asks the renderer to play them next.
     */
    public void playNext() {
        resolveUris(a -> { RendererController.getInstance().playNext((String[])a); });
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Resolves the item's uris and asks the renderer to play them at once.
     */
    public void playNow() {
        resolveUris(a -> { RendererController.getInstance().playNow((String[])a); });
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Only a PlaylistItem triggers a refresh of its playlistId. The popup is closed in every case.
     */
    public void playRadio() {
        if (currentItem instanceof PlaylistItem) {
            VeltabexBrowser.getInstance().refreshPlaylist(((PlaylistItem) currentItem).playlistId);
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Close the popup, open the entry, then return to the default home, in that order.
     */
    public void publishArtistResult(MediaItem entry) {
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        NowPlayingState.getInstance().openBrowseItem.postValue(entry);
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    /**
     * The same three posts as publishArtistResult. The album and Amazon search paths use it.
     */
    public final void publishEntry(MediaItem entry) {
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        NowPlayingState.getInstance().openBrowseItem.postValue(entry);
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    /**
     * Opens the rename popup for the current item, then closes the menu.
     */
    public void publishOpenItem() {
        NowPlayingState.getInstance().showMediaRenamePopUp.postValue(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Opens the info popup, not the rename popup, for the current item.
     */
    public void publishQueueItem() {
        NowPlayingState.getInstance().showMediaInfoPopUp.postValue(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * The same posts as publishOpenItem.
     */
    public void publishSelectedItem() {
        NowPlayingState.getInstance().showMediaRenamePopUp.postValue(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * The same posts as publishOpenItem.
     */
    public void publishSelection() {
        NowPlayingState.getInstance().showMediaRenamePopUp.postValue(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * The same three posts as publishEntry, used by the track searches.
     */
    public void publishTrackResult(MediaItem item) {
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        NowPlayingState.getInstance().openBrowseItem.postValue(item);
        NowPlayingState.getInstance().gotoDefaultHome.postValue(true);
    }

    /**
     * Returns the first search section of the requested type. If none exists, it returns the bare
     * query, which the caller then probes.
     */
    public final MediaItem findOrCreateVeltabexSearch(String searchText, BrowseRequest2.RequestType type) {
        searchText = stripBrackets(searchText);
        BrowseRequest2 query = new BrowseRequest2(searchText, BrowseRequest2.RequestType.SEARCH);
        query.locale = searchText;
        // The service builds the section list. It is iterated under its items lock so that
        // concurrent changes do not interleave with the scan.
        BrowsePage page = VeltabexBrowser.getInstance().buildSearchSections(query);
        synchronized (page.items) {
            for (Object child : page.items) {
                MediaItem section = (MediaItem) child;
                if ((section instanceof BrowseRequest2) && ((BrowseRequest2)section).type == type) {
                    return section;
                }
            }
        }
        return query;
    }

    /**
     * Same pattern as findOrCreateVeltabexSearch, with sections from DataLoader.resolveSource
     * matched on itemType.
     */
    public final MediaItem findOrCreateTidalSearch(String searchText, BrowseRequest.ItemType type) {
        searchText = stripBrackets(searchText);
        BrowseRequest query = new BrowseRequest(searchText, BrowseRequest.BrowseType.SEARCH);
        query.filter = searchText;
        BrowsePage page = DataLoader.getActiveInstance().resolveSource(query);
        synchronized (page.items) {
            for (Object child : page.items) {
                MediaItem section = (MediaItem) child;
                if ((section instanceof BrowseRequest) && ((BrowseRequest)section).itemType == type) {
                    return section;
                }
            }
        }
        return query;
    }


    /**
     * Same pattern again, using normalizeQuery and matching ContentItem sections on subType.
     */
    public final MediaItem findOrCreateUpnpSearch(String searchText, ContentItem.ContentType type) {
        searchText = normalizeQuery(searchText);
        ContentItem query = new ContentItem(searchText, ContentItem.ContentType.SEARCH);
        query.searchQuery = searchText;
        BrowsePage page = BrivaLorManager.getInstance().createResult(query);
        synchronized (page.items) {
            for (Object child : page.items) {
                MediaItem section = (MediaItem) child;
                if ((section instanceof ContentItem) && ((ContentItem) section).subType == type) {
                    return section;
                }
            }
        }
        return query;
    }

    /**
     * Hands the item to DataLoader.onItemAdded and closes the popup.
     */
    public void removeFromCollection() {
        DataLoader.getActiveInstance().onItemAdded(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Hands the item to BrivaLorManager.refreshItem and closes the popup.
     */
    public void removeFromLibrary() {
        BrivaLorManager.getInstance().refreshItem(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Only a PlaylistItem2 passes its id to fetchPlaylistByName. The popup is closed in every
     * case.
     */
    public void removeRadioStation() {
        if (currentItem instanceof PlaylistItem2) {
            MediaItem entry = currentItem;
            BrivaLorManager.getInstance().fetchPlaylistByName(entry.id);
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * The callback runs at most once, and only with a non-empty array, possibly on another thread.
     * When no branch resolves the item, it is never called.
     */
    public final void resolveUris(Callback2 callback) {
        MediaItem source = currentItem;
        if (source == null || callback == null) {
            return;
        }
        // A request outside a track-list context matches no later branch and resolves nothing.
        if (source instanceof BrowseRequest2) {
            if (VeltabexBrowser.getInstance().isTrackListContext(source)) {
                VeltabexBrowser.getInstance().loadBrowseItem(source, child -> {
                    String[] items = collectUris((BrowsePage)child,false);
                    if (items != null) {
                        callback.onResult(items);
                    }
                });
                return;
            }
        }
        else if (source instanceof TorleniaEntry) {
            if (((TorleniaEntry)source).source == ESourceSupplier.AMAZON) {
                // Albums and playlists load their entries and use the labels as uris.
                if (AmazonSource.getInstance().isAlbumOrPlaylist(source)) {
                    AmazonSource.getInstance().loadEntries(source, a -> {
                        String[] items = collectUris((BrowsePage)a,false);
                        if (items != null) {
                            callback.onResult(items);
                        }
                    });
                    return;
                }
                else if (source instanceof TrackItem) {  // single item track url
                    String[] items = new String[] {
                            source.label
                    };
                    callback.onResult(items);
                    return;
                }
            }
        }
        else if (source instanceof BrowseRequest) {
            // Service requests resolve only when DataLoader reports them playable. Their loaded
            // page is then collected by label.
            if (DataLoader.getActiveInstance().isPlayable(source)) {
                DataLoader.getActiveInstance().loadPagedItems(source, a -> {
                    String[] items = collectUris(a,false);
                    if (items != null) {
                        callback.onResult(items);
                    }
                });
                return;
            }
        }
        else if (source instanceof ContentItem) {
            // ContentItems resolve only when BrivaLorManager reports them playable. Their children
            // are collected by label.
            if (BrivaLorManager.getInstance().isPlayable(source)) {
                BrivaLorManager.getInstance().loadChildrenAsync(source, a -> {
                    String[] items = collectUris(a,false);
                    if (items != null) {
                        callback.onResult(items);
                    }
                });
                return;
            }
        }
        else if (source instanceof PlaylistRecord) {
            // An empty track list resolves nothing.
            ArrayList children = ((PlaylistRecord) source).getTracks();
            if (children.size() > 0) {
                new Thread(() -> {
                    BrowsePage page = new BrowsePage();
                    // collectUris returns null unless ready is set, so this page must be marked
                    // before it is collected.
                    page.ready = true;
                    synchronized (page.items) {
                        for (Object item : children) {
                            BrowsableItem child = (BrowsableItem) item;
                            if (child != null) {
                                // Local tracks are kept as they are when they have a label. Other
                                // tracks are replaced by their database record, looked up by
                                // trackId.
                                if (child.isLocal) {
                                    if (!TextUtils.isEmpty(child.label)) {
                                        page.items.add(child);
                                    }
                                }
                                else {
                                    MediaItem bo = RendererController.getInstance().getDatabase().getItem(child.trackId);
                                    if (bo != null && !TextUtils.isEmpty(bo.label)) {
                                        page.items.add(bo);
                                    }
                                }
                            }
                        }
                    }
                    // Passing true makes the renderer supply each uri, rather than using raw
                    // labels.
                    String[] items = collectUris(page,true);
                    if (items != null) {
                        callback.onResult(items);
                    }
                }).start();
                return;
            }
        }
        else {
            // Any other item resolves synchronously to one uri. PLAYLIST sources use the label,
            // other sources ask the renderer, and a null label gives nothing.
            MediaType type = sourceType;
            if (type != MediaType.UPNP_CONTAINER && type != MediaType.UPNP_ALBUM) {
                if (source.label != null) {
                    if (type == MediaType.PLAYLIST) {
                        String[] items = new String[] {
                                source.label
                        };
                        callback.onResult(items);
                    } else {
                        String[] items = new String[] {
                                RendererController.getInstance().getItemUri(source)
                        };
                        callback.onResult(items);
                    }
                    return;
                }
            }
            else { // upnp item
                // UPnP containers and albums load their children. Only audio items with a label
                // become uris.
                ArrayList children = new ArrayList();
                new Thread(() ->
                        RendererController.getInstance().getDatabase().loadAsync(source.id, (containerId, list, total) -> {
                            // The load may report pages in several calls, so children accumulates
                            // across calls. Example: total 12 arriving as 10 and then 2 builds the
                            // array only after the second call.
                            if (list != null) {
                                children.addAll(list);
                            }
                            // A negative total never completes, so the callback is not called.
                            if (children.size() >= total && total >= 0) {
                                ArrayList children2 = new ArrayList();
                                for (Object item : children) {
                                    MediaItem child = (MediaItem) item;
                                    if (child != null) {
                                        if (UpnpClass.fromLabel(child.remark) == UpnpClass.AUDIO_ITEM) {
                                            if (!TextUtils.isEmpty(child.label)) {
                                                children2.add(RendererController.getInstance().getItemUri(child));
                                            }
                                        }
                                    }
                                }
                                if (children2.size() > 0) {
                                    String[] items = new String[children2.size()];
                                    for (int i = 0; i < children2.size(); i++) {
                                        items[i] = (String) children2.get(i);
                                    }
                                    callback.onResult(items);
                                }
                            }
                        })
                ).start();
            }
        }
    }

    /**
     * Calls VeltabexBrowser.toggleFavorite on the item and closes the popup.
     */
    public void saveToLibrary() {
        VeltabexBrowser.getInstance().toggleFavorite(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * The service is chosen by currentItem's type in this order, so a type matching several
     * branches takes the first. Amazon entries publish a search entry without probing. Other
     * TorleniaEntry items only post showNotFoundPopUp. Anything else uses the cache sorted browse.
     */
    public void searchAlbum(String title) {
        MediaItem entry = currentItem;
        if (entry instanceof RequestBase) {
            entry = findOrCreateVeltabexSearch(title, BrowseRequest2.RequestType.ALBUM);
            browseVeltabexEntry(entry, a -> { publishEntry((MediaItem) a); });
        }
        else if (entry instanceof MediaContainer) {
            entry = findOrCreateTidalSearch(title, BrowseRequest.ItemType.ALBUM);
            browseTidalEntry(entry, a -> { publishEntry((MediaItem) a); });
        }
        else if (entry instanceof BaseItem) {
            entry = findOrCreateUpnpSearch(title, ContentItem.ContentType.ALBUM);
            browseOnServer(entry, a -> { publishEntry((MediaItem) a); });
        }
        else if (entry instanceof TorleniaEntry) {
            if (((TorleniaEntry)entry).source == ESourceSupplier.AMAZON) {
                entry = buildAmazonSearchEntry(title, ESearchContent.ALBUM);
                publishEntry(entry);
                return;
            }
            NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
            NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        }
        else {
            SortedItem sort = new SortedItem(title, EBrowseSort.ALBUM);
            browseSortedItem(sort, a -> { publishEntry((MediaItem) a); });
        }
    }

    /**
     * The text is normalized here and again inside buildAmazonSearchEntry. Each pass removes one
     * level of nested brackets.
     */
    public void searchAlbumOnAmazon(String searchText) {
        MediaItem entry = buildAmazonSearchEntry(normalizeQuery(searchText), ESearchContent.ALBUM);
        publishEntry(entry);
    }

    /**
     * Normalized here and again inside findOrCreateUpnpSearch, then probed on the server before
     * opening.
     */
    public void searchAlbumOnServer(String searchText) {
        MediaItem query = findOrCreateUpnpSearch(normalizeQuery(searchText), ContentItem.ContentType.ALBUM);
        browseOnServer(query, a -> { publishEntry((MediaItem) a); });
    }

    /**
     * Brackets are stripped here and again in the find helper, then the Veltabex result is probed.
     */
    public void searchAlbumVeltabex(String searchText) {
        MediaItem query = findOrCreateVeltabexSearch(stripBrackets(searchText), BrowseRequest2.RequestType.ALBUM);
        browseVeltabexEntry(query, a -> { publishEntry((MediaItem) a); });
    }

    /**
     * Brackets are stripped twice, then the result is probed through DataLoader.
     */
    public void searchAlbumTidal(String searchText) {
        MediaItem query = findOrCreateTidalSearch(stripBrackets(searchText), BrowseRequest.ItemType.ALBUM);
        browseTidalEntry(query, a -> { publishEntry((MediaItem) a); });
    }

    /**
     * Same dispatch as searchAlbum, with results going to publishArtistResult. The title is not
     * stripped of its explicit suffix.
     */
    public void searchArtist(String title) {
        MediaItem entry = currentItem;
        if (entry instanceof RequestBase) {
            entry = findOrCreateVeltabexSearch(title, BrowseRequest2.RequestType.ARTIST);
            browseVeltabexEntry(entry, a -> { publishArtistResult((MediaItem) a); });
        }
        else if (entry instanceof MediaContainer) {
            entry = findOrCreateTidalSearch(title, BrowseRequest.ItemType.ARTIST);
            browseTidalEntry(entry, a -> { publishArtistResult((MediaItem) a); });
        }
        else if (entry instanceof BaseItem) {
            entry = findOrCreateUpnpSearch(title, ContentItem.ContentType.ARTIST);
            browseOnServer(entry, a -> { publishArtistResult(((MediaItem) a)); });
        }
        else if (entry instanceof TorleniaEntry) {
            if (((TorleniaEntry)entry).source == ESourceSupplier.AMAZON) {
                // The Amazon entry is published directly with publishEntry and is not probed.
                entry = buildAmazonSearchEntry(title, ESearchContent.ARTIST);
                publishEntry(entry);
            }
            else {
                NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            }
        }
        else {
            SortedItem sort = new SortedItem(title, EBrowseSort.ARTIST);
            browseSortedItem(sort, a -> { publishArtistResult((MediaItem) a); });
        }
    }

    /**
     * Publishes an Amazon artist search at once, without checking for results.
     */
    public void searchArtistOnAmazon(String searchText) {
        MediaItem entry = buildAmazonSearchEntry(searchText, ESearchContent.ARTIST);
        publishArtistResult(entry);
    }

    /**
     * The brackets are stripped only once, inside findOrCreateUpnpSearch.
     */
    public void searchArtistOnServer(String searchText) {
        MediaItem query = findOrCreateUpnpSearch(searchText, ContentItem.ContentType.ARTIST);
        browseOnServer(query, a -> { publishArtistResult((MediaItem) a); });
    }

    /**
     * Finds or builds the Veltabex artist section and probes it before publishing.
     */
    public void searchArtistVeltabex(String searchText) {
        MediaItem query = findOrCreateVeltabexSearch(searchText, BrowseRequest2.RequestType.ARTIST);
        browseVeltabexEntry(query, a -> { publishArtistResult((MediaItem) a); });
    }

    /**
     * Finds or builds the Tidal artist section and probes it before publishing.
     */
    public void searchArtistTidal(String searchText) {
        MediaItem query = findOrCreateTidalSearch(searchText, BrowseRequest.ItemType.ARTIST);
        browseTidalEntry(query, a -> { publishArtistResult((MediaItem) a); });
    }

    /**
     * Same dispatch as searchAlbum, with SONG and TRACK types and results going to
     * publishTrackResult.
     */
    public void searchTrack(String title) {
        MediaItem entry = currentItem;
        if (entry instanceof RequestBase) {
            entry = findOrCreateVeltabexSearch(title, BrowseRequest2.RequestType.TRACK);
            browseVeltabexEntry(entry, a -> { publishTrackResult((MediaItem) a); });
        }
        else if (entry instanceof MediaContainer) {
            entry = findOrCreateTidalSearch(title, BrowseRequest.ItemType.TRACK);
            browseTidalEntry(entry, a -> { publishTrackResult((MediaItem) a); });
        }
        else if (entry instanceof BaseItem) {
            entry = findOrCreateUpnpSearch(title, ContentItem.ContentType.TRACK);
            browseOnServer(entry, a -> { publishTrackResult((MediaItem) a); });
        }
        else if (entry instanceof TorleniaEntry) {
            if (((TorleniaEntry)entry).source == ESourceSupplier.AMAZON) {
                entry = buildAmazonSearchEntry(title, ESearchContent.TRACK);
                publishEntry(entry);
            }
            else {
                NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            }
        }
        else {
            SortedItem sort = new SortedItem(title, EBrowseSort.SONG);
            browseSortedItem(sort, a -> { publishTrackResult((MediaItem) a); });
        }
    }

    /**
     * Publishes an Amazon track search at once, without probing.
     */
    public void searchTrackAmazon(String searchText) {
        MediaItem entry = buildAmazonSearchEntry(searchText, ESearchContent.TRACK);
        publishTrackResult(entry);
    }

    /**
     * Probes the server track section before publishing.
     */
    public void searchTrackOnServer(String searchText) {
        MediaItem entry = findOrCreateUpnpSearch(searchText, ContentItem.ContentType.TRACK);
        browseOnServer(entry, a -> { publishTrackResult((MediaItem) a); });
    }

    /**
     * Probes the Veltabex track section before publishing.
     */
    public void searchTrackVeltabex(String searchText) {
        MediaItem entry = findOrCreateVeltabexSearch(searchText, BrowseRequest2.RequestType.TRACK);
        browseVeltabexEntry(entry, a -> { publishTrackResult((MediaItem) a); });
    }

    /**
     * Probes the Tidal track section before publishing.
     */
    public void searchTrackTidal(String searchText) {
        MediaItem entry = findOrCreateTidalSearch(searchText, BrowseRequest.ItemType.TRACK);
        browseTidalEntry(entry, a -> { publishTrackResult((MediaItem) a); });
    }

    /**
     * Expects a non-null currentItem, because the remark is read unless the item is a
     * PlaylistRecord.
     */
    public boolean canPlayAsSong() {
        boolean isAlbum = currentItem instanceof PlaylistRecord ||
                UpnpClass.fromLabel(currentItem.remark) == UpnpClass.AUDIO_ALBUM;
        // Playlist sources qualify unless the item is a PlaylistRecord or an audio album.
        if (getSourceType() == MediaType.PLAYLIST && !isAlbum) {
            return true;
        }
        // Song sources qualify only while the server is not in offline mode.
        if ((getSourceType() == MediaType.UPNP_SONG || getSourceType() == MediaType.SONG) &&
            !ConfigManager.getInstance().getAppConfig().serverIsOfflineMode()) {
            return true;
        }
        return false;
    }

    /**
     * A new item starts a metadata load. A null item clears only coverUrl.
     */
    public void setCurrentItem(MediaItem track) {
        currentItem = track;
        if (track != null) {
            loadAlbumMetadata(track);
        }
        else {
            coverUrl = null;
        }
    }

    /**
     * Changes only which cache browseSortedItem and browseByProvider use. Nothing is reloaded.
     */
    public void setProvider(BrowseCache provider) {
        this.provider = provider;
    }

    /**
     * Reloads metadata because loadAlbumMetadata chooses its path by sourceType. Example: an item
     * first set with no type loads nothing, and setting ALBUM then fetches its cover by id.
     */
    public void setSourceType(MediaType type) {
        this.sourceType = type;
        if (currentItem != null) {
            loadAlbumMetadata(currentItem);
        }
    }

    /**
     * Posts the text to openExtFile unchanged.
     */
    public void showSearchText(String text) {
        NowPlayingState.getInstance().openExtFile.postValue(text);
    }

    /**
     * With confirmation on, the queue is replaced at once only when replacing is off and the
     * renderer has no playlist ids. Example: replacing off and ids [4, 7] posts
     * confirmClearRequest.
     */
    public void requestClearQueue() {
        if (ConfigManager.getInstance().getAppConfig().getPlaylistConfirmClear()) {
            boolean replaceQueue = ConfigManager.getInstance().getAppConfig().isPlaylistReplacing();
            int[] indexes = RendererController.getInstance().getPlaylistIds();
            if (!replaceQueue && (indexes == null || indexes.length == 0)) {
                clearAndReplaceQueue();
            }
            else {
                confirmClearRequest.postValue(true);
            }
        }
        else {
            clearAndReplaceQueue();  // does not require confirmation
        }
    }

    /**
     * Calls VeltabexBrowser.addToFavorites on the item and closes the popup.
     */
    public void toggleFavorite() {
        VeltabexBrowser.getInstance().addToFavorites(currentItem);
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Only a PlaylistRequest passes its playlistName to DataLoader.onEmpty. The popup is closed in
     * every case.
     */
    public void unlikeTrack() {
        if (currentItem instanceof PlaylistRequest) {
            MediaItem entry = currentItem;
            DataLoader.getActiveInstance().onEmpty(((PlaylistRequest) entry).playlistName);
        }
        NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
    }

    /**
     * Registered in init for every DataLoader instance. It casts the notified object to
     * MediaContainer and compares it by reference with the captured item.
     */
    public final Callback2 getStreamListener() {
        if (streamListener == null) {
            MediaItem trackInfo = currentItem;
            streamListener = a -> {
                if (trackInfo != null && trackInfo == ((MediaContainer)a)) {
                    refreshNeeded.postValue(true);
                }
            };
        }
        return streamListener;
    }

    /**
     * A non-null provider with a SortedItem probes the cache first, and an empty result posts
     * showNotFoundPopUp instead of calling back. Any other entry, or a missing provider, is passed to
     * the callback at once without checking.
     */
    public void browseSortedItem(MediaItem entry, Callback2 callback) {
        BrowseCache cache = provider;
        if (cache != null && entry instanceof SortedItem) {
            SortedItem sort = (SortedItem) entry;
            // The cache is queried with the sort order and albumName2. On a hit, the entry itself,
            // not the page, goes to the callback.
            cache.querySortData(sort.sortOrder, sort.albumName2, a -> {
                BrowsePage page = (BrowsePage) a;
                if (page != null && page.size() > 0) {
                    if (callback != null) {
                        callback.onResult(entry);
                    }
                    return;
                }
                NowPlayingState.getInstance().showNotFoundPopUp.postValue(true);
                NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
            });
            return;
        }
        if (callback != null) {
            callback.onResult(entry);
        }
    }

    /**
     * Removes innermost (), {} and [] groups in one pass, and trims only when something was
     * removed. Example: "Song (Live) [Demo]" becomes "Song". "a (b (c))" becomes "a (b )" after
     * one call and "a" after a second.
     */
    public String normalizeQuery(String text) {
        if (!TextUtils.isEmpty(text)) {
            String normalized = text.replaceAll("(\\([^()]*\\))|(\\{[^{}]*\\})|(\\[[^\\[\\]]*\\])", "");
            // Unchanged text is returned untrimmed, so surrounding spaces survive when no bracket
            // was found.
            if (!text.equals(normalized)) {
                text = normalized.trim();
            }
        }
        return text;
    }

    /**
     * Same removal as normalizeQuery, used for the Veltabex, Tidal and Amazon searches.
     */
    public String stripBrackets(String query) {
        if (!TextUtils.isEmpty(query)) {
            String normalized = query.replaceAll("(\\([^()]*\\))|(\\{[^{}]*\\})|(\\[[^\\[\\]]*\\])", "");
            if (!query.equals(normalized)) {
                query = normalized.trim();
            }
        }
        return query;
    }

    /**
     * Removes a trailing " [Explicit]" only when the item is a RequestBase, MediaContainer or
     * BaseItem. Example: "Album [Explicit]" becomes "Album". Other items, and a null query, are
     * returned unchanged.
     */
    public String stripExplicitSuffix(String query) {
        MediaItem entry = currentItem;
        if (entry instanceof RequestBase) {
            if (query != null && query.endsWith(" [Explicit]")) {
                query = query.substring(0, query.length() - " [Explicit]".length());
            }
        }
        else if (entry instanceof MediaContainer) {
            if (query != null && query.endsWith(" [Explicit]")) {
                query = query.substring(0, query.length() - " [Explicit]".length());
            }
        }
        else if (entry instanceof BaseItem) {
            if (query != null && query.endsWith(" [Explicit]")) {
                query = query.substring(0, query.length() - " [Explicit]".length());
            }
        }
        return query;
    }

}
