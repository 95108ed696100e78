/*
 * Three artist lookups (albums, related artists, top tracks) share one pattern: validate the id,
 * then the client token, and enqueue an ApiCall only when both return true. The ApiCall's lambda
 * calls the matching service method.
 */
package brivalor.api;

import com.drataro.upnpcontroller.manager.brivalor.apis.ArtistApiService;

import app.model.Callback2;
import app.model.LoadResult;

import app.core.BaseApi;

public class ArtistApi extends BaseApi {

    public final ArtistApiService artistService = (ArtistApiService) createService(ArtistApiService.class);

    public void loadAlbums(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) &&
                checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                // Offset and limit are forwarded unchanged, and this lambda runs again on each
                // retry.
                return artistService.getAlbums(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void loadRelatedArtists(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // Because && short-circuits, checkClientToken is not called when the id check returns
        // false.
        if (checkString(id, result) &&
                checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return artistService.getRelatedArtists(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void loadTopTracks(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) &&
                checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return artistService.getTopTracks(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }
}
