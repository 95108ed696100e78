package com.drataro.upnpcontroller.manager.brivalor.apis;

import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistModel;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @brief PlaylistApiService class.
 * All the APIs for playlist data.
 */
public interface PlaylistApiService {

    /**
     * @brief Get all the featured playlists.
     */
    @GET("featured-playlists")
    Call<PlaylistsModel> getFeaturedPlaylist(@Header("Authorization") String authorization,
                                             @Query("territory") String territory,
                                             @Query("offset") Integer offset,
                                             @Query("limit") Integer limit);

    /**
     * @brief Get all the playlists of new hits.
     */
    @GET("new-hits-playlists")
    Call<PlaylistsModel> getNewPlaylists(@Header("Authorization") String authorization,
                                         @Query("territory") String territory);

    /**
     * @brief Get a new-hit playlist's information.
     */
    @GET("new-hits-playlists/{playlist_id}")
    Call<PlaylistModel> getNewPlaylistById(@Path("playlist_id") String playlist_id,
                                           @Header("Authorization") String authorization,
                                           @Query("territory") String territory);

    /**
     * @brief Get a shared playlist's information.
     */
    @GET("shared-playlists/{playlist_id}")
    Call<PlaylistModel> getPlaylist(@Path("playlist_id") String playlist_id,
                                    @Header("Authorization") String authorization,
                                    @Query("territory") String territory);

    /**
     * @brief Get the tracks of a shared playlist.
     */
    @GET("shared-playlists/{playlist_id}/tracks")
    Call<TracksModel> getTracks(@Path("playlist_id") String playlist_id,
                                @Header("Authorization") String authorization,
                                @Query("territory") String territory,
                                @Query("offset") Integer offset,
                                @Query("limit") Integer limit);

    /**
     * @brief Get all the discovering playlists.
     */
    @GET("session-playlists")
    Call<PlaylistsModel> getSessionPlaylists(@Header("Authorization") String authorization,
                                             @Query("territory") String territory);

    /**
     * @brief Get a discovering playlist's information.
     */
    @GET("session-playlists/{playlist_id}")
    Call<PlaylistModel> getSessionPlaylistById(@Path("playlist_id") String playlist_id,
                                               @Header("Authorization") String authorization,
                                               @Query("territory") String territory);

    /**
     * @brief Get the tracks of a discovering playlist.
     */
    @GET("session-playlists/{playlist_id}/tracks")
    Call<TracksModel> getSessionPlaylistTracks(@Path("playlist_id") String playlist_id,
                                               @Header("Authorization") String authorization,
                                               @Query("territory") String territory);
}
