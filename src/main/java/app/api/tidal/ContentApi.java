/*
 * Loads a content group, and that group's album, artist, playlist and track pages, by group id and
 * locale through the content service. Each request is built after checkSession and run through
 * CallExecutor.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.ContentApiService;

import app.api.base.ApiBase;
import app.model.Callback2;
import app.model.LoadResult;

public class ContentApi extends ApiBase {

    public final ContentApiService contentService = (ContentApiService) createService(ContentApiService.class);

    /**
     * Uses the getGroup overload that takes no locale argument.
     */
    public void loadGroupById(String id, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(contentService.getGroup(id, countryCode, token)).execute(onLoad);
        }
    }

    /**
     * Makes the same request as loadGroupById but adds a locale, which is passed to the service as
     * given.
     */
    public void loadGroup(String id, String locale, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(contentService.getGroup(id, locale, countryCode, token)).execute(onLoad);
        }
    }

    /**
     * The paged loaders below share one argument order: id, locale, the session values, then limit
     * and offset, all forwarded unchanged.
     */
    public void loadAlbums(String id, String locale, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(contentService.getAlbums(id, locale, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void loadArtists(String id, String locale, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(contentService.getArtists(id, locale, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void loadPlaylists(String id, String locale, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(contentService.getPlaylists(id, locale, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void loadTracks(String id, String locale, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(contentService.getTracks(id, locale, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

}
