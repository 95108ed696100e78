/*
 * Declares Retrofit calls for an artist's albums, related artists and top tracks, each paged by
 * offset and limit. Retrofit fills {artistId} from the long argument and resolves each relative
 * path against the base URL of the Retrofit instance.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ArtistApiService {
    /**
     * filter is passed through as a query value. When it is null, Retrofit drops it from the URL,
     * as it does a null offset or limit.
     */
    @GET("artists/{artistId}/albums")
    Call<Albums> getAlbums(@Path("artistId") long artistId, @Query("filter") String filter, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset,
                           @Query("limit") Integer limit);

    @GET("artists/{artistId}/related")
    Call<Artists> getRelated(@Path("artistId") long artistId, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("artists/{artistId}/toptracks")
    Call<Tracks> getTopTracks(@Path("artistId") long artistId, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);
}
