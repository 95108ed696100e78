/*
 * Sends artist requests: an artist's albums, an artist page and an artist search. Each goes out
 * only after loadCredentials(callback) returns true, is built with the inherited token and userId,
 * and is enqueued through ApiCall with up to two retries.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.ArtistApiService;

import app.model.Callback2;
import app.network.ApiClient;

public class ArtistService extends ApiClient {
    public final ArtistApiService artistService;

    public ArtistService() {
        super();
        artistService = createService(ArtistApiService.class);
    }

    /**
     * extra, sort and order are forwarded unchanged, ahead of token and userId.
     */
    public void getArtistAlbums(Long artistId, String extra, String sort, String order, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(artistService.getAlbums(artistId, extra, sort, order, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }

    public void getArtistPage(Long artistId, Callback2 callback) {
        if (loadCredentials(callback)) {
            // Passes null for the two arguments between artistId and token, which this method does
            // not expose.
            ApiCall call = new ApiCall(artistService.getPage(artistId, null, null, token, userId));
            call.enqueue(callback);
        }
    }

    public void searchArtists(String string, Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(artistService.searchArtist(string, token, userId, limit, offset));
            call.enqueue(callback);
        }
    }
}
