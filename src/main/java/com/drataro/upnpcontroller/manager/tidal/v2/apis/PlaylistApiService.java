/*
 * Declares Retrofit calls that create, read, edit and delete playlists and their tracks. The POST
 * methods are form-encoded, so each @Field becomes a key in an application/x-www-form-urlencoded
 * body, and Retrofit drops a field whose value is null. Calls typed Call<Void> carry no decoded
 * body, so success shows only in the response status.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlist;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PlaylistApiService {
    /**
     * The etag argument is sent as an If-None-Match header, while trackIds and toIndex go in the
     * form body; the track string is sent exactly as given.
     */
    @FormUrlEncoded
    @POST("playlists/{playlistId}/tracks")
    Call<Void> addTracksToPlaylist(@Path("playlistId") String playlistId, @Header("If-None-Match") String etag, @Field("trackIds") String track, @Field("toIndex") Integer toIndex,
                                   @Header("Authorization") String authorization, @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("users/{userId}/playlists")
    Call<Playlist> createPlaylist(@Path("userId") int userId, @Field("title") String title, @Field("description") String description, @Header("Authorization") String authorization,
                                  @Query("countryCode") String countryCode);

    /**
     * order and orderDirection are passed through as query values and left out when null.
     */
    @GET("playlists/{playlistId}/tracks")
    Call<Tracks> getTracks(@Path("playlistId") String playlistId, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("order") String order,
                           @Query("orderDirection") String orderDirection, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @DELETE("playlists/{playlistId}")
    Call<Void> removePlaylist(@Path("playlistId") String playlistId, @Header("Authorization") String authorization, @Query("countryCode") String countryCode);

    /**
     * The whole indexs string fills the last path segment, and the etag again travels in
     * If-None-Match.
     */
    @DELETE("playlists/{playlistId}/tracks/{indexs}")
    Call<Void> removeTracksFromPlaylist(@Path("playlistId") String playlisId, @Header("If-None-Match") String etag, @Path("indexs") String indexs, @Header("Authorization") String authorization,
                                        @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("playlists/{playlistId}")
    Call<Void> updatePlaylist(@Path("playlistId") String playlistId, @Field("title") String title, @Field("description") String description, @Header("Authorization") String authorization,
                              @Query("countryCode") String countryCode);
}
