/*
 * Loads paged recommendations for one track id through the track service, once checkSession has
 * refreshed the session values the request carries. CallExecutor retries the request and delivers
 * the result.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.TrackApiService;

import app.api.base.ApiBase;
import app.model.Callback2;
import app.model.LoadResult;

public class TrackApi extends ApiBase {

    public final TrackApiService trackService = (TrackApiService) createService(TrackApiService.class);

    public void loadRecommendations (long trackId, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(trackService.getRecommendations(trackId, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

}
