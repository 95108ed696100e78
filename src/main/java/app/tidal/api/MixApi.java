/*
 * Fetches the mix list and the tracks of one mix. Both methods check isValidSession and send their
 * request through ApiRequest with retries.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.MixApiService;

public class MixApi extends BaseApi {

    public final MixApiService mixService;

    public MixApi() {
        this.mixService = (MixApiService) createService(MixApiService.class);
    }

    public void getMix(Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> mixService.getMix(getToken(), getSessionKey())).execute(callback);
    }

    /**
     * The mix id is a string passed as is, and this call takes no paging arguments.
     */
    public void getMixTracks(String mixId, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> mixService.getMixTracks(
                mixId, getToken(), getSessionKey()
        )).execute(callback);
    }
}
