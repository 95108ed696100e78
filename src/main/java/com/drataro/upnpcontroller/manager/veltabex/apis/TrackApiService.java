/*
 * Declares two Retrofit GETs for tracks: a paged text search, and a lookup of one track by id with
 * no paging pairs. Both send the app id and user token as headers and return unexecuted Calls.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.Track;
import com.drataro.upnpcontroller.manager.veltabex.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface TrackApiService {
    @GET("track/search")
    Call<TracksModel> searchTrack(@Query("query") String query,
                                  @Header("X-App-Id") String app_id,
                                  @Header("X-User-Auth-Token") String userAuthToken,
                                  @Query("offset") Integer offset,
                                  @Query("limit") Integer limit);

    /**
     * track_id is a boxed Long, so a null value leaves it out of the query.
     */
    @GET("track/get")
    Call<Track> getTrack(@Query("track_id") Long track_id,
                         @Header("X-App-Id") String app_id,
                         @Header("X-User-Auth-Token") String userAuthToken);
}
