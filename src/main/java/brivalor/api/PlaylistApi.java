/*
 * Provides playlist endpoints. Featured and new playlists need only the client token, while
 * fetching a playlist's tracks also validates the id first. Each request is wrapped in an ApiCall
 * and enqueued with the caller's callback.
 */
package brivalor.api;

import com.drataro.upnpcontroller.manager.brivalor.apis.PlaylistApiService;

import app.model.Callback2;
import app.model.LoadResult;

import app.core.BaseApi;

public class PlaylistApi extends BaseApi {

    public final PlaylistApiService playlistService = (PlaylistApiService) createService(PlaylistApiService.class);

    public void getFeaturedPlaylists(final Integer offset, final Integer limit, final Callback2<LoadResult> result) {
        if (checkClientToken(result)) {
            // Each retry re-invokes this lambda, so the featured list is requested again with
            // fresh authorization.
            ApiCall call = new ApiCall(() -> {
                return playlistService.getFeaturedPlaylist(getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void getNewPlaylists(final Callback2<LoadResult> result) {
        // This call is unpaged, so only authorization and territory reach the service.
        if (checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return playlistService.getNewPlaylists(getAuthorization(), getTerritory());
            });
            call.enqueue(result);
        }
    }

    public void getTracks(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // The id check runs first and short-circuits the token check when it returns false.
        if (checkString(id, result) && checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return playlistService.getTracks(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }
}
