/*
 * Sends album requests. Each method first needs loadCredentials(callback) to return true;
 * otherwise no request is made. It then builds the API call with the inherited token and userId,
 * wraps it in an ApiCall and enqueues it, so callback receives one LoadResult asynchronously after
 * at most two retries.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.AlbumApiService;

import app.model.Callback2;
import app.network.ApiClient;

public class AlbumService extends ApiClient {
    public final AlbumApiService albumService;

    public AlbumService() {
        super();
        // createService builds the API implementation once, and every method reuses it.
        albumService = createService(AlbumApiService.class);
    }

    public void getAlbum(String albumId, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(albumService.getAlbum(albumId, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void getAlbums(Integer type, String genreId, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(albumService.getAlbums(type, genreId, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void searchAlbums(String albumId, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(albumService.searchAlbums(albumId, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }
}
