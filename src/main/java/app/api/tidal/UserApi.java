/*
 * Reads user info, lists a user's playlists and favorite tracks, albums, artists and playlists,
 * and adds or removes favorites through the user service. Each user-specific method checks userId
 * with checkPositive before checkSession, so an invalid id reports its error without touching the
 * session. Because && stops at the first failure, onLoad hears about only one failed check.
 * Requests are built after the checks, since they read countryCode and token, and run through
 * CallExecutor.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.UserApiService;

import app.api.base.ApiBase;
import app.browse2.BrowseRequest;
import app.model.Callback2;
import app.model.LoadResult;

public class UserApi extends ApiBase {

    public final UserApiService userService = (UserApiService) createService(UserApiService.class);

    public void loadUserInfo (Callback2<LoadResult> onLoad) {
        // Only checkCountryCode runs here, and it refreshes countryCode alone, so user info loads
        // even when the second session value is empty; token is neither refreshed nor sent.
        if (checkCountryCode(onLoad)) {
            new CallExecutor(userService.getUserInfo(countryCode)).execute(onLoad);
        }
    }

    /**
     * The two sort options are mapped independently: a direction is sent even with no key, and any
     * key, ORDER_NULL included, passes its value, unlike in PlaylistApi.loadSortedTracks.
     */
    public void loadPlaylists(int userId, BrowseRequest.SortKey key, BrowseRequest.SortDirection direction, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        // A userId of 0 or below yields a LoadResult whose error is a NullPointerException, and no
        // request is made.
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            String keyTxt = null;
            if (key != null) {
                keyTxt = key.getValue();
            }
            String directionTxt = null;
            if (direction != null) {
                directionTxt = direction.getValue();
            }
            // Here keyTxt and directionTxt come before the session values, unlike in the playlist
            // service's getTracks.
            new CallExecutor(userService.getPlaylists(userId, keyTxt, directionTxt, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    /**
     * Uses the same checks and sort mapping as loadPlaylists; only the service method differs.
     */
    public void loadFavoriteTracks(int userId, BrowseRequest.SortKey key, BrowseRequest.SortDirection direction, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            String keyTxt = null;
            if (key != null) {
                keyTxt = key.getValue();
            }
            String directionTxt = null;
            if (direction != null) {
                directionTxt = direction.getValue();
            }
            new CallExecutor(userService.getFavoritesTracks(userId, keyTxt, directionTxt, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    /**
     * Mirrors loadFavoriteTracks, for albums.
     */
    public void loadFavoriteAlbums(int userId, BrowseRequest.SortKey key, BrowseRequest.SortDirection direction, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            String keyTxt = null;
            if (key != null) {
                keyTxt = key.getValue();
            }
            String directionTxt = null;
            if (direction != null) {
                directionTxt = direction.getValue();
            }
            new CallExecutor(userService.getFavoritesAlbums(userId, keyTxt, directionTxt, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    /**
     * Mirrors loadFavoriteTracks, for artists.
     */
    public void loadFavoriteArtists(int userId, BrowseRequest.SortKey key, BrowseRequest.SortDirection direction, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            String keyTxt = null;
            if (key != null) {
                keyTxt = key.getValue();
            }
            String directionTxt = null;
            if (direction != null) {
                directionTxt = direction.getValue();
            }
            new CallExecutor(userService.getFavoritesArtists(userId, keyTxt, directionTxt, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    /**
     * Mirrors loadFavoriteTracks, calling getFavoritesPlaylists rather than the getPlaylists that
     * loadPlaylists uses.
     */
    public void loadFavoritePlaylists(int userId, BrowseRequest.SortKey key, BrowseRequest.SortDirection direction, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            String keyTxt = null;
            if (key != null) {
                keyTxt = key.getValue();
            }
            String directionTxt = null;
            if (direction != null) {
                directionTxt = direction.getValue();
            }
            new CallExecutor(userService.getFavoritesPlaylists(userId, keyTxt, directionTxt, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    /**
     * The add and remove methods take no paging or sort arguments. Ids other than userId are not
     * checked, so an albumId of 0 is still sent.
     */
    public void addFavoriteAlbum (int userId, long albumId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.addFavoritesAlbum(userId, albumId, countryCode, token)).execute(onLoad);
        }
    }

    public void addFavoriteArtist (int userId, long artistId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.addFavoritesArtist(userId, artistId, countryCode, token)).execute(onLoad);
        }
    }

    /**
     * Playlist ids are strings, unlike the numeric album, artist and track ids, and are passed as
     * given.
     */
    public void addFavoritePlaylist (int userId, String playlistId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.addFavoritesPlaylist(userId, playlistId, countryCode, token)).execute(onLoad);
        }
    }

    public void addFavoriteTrack (int userId, long trackId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.addFavoritesTrack(userId, trackId, countryCode, token)).execute(onLoad);
        }
    }

    /**
     * Each remove method mirrors its add counterpart, using the matching remove call on the
     * service.
     */
    public void removeFavoriteAlbum (int userId, long albumId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.removeFavoritesAlbum(userId, albumId, countryCode, token)).execute(onLoad);
        }
    }

    public void removeFavoriteArtist (int userId, long artistId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.removeFavoritesArtist(userId, artistId, countryCode, token)).execute(onLoad);
        }
    }

    public void removeFavoritePlaylist (int userId, String playlistId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.removeFavoritesPlaylist(userId, playlistId, countryCode, token)).execute(onLoad);
        }
    }

    public void removeFavoriteTrack (int userId, long trackId, Callback2<LoadResult> onLoad) {
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(userService.removeFavoritesTrack(userId, trackId, countryCode, token)).execute(onLoad);
        }
    }

}
