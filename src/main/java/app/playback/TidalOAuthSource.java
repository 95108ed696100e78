/*
 * Connects the app's browse screens to the Tidal web APIs and keeps the Tidal login session going.
 * fetchTrack routes each BrowseRequest by browseType and itemType to one API call, or builds a
 * page locally, and hands the mapped BrowsePage to the caller's callback. onRetry and loadUserInfo
 * move the load state from token check to login or user-info load, publish token and country to
 * SessionManager, then flush deferred work. Favorites, playlist edits and deletions call the APIs
 * and then tell UI listeners which view to reload. Playlist edits that need an etag first fetch
 * one track to read it, then call themselves again with it.
 */
package app.playback;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.tidal.v1.models.AlbumItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.ArtistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Group;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlist;
import com.drataro.upnpcontroller.manager.tidal.v1.models.PlaylistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TopHitsModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;
import com.drataro.upnpcontroller.manager.tidal.v1.models.UserInfo;

import app.ConfigManager;
import app.api.SessionManager;
import app.browse2.AlbumRef;
import app.browse2.AlbumSummary;
import app.browse2.ArtistGroup;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.MediaItem;
import app.browse2.MixRequest;
import app.browse2.PlaylistRequest;
import app.model.BooleanCallback;
import app.model.Callback2;
import app.model.LoadResult;
import app.model.ValueListener;
import app.renderer.RendererController;
import app.settings2.AppSettings;
import app.tidal.api.AlbumApi;
import app.tidal.api.ArtistApi;
import app.tidal.api.BaseApi;
import app.tidal.api.ContentApi;
import app.tidal.api.MixApi;
import app.tidal.api.PlaylistApi;
import app.tidal.api.SearchApi;
import app.tidal.api.TrackApi;
import app.tidal.api.FavoritesApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields used here but not declared here (currentIndex, resetCount, retryCount, playing,
 * cachedItems) are inherited. Every callback below reads and writes them when the reply arrives,
 * not when the request is made.
 */
public class TidalOAuthSource extends DataLoader {

    public static TidalOAuthSource instance;
    @Override
    public void onDataLoaded() {
        // Once data has loaded, the source key from getSource is handed to SessionManager through
        // setRefreshToken.
        SessionManager.getInstance().setRefreshToken(getSource());
    }
    @Override
    public void onRetry() {
        RendererController rc = RendererController.getInstance();
        String token = rc.getTidalToken();
        if (TextUtils.isEmpty(token)) {
            if (retryCount < 3 && isLoggedIn()) {
                retryCount++;
                rc.login(getSource());
                setState(LoadState.LOGGING_IN);
            } else {
                setState(LoadState.FAILED);
            }
            return;
        }
        // Resetting the counter here gives a later loss of the token a fresh set of three login
        // attempts.
        retryCount = 0;
        setState(LoadState.TOKEN_READY);
        loadUserInfo(token);
    }

    /**
     * DATA_READY is set only after a user-info reply arrives. A missing result or payload throws a
     * NullPointerException, which turns into FAILED.
     */
    public final void loadUserInfo(String token) {
        new FavoritesApi().getUserInfo(response -> {
            try {
                // The user id is read first, so a null payload fails here before state, session or
                // index is touched.
                int userId = ((UserInfo) ((LoadResult) response).data).getUserId();
                setState(LoadState.DATA_READY);
                SessionManager.getInstance().putAndNotify(token, ((UserInfo) ((LoadResult) response).data).getCountryCode());
                // setIndex runs before flushDeferred, so deferred work runs only after the user id
                // has been handed over.
                setIndex(userId);
                flushDeferred();
            } catch (NullPointerException e) {
                setState(LoadState.FAILED);
            }
        });
    }

