/*
 * Searches albums, artists, tracks and playlists by query, plus a combined top search that takes
 * an include string. Each search method checks isValidSession and sends its request through
 * ApiRequest with retries. searchTopByList only builds the include string and delegates to
 * searchTop.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.SearchApiService;

import java.util.List;

public class SearchApi extends BaseApi {

    public final SearchApiService searchService;

    public SearchApi() {
        this.searchService = (SearchApiService) createService(SearchApiService.class);
    }

    public void searchAlbums(String query, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> searchService.searchAlbums(
                query, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void searchArtists(String query, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> searchService.searchArtists(
                query, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void searchTracks(String query, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> searchService.searchTracks(
                query, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void searchPlaylists(String query, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> searchService.searchPlaylists(
                query, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    /**
     * include is sent as given, null included.
     */
    public void searchTop(String query, String include, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> searchService.searchTop(
                query, include, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void searchTopByList(String query, List typeList, Integer limit, Integer offset, Callback2 callback) {
        // For example, a list holding "ARTISTS" and "ALBUMS" gives "ARTISTS,ALBUMS", and a null
        // list gives a null include. The session check happens inside searchTop.
        String include = (typeList != null) ? String.join(",", typeList) : null;
        searchTop(query, include, limit, offset, callback);

    }
}
