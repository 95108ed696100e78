/*
 * Loads an artist's albums, related artists and top tracks page by page, using limit and offset.
 * Each request is built only after checkSession succeeds and is sent through CallExecutor.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.ArtistApiService;

import app.api.base.ApiBase;
import app.browse2.ArtistGroup;
import app.model.Callback2;
import app.model.LoadResult;

public class ArtistApi extends ApiBase {

    public final ArtistApiService artistService = (ArtistApiService) createService(ArtistApiService.class);

    public void loadAlbums (long artistId, ArtistGroup.ReleaseType type, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {

        // A null type leaves typeLabel null, so the request goes out without a release type;
        // otherwise the enum's label is sent.
        String typeLabel = null;
        if (type != null) {
            typeLabel = type.getLabel();
        }

        // The label is worked out before the session check, but nothing is sent if that check
        // fails.
        if (checkSession(onLoad)) {
            new CallExecutor(artistService.getAlbums(artistId, typeLabel, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void loadRelated (long artistId, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(artistService.getRelated(artistId, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void loadTopTracks (long artistId, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(artistService.getTopTracks(artistId, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

}
