/*
 * Fetches editorial content groups and their albums, tracks, playlists and artists. Each method
 * returns early when isValidSession fails. Otherwise it builds an ApiRequest whose lambda calls
 * the content service with the group name, an optional country code, the current token and session
 * key, and paging values, and the result arrives through the callback.
 */
package app.tidal.api;

import app.api.BaseApi;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.ContentApiService;

public class ContentApi extends BaseApi {

    public final ContentApiService contentService;

    public ContentApi() {
        this.contentService = (ContentApiService) createService(ContentApiService.class);
    }

    /**
     * Uses the getGroup service overload that takes no country code.
     */
    public void getGroup(String groupName, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> contentService.getGroup(
                groupName, getToken(), getSessionKey()
        )).execute(callback);
    }

    /**
     * Same group lookup, routed to the service overload that also takes a country code.
     */
    public void getGroupWithCountry(String groupName, String countryCode, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> contentService.getGroup(
                groupName, countryCode, getToken(), getSessionKey()
        )).execute(callback);
    }

    /**
     * The paged list methods share one shape: limit and offset go to the service unchanged, null
     * included, and only the service method differs.
     */
    public void getAlbums(String groupName, String countryCode, Integer limit, Integer offset,
                          Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> contentService.getAlbums(
                groupName, countryCode, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getTracks(String groupName, String countryCode, Integer limit, Integer offset,
                          Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> contentService.getTracks(
                groupName, countryCode, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getPlaylists(String groupName, String countryCode, Integer limit, Integer offset,
                             Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> contentService.getPlaylists(
                groupName, countryCode, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }

    public void getArtists(String groupName, String countryCode, Integer limit, Integer offset,
                           Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> contentService.getArtists(
                groupName, countryCode, getToken(), getSessionKey(), limit, offset
        )).execute(callback);
    }
}
