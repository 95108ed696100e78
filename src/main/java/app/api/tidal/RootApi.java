/*
 * Builds a root service against a fixed config URL with 2-second timeouts. fetchConfig sends no
 * request and reports an empty LoadResult.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.RootApiService;

import app.api.base.ApiBase;
import app.model.Callback2;
import app.model.LoadResult;

public class RootApi extends ApiBase {

    public final RootApiService rootService = (RootApiService) createService(RootApiService.class);

    public RootApi() {
        super("http://www.vendor.example/cfg/", 2);
    }

    public void fetchConfig (Callback2<LoadResult> onLoad) {
        if (onLoad != null) {
            // onLoad gets a fresh LoadResult, with no fields set by this method.
            onLoad.onResult(new LoadResult());
        }
    }

}
