/*
 * Reads and edits a user's favorites and playlists, and fetches account info. getUserInfo checks
 * only for a token through hasToken; every other method first passes userId to isValidWithId and
 * stops when that returns false. The listing methods turn optional sort enums into string values,
 * null when absent. All requests go through ApiRequest, whose lambda reads the token and session
 * key on each attempt.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.browse2.BrowseRequest;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.UserApiService;

/**
 * Favorites API
 */
public class FavoritesApi extends BaseApi {

    /**
     * Created once per instance by createService and shared by every method here.
     */
    public final UserApiService userService;

    public FavoritesApi() {
        this.userService = (UserApiService) createService(UserApiService.class);
    }

    public void getUserInfo(Callback2 callback) {
        // Only the token is checked and sent; this request uses no session key and no user id.
        if (!hasToken(callback)) return;
        new ApiRequest(() -> userService.getUserInfo(getToken())).execute(callback);
    }

    public void getFavoritesAlbums(int userId, BrowseRequest.SortKey sortKey, BrowseRequest.SortDirection sortDirection,
                                   Integer limit, Integer offset, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        // Converted once before the request, and null maps to null for each part independently.
        // For example, no sortKey with a descending direction sends a null key and the direction's
        // value.
        String key = (sortKey != null) ? sortKey.getValue() : null;
        String dir = (sortDirection != null) ? sortDirection.getValue() : null;

        new ApiRequest(() -> userService.getFavoritesAlbums(
                userId, key, dir, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getFavoritesArtists(int userId, BrowseRequest.SortKey sortKey, BrowseRequest.SortDirection sortDirection,
                                    Integer limit, Integer offset, Callback2 callback) {
        // Same guard and sort conversion as getFavoritesAlbums, aimed at the favorite artists
        // endpoint.
        if (!isValidWithId(userId, callback)) return;
        String key = (sortKey != null) ? sortKey.getValue() : null;
        String dir = (sortDirection != null) ? sortDirection.getValue() : null;

        new ApiRequest(() -> userService.getFavoritesArtists(
                userId, key, dir, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getFavoritesTracks(int userId, BrowseRequest.SortKey sortKey, BrowseRequest.SortDirection sortDirection,
                                   Integer limit, Integer offset, Callback2 callback) {
        // Same guard and sort conversion as getFavoritesAlbums, aimed at the favorite tracks
        // endpoint.
        if (!isValidWithId(userId, callback)) return;
        String key = (sortKey != null) ? sortKey.getValue() : null;
        String dir = (sortDirection != null) ? sortDirection.getValue() : null;

        new ApiRequest(() -> userService.getFavoritesTracks(
                userId, key, dir, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getFavoritesPlaylists(int userId, BrowseRequest.SortKey sortKey, BrowseRequest.SortDirection sortDirection,
                                      Integer limit, Integer offset, Callback2 callback) {
        // Same guard and sort conversion as getFavoritesAlbums, aimed at the favorite playlists
        // endpoint.
        if (!isValidWithId(userId, callback)) return;
        String key = (sortKey != null) ? sortKey.getValue() : null;
        String dir = (sortDirection != null) ? sortDirection.getValue() : null;

        new ApiRequest(() -> userService.getFavoritesPlaylists(
                userId, key, dir, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getUserPlaylists(int userId, BrowseRequest.SortKey sortKey, BrowseRequest.SortDirection sortDirection,
                                      Integer limit, Integer offset, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        String key = (sortKey != null) ? sortKey.getValue() : null;
        String dir = (sortDirection != null) ? sortDirection.getValue() : null;

        // Unlike getFavoritesPlaylists, this calls the service's getPlaylists, with the same id,
        // sort and paging arguments.
        new ApiRequest(() -> userService.getPlaylists(
                userId, key, dir, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    /**
     * Each add and remove pair differs only in the service method called. Each takes the user id
     * and one item id, and it is retried under the same rules as reads, so a retried change is
     * sent again.
     */
    public void addFavoritesAlbum(int userId, long albumId, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.addFavoritesAlbum(
                userId, albumId, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void removeFavoritesAlbum(int userId, long albumId, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.removeFavoritesAlbum(
                userId, albumId, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void addFavoritesArtist(int userId, long artistId, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.addFavoritesArtist(
                userId, artistId, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void removeFavoritesArtist(int userId, long artistId, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.removeFavoritesArtist(
                userId, artistId, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void addFavoritesTrack(int userId, long trackId, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.addFavoritesTrack(
                userId, trackId, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void removeFavoritesTrack(int userId, long trackId, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.removeFavoritesTrack(
                userId, trackId, getToken(), getSessionKey()
        )).execute(callback);
    }

    /**
     * Playlists are identified by a UUID string rather than a numeric id, which is passed through
     * as given.
     */
    public void addFavoritesPlaylist(int userId, String playlistUuid, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.addFavoritesPlaylist(
                userId, playlistUuid, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void removeFavoritesPlaylist(int userId, String playlistUuid, Callback2 callback) {
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> userService.removeFavoritesPlaylist(
                userId, playlistUuid, getToken(), getSessionKey()
        )).execute(callback);
    }
}
