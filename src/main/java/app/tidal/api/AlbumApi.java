/*
 * Album endpoints: each method returns early when the inherited isValidSession check fails,
 * otherwise it wraps an album service call in an ApiRequest, which sends it asynchronously with
 * retries and delivers the outcome to the callback.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.AlbumApiService;

public class AlbumApi extends BaseApi {

    public final AlbumApiService albumService;

    public AlbumApi() {
        this.albumService = (AlbumApiService) createService(AlbumApiService.class);
    }

    public void getAlbumTracks(long albumId, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        // The lambda reads the token and session key each time the call is built, so a retry after
        // a token refresh sends the current values.
        new ApiRequest(() -> albumService.getTracks(
                albumId, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getSimilarAlbums(long albumId, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> albumService.getSimilar(
                albumId, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }
}
