/*
 * A single shared DataLoader that backs a Tidal-based browse source. It logs in and loads the user
 * id, then turns each BrowseRequest into an API call and maps the reply through TidalMapper into a
 * BrowsePage. It also edits favorites and playlists, then tells UI listeners which view to reload.
 * Three fields hold shared state: retryCount limits login attempts, currentIndex is passed as the
 * user argument to every favorites and playlist call, and resetCount remembers the last mix count.
 * Playlist edits need an etag, so when none is given they first fetch a one-item page to read it
 * and then call themselves again with it.
 */
package app.playback;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.tidal.v1.models.AlbumItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.ArtistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Group;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Mix;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlist;
import com.drataro.upnpcontroller.manager.tidal.v1.models.PlaylistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;
import com.drataro.upnpcontroller.manager.tidal.v1.models.UserInfo;

import app.ConfigManager;
import app.api.tidal.AlbumApi;
import app.api.tidal.ArtistApi;
import app.api.tidal.ContentApi;
import app.api.tidal.MixApi;
import app.api.tidal.PlaylistApi;
import app.api.tidal.RootApi;
import app.api.tidal.SearchApi;
import app.api.tidal.TrackApi;
import app.api.tidal.UserApi;

import app.browse2.AlbumRef;
import app.browse2.AlbumSummary;
import app.browse2.ArtistGroup;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest.BrowseType;
import app.browse2.BrowseRequest.ItemType;
import app.browse2.BrowseRequest.SortDirection;
import app.browse2.BrowseRequest.SortKey;
import app.browse2.MediaItem;
import app.browse2.MixRequest;
import app.browse2.PlaylistRequest;

import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.ValueListener;

import app.playback.TidalMapper.ListOptions;

import app.renderer.RendererController;

