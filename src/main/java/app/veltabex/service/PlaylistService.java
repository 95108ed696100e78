/*
 * Sends playlist requests: listing, searching, creating, renaming, deleting, subscribing and
 * changing a playlist's tracks. Each request goes out only after loadCredentials(callback) returns
 * true, is built with the inherited token and userId, and is enqueued through ApiCall with up to
 * two retries. Track ids always travel as one comma-separated string. The single-id and array
 * variants build that string and pass it to addTracksToPlaylist or removeTracksFromPlaylist, which
 * do the credential check.
 */
package app.veltabex.service;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.veltabex.apis.PlaylistApiService;

import java.util.List;

import app.model.Callback2;
import app.network.ApiClient;

public class PlaylistService extends ApiClient {
    public final PlaylistApiService playlistService;

    public PlaylistService() {
        super();
        playlistService = createService(PlaylistApiService.class);
    }

    public void addPlaylist(String name, String description, List trackIds, Callback2 callback) {
        if (loadCredentials(callback)) {
            // checkNotNull must also accept trackIds before the list is joined.
            if (checkNotNull(trackIds, callback)) {
                // TextUtils.join uses each element's toString, so ids 5, 7 and 9 become "5,7,9";
                // an empty list sends an empty string.
                ApiCall call = new ApiCall(playlistService.addPlaylist(name, description, TextUtils.join(",", trackIds), token, userId));
                call.enqueue(callback);
            }
        }
    }

    public void addTrackToPlaylist(long id, long trackId, Callback2 callback) {
        // A single id becomes a one-item string, for example 42 becomes "42".
        addTracksToPlaylist(id, Long.toString(trackId), callback);
    }

    public void addTracksToPlaylist(long id, String trackIds, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.addTracksToPlaylist(id, trackIds, token, userId));
            call.enqueue(callback);
        }
    }

    public void addTrackIdsToPlaylist(long id, long[] trackIds, Callback2 callback) {
        // A null or empty array sends nothing and never calls the callback.
        if (trackIds != null && trackIds.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (long v : trackIds) {
                // separator only between ids
                sb.append(sb.length() == 0 ? "" : ",");
                sb.append(v);
            }
            // An array {5, 7} reaches the request as "5,7".
            addTracksToPlaylist(id, sb.toString(), callback);
        }
    }

    public void getPlaylist(long id, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            // The second argument is always the fixed value "tracks".
            ApiCall call = new ApiCall(playlistService.getPlaylist(id, "tracks", token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void getPlaylists(Integer type, String genreId, String tag, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.getPlaylists(type, genreId, tag, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void getTags(Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.getTags(token, userId));
            call.enqueue(callback);
        }
    }

    public void getUserPlaylists(String username, String extra, String order, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.getUserPlaylists(username, extra, order, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void deletePlaylist(long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.removePlaylist(id, token, userId));
            call.enqueue(callback);
        }
    }

    public void removeTrackFromPlaylist(long id, long trackId, Callback2 callback) {
        // Same shape as addTrackToPlaylist: the single id becomes a one-item string for the bulk
        // removal.
        removeTracksFromPlaylist(id, Long.toString(trackId), callback);
    }

    public void removeTracksFromPlaylist(long id, String trackIds, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.removeTracksFromPlaylist(id, trackIds, token, userId));
            call.enqueue(callback);
        }
    }

    public void renamePlaylist(long id, String name, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.renamePlaylist(id, name, token, userId));
            call.enqueue(callback);
        }
    }

    public void replacePlaylist(long id, List trackIds, Callback2 callback) {
        if (loadCredentials(callback)) {
            if (checkNotNull(trackIds, callback)) {
                // The whole list goes out in one request, joined the same way as in addPlaylist.
                ApiCall call = new ApiCall(playlistService.replacePlaylist(id, TextUtils.join(",", trackIds), token, userId));
                call.enqueue(callback);
            }
        }
    }

    public void searchPlaylists(String string, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.searchPlaylists(string, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void subscribePlaylist(long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.subscribePlaylist(id, token, userId));
            call.enqueue(callback);
        }
    }

    public void unsubscribePlaylist(long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(playlistService.unsubscribePlaylist(id, token, userId));
            call.enqueue(callback);
        }
    }
}
