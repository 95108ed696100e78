/*
 * Declares one Retrofit GET for the most-popular listing. It takes the two credential headers plus
 * a query string, which is omitted from the URL when null.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.MostPopularModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface MostPopularApiService {
    @GET("most-popular/get")
    Call<MostPopularModel> getMostPopular(@Header("X-App-Id") String app_id,
                                          @Header("X-User-Auth-Token") String userAuthToken,
                                          @Query("query") String query);
}
