/*
 * Loads the mix listing, and the tracks of one mix by id, through the mix service. Both need
 * checkSession to pass first and run through CallExecutor.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.MixApiService;

import app.api.base.ApiBase;
import app.model.Callback2;
import app.model.LoadResult;

public class MixApi extends ApiBase {

    public final MixApiService mixService = (MixApiService) createService(MixApiService.class);

    public void loadMix (Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            // This request takes no arguments besides the session values that checkSession reads.
            new CallExecutor(mixService.getMix(countryCode, token)).execute(onLoad);
        }
    }

    public void loadMixTracks (String mixId, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(mixService.getMixTracks(mixId, countryCode, token)).execute(onLoad);
        }
    }
}
