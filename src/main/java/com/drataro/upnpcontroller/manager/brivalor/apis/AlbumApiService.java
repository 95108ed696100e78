/*
 * Describes the album endpoints as a Retrofit interface. A Retrofit instance turns it into an
 * implementation whose methods each build one GET request: the first argument fills {album_id},
 * and the caller's Authorization header and a territory query go with every request. Nothing is
 * sent until the returned Call is executed or enqueued.
 */
package com.drataro.upnpcontroller.manager.brivalor.apis;

import com.drataro.upnpcontroller.manager.brivalor.models.Album;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @brief AlbumApiService class.
 * All the APIs for albums data.
 */
public interface AlbumApiService {

    /**
     * @brief Get album's detail information.
     */
    @GET("albums/{album_id}")
    Call<Album> getAlbum(@Path("album_id") String albumId,
                         @Header("Authorization") String authorization,
                         @Query("territory") String territory);

    /**
     * Fetches one page of an album's tracks. Offset and limit are boxed Integers, and Retrofit
     * leaves a null query value out of the URL, so either can be omitted.
     */
    @GET("albums/{album_id}/tracks")
    Call<TracksModel> getAlbumTracks(@Path("album_id") String albumId,
                                     @Header("Authorization") String authorization,
                                     @Query("territory") String territory,
                                     @Query("offset") Integer offset,
                                     @Query("limit") Integer limit);
}
