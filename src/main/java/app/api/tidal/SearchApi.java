/*
 * Searches albums, artists, playlists and tracks by a query string through the search service.
 * Each search checks the session first, then sends the query, the session values, limit and offset
 * through CallExecutor, which retries and delivers the LoadResult.
 */
package app.api.tidal;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.SearchApiService;

import app.api.base.ApiBase;
import app.model.Callback2;
import app.model.LoadResult;

public class SearchApi extends ApiBase {

    public final SearchApiService searchService = (SearchApiService) createService(SearchApiService.class);

    public void searchAlbums(String query, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        // A failed session check reports an error result to onLoad and sends no search. The query
        // itself is not checked, so a null or empty query is still sent.
        if (checkSession(onLoad)) {
            new CallExecutor(searchService.searchAlbums(query, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void searchArtists(String query, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(searchService.searchArtists(query, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void searchPlaylists(String query, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(searchService.searchPlaylists(query, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

    public void searchTracks(String query, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(searchService.searchTracks(query, countryCode, token, limit, offset)).execute(onLoad);
        }
    }

}