    @Override
    public void onTrackChanged(MediaItem item) {
        // Removes the item from favorites, picking the call by the item's class. Each removal then
        // asks listeners to reload the USER_FAVORITES view. An item of any other class triggers no
        // request and no reload.
        Callback2 cb = response -> { notifyUiListeners(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES)); };
        if (item instanceof AlbumSummary) {
            new FavoritesApi().removeFavoritesAlbum(currentIndex, ((AlbumSummary) item).sequence, cb);
        } else if (item instanceof ArtistGroup) {
            new FavoritesApi().removeFavoritesArtist(currentIndex, ((ArtistGroup) item).releaseId, cb);
        } else if (item instanceof PlaylistRequest) {
            new FavoritesApi().removeFavoritesPlaylist(currentIndex, ((PlaylistRequest) item).playlistName, cb);
        } else if (item instanceof AlbumRef) {
            new FavoritesApi().removeFavoritesTrack(currentIndex, ((AlbumRef) item).albumId, cb);
        }
    }

    @Override
    public void onReset() {
        // The index is captured so that a mix reply arriving after currentIndex has changed leaves
        // resetCount and the home page alone. For example, resetCount 0 and 5 mixes gives a
        // refresh and resetCount 5. Then 7 mixes only stores 7, and then 0 mixes refreshes again.
        // A failed reply or null data changes nothing.
        int localRequestId = currentIndex;
        new MixApi().getMix(response -> {
            LoadResult result = (LoadResult) response;
            boolean init = true;
            if (result.success) {
                if (result.data != null) {
                    int itemCount = ((List) result.data).size();
                    if (resetCount != itemCount && localRequestId == currentIndex) {
                        // the home page is refreshed only when the mix list turns empty or non-empty
                        if (resetCount != 0 && itemCount != 0) init = false;
                        resetCount = itemCount;
                        if (init)
                            notifyUiListeners(new BrowseRequest());
                    }
                }
            }
        }); 
    }

    @Override
    public String getSource() {
        // This key is passed to rc.login and setRefreshToken as the source name.
        return "tidal.oauth2";
    }

    @Override
    public void fetchTrack(BrowseRequest request, Integer position, Integer limit, Callback2 cb) {
        List<String> items;
        TidalMapper.ListOptions options = new TidalMapper.ListOptions();

        // A null request or null browseType means the home page, which has only one page.
        if (request == null || request.browseType == null) {
            if (position != null && position != 0) {
                cb.onResult(new BrowsePage());
                return;
            }

            // Both counts are copied as they stand when the request is made, not when the config
            // reply arrives.
            options.favoritesCount = currentIndex;
            options.mixCount = resetCount;

            new BaseApi().fetchConfig(response -> {
                cb.onResult(TidalMapper.homeCategories(options, (List) ((LoadResult) response).data));
                // onReset runs after the home page is delivered. If the mix count has switched
                // between zero and non-zero, listeners get a new home request built with the
                // updated resetCount.
                onReset();
            });
            return;
        }

        // The config is read once and used only for the sort settings of playlist and
        // user-favorites lists.
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        switch (request.browseType) {
        case MIX:
            if (!(request instanceof MixRequest)) break;
            if (position != null && position != 0) {
                cb.onResult(new BrowsePage());
                return;
            }
            MixRequest mixReq = (MixRequest) request;
            // A null mixName lists the mixes themselves. A named mix lists its tracks.
            if (mixReq.mixName == null) {
                new MixApi().getMix(response -> cb.onResult(TidalMapper.mixesToPage((List) ((LoadResult) response).data)));
                return;
            }
            new MixApi().getMixTracks(mixReq.mixName, response -> cb.onResult(TidalMapper.trackItemsToPage((TrackItems) ((LoadResult) response).data)));
            break;

        case ALBUM:
            if (request instanceof AlbumSummary) {
                // Only an AlbumSummary starts the album-track call, passing its sequence as the
                // album argument.
                new AlbumApi().getAlbumTracks(((AlbumSummary) request).sequence, position, limit,
                        response -> cb.onResult(TidalMapper.tracksToPage((Tracks) ((LoadResult) response).data)));
            }
            // falls through: the playlist branch only acts on playlist requests

        case PLAYLIST:
            if (!(request instanceof PlaylistRequest)) break;
            // The request's isEditable flag decides whether the mapped playlist tracks are marked
            // playable.
            options.playable = request.isEditable;
            BrowseRequest.ItemType itemType = BrowseRequest.ItemType.PLAYLIST_TRACK;
            BrowseRequest.SortKey sortKey = config.getTidalOrder(itemType);
            BrowseRequest.SortDirection sortDirection = config.getTidalOrderDirect(itemType);
            new PlaylistApi().getSortedPlaylistTracks(((PlaylistRequest) request).playlistName,
                    sortKey, sortDirection, position, limit, response -> {
                        // Only the ORDER_NULL sort key stores the response etag as
                        // options.sourceId. Other sort keys leave it unset.
                        if (sortKey == BrowseRequest.SortKey.ORDER_NULL)
                            options.sourceId = TidalMapper.getEtag((LoadResult) response);
                        cb.onResult(TidalMapper.tracksToPage(options, (Tracks) ((LoadResult) response).data));
                    });
            break;

        case ARTIST:
            if (!(request instanceof ArtistGroup)) break;
            ArtistGroup artistGroup = (ArtistGroup) request;
            // TRACK gives top tracks and ALBUM gives albums filtered by releaseType. Any other
            // itemType builds a category page locally, without a network call.
            if (request.itemType == BrowseRequest.ItemType.TRACK) {
                new ArtistApi().getTopTracks(artistGroup.releaseId, position, limit,
                        response -> cb.onResult(TidalMapper.tracksToPage((Tracks) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.ALBUM) {
                new ArtistApi().getAlbums(artistGroup.releaseId, artistGroup.releaseType, position, limit,
                        response -> cb.onResult(TidalMapper.albumsToPage((Albums) ((LoadResult) response).data)));
            } else {
                if (position != null && position != 0) {
                    cb.onResult(new BrowsePage());
                    return;
                }
                cb.onResult(TidalMapper.artistCategories((ArtistGroup) request));
            }
            break;

        case GENERAL:
            // GENERAL has three levels. With no subtitle, the groups for searchTerm are fetched.
            // With a subtitle but no itemType, a local type page is built when sortKeys is
            // non-empty, or else the group is fetched with country. With an itemType, a paged list
            // of that kind is fetched.
            if (request.subtitle == null) {
                if (position != null && position != 0) {
                    cb.onResult(new BrowsePage());
                    return;
                }
                new ContentApi().getGroup(request.searchTerm,
                        response -> cb.onResult(TidalMapper.groupsToPage((List) ((LoadResult) response).data, request)));
            } else if (request.itemType == null) {
                if (position != null && position != 0) {
                    cb.onResult(new BrowsePage());
                    return;
                }
                if (request.sortKeys != null && !request.sortKeys.isEmpty()) {
                    cb.onResult(TidalMapper.typeCategories(request));
                } else {
                    new ContentApi().getGroupWithCountry(request.searchTerm, request.subtitle,
                            response -> cb.onResult(TidalMapper.groupPage((Group) ((LoadResult) response).data, request)));
                }
            } else if (request.itemType == BrowseRequest.ItemType.ALBUM) {
                new ContentApi().getAlbums(request.searchTerm, request.subtitle,
                        position, limit, response -> cb.onResult(TidalMapper.albumsToPage((Albums) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.ARTIST) {
                new ContentApi().getArtists(request.searchTerm, request.subtitle,
                        position, limit, response -> cb.onResult(TidalMapper.artistsToPage((Artists) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.PLAYLIST) {
                new ContentApi().getPlaylists(request.searchTerm, request.subtitle,
                        position, limit, response -> cb.onResult(TidalMapper.playlistsToPage((Playlists) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.TRACK) {
                new ContentApi().getTracks(request.searchTerm, request.subtitle, position, limit,
                        response -> cb.onResult(TidalMapper.tracksToPage((Tracks) ((LoadResult) response).data)));
            }
            break;

        case USER_FAVORITES:
            // A null itemType gives the local favorites category page. Otherwise the sort key and
            // direction for that item type come from the config.
            if (request.itemType == null) {
                if (position != null && position != 0) {
                    cb.onResult(new BrowsePage());
                    return;
                }
                cb.onResult(TidalMapper.favoriteCategories(request));

            } else {
                BrowseRequest.SortKey userSortKey = config.getTidalOrder(request.itemType);
                BrowseRequest.SortDirection userSortDirection = config.getTidalOrderDirect(request.itemType);
                if (request.itemType == BrowseRequest.ItemType.ALBUM) {
                    // Album, artist, playlist and track favorites are marked editable. The
                    // user-playlist list below is marked playable instead.
                    options.editable = true;
                    new FavoritesApi().getFavoritesAlbums(currentIndex,
                            userSortKey, userSortDirection, position, limit,
                            response -> cb.onResult(TidalMapper.albumItemsToPage(options, (AlbumItems) ((LoadResult) response).data)));
                } else if (request.itemType == BrowseRequest.ItemType.ARTIST) {
                    options.editable = true;
                    new FavoritesApi().getFavoritesArtists(currentIndex,
                            userSortKey, userSortDirection, position, limit,
                            response -> cb.onResult(TidalMapper.artistItemsToPage(options, (ArtistItems) ((LoadResult) response).data)));
                } else if (request.itemType == BrowseRequest.ItemType.PLAYLIST) {
                    options.editable = true;
                    new FavoritesApi().getFavoritesPlaylists(currentIndex,
                            userSortKey, userSortDirection, position, limit,
                            response -> cb.onResult(TidalMapper.playlistItemsToPage(options, (PlaylistItems) ((LoadResult) response).data)));
                } else if (request.itemType == BrowseRequest.ItemType.TRACK) {
                    options.editable = true;
                    new FavoritesApi().getFavoritesTracks(currentIndex,
                            userSortKey, userSortDirection, position, limit,
                            response -> cb.onResult(TidalMapper.trackItemsToPage(options, (TrackItems) ((LoadResult) response).data)));
                } else if (request.itemType == BrowseRequest.ItemType.USER_PLAYLIST) {
                    options.playable = true;
                    // Captured so that a reply for an older requestId still reaches cb but does
                    // not touch playing or cachedItems.
                    int localRequestId = currentIndex;
                    new FavoritesApi().getUserPlaylists(currentIndex,
                            userSortKey, userSortDirection, position, limit, response -> {
                                LoadResult result = (LoadResult) response;
                                if (result.data != null && ((Playlists) result.data).getItems() != null
                                        && ((Playlists) result.data).getTotalNumberOfItems() != null && localRequestId == currentIndex) {
                                    // playing is true whenever the server reports at least one
                                    // playlist.
                                    playing = ((Playlists) result.data).getTotalNumberOfItems() > 0;
                                    // Only a request with no limit, that is the full list,
                                    // replaces cachedItems. Paged requests leave the cache as it
                                    // is.
                                    if (limit == null) {
                                        cachedItems = TidalMapper.playlistsToPage(options, (Playlists) result.data).items;
                                    }
                                }
                                // cb is always called, even for an outdated index or null data, so
                                // the caller still gets a page.
                                cb.onResult(TidalMapper.playlistsToPage(options, (Playlists) result.data));
                            });
                }

            }
            break;
        case SEARCH:
            if (request.itemType == BrowseRequest.ItemType.ARTIST) {
                new SearchApi().searchArtists(request.filter, position, limit,
                        response -> cb.onResult(TidalMapper.artistsToPage((Artists) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.ALBUM) {
                new SearchApi().searchAlbums(request.filter, position, limit,
                        response -> cb.onResult(TidalMapper.albumsToPage((Albums) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.PLAYLIST) {
                new SearchApi().searchPlaylists(request.filter, position, limit,
                        response -> cb.onResult(TidalMapper.playlistsToPage((Playlists) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.TRACK) {
                new SearchApi().searchTracks(request.filter, position, limit,
                        response -> cb.onResult(TidalMapper.tracksToPage((Tracks) ((LoadResult) response).data)));
            } else {
                if (position != null && position != 0) {
                    cb.onResult(new BrowsePage());
                    return;
                }
                // The top-hits search asks for these four kinds at offset 0 with count 15, and
                // only for the first page.
                items = Arrays.asList("TRACKS", "ALBUMS", "ARTISTS", "PLAYLISTS");
                new SearchApi().searchTopByList(request.filter, items, 0, 15,
                        response -> cb.onResult(TidalMapper.topHitsToPage(request, (TopHitsModel) ((LoadResult) response).data)));
            }
            break;

        case RELATED:
            // RELATED serves one page only. A null position becomes 0, and a fixed count of 50 is
            // used instead of limit. request.cacheTime is passed as the first argument of each
            // related call.
            if (position != null && position > 0) {
                cb.onResult(new BrowsePage());
                return;
            }
            position = 0;
            if (request.itemType == BrowseRequest.ItemType.ARTIST) {
                new ArtistApi().getRelatedArtists(request.cacheTime, position, 50,
                        response -> cb.onResult(TidalMapper.artistsToPage((Artists) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.ALBUM) {
                new AlbumApi().getSimilarAlbums(request.cacheTime, position, 50,
                        response -> cb.onResult(TidalMapper.albumsToPage((Albums) ((LoadResult) response).data)));
            } else if (request.itemType == BrowseRequest.ItemType.TRACK) {
                new TrackApi().getRecommendedTracks(request.cacheTime, position, 50,
                        response -> cb.onResult(TidalMapper.trackItemsToPage((TrackItems) ((LoadResult) response).data)));
            }
            break;

        default:
            break;
        }
    }

    public void saveLogin(String token, String country) {
        // The token is stored on DataLoader, SessionManager and the renderer before loadUserInfo
        // is called, and the country goes to the renderer too.
        DataLoader.lastTag = token;
        SessionManager.getInstance().setDefaultToken(token);
        RendererController.getInstance().setTidalCountry(country);
        RendererController.getInstance().setTidalToken(token);
        loadUserInfo(token);
    }

    public void logout() {
        // Only pending SessionManager callbacks are failed here. No token, index or load state is
        // cleared in this method.
        SessionManager.getInstance().failPendingCallbacks();
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards, unless
     * the public field is reassigned.
     */
    public static TidalOAuthSource getInstance() {
        if (instance == null)
            instance = new TidalOAuthSource();
        return instance;
    }

    @Override
    public void fetchPage(String uuid, String etag, ArrayList tracks, BooleanCallback onResult) {
        if (uuid == null) {
            if (onResult != null)
                onResult.onResult(false);
            return;
        }
        if (etag == null) {
            new PlaylistApi().getPlaylistTracks(uuid, 0, 1,
                    response -> {
                        String etg = TidalMapper.getEtag((LoadResult) response);
                        if (etg != null) {
                            fetchPage(uuid, etg, tracks, onResult);
                        } else if (onResult != null) onResult.onResult(false);
                    });
        } else
            new PlaylistApi().removeTracksFromPlaylist(uuid, etag, tracks, response -> {
                notifyUiListeners(new PlaylistRequest("", uuid));
                if (onResult != null) onResult.onResult(((LoadResult) response).success);
            });
    }

    @Override
    public void fetchCount(String uuid, ValueListener onResult) {
        if (onResult != null) {
            if (uuid == null) {
                onResult.onValue(-1);
                return;
            }
            new PlaylistApi().getPlaylistTracks(uuid, 0, 1,
                    response -> {
                        Object data = ((LoadResult) response).data;
                        // For example, a reply whose total is 42 reports 42 even though only one
                        // track was fetched.
                        onResult.onValue(data != null && ((Tracks) data).getTotalNumberOfItems() != null
                                ? ((Tracks) data).getTotalNumberOfItems().intValue() : -1);
                    });
        }
    }


    @Override
    public void requestAll(String title, String details, Callback2 callback) {
        // Creates a playlist under currentIndex with the given title and details. The callback
        // receives the new uuid, or null when the reply carries no playlist. Listeners then reload
        // the user-playlist view.
        new PlaylistApi().createPlaylist(currentIndex, title, details, response -> {
            LoadResult result = (LoadResult) response;
            // Clearing the cache makes the next user-playlist request load from the server.
            // playing is left as it is.
            cachedItems = null;
            if (callback != null) callback.onResult(result.data != null ? ((Playlist) result.data).getUuid() : null);
            notifyUiListeners(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES).withItemType(BrowseRequest.ItemType.USER_PLAYLIST));
        });
    }

    @Override
    public void addToPlaylist(String uuid, String etag, ArrayList items, Integer position) {
        if (uuid == null) {
            return;
        }
        if (etag == null) {
            new PlaylistApi().getPlaylistTracks(uuid, 0, 1,
                    response -> {
                        String etg = TidalMapper.getEtag((LoadResult) response);
                        if (etg != null) {
                            addToPlaylist(uuid, etg, items, position);
                        }
                    });
        } else
            new PlaylistApi().addTracksToPlaylist(uuid, etag, items, position,
                    response -> {
                        // Listeners reload that playlist once the add reply arrives, whatever the
                        // result.
                        notifyUiListeners(new PlaylistRequest("", uuid));
                    });
    }

    @Override
    public void renamePlaylist(String uuid, String name, String details) {
        if (uuid == null) {
            return;
        }
        new PlaylistApi().updatePlaylist(uuid, name, details, response -> {
            cachedItems = null;
            notifyUiListeners(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES).withItemType(BrowseRequest.ItemType.USER_PLAYLIST));
        });
    }

    @Override
    public void onItemAdded(MediaItem item) {
        // Mirrors the favorites removal method with the matching add calls. Items of any other
        // class are ignored.
        Callback2 cb = response -> notifyUiListeners(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES));
        if (item instanceof AlbumSummary) {
            new FavoritesApi().addFavoritesAlbum(currentIndex, ((AlbumSummary) item).sequence, cb);
        } else if (item instanceof ArtistGroup) {
            new FavoritesApi().addFavoritesArtist(currentIndex, ((ArtistGroup) item).releaseId, cb);
        } else if (item instanceof PlaylistRequest) {
            new FavoritesApi().addFavoritesPlaylist(currentIndex, ((PlaylistRequest) item).playlistName, cb);
        } else if (item instanceof AlbumRef) {
            new FavoritesApi().addFavoritesTrack(currentIndex, ((AlbumRef) item).albumId, cb);
        }

    }
    @Override
    public void onEmpty(String uuid) {
        if (uuid == null) {
            return;
        }
        new PlaylistApi().removePlaylist(uuid, response -> {
            // After a deletion, playing becomes null, which is unknown, rather than false, until
            // the list is loaded again.
            playing = null;
            cachedItems = null;
            notifyUiListeners(new BrowseRequest("", BrowseRequest.BrowseType.USER_FAVORITES).withItemType(BrowseRequest.ItemType.USER_PLAYLIST));
        });
    }
}
