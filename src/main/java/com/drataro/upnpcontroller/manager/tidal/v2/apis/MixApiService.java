/*
 * Declares Retrofit calls that fetch the daily track mixes as a list of Mix and then a mix's items
 * by its id; neither call takes paging.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Mix;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MixApiService {
    @GET("mixes/daily/track")
    Call<List<Mix>> getMix(@Header("Authorization") String authorization, @Query("countryCode") String countryCode);

    /**
     * mixId is a String path value that Retrofit percent-encodes before placing it in the URL.
     */
    @GET("mixes/{mixId}/items")
    Call<TrackItems> getMixTracks(@Path("mixId") String mixId, @Header("Authorization") String authorization, @Query("countryCode") String countryCode);
}
