/*
 * Holds a client bound to its own base URL, but getConfig answers immediately without sending any
 * request.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.RootApiService;

import app.model.Callback2;
import app.model.LoadResult;
import app.network.ApiClient;

public class RootService extends ApiClient {
    public final RootApiService rootService;

    public RootService() {
        super("http://www.vendor.example/cfg/", 2);
        this.rootService = (RootApiService) createService(RootApiService.class);
    }

    public void getConfig(Callback2 callback) {
        if (callback == null) {
            return;
        }
        // Delivers an empty LoadResult synchronously on the caller's thread; rootService is not
        // used and loadCredentials is not checked.
        callback.onResult(new LoadResult());
    }
}
