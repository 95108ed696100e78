/*
 * Declares three album requests that Retrofit turns into HTTP GETs: featured listings, text search
 * and one album by id. Each sends the app id and user token as headers and returns an unexecuted
 * Call, which the caller runs with execute or enqueue. The paths are relative, so they resolve
 * against the base URL of the Retrofit instance.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.Album;
import com.drataro.upnpcontroller.manager.veltabex.models.AlbumsModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface AlbumApiService {
    /**
     * A boxed Integer passed as null drops its pair from the URL, so genre_id, offset and limit
     * can each be left out.
     */
    @GET("album/getFeatured")
    Call<AlbumsModel> getAlbums(@Query("genre_id") Integer genre_id,
                                @Query("type") String type,
                                @Header("X-App-Id") String app_id,
                                @Header("X-User-Auth-Token") String userAuthToken,
                                @Query("offset") Integer offset,
                                @Query("limit") Integer limit);

    @GET("album/search")
    Call<AlbumsModel> searchAlbums(@Query("query") String query,
                                   @Header("X-App-Id") String app_id,
                                   @Header("X-User-Auth-Token") String userAuthToken,
                                   @Query("offset") Integer offset,
                                   @Query("limit") Integer limit);

    @GET("album/get")
    Call<Album> getAlbum(@Query("album_id") String album_id,
                         @Header("X-App-Id") String app_id,
                         @Header("X-User-Auth-Token") String userAuthToken,
                         @Query("offset") Integer offset,
                         @Query("limit") Integer limit);
}
