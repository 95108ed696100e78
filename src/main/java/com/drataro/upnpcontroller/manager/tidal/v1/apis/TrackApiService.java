/*
 * Declares one Retrofit call that pages recommendations for a numeric track id, returning them as
 * TrackItems rather than the Tracks type used by the album and search endpoints.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TrackApiService {
    @GET("tracks/{trackId}/recommendations")
    Call<TrackItems> getRecommendations(@Path("trackId") long trackId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

}
