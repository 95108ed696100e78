/*
 * Declares Retrofit calls for album-scoped endpoints: similar albums and an album's tracks, each
 * keyed by a numeric album id in the path. Both take the same session, country and paging query
 * parameters, and Retrofit leaves any null Integer paging value out of the URL.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AlbumApiService {
    @GET("albums/{albumId}/similar")
    Call<Albums> getSimilar(@Path("albumId") long albumId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("albums/{albumId}/tracks")
    Call<Tracks> getTracks(@Path("albumId") long albumId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

}
