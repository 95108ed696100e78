/*
 * Loads pages of albums similar to an album and pages of an album's tracks through the Retrofit
 * album service. Each load is guarded by checkSession and run through CallExecutor, which retries
 * failed requests.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.AlbumApiService;

import app.api.base.ApiBase;
import app.model.Callback2;
import app.model.LoadResult;

public class AlbumApi extends ApiBase {

    public final AlbumApiService albumService = (AlbumApiService) createService(AlbumApiService.class);

    public void loadSimilar (long albumId, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        // checkSession must run first, because it refreshes countryCode and token, and the request
        // below reads both of them.
        if (checkSession(onLoad)) {
            new CallExecutor(albumService.getSimilar(albumId, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void loadTracks (long albumId, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(albumService.getTracks(albumId, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

}
