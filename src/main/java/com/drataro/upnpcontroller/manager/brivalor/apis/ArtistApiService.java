/*
 * Describes artist endpoints as a Retrofit interface. Every method builds a GET under
 * artists/{artist_id}, so a null artistId makes Retrofit throw while building the request rather
 * than send a malformed path. Each request carries the caller's Authorization header and
 * territory, and the three list endpoints page with offset and limit. The relative paths resolve
 * against the Retrofit base URL, which has to end in a slash.
 */
package com.drataro.upnpcontroller.manager.brivalor.apis;

import com.drataro.upnpcontroller.manager.brivalor.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ArtistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.People;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @brief ArtistApiService class.
 * All the APIs for artists data.
 */
public interface ArtistApiService {

    /**
     * @brief Get an artist's detail information.
     */
    @GET("artists/{artist_id}")
    Call<People> getArtist(@Path("artist_id") String artistId,
                           @Header("Authorization") String authorization,
                           @Query("territory") String territory);

    /**
     * @brief Get top tracks by an artist ordered by hotness.
     */
    @GET("artists/{artist_id}/top-tracks")
    Call<TracksModel> getTopTracks(@Path("artist_id") String artistId,
                                   @Header("Authorization") String authorization,
                                   @Query("territory") String territory,
                                   @Query("offset") Integer offset,
                                   @Query("limit") Integer limit);

    /**
     * @brief Get an artist's albums.
     */
    @GET("artists/{artist_id}/albums")
    Call<AlbumsModel> getAlbums(@Path("artist_id") String artistId,
                                @Header("Authorization") String authorization,
                                @Query("territory") String territory,
                                @Query("offset") Integer offset,
                                @Query("limit") Integer limit);

    /**
     * Lists artists related to the given one as an ArtistsModel page. As with getTopTracks and
     * getAlbums, offset and limit are nullable Integers, and Retrofit drops either from the query
     * string when it is null.
     */
    @GET("artists/{artist_id}/related-artists")
    Call<ArtistsModel> getRelatedArtists(@Path("artist_id") String artistId,
                                         @Header("Authorization") String authorization,
                                         @Query("territory") String territory,
                                         @Query("offset") Integer offset,
                                         @Query("limit") Integer limit);
}
