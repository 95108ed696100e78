/*
 * Requests tracks recommended for a given track, paged by offset and limit, once checkString and
 * checkClientToken both return true. ApiCall handles sending, retries and delivery to the
 * callback.
 */
package brivalor.api;

import com.drataro.upnpcontroller.manager.brivalor.apis.TrackApiService;

import app.model.Callback2;
import app.model.LoadResult;

import app.core.BaseApi;

public class TrackApi extends BaseApi {

    public final TrackApiService trackService = (TrackApiService) createService(TrackApiService.class);

    public void getRecommendedTracksByTrack(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) && checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return trackService.getRecommendedTracksByTrack(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }
}
