/*
 * Maps the signed-in user's endpoints under me/ to Retrofit calls. Reads cover the profile,
 * collected albums and playlists, daily recommendations, private playlists and their tracks,
 * shared playlists and favorites, and writes add, update or remove these items. Every method takes
 * the Authorization header, so the same token string has to be passed to each call. Writes send a
 * typed input object that the Retrofit converter serializes as the request body. Deletions that
 * need a body use @HTTP with hasBody = true, because Retrofit rejects @Body on a plain @DELETE.
 */
package com.drataro.upnpcontroller.manager.brivalor.apis;

import com.drataro.upnpcontroller.manager.brivalor.models.AddPlaylistModel;
import com.drataro.upnpcontroller.manager.brivalor.models.AlbumIdsInput;
import com.drataro.upnpcontroller.manager.brivalor.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.GeneralModel;
import com.drataro.upnpcontroller.manager.brivalor.models.People;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistIdsInput;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistInput;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistModel;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistPosInput;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistUpdateInput;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.TrackIdInput;
import com.drataro.upnpcontroller.manager.brivalor.models.TrackIdsInput;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @brief UserApiService class.
 * All the APIs for user's personal daily-used data.
 */
public interface UserApiService {

    /**
     * Returns the profile of whoever owns the token in the Authorization header, and takes no
     * territory or paging arguments.
     */
    @GET("me")
    Call<People> getMyInfo(@Header("Authorization") String authorization);


    /**
     * Pages through collected albums; territory, offset and limit are each left off the URL when
     * null.
     */
    @GET("me/album-collection")
    Call<AlbumsModel> getMyCollectedAlbums(@Header("Authorization") String authorization,
                                           @Query("territory") String territory,
                                           @Query("offset") Integer offset,
                                           @Query("limit") Integer limit);

    /**
     * Adds the albums listed in the AlbumIdsInput with a POST to the same path the getter reads.
     */
    @POST("me/album-collection")
    Call<GeneralModel> addMyCollectedAlbums(@Body AlbumIdsInput body,
                                            @Header("Authorization") String authorization);

    @HTTP(method = "DELETE", path = "me/album-collection", hasBody = true)
    Call<GeneralModel> removeMyCollectedAlbums(@Body AlbumIdsInput body,
                                               @Header("Authorization") String authorization);

    /**
     * Pages through collected playlists, mirroring getMyCollectedAlbums but returning a
     * PlaylistsModel.
     */
    @GET("me/playlist-collection")
    Call<PlaylistsModel> getMyCollectedPlaylists(@Header("Authorization") String authorization,
                                                 @Query("territory") String territory,
                                                 @Query("offset") Integer offset,
                                                 @Query("limit") Integer limit);

    /**
     * Adds playlists to the collection; the two delete calls below share its body type,
     * PlaylistIdsInput.
     */
    @POST("me/playlist-collection")
    Call<GeneralModel> addMyCollectedPlaylists(@Body PlaylistIdsInput body,
                                               @Header("Authorization") String authorization);

    /**
     * Removes collected playlists with a DELETE that carries a PlaylistIdsInput body.
     */
    @HTTP(method = "DELETE", path = "me/playlist-collection", hasBody = true)
    Call<GeneralModel> removeMyCollectedPlaylists(@Body PlaylistIdsInput body,
                                                  @Header("Authorization") String authorization);

    /**
     * Pages through daily recommended tracks; unlike the collection reads, this call sends no
     * territory.
     */
    @GET("me/daily-recommended-tracks")
    Call<TracksModel> getMyRecommendedTracks(@Header("Authorization") String authorization,
                                             @Query("offset") Integer offset,
                                             @Query("limit") Integer limit);

    /**
     * Pages through the user's own playlists, again without a territory.
     */
    @GET("me/playlists")
    Call<PlaylistsModel> getMyPlaylists(@Header("Authorization") String authorization,
                                        @Query("offset") Integer offset,
                                        @Query("limit") Integer limit);

    /**
     * Creates a playlist from a PlaylistInput; it is the only write here that returns something
     * other than a GeneralModel.
     */
    @POST("me/playlists")
    Call<AddPlaylistModel> addMyPlaylist(@Body PlaylistInput body,
                                         @Header("Authorization") String authorization);

