/*
 * Declares a Retrofit call for one track's recommendations, decoded as TrackItems and paged by
 * offset and limit; trackId is a primitive long, so it cannot be null.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TrackApiService {
    @GET("tracks/{trackId}/recommendations")
    Call<TrackItems> getRecommendations(@Path("trackId") long trackId, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset,
                                        @Query("limit") Integer limit);
}
