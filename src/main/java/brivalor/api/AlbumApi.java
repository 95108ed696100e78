/*
 * Fetches a page of an album's tracks by wrapping the service request in an ApiCall once the id
 * and client-token checks both return true.
 */
package brivalor.api;

import com.drataro.upnpcontroller.manager.brivalor.apis.AlbumApiService;

import app.model.Callback2;
import app.model.LoadResult;

import app.core.BaseApi;

public class AlbumApi extends BaseApi {

    public final AlbumApiService albumService = (AlbumApiService) createService(AlbumApiService.class);

    public void loadAlbumTracks(String id, Integer offset, Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) &&
                checkClientToken(result)) {
            // The request is built lazily, so every retry rebuilds it with the authorization
            // current at that moment.
            ApiCall call = new ApiCall(() -> {
                return albumService.getAlbumTracks(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

}
