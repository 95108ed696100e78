/*
 * Declares Retrofit calls that read and edit playlists: create one for a numeric user id, change
 * its title and description, delete it, page its tracks, and add or remove tracks. Edit calls
 * return Call<Void>, so only the response status shows whether they succeeded. The add and remove
 * calls also send the caller's eTag value in the If-None-Match header.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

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
     * Form-encoded POST: trackIds and toIndex go in the body while sessionId and countryCode stay
     * in the URL; a null toIndex is left out of the body.
     */
    @FormUrlEncoded
    @POST("playlists/{playlistId}/tracks")
    Call<Void> addTracksToPlaylist(@Path("playlistId") String playlistId, @Header("If-None-Match") String eTag, @Field("trackIds") String tracks, @Field("toIndex") Integer toIndex, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("users/{userId}/playlists")
    Call<Playlist> createPlaylist(@Path("userId") int userId, @Field("title") String title, @Field("description") String description, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @GET("playlists/{playlistId}/tracks")
    Call<Tracks> getTracks(@Path("playlistId") String playlistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("order") String order, @Query("orderDirection") String orderDirection, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @DELETE("playlists/{playlistId}")
    Call<Void> removePlaylist(@Path("playlistId") String playlistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    /**
     * All positions to remove travel in one path segment, as a single string the caller builds,
     * rather than as repeated parameters.
     */
    @DELETE("playlists/{playlistId}/tracks/{indexs}")
    Call<Void> removeTracksFromPlaylist(@Path("playlistId") String playlistId, @Header("If-None-Match") String eTag, @Path("indexs") String indexes, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("playlists/{playlistId}")
    Call<Void> updatePlaylist(@Path("playlistId") String playlistId, @Field("title") String title, @Field("description") String description, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

}
