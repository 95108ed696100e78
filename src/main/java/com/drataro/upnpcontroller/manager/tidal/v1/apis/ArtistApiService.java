/*
 * Declares Retrofit calls for one artist, addressed by a numeric id in the path: its albums,
 * related artists and top tracks. Each method returns an unexecuted Call, which the caller runs
 * once with execute or enqueue.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ArtistApiService {
    /**
     * filter is sent as a query value; Retrofit drops a null filter from the URL, just as it drops
     * a null offset or limit.
     */
    @GET("artists/{artistId}/albums")
    Call<Albums> getAlbums(@Path("artistId") long artistId, @Query("filter") String filter, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("artists/{artistId}/related")
    Call<Artists> getRelated(@Path("artistId") long artistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("artists/{artistId}/toptracks")
    Call<Tracks> getTopTracks(@Path("artistId") long artistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

}
