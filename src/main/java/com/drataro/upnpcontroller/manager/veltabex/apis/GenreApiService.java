/*
 * Declares one Retrofit GET that lists genres page by page through offset and limit, with the app
 * id and user token in headers; a null paging value is left out of the URL.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.GenresModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface GenreApiService {
    @GET("genre/list")
    Call<GenresModel> getList(@Header("X-App-Id") String app_id,
                              @Header("X-User-Auth-Token") String userAuthToken,
                              @Query("offset") Integer offset,
                              @Query("limit") Integer limit);
}
