/*
 * Declares the artist requests that Retrofit implements: search, one artist, a releases grid and
 * an artist page. Search and the single artist use GET. The grid and the page use POST, yet they
 * still carry every argument as a URL query pair, so nothing goes into the request body. Each call
 * comes back unexecuted and authenticates through the same two headers.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.Artist;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistPageModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ReleaseAlbumsModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ArtistApiService {
    @GET("artist/search")
    Call<ArtistsModel> searchArtist(@Query("query") String query,
                                    @Header("X-App-Id") String app_id,
                                    @Header("X-User-Auth-Token") String userAuthToken,
                                    @Query("offset") Integer offset,
                                    @Query("limit") Integer limit);

    /**
     * artist_id is a boxed Long, so passing null leaves it out of the query instead of failing
     * while the request is built.
     */
    @GET("artist/get")
    Call<Artist> getArtist(@Query("artist_id") Long artist_id,
                           @Query("extra") String extra,
                           @Header("X-App-Id") String app_id,
                           @Header("X-User-Auth-Token") String userAuthToken,
                           @Query("offset") Integer offset,
                           @Query("limit") Integer limit);

    /**
     * The Java parameter type is sent under the query name release_type, so the name in the URL
     * differs from the one in code.
     */
    @POST("artist/getReleasesGrid")
    Call<ReleaseAlbumsModel> getAlbums(@Query("artist_id") Long artist_id,
                                       @Query("release_type") String type,
                                       @Query("sort") String sort,
                                       @Query("order") String order,
                                       @Header("X-App-Id") String app_id,
                                       @Header("X-User-Auth-Token") String userAuthToken,
                                       @Query("offset") Integer offset,
                                       @Query("limit") Integer limit);

    /**
     * Unlike the other artist calls, this one takes no offset or limit, so it sends no paging
     * pair.
     */
    @POST("artist/page")
    Call<ArtistPageModel> getPage(@Query("artist_id") Long artist_id,
                                  @Query("sort") String sort,
                                  @Query("order") String order,
                                  @Header("X-App-Id") String app_id,
                                  @Header("X-User-Auth-Token") String userAuthToken);
}
