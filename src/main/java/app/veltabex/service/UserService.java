/*
 * Manages the signed-in user's data: favorite albums, artists and tracks, dynamic lists and their
 * tracks, updates, favorites and purchases. Every method runs only when loadCredentials(callback)
 * returns true. It then builds the call with the inherited token and userId and enqueues it
 * through ApiCall, so callback gets one LoadResult after up to two retries.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.UserApiService;

import app.model.Callback2;
import app.network.ApiClient;

public class UserService extends ApiClient {
    public final UserApiService userService;

    public UserService() {
        super();
        userService = createService(UserApiService.class);
    }

    /**
     * Album ids are Strings, while artist and track ids are Longs.
     */
    public void addFavoriteAlbum(String id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.addFavoritesAlbum(id, token, userId));
            call.enqueue(callback);
        }
    }

    public void addFavoriteArtist(Long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.addFavoritesArtist(id, token, userId));
            call.enqueue(callback);
        }
    }

    public void addFavoriteTrack(Long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.addFavoritesTrack(id, token, userId));
            call.enqueue(callback);
        }
    }

    public void getDynamicList(Callback2 callback) {
        if (loadCredentials(callback)) {
            // Needs no arguments beyond the credentials.
            ApiCall call = new ApiCall(userService.getDynamicList(token, userId));
            call.enqueue(callback);
        }
    }

    public void getDynamicTracks(String type, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.getDynamicTracks(type, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void getUpdates(Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.getUpdate(token, userId));
            call.enqueue(callback);
        }
    }

    public void getUserFavorites(String type, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            // Unlike most calls here, type comes after token and userId, with limit and offset
            // last.
            ApiCall call = new ApiCall(userService.getUserFavorites(token, userId, type, limit, offset));
            call.enqueue(callback);
        }
    }

    public void getUserPurchases(String type, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            // Same argument order as getUserFavorites.
            ApiCall call = new ApiCall(userService.getUserPurchases(token, userId, type, limit, offset));
            call.enqueue(callback);
        }
    }

    /**
     * Mirror of addFavoriteAlbum, taking the same String id.
     */
    public void removeFavoriteAlbum(String id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.removeFavoritesAlbum(id, token, userId));
            call.enqueue(callback);
        }
    }

    public void removeFavoriteArtist(Long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.removeFavoritesArtist(id, token, userId));
            call.enqueue(callback);
        }
    }

    /**
     * Mirror of addFavoriteTrack, taking the same Long id.
     */
    public void removeFavoriteTrack(Long id, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(userService.removeFavoritesTrack(id, token, userId));
            call.enqueue(callback);
        }
    }
}
