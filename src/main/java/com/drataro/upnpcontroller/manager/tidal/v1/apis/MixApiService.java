/*
 * Declares Retrofit calls that list daily track mixes and then fetch one mix's items by its string
 * id, which goes into the path; neither call takes paging parameters.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Mix;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MixApiService {
    @GET("mixes/daily/track")
    Call<List<Mix>> getMix(@Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @GET("mixes/{mixId}/items")
    Call<TrackItems> getMixTracks(@Path("mixId") String mixId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

}
