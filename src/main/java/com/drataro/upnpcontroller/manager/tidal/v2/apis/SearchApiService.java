/*
 * Declares Retrofit searches that send the search text as the query parameter, percent-encoded by
 * Retrofit, and return albums, artists, playlists, tracks or a mixed top-hits result. Every method
 * pages by offset and limit, and Retrofit omits either one when it is null.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TopHitsModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface SearchApiService {
    /**
     * authorization travels as the Authorization header, and Retrofit leaves the header out when
     * the value is null.
     */
    @GET("search/albums")
    Call<Albums> searchAlbums(@Query("query") String query, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("search/artists")
    Call<Artists> searchArtists(@Query("query") String query, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("search/playlists")
    Call<Playlists> searchPlaylists(@Query("query") String query, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Adds a types query value, passed through as given and dropped when null. The response
     * decodes into TopHitsModel, whose sections stay null for any key the response leaves out.
     */
    @GET("search/top-hits")
    Call<TopHitsModel> searchTop(@Query("query") String query, @Query("types") String types, @Header("Authorization") String authorization, @Query("countryCode") String countryCode,
                                 @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("search/tracks")
    Call<Tracks> searchTracks(@Query("query") String query, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);
}
