/*
 * Artist endpoints for albums filtered by release type, top tracks and related artists. Each one
 * checks isValidSession and sends its request through an ApiRequest with retries, passing the
 * current token, session key and paging values.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.browse2.ArtistGroup;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.ArtistApiService;

public class ArtistApi extends BaseApi {

    public final ArtistApiService artistService;

    public ArtistApi() {
        this.artistService = (ArtistApiService) createService(ArtistApiService.class);
    }

    public void getAlbums(long artistId, ArtistGroup.ReleaseType releaseType, Integer limit, Integer offset,
                          Callback2 callback) {
        // A null releaseType sends a null filter; otherwise its label is sent, and it is computed
        // once so every retry uses the same value.
        String filter = (releaseType != null) ? releaseType.getLabel() : null;
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> artistService.getAlbums(
                artistId, filter, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getTopTracks(long artistId, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        // Same guard and retry path as getAlbums, but with no release filter.
        new ApiRequest(() -> artistService.getTopTracks(
                artistId, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getRelatedArtists(long artistId, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> artistService.getRelated(
                artistId, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }
}
