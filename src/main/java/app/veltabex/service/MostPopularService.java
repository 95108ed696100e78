/*
 * Fetches the most-popular list for a type once loadCredentials(callback) passes, enqueuing the
 * request through ApiCall with up to two retries.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.MostPopularApiService;

import app.model.Callback2;
import app.network.ApiClient;

public class MostPopularService extends ApiClient {
    public final MostPopularApiService mostPopularService;

    public MostPopularService() {
        super();
        mostPopularService = createService(MostPopularApiService.class);
    }

    public void getMostPopular(String type, Callback2 callback) {
        if (loadCredentials(callback)) {
            // Here type comes after token and userId in the argument list.
            ApiCall call = new ApiCall(mostPopularService.getMostPopular(token, userId, type));
            call.enqueue(callback);
        }
    }
}
