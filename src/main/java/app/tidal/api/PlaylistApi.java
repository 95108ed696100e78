/*
 * Reads playlist tracks, creates, edits and deletes playlists, and adds or removes tracks. Most
 * methods are guarded by isValidSession, but createPlaylist checks the user id with isValidWithId
 * instead. Track edits also stop on a null id list through isNotNull, join the ids into one comma
 * string and pass the caller's etag along. Every request runs through ApiRequest and its retries.
 */
package app.tidal.api;

import android.text.TextUtils;

import app.api.BaseApi;

import app.browse2.BrowseRequest;

import app.model.Callback2;

import com.drataro.upnpcontroller.manager.tidal.v2.apis.PlaylistApiService;

import java.util.List;

public class PlaylistApi extends BaseApi {

    public final PlaylistApiService playlistService;

    public PlaylistApi() {
        this.playlistService = (PlaylistApiService) createService(PlaylistApiService.class);
    }

    public void getSortedPlaylistTracks(String playlistUuid, BrowseRequest.SortKey sortKey, BrowseRequest.SortDirection sortDirection,
                                        Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        // ORDER_NULL means no sort. The direction is dropped whenever the key is ORDER_NULL, so
        // ORDER_NULL with any direction sends null for both. A null key with a direction set sends
        // only the direction.
        String key = (sortKey != null && sortKey != BrowseRequest.SortKey.ORDER_NULL) ? sortKey.getValue() : null;
        String dir = (sortDirection != null && sortKey != BrowseRequest.SortKey.ORDER_NULL) ? sortDirection.getValue() : null;
        new ApiRequest(() -> playlistService.getTracks(
                playlistUuid, getToken(), getSessionKey(), key, dir, limit, offset
        )).execute(callback);
    }

    /**
     * Unsorted variant that passes null for both sort arguments.
     */
    public void getPlaylistTracks(String playlistUuid, Integer limit, Integer offset, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> playlistService.getTracks(
                playlistUuid, getToken(), getSessionKey(), null, null, limit, offset
        )).execute(callback);
    }

    public void createPlaylist(int userId, String title, String description, Callback2 callback) {
        // Validates the user id rather than only the session, because the playlist is created
        // under that user.
        if (!isValidWithId(userId, callback)) return;
        new ApiRequest(() -> playlistService.createPlaylist(
                userId, title, description, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void updatePlaylist(String playlistUuid, String title, String description, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> playlistService.updatePlaylist(
                playlistUuid, title, description, getToken(), getSessionKey()
        )).execute(callback);
    }

    public void removePlaylist(String playlistUuid, Callback2 callback) {
        if (!isValidSession(callback)) return;
        new ApiRequest(() -> playlistService.removePlaylist(
                playlistUuid, getToken(), getSessionKey()
        )).execute(callback);
    }

    /**
     * The etag is passed to the service unchanged, and toIndex may be null.
     */
    public void addTracksToPlaylist(String playlistUuid, String etag, List trackIds, Integer toIndex, Callback2 callback) {
        if (!isValidSession(callback)) return;
        if (!isNotNull(trackIds, callback)) return;
        // Elements are joined by their string form; for example, ids 101, 102 and 103 become
        // "101,102,103".
        String trackIdStr = TextUtils.join(",", trackIds);
        new ApiRequest(() -> playlistService.addTracksToPlaylist(
                playlistUuid, etag, trackIdStr, toIndex, getToken(), getSessionKey()
        )).execute(callback);
    }

    /**
     * Same null check and id joining as addTracksToPlaylist, without a target index.
     */
    public void removeTracksFromPlaylist(String playlistUuid, String etag, List trackIds, Callback2 callback) {
        if (!isValidSession(callback)) return;
        if (!isNotNull(trackIds, callback)) return;
        String trackIdStr = TextUtils.join(",", trackIds);
        new ApiRequest(() -> playlistService.removeTracksFromPlaylist(
                playlistUuid, etag, trackIdStr, getToken(), getSessionKey()
        )).execute(callback);
    }
}
