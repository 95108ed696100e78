/*
 * Declares Retrofit searches for albums, artists, playlists and tracks. All four take the same
 * parameters: the free-text query, session and country, and an optional offset and limit. Retrofit
 * URL-encodes the query value and omits any parameter passed as null. Each search returns the same
 * paged container type that the matching browse endpoints return.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApiService {
    @GET("search/albums")
    Call<Albums> searchAlbums(@Query("query") String query, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("search/artists")
    Call<Artists> searchArtists(@Query("query") String query, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("search/playlists")
    Call<Playlists> searchPlaylists(@Query("query") String query, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("search/tracks")
    Call<Tracks> searchTracks(@Query("query") String query, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

}