    /**
     * Deletes several of the user's own playlists at once, reusing the PlaylistIdsInput body but
     * on me/playlists instead of the collection path.
     */
    @HTTP(method = "DELETE", path = "me/playlists", hasBody = true)
    Call<GeneralModel> removeMyPlaylists(@Body PlaylistIdsInput body,
                                         @Header("Authorization") String authorization);

    /**
     * Reads one private playlist; the id fills {private_playlist_id}, and a null id makes Retrofit
     * throw while building the request.
     */
    @GET("me/playlists/{private_playlist_id}")
    Call<PlaylistModel> getMyPlaylist(@Path("private_playlist_id") String playlistId,
                                      @Header("Authorization") String authorization);

    /**
     * Edits a private playlist with PATCH, sending the same PlaylistInput body type that
     * addMyPlaylist uses.
     */
    @PATCH("me/playlists/{private_playlist_id}")
    Call<GeneralModel> updateMyPlaylist(@Path("private_playlist_id") String playlistId,
                                        @Body PlaylistInput body,
                                        @Header("Authorization") String authorization);

    /**
     * Pages through a private playlist's tracks by offset and limit.
     */
    @GET("me/playlists/{private_playlist_id}/tracks")
    Call<TracksModel> getMyPlaylistTracks(@Path("private_playlist_id") String playlistId,
                                          @Header("Authorization") String authorization,
                                          @Query("offset") Integer offset,
                                          @Query("limit") Integer limit);

    /**
     * Updates the track list with a PlaylistUpdateInput via PATCH; the GET above and the POST and
     * DELETE below share this tracks path, so only the HTTP method selects the operation.
     */
    @PATCH("me/playlists/{private_playlist_id}/tracks")
    Call<GeneralModel> updateMyPlaylistTracks(@Path("private_playlist_id") String playlistId,
                                              @Body PlaylistUpdateInput body,
                                              @Header("Authorization") String authorization);
    /**
     * Appends tracks given as a TrackIdsInput to the private playlist.
     */
    @POST("me/playlists/{private_playlist_id}/tracks")
    Call<GeneralModel> addMyPlaylistTracks(@Path("private_playlist_id") String playlistId,
                                           @Body TrackIdsInput body,
                                           @Header("Authorization") String authorization);

    /**
     * Removes tracks using a PlaylistPosInput body rather than track ids, sent as a DELETE with a
     * body.
     */
    @HTTP(method = "DELETE", path = "me/playlists/{private_playlist_id}/tracks", hasBody = true)
    Call<GeneralModel> removeMyPlaylistTracks(@Path("private_playlist_id") String playlistId,
                                              @Body PlaylistPosInput body,
                                              @Header("Authorization") String authorization);

    /**
     * Pages through the user's shared playlists; unlike the private-playlist reads, this call
     * sends a territory.
     */
    @GET("me/shared-playlists")
    Call<PlaylistsModel> getMySharedPlaylists(@Header("Authorization") String authorization,
                                              @Query("territory") String territory,
                                              @Query("offset") Integer offset,
                                              @Query("limit") Integer limit);

    /**
     * Pages through favorite tracks without a territory.
     */
    @GET("me/favorite")
    Call<TracksModel> getMyFavoriteTracks(@Header("Authorization") String authorization,
                                               @Query("offset") Integer offset,
                                               @Query("limit") Integer limit);

    /**
     * Adds one favorite. It posts to the same me/favorite path as addMyFavoriteTracks, and the two
     * differ only in body type, TrackIdInput versus TrackIdsInput.
     */
    @POST("me/favorite")
    Call<GeneralModel> addMyFavoriteTrack(@Body TrackIdInput body,
                                          @Header("Authorization") String authorization);

    /**
     * Adds several favorites in one POST with a TrackIdsInput body.
     */
    @POST("me/favorite")
    Call<GeneralModel> addMyFavoriteTracks(@Body TrackIdsInput body,
                                           @Header("Authorization") String authorization);

    /**
     * Removes favorites using the same TrackIdsInput type as the bulk add, sent as a DELETE with a
     * body.
     */
    @HTTP(method = "DELETE", path = "me/favorite", hasBody = true)
    Call<GeneralModel> removeMyFavoriteTracks(@Body TrackIdsInput body,
                                              @Header("Authorization") String authorization);
}
