/*
 * Fetches tracks recommended for a given track id, with paging, after the isValidSession check,
 * through an ApiRequest that retries failures.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.TrackApiService;

public class TrackApi extends BaseApi {

    public final TrackApiService trackService;

    public TrackApi() {
        this.trackService = (TrackApiService) createService(TrackApiService.class);
    }

    public void getRecommendedTracks(long trackId, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> trackService.getRecommendations(
                trackId, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }
}
