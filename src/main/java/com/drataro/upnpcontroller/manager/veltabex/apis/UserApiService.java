/*
 * Declares account-level Retrofit calls. GET requests cover an update check, dynamic track lists,
 * and the user's favorites and purchases. POST requests add and remove favorites. Most favorite
 * writes come in pairs on the same endpoint: a Long form for one id, and a String form that sends
 * caller-built text. favorite/create and favorite/delete are told what kind of item is affected
 * only by the query name they carry: artist_ids, track_ids or album_ids.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.DynamicModel;
import com.drataro.upnpcontroller.manager.veltabex.models.UserItemsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.UserUpdateModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApiService {
    @GET("user/update")
    Call<UserUpdateModel> getUpdate(@Header("X-App-Id") String app_id,
                                    @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * The body is parsed straight into a List of DynamicModel with no wrapper model, unlike the
     * other list calls here.
     */
    @GET("dynamic-tracks/list")
    Call<List<DynamicModel>> getDynamicList(@Header("X-App-Id") String app_id,
                                            @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Paged by offset and limit, and returns a single DynamicModel rather than the list that
     * getDynamicList returns.
     */
    @GET("dynamic-tracks/get")
    Call<DynamicModel> getDynamicTracks(@Query("type") String type,
                                        @Header("X-App-Id") String app_id,
                                        @Header("X-User-Auth-Token") String userAuthToken,
                                        @Query("offset") Integer offset,
                                        @Query("limit") Integer limit);

    /**
     * Here the headers come before the query arguments, so callers must pass the credentials
     * first. Most methods in these interfaces take them after, although the built request has the
     * same shape either way.
     */
    @GET("favorite/getUserFavorites")
    Call<UserItemsModel> getUserFavorites(@Header("X-App-Id") String app_id,
                                          @Header("X-User-Auth-Token") String userAuthToken,
                                          @Query("type") String type,
                                          @Query("offset") Integer offset,
                                          @Query("limit") Integer limit);

    /**
     * Same argument order and response model as getUserFavorites; only the path differs.
     */
    @GET("purchase/getUserPurchases")
    Call<UserItemsModel> getUserPurchases(@Header("X-App-Id") String app_id,
                                          @Header("X-User-Auth-Token") String userAuthToken,
                                          @Query("type") String type,
                                          @Query("offset") Integer offset,
                                          @Query("limit") Integer limit);

    /**
     * The Long and String variants share the artist_ids name. The Long form sends a single number,
     * and the String form sends whatever text the caller builds, so any value that is not one
     * number needs the String form.
     */
    @POST("favorite/create")
    Call<Void> addFavoritesArtist(@Query("artist_ids") Long artist_id,
                                  @Header("X-App-Id") String app_id,
                                  @Header("X-User-Auth-Token") String userAuthToken);

    @POST("favorite/create")
    Call<Void> addFavoritesArtists(@Query("artist_ids") String artist_id,
                                   @Header("X-App-Id") String app_id,
                                   @Header("X-User-Auth-Token") String userAuthToken);

    @POST("favorite/delete")
    Call<Void> removeFavoritesArtist(@Query("artist_ids") Long artist_id,
                                     @Header("X-App-Id") String app_id,
                                     @Header("X-User-Auth-Token") String userAuthToken);

    @POST("favorite/delete")
    Call<Void> removeFavoritesArtists(@Query("artist_ids") String artist_id,
                                      @Header("X-App-Id") String app_id,
                                      @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Same split into Long and String forms as the artist pair, under track_ids.
     */
    @POST("favorite/create")
    Call<Void> addFavoritesTrack(@Query("track_ids") Long track_id,
                                 @Header("X-App-Id") String app_id,
                                 @Header("X-User-Auth-Token") String userAuthToken);

    @POST("favorite/create")
    Call<Void> addFavoritesTracks(@Query("track_ids") String track_ids,
                                  @Header("X-App-Id") String app_id,
                                  @Header("X-User-Auth-Token") String userAuthToken);

    @POST("favorite/delete")
    Call<Void> removeFavoritesTrack(@Query("track_ids") Long track_ids,
                                    @Header("X-App-Id") String app_id,
                                    @Header("X-User-Auth-Token") String userAuthToken);

    @POST("favorite/delete")
    Call<Void> removeFavoritesTracks(@Query("track_ids") String track_ids,
                                     @Header("X-App-Id") String app_id,
                                     @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Albums have only a String form, so even one album id is passed as text.
     */
    @POST("favorite/create")
    Call<Void> addFavoritesAlbum(@Query("album_ids") String album_id,
                                 @Header("X-App-Id") String app_id,
                                 @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Mirrors addFavoritesAlbum on favorite/delete, using the same album_ids name and discarding
     * the response body.
     */
    @POST("favorite/delete")
    Call<Void> removeFavoritesAlbum(@Query("album_ids") String album_id,
                                    @Header("X-App-Id") String app_id,
                                    @Header("X-User-Auth-Token") String userAuthToken);

}
