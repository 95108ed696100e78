/*
 * Declares the playlist requests that Retrofit implements. Reads use GET: featured, search, tags,
 * one playlist and the user's playlists. Changes use POST: subscribe, unsubscribe, delete, update,
 * create, and adding or removing tracks. Every argument travels as a query pair or a header, and
 * none is sent as a body. Three methods share the playlist/update path and differ only in which
 * query pairs they set.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import com.drataro.upnpcontroller.manager.veltabex.models.Playlist;
import com.drataro.upnpcontroller.manager.veltabex.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.Tags;
import com.drataro.upnpcontroller.manager.veltabex.models.UserPlaylistsModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlaylistApiService {
    /**
     * The query name is genre_ids even though one Integer is sent; a null value omits it, as it
     * does for type, tags, offset and limit.
     */
    @GET("playlist/getFeatured")
    Call<PlaylistsModel> getPlaylists(@Query("genre_ids") Integer genre_ids,
                                      @Query("type") String type,
                                      @Query("tags") String tags,
                                      @Header("X-App-Id") String app_id,
                                      @Header("X-User-Auth-Token") String userAuthToken,
                                      @Query("offset") Integer offset,
                                      @Query("limit") Integer limit);

    @GET("playlist/search")
    Call<PlaylistsModel> searchPlaylists(@Query("query") String query,
                                         @Header("X-App-Id") String app_id,
                                         @Header("X-User-Auth-Token") String userAuthToken,
                                         @Query("offset") Integer offset,
                                         @Query("limit") Integer limit);

    /**
     * Takes only the two credential headers and sends no query pairs.
     */
    @GET("playlist/getTags")
    Call<Tags> getTags(@Header("X-App-Id") String app_id,
                       @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * playlist_id is a primitive long, so it is always sent, unlike the boxed ids in the album and
     * artist calls.
     */
    @GET("playlist/get")
    Call<Playlist> getPlaylist(@Query("playlist_id") long playlist_id,
                               @Query("extra") String extra,
                               @Header("X-App-Id") String app_id,
                               @Header("X-User-Auth-Token") String userAuthToken,
                               @Query("offset") Integer offset,
                               @Query("limit") Integer limit);

    /**
     * The annotation on each argument decides where it goes, not its position, so filter, sort and
     * order become query pairs wherever they sit in the signature.
     */
    @GET("playlist/getUserPlaylists")
    Call<UserPlaylistsModel> getUserPlaylists(@Query("filter") String fiter,
                                              @Query("sort") String sort,
                                              @Query("order") String order,
                                              @Header("X-App-Id") String app_id,
                                              @Header("X-User-Auth-Token") String userAuthToken,
                                              @Query("offset") Integer offset,
                                              @Query("limit") Integer limit);

    /**
     * Call<Void> discards the response body, so success has to be read from the status, for
     * example with isSuccessful on the Response.
     */
    @POST("playlist/subscribe")
    Call<Void> subscribePlaylist(@Query("playlist_id") long playlist_id,
                                 @Header("X-App-Id") String app_id,
                                 @Header("X-User-Auth-Token") String userAuthToken);

    @POST("playlist/unsubscribe")
    Call<Void> unsubscribePlaylist(@Query("playlist_id") long playlist_id,
                                   @Header("X-App-Id") String app_id,
                                   @Header("X-User-Auth-Token") String userAuthToken);

    @POST("playlist/delete")
    Call<Void> removePlaylist(@Query("playlist_id") long playlist_id,
                              @Header("X-App-Id") String app_id,
                              @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Sends only playlist_id and name to playlist/update, so description and track_ids are absent
     * from this request.
     */
    @POST("playlist/update")
    Call<Void> renamePlaylist(@Query("playlist_id") long playlist_id,
                              @Query("name") String name,
                              @Header("X-App-Id") String app_id,
                              @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * This is the fullest of the three playlist/update variants. Any of name, description or
     * track_ids passed as null is dropped from the query, so the request leaves that field out
     * instead of sending an empty value.
     */
    @POST("playlist/update")
    Call<Void> updatePlaylist(@Query("playlist_id") long playlist_id,
                              @Query("name") String name,
                              @Query("description") String description,
                              @Query("track_ids") String track_ids,
                              @Header("X-App-Id") String app_id,
                              @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Sends only track_ids with the id to playlist/update, leaving name and description out.
     */
    @POST("playlist/update")
    Call<Void> replacePlaylist(@Query("playlist_id") long playlist_id,
                               @Query("track_ids") String track_ids,
                               @Header("X-App-Id") String app_id,
                               @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * This is the only write here that parses a response body; the reply is converted into a
     * Playlist instead of being discarded as Void.
     */
    @POST("playlist/create")
    Call<Playlist> addPlaylist(@Query("name") String name,
                               @Query("description") String description,
                               @Query("track_ids") String track_ids,
                               @Header("X-App-Id") String app_id,
                               @Header("X-User-Auth-Token") String userAuthToken);

    @POST("playlist/addTracks")
    Call<Void> addTracksToPlaylist(@Query("playlist_id") long playlist_id,
                                   @Query("track_ids") String track_ids,
                                   @Header("X-App-Id") String app_id,
                                   @Header("X-User-Auth-Token") String userAuthToken);

    /**
     * Removal sends its value under playlist_track_ids, while addTracksToPlaylist uses track_ids,
     * so the two calls put their ids under different query names.
     */
    @POST("playlist/deleteTracks")
    Call<Void> removeTracksFromPlaylist(@Query("playlist_id") long playlist_id,
                                        @Query("playlist_track_ids") String playlist_track_ids,
                                        @Header("X-App-Id") String app_id,
                                        @Header("X-User-Auth-Token") String userAuthToken);
}