import app.settings2.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class TidalHifiService extends DataLoader {
    /**
     * Created on the first getInstance call; every later call returns that same object.
     */
    public static TidalHifiService instance;

    public static TidalHifiService getInstance() {
        if (instance == null) {
            instance = new TidalHifiService();
        }
        return instance;
    }

    @Override
    public String getSource() {
        // Source key that onRetry passes to the renderer's login call.
        return "tidalhifi.com";
    }

    @Override
    public void onDataLoaded() {
        // Requests the root config with a null callback, so no result is handed back here.
        new RootApi().fetchConfig(null);
    }

    @Override
    public void onRetry() {
        RendererController renderer = RendererController.getInstance();
        // An empty or null token means there is no session yet.
        if (TextUtils.isEmpty(renderer.getTidalToken())) {
            // no session yet: ask for a login a limited number of times
            if (retryCount < 3 && isLoggedIn()) {
                // The check runs before this increment, so retryCount values 0, 1 and 2 pass and a
                // fourth attempt goes to FAILED. If isLoggedIn() is false, the state goes straight
                // to FAILED without any login attempt.
                retryCount++;
                renderer.login(getSource());
                // The state is set to LOGGING_IN only after the login request has been issued.
                setState(LoadState.LOGGING_IN);
            } else {
                setState(LoadState.FAILED);
            }
        } else {
            // A session is present, so the retry budget resets and the user id becomes position,
            // which every favorites and playlist call below sends.
            retryCount = 0;
            setState(LoadState.TOKEN_READY);
            // The user id arrives asynchronously. Until this callback runs, any calls that read
            // currentIndex still see its earlier value.
            new UserApi().loadUserInfo(resp -> {
                try {
                    // If resp.data is null, this call throws a NullPointerException, which the
                    // catch below turns into FAILED.
                    int pos = ((UserInfo) resp.data).getUserId();
                    setState(LoadState.DATA_READY);
                    setIndex(pos);
                    // Runs last, so deferred work starts only after the state is DATA_READY and
                    // the index has been set.
                    flushDeferred();
                } catch (NullPointerException e) {
                    setState(LoadState.FAILED);
                }
            });
        }
    }

    @Override
    public void onReset() {
        // Snapshot of currentIndex taken before the async call. The callback uses it to drop a
        // reply that arrives after the index has changed.
        int pos = currentIndex;
        new MixApi().loadMix(resp -> {
            if (resp.success && resp.data != null) {
                int size = ((List<Mix>) resp.data).size();
                if (size != resetCount && pos == currentIndex) {
                    // Listeners are notified only when the count goes from 0 to some mixes or from
                    // some mixes to 0. For example, 0→5 and 5→0 both notify, while 5→7 only stores
                    // 7.
                    boolean reset = resetCount == 0 || size == 0;
                    resetCount = size;
                    if (reset) {
                        // A plain BrowseRequest names the home page, whose categories use
                        // resetCount as the mix count.
                        notifyUiListeners(new BrowseRequest());
                    }
                }
            }
        });
    }

    @Override
    public void fetchCount(String locator, ValueListener callback) {
        if (callback != null) {
            if (locator == null) {
                // -1 means the count is unknown. The same value is used below when the reply has
                // no data or no total.
                callback.onValue(-1);
            } else {
                // Asks for one item at offset 0 only to read the playlist's total item count from
                // the reply.
                new PlaylistApi().loadTracks(locator, 0, 1, resp -> callback.onValue(
                        resp.data != null && ((Tracks) resp.data).getTotalNumberOfItems() != null ? ((Tracks) resp.data).getTotalNumberOfItems() : -1));
            }
        }
    }

    @Override
    public void fetchPage(String locator, String etag, ArrayList<Integer> ids, BooleanCallback callback) {
        if (locator == null) {
            if (callback != null) {
                callback.onResult(false);
            }
        } else if (etag == null) {
            // With no etag, one track is loaded just to read the playlist's etag. The method then
            // calls itself once with that etag, or reports false if none came back.
            new PlaylistApi().loadTracks(locator, 0, 1, resp -> {
                String et = TidalMapper.getEtag(resp);
                if (et != null) {
                    fetchPage(locator, et, ids, callback);
                } else if (callback != null) {
                    callback.onResult(false);
                }
            });
        } else {
            new PlaylistApi().removeTracks(locator, etag, ids, resp -> {
                // The playlist view is refreshed whether or not the removal succeeded. The
                // callback then receives resp.success.
                notifyUiListeners(new PlaylistRequest("", locator));
                if (callback != null) {
                    callback.onResult(resp.success);
                }
            });
        }
    }

    @Override
    public void fetchTrack(BrowseRequest request, Integer offset, Integer limit, Callback2<BrowsePage> result) {
        // These options are filled in by some branches below and are read by the mapper when the
        // reply arrives.
        ListOptions options = new ListOptions();
        if (request != null && request.browseType != null) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            switch (request.browseType) {
                case GENERAL:
                    if (request.subtitle == null) {
                        // GENERAL group listings are not paged: a null or zero offset is the first
                        // page, and any other offset gets an empty page so paging stops.
                        if (offset != null && offset != 0) {
                            result.onResult(new BrowsePage());
                        } else {
                            // With no subtitle, searchTerm is used as the group id and all groups
                            // under it are mapped.
                            new ContentApi().loadGroupById(request.searchTerm, resp -> result.onResult(TidalMapper.groupsToPage((List<Group>) resp.data, request)));
                        }
                    } else if (request.itemType == null) {
                        if (offset != null && offset != 0) {
                            result.onResult(new BrowsePage());
                        } else if (request.sortKeys == null || request.sortKeys.isEmpty()) {
                            new ContentApi().loadGroup(request.searchTerm, request.subtitle, resp -> result.onResult(TidalMapper.groupPage((Group) resp.data, request)));
                        } else {
                            result.onResult(TidalMapper.typeCategories(request));
                        }
                    } else if (request.itemType == ItemType.ALBUM) {
                        // With both a group and an item type set, the content is fetched as a real
                        // paged list using offset and limit.
                        new ContentApi().loadAlbums(request.searchTerm, request.subtitle, offset, limit, resp -> result.onResult(TidalMapper.albumsToPage((Albums) resp.data)));
                    } else if (request.itemType == ItemType.ARTIST) {
                        new ContentApi().loadArtists(request.searchTerm, request.subtitle, offset, limit, resp -> result.onResult(TidalMapper.artistsToPage((Artists) resp.data)));
                    } else if (request.itemType == ItemType.PLAYLIST) {
                        new ContentApi().loadPlaylists(request.searchTerm, request.subtitle, offset, limit, resp -> result.onResult(TidalMapper.playlistsToPage((Playlists) resp.data)));
                    } else if (request.itemType == ItemType.TRACK) {
                        new ContentApi().loadTracks(request.searchTerm, request.subtitle, offset, limit, resp -> result.onResult(TidalMapper.tracksToPage((Tracks) resp.data)));
                    }
                    break;
                case USER_FAVORITES: {
                    // With no item type, the favorites root shows its category list on the first
                    // page only.
                    if (request.itemType == null) {
                        if (offset != null && offset != 0) {
                            result.onResult(new BrowsePage());
                        } else {
                            result.onResult(TidalMapper.favoriteCategories(request));
                        }
                        break;
                    }
                    // Sort key and direction come from app settings separately for each item type,
                    // so each favorites list keeps its own order.
                    SortKey order = config.getTidalOrder(request.itemType);
                    SortDirection direct = config.getTidalOrderDirect(request.itemType);
                    if (request.itemType == ItemType.ALBUM) {
                        // Favorite albums, artists, playlists and tracks are marked editable. The
                        // user's own playlists at USER_PLAYLIST are marked playable instead.
                        options.editable = true;
                        new UserApi().loadFavoriteAlbums(currentIndex, order, direct, offset, limit, resp -> result.onResult(TidalMapper.albumItemsToPage(options, (AlbumItems) resp.data)));
                    } else if (request.itemType == ItemType.ARTIST) {
                        options.editable = true;
                        new UserApi().loadFavoriteArtists(currentIndex, order, direct, offset, limit, resp -> result.onResult(TidalMapper.artistItemsToPage(options, (ArtistItems) resp.data)));
                    } else if (request.itemType == ItemType.PLAYLIST) {
                        options.editable = true;
                        new UserApi().loadFavoritePlaylists(currentIndex, order, direct, offset, limit, resp -> result.onResult(TidalMapper.playlistItemsToPage(options, (PlaylistItems) resp.data)));
                    } else if (request.itemType == ItemType.TRACK) {
                        options.editable = true;
                        new UserApi().loadFavoriteTracks(currentIndex, order, direct, offset, limit, resp -> result.onResult(TidalMapper.trackItemsToPage(options, (TrackItems) resp.data)));
                    } else if (request.itemType == ItemType.USER_PLAYLIST) {
                        options.playable = true;
                        new UserApi().loadPlaylists(currentIndex, order, direct, offset, limit, response -> result.onResult(TidalMapper.playlistsToPage(options, (Playlists) response.data)));
                    }
                    break;
                }
                case MIX:
                    // Only a MixRequest is handled. A null mixName lists the mixes, otherwise that
                    // mix's tracks are loaded, and neither is paged.
                    if (request instanceof MixRequest) {
                        if (offset != null && offset != 0) {
                            result.onResult(new BrowsePage());
                        } else {
                            MixRequest mixRequest = (MixRequest) request;
                            if (mixRequest.mixName == null) {
                                new MixApi().loadMix(resp -> result.onResult(TidalMapper.mixesToPage((List<Mix>) resp.data)));
                            } else {
                                new MixApi().loadMixTracks(mixRequest.mixName, resp -> result.onResult(TidalMapper.trackItemsToPage((TrackItems) resp.data)));
                            }
                        }
                    }
                    break;
                case ALBUM:
                    if (request instanceof AlbumSummary) {
                        // The AlbumSummary's sequence is passed as the album id for the paged
                        // track list.
                        new AlbumApi().loadTracks(((AlbumSummary) request).sequence, offset, limit, resp -> result.onResult(TidalMapper.tracksToPage((Tracks) resp.data)));
                    }
                    break;
                case PLAYLIST:
                    if (request instanceof PlaylistRequest) {
                        // The request's isEditable flag decides whether the mapped playlist page
                        // is playable.
                        options.playable = request.isEditable;
                        // Playlist tracks share one sort setting, stored under PLAYLIST_TRACK,
                        // rather than one per playlist.
                        SortKey order = config.getTidalOrder(ItemType.PLAYLIST_TRACK);
                        SortDirection direct = config.getTidalOrderDirect(ItemType.PLAYLIST_TRACK);
                        new PlaylistApi().loadSortedTracks(((PlaylistRequest) request).playlistName, order, direct, offset, limit, response -> {
                            if (order == SortKey.ORDER_NULL) {// keep the etag only while the playlist is unsorted
                                // sourceId carries the etag into the mapped page. For a sorted
                                // playlist it stays null.
                                options.sourceId = TidalMapper.getEtag(response);
                            }
                            result.onResult(TidalMapper.tracksToPage(options, (Tracks) response.data));
                        });
                    }
                    break;
                case ARTIST:
                    if (request instanceof ArtistGroup) {
                        ArtistGroup artistGroup = (ArtistGroup) request;
                        // releaseId is passed as the artist id. TRACK loads top tracks, and ALBUM
                        // loads albums of the stored releaseType.
                        if (request.itemType == ItemType.TRACK) {
                            new ArtistApi().loadTopTracks(artistGroup.releaseId, offset, limit, resp -> result.onResult(TidalMapper.tracksToPage((Tracks) resp.data)));
                        } else if (request.itemType == ItemType.ALBUM) {
                            new ArtistApi().loadAlbums(artistGroup.releaseId, artistGroup.releaseType, offset, limit, resp -> result.onResult(TidalMapper.albumsToPage((Albums) resp.data)));
                        } else if (offset != null && offset != 0) {
                            result.onResult(new BrowsePage());
                        } else {
                            // With no item type, the artist's category page is built locally and
                            // is only served at offset 0 or null.
                            result.onResult(TidalMapper.artistCategories(artistGroup));
                        }
                    }
                    break;
                case SEARCH:
                    // request.filter is the search query, and each item type maps to its own
                    // search endpoint.
                    if (request.itemType == ItemType.ARTIST) {
                        new SearchApi().searchArtists(request.filter, offset, limit, response -> result.onResult(TidalMapper.artistsToPage((Artists) response.data)));
                    } else if (request.itemType == ItemType.ALBUM) {
                        new SearchApi().searchAlbums(request.filter, offset, limit, response -> result.onResult(TidalMapper.albumsToPage((Albums) response.data)));
                    } else if (request.itemType == ItemType.PLAYLIST) {
                        new SearchApi().searchPlaylists(request.filter, offset, limit, response -> result.onResult(TidalMapper.playlistsToPage((Playlists) response.data)));
                    } else if (request.itemType == ItemType.TRACK) {
                        new SearchApi().searchTracks(request.filter, offset, limit, response -> result.onResult(TidalMapper.tracksToPage((Tracks) response.data)));
                    } else if (offset != null && offset != 0) {
                        result.onResult(new BrowsePage());
                    } else {
                        // A search with no item type gets the page that resolveSource builds from
                        // the request, on the first page only.
                        result.onResult(resolveSource(request));
                    }
                    break;
                case RELATED:
                    // Only a positive offset ends the list here, so a null, zero or negative
                    // offset loads the list.
                    if (offset != null && offset > 0) {
                        result.onResult(new BrowsePage());
                    } else if (request.itemType == ItemType.ARTIST) {
                        // Related lists ignore offset and limit and always ask for the first 50
                        // items. cacheTime is passed as the id of the item they relate to.
                        new ArtistApi().loadRelated(request.cacheTime, 0, 50, response -> result.onResult(TidalMapper.artistsToPage((Artists) response.data)));
                    } else if (request.itemType == ItemType.ALBUM) {
                        new AlbumApi().loadSimilar(request.cacheTime, 0, 50, resp -> result.onResult(TidalMapper.albumsToPage((Albums) resp.data)));
                    } else if (request.itemType == ItemType.TRACK) {
                        new TrackApi().loadRecommendations(request.cacheTime, 0, 50, resp -> result.onResult(TidalMapper.trackItemsToPage((TrackItems) resp.data)));
                    }
                    break;
                default:
                    break;
            }
        } else if (offset != null && offset != 0) {
            result.onResult(new BrowsePage());
        } else {
            // With no request or browse type, the home page is built. It receives the current user
            // index and the last known mix count.
            options.favoritesCount = currentIndex;
            options.mixCount = resetCount;
            new RootApi().fetchConfig(resp -> {
                result.onResult(TidalMapper.homeCategories(options, (List<List<String>>) resp.data));
                // After the home page is delivered, the mix count is checked again, which may
                // notify listeners a second time if the count moved to or from zero.
                onReset();
            });
        }
    }

    @Override
    public void onItemAdded(MediaItem item) {
        // Shared callback that reloads the favorites root after the add, whatever the reply. It is
        // a raw Callback2, so the reply type is not checked.
        Callback2 callback = resp -> notifyUiListeners(new BrowseRequest("", BrowseType.USER_FAVORITES));
        if (item instanceof AlbumSummary) {
            new UserApi().addFavoriteAlbum(currentIndex, ((AlbumSummary) item).sequence, callback);
        } else if (item instanceof ArtistGroup) {
            new UserApi().addFavoriteArtist(currentIndex, ((ArtistGroup) item).releaseId, callback);
        } else if (item instanceof PlaylistRequest) {
            new UserApi().addFavoritePlaylist(currentIndex, ((PlaylistRequest) item).playlistName, callback);
        } else if (item instanceof AlbumRef) {
            // An AlbumRef is added as a favorite track, with albumId passed as the track id. Item
            // types other than these four are ignored.
            new UserApi().addFavoriteTrack(currentIndex, ((AlbumRef) item).albumId, callback);
        }
    }

    @Override
    public void onTrackChanged(MediaItem item) {
        // Mirrors onItemAdded but removes the favorite. It reloads the favorites root after the
        // call, whatever the reply.
        Callback2 callback = resp -> notifyUiListeners(new BrowseRequest("", BrowseType.USER_FAVORITES));
        if (item instanceof AlbumSummary) {
            new UserApi().removeFavoriteAlbum(currentIndex, ((AlbumSummary) item).sequence, callback);
        } else if (item instanceof ArtistGroup) {
            new UserApi().removeFavoriteArtist(currentIndex, ((ArtistGroup) item).releaseId, callback);
        } else if (item instanceof PlaylistRequest) {
            new UserApi().removeFavoritePlaylist(currentIndex, ((PlaylistRequest) item).playlistName, callback);
        } else if (item instanceof AlbumRef) {
            new UserApi().removeFavoriteTrack(currentIndex, ((AlbumRef) item).albumId, callback);
        }
    }

    @Override
    public void onEmpty(String locator) {
        if (locator == null) {
            return;
        }
        // After the playlist is deleted, the user-playlist list under favorites is reloaded.
        new PlaylistApi().removePlaylist(locator, response -> notifyUiListeners(new BrowseRequest("", BrowseType.USER_FAVORITES).withItemType(ItemType.USER_PLAYLIST)));
    }

    @Override
    public void requestAll(String title, String subtitle, Callback2<String> result) {
        // Creates a playlist for the user in currentIndex and returns its uuid, or null when the
        // reply has no data.
        new PlaylistApi().createPlaylist(currentIndex, title, subtitle, resp -> {
            if (result != null) {
                result.onResult(resp.data != null ? ((Playlist) resp.data).getUuid() : null);
            }
            // The list reload is sent after the caller's callback, and it is sent even when result
            // is null.
            notifyUiListeners(new BrowseRequest("", BrowseType.USER_FAVORITES).withItemType(ItemType.USER_PLAYLIST));
        });
    }

    @Override
    public void addToPlaylist(String locator, String etag, ArrayList<Long> ids, Integer index) {
        if (locator == null) {
            return;
        }
        if (etag == null) {
            // Same etag lookup as fetchPage. If no etag comes back, nothing is added and nothing
            // is reported.
            new PlaylistApi().loadTracks(locator, 0, 1, resp -> {
                String et = TidalMapper.getEtag(resp);
                if (et != null) {
                    addToPlaylist(locator, et, ids, index);
                }
            });
        } else {
            // index is passed with the track ids as the insert position, and the playlist view is
            // reloaded afterwards.
            new PlaylistApi().addTracks(locator, etag, ids, index,
                    response -> notifyUiListeners(new PlaylistRequest("", locator)));
        }
    }

    @Override
    public void renamePlaylist(String locator, String title, String subtitle) {
        if (locator == null) {
            return;
        }
        // Title and subtitle are sent as given, and the user-playlist list is reloaded once the
        // update call returns.
        new PlaylistApi().updatePlaylist(locator, title, subtitle,
                response -> notifyUiListeners(new BrowseRequest("", BrowseType.USER_FAVORITES).withItemType(ItemType.USER_PLAYLIST)));
    }
}
