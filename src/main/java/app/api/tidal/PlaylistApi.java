/*
 * Creates, edits and deletes playlists, and adds, removes and lists their tracks, through the
 * playlist service. Each method runs its checks in order and stops at the first one that fails,
 * and only that check reports to onLoad. Only after the checks pass does it read countryCode and
 * token, which checkSession refreshed, and send the request through CallExecutor.
 */
package app.api.tidal;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.tidal.v1.apis.PlaylistApiService;

import java.util.List;

import app.api.base.ApiBase;
import app.browse2.BrowseRequest;
import app.model.Callback2;
import app.model.LoadResult;

public class PlaylistApi extends ApiBase {

    public final PlaylistApiService playlistService = (PlaylistApiService) createService(PlaylistApiService.class);

    public void createPlaylist(int userId, String title, String description, Callback2<LoadResult> onLoad) {
        // checkPositive runs before the session check, so a userId of 0 fails with an error result
        // even when a session exists.
        if (checkPositive(userId, onLoad) && checkSession(onLoad)) {
            new CallExecutor(playlistService.createPlaylist(userId, title, description, countryCode, token)).execute(onLoad);
        }
    }

    public void updatePlaylist(String playlistId, String title, String description, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(playlistService.updatePlaylist(playlistId, title, description, countryCode, token)).execute(onLoad);
        }
    }

    public void removePlaylist(String playlistId, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            new CallExecutor(playlistService.removePlaylist(playlistId, countryCode, token)).execute(onLoad);
        }
    }

    public void addTracks(String playlistId, String playlistEtag, List idList, Integer onDuplicatesAsInt, Callback2<LoadResult> onLoad) {
        // A null idList fails after the session check; an empty list passes and is joined into an
        // empty string.
        if (checkSession(onLoad) && checkPresent(idList, onLoad)) {
            // The ids are joined with commas, e.g. a list of 12 and 34 becomes "12,34";
            // playlistEtag and onDuplicatesAsInt go through as given.
            new CallExecutor(playlistService.addTracksToPlaylist(playlistId, playlistEtag, TextUtils.join(",", idList), onDuplicatesAsInt, countryCode, token)).execute(onLoad);
        }
    }

    public void removeTracks(String playlistId, String playlistEtag, List idList, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad) && checkPresent(idList, onLoad)) {
            new CallExecutor(playlistService.removeTracksFromPlaylist(playlistId, playlistEtag, TextUtils.join(",", idList), countryCode, token)).execute(onLoad);
        }
    }

    public void loadTracks(String playlistId, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            // The two nulls fill the sort key and direction, so no sorting is asked for.
            new CallExecutor(playlistService.getTracks(playlistId, countryCode, token, null, null, limit, offset)).execute(onLoad);
        }
    }

    public void loadSortedTracks(String playlistId, BrowseRequest.SortKey key, BrowseRequest.SortDirection direction, Integer limit, Integer offset, Callback2<LoadResult> onLoad) {
        if (checkSession(onLoad)) {
            String keyTxt = null;
            // ORDER_NULL counts as no key, which leaves keyTxt null.
            if (key != null && (key != BrowseRequest.SortKey.ORDER_NULL)) {
                keyTxt = key.getValue();
            }
            // without a sort key no direction is sent either
            String directionTxt = null;
            // A null key or ORDER_NULL suppresses the direction, since neither sends a key.
            if (direction != null && keyTxt != null) {
                directionTxt = direction.getValue();
            }
            new CallExecutor(playlistService.getTracks(playlistId, countryCode, token, keyTxt, directionTxt, limit, offset)).execute(onLoad);
        }
    }

}
