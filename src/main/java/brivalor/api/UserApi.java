/*
 * Performs operations on the user's library: playlists, collected albums and playlists, and
 * favorite and recommended tracks. Most calls are gated by checkUserToken(false, …), but the two
 * collected-item reads use checkClientToken and also send the territory. Inputs that carry ids are
 * wrapped in request-body models inside the lambda, so they are rebuilt on each retry. Every call
 * is enqueued through ApiCall with the caller's callback.
 */
package brivalor.api;

import com.drataro.upnpcontroller.manager.brivalor.apis.UserApiService;
import com.drataro.upnpcontroller.manager.brivalor.models.AlbumIdsInput;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistIdsInput;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistInput;
import com.drataro.upnpcontroller.manager.brivalor.models.TrackIdInput;
import com.drataro.upnpcontroller.manager.brivalor.models.TrackIdsInput;

import java.util.List;

import app.model.Callback2;
import app.model.LoadResult;

import app.core.BaseApi;

public class UserApi extends BaseApi {

    public final UserApiService userService = (UserApiService) createService(UserApiService.class);

    public void addMyPlaylist(final String name, Callback2<LoadResult> result) {
        // The name is not checked here, so it goes into PlaylistInput exactly as given.
        if (checkUserToken(false, result)) {
            new ApiCall(() -> userService.addMyPlaylist(
                    new PlaylistInput(name),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void addMyPlaylistTracks(final String id, final List ids, Callback2<LoadResult> result) {
        // Checks run in order: id, then list, then user token. A false result stops the chain, and
        // the raw List is wrapped in TrackIdsInput only when the request is built.
        if (
                checkString(id, result) &&
                        checkList(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.addMyPlaylistTracks(
                    id,
                    new TrackIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void getMyCollectedAlbums(final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // Unlike most user calls, this one is gated by the client token and sends the territory
        // along with paging.
        if (checkClientToken(result)) {
            new ApiCall(() -> userService.getMyCollectedAlbums(
                    getAuthorization(),
                    getTerritory(),
                    offset,
                    limit
            )).enqueue(result);
        }
    }

    public void getMyCollectedPlaylists(final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // This uses the same gate and parameters as the collected-albums read.
        if (checkClientToken(result)) {
            new ApiCall(() -> userService.getMyCollectedPlaylists(
                    getAuthorization(),
                    getTerritory(),
                    offset,
                    limit
            )).enqueue(result);
        }
    }

    public void getMyFavoriteTracks(final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // Favorite tracks take paging but no territory.
        if (checkUserToken(false, result)) {
            new ApiCall(() -> userService.getMyFavoriteTracks(
                    getAuthorization(),
                    offset,
                    limit
            )).enqueue(result);
        }
    }

    public void getMyInfo(Callback2<LoadResult> result) {
        // Only authorization is sent; on success the response body becomes the result's data.
        if (checkUserToken(false, result)) {
            new ApiCall(() -> userService.getMyInfo(
                    getAuthorization())).enqueue(result);
        }
    }

    public void getMyPlaylistTracks(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // The playlist id is validated before the user token, and offset and limit pass through
        // unchanged.
        if (
                checkString(id, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.getMyPlaylistTracks(
                    id,
                    getAuthorization(),
                    offset,
                    limit
            )).enqueue(result);
        }
    }

    public void getMyPlaylists(final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // Lists the user's own playlists, paged, with no territory sent.
        if (checkUserToken(false, result)) {
            new ApiCall(() -> userService.getMyPlaylists(
                    getAuthorization(),
                    offset,
                    limit
            )).enqueue(result);
        }
    }

    public void getMyRecommendedTracks(final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // Only the user token is checked, and offset and limit are forwarded without bounds
        // checks.
        if (
                checkUserToken(false, result)) {
            new ApiCall(() -> userService.getMyRecommendedTracks(
                    getAuthorization(),
                    offset,
                    limit
            )).enqueue(result);
        }
    }

    public void removeMyCollectedAlbums(final String ids, Callback2<LoadResult> result) {
        // The ids arrive as one string and are checked with checkString, not checkList, before
        // being wrapped in AlbumIdsInput.
        if (
                checkString(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.removeMyCollectedAlbums(
                    new AlbumIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void removeMyCollectedPlaylists(final String ids, Callback2<LoadResult> result) {
        // This has the same shape as the album removal, with the ids wrapped in PlaylistIdsInput.
        if (
                checkString(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.removeMyCollectedPlaylists(
                    new PlaylistIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void removeMyFavoriteTracks(final String ids, Callback2<LoadResult> result) {
        // Here a string of ids goes into TrackIdsInput, whereas addMyPlaylistTracks hands it a
        // List.
        if (
                checkString(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.removeMyFavoriteTracks(
                    new TrackIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void removeMyPlaylists(final String ids, Callback2<LoadResult> result) {
        // Removing playlists reuses PlaylistIdsInput, the same body used for collected-playlist
        // changes.
        if (
                checkString(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.removeMyPlaylists(
                    new PlaylistIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void addMyCollectedAlbums(final String ids, Callback2<LoadResult> result) {
        // Mirrors removeMyCollectedAlbums, sending the same AlbumIdsInput body to the add
        // endpoint.
        if (
                checkString(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.addMyCollectedAlbums(
                    new AlbumIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void addMyCollectedPlaylists(final String ids, Callback2<LoadResult> result) {
        // Collected-playlist adds send PlaylistIdsInput after the ids string passes checkString.
        if (
                checkString(ids, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.addMyCollectedPlaylists(
                    new PlaylistIdsInput(ids),
                    getAuthorization()
            )).enqueue(result);
        }
    }

    public void addMyFavoriteTrack(final String id, Callback2<LoadResult> result) {
        // Takes a single id and wraps it in TrackIdInput, the singular form, unlike the multi-id
        // removal.
        if (
                checkString(id, result) &&
                        checkUserToken(false, result)) {
            new ApiCall(() -> userService.addMyFavoriteTrack(
                    new TrackIdInput(id),
                    getAuthorization()
            )).enqueue(result);
        }
    }
}
