/*
 * Requests a page of genres bounded by limit and offset once loadCredentials(callback) passes,
 * delivering the result to callback through ApiCall with up to two retries.
 */
package app.veltabex.service;

import com.drataro.upnpcontroller.manager.veltabex.apis.GenreApiService;

import app.model.Callback2;
import app.network.ApiClient;

public class GenreService extends ApiClient {
    public final GenreApiService genreService;

    public GenreService() {
        super();
        genreService = createService(GenreApiService.class);
    }

    public void getGenres(Integer limit, Integer offset, Callback2 callback) {
        if (loadCredentials(callback)) {
            ApiCall call = new ApiCall(genreService.getList(token, userId, limit, offset));
            call.enqueue(callback);
        }
    }
}
