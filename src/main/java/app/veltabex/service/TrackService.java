/*
 * Fetches a single track by id or searches tracks by a query string. Each runs only once
 * loadCredentials(callback) passes, and enqueues the call with the inherited token and userId
 * through ApiCall with up to two retries.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.TrackApiService;

import app.model.Callback2;
import app.network.ApiClient;

public class TrackService extends ApiClient {
    public final TrackApiService trackService;

    public TrackService() {
        super();
        trackService = createService(TrackApiService.class);
    }

    public void getTrack(Long recordId, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(trackService.getTrack(recordId, token, userId));
            call.enqueue(callback);
        }
    }

    public void searchTracks(String string, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            // limit and offset follow token and userId, as in the other search methods.
            ApiCall call = new ApiCall(trackService.searchTrack(string, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }
}
