/*
 * Declares Retrofit calls for one user's library: reading and editing favorite albums, artists,
 * playlists and tracks, listing the user's own playlists, and loading session details. Most calls
 * identify the user by an int id in the path; getUserInfo instead takes only the session id,
 * placed in the path. Add calls are form-encoded POSTs that carry the item id in the body, while
 * remove calls are DELETEs that carry it in the path. Add and remove return Call<Void>, so only
 * the status code reports the outcome.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.AlbumItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.ArtistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.FavoriteInfo;
import com.drataro.upnpcontroller.manager.tidal.v1.models.PlaylistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.UserInfo;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApiService {
    @FormUrlEncoded
    @POST("users/{userId}/favorites/albums")
    Call<Void> addFavoritesAlbum(@Path("userId") int userId, @Field("albumId") long albumId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("users/{userId}/favorites/artists")
    Call<Void> addFavoritesArtist(@Path("userId") int userId, @Field("artistId") long artistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    /**
     * Playlists are favorited through a string uuid field, unlike the numeric long ids used for
     * albums, artists and tracks.
     */
    @FormUrlEncoded
    @POST("users/{userId}/favorites/playlists")
    Call<Void> addFavoritesPlaylist(@Path("userId") int userId, @Field("uuid") String uuid, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("users/{userId}/favorites/tracks")
    Call<Void> addFavoritesTrack(@Path("userId") int userId, @Field("trackId") long trackId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    /**
     * Returns a single FavoriteInfo for the user's favorites root and takes no paging parameters.
     */
    @GET("users/{userId}/favorites")
    Call<FavoriteInfo> getFavoriteOption(@Path("userId") int userId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    /**
     * The four favorites listings share one parameter order: order and orderDirection, then
     * session and country, then offset and limit. Retrofit drops any null value from the query.
     */
    @GET("users/{userId}/favorites/albums")
    Call<AlbumItems> getFavoritesAlbums(@Path("userId") int userId, @Query("order") String order, @Query("orderDirection") String orderDirection, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("users/{userId}/favorites/artists")
    Call<ArtistItems> getFavoritesArtists(@Path("userId") int userId, @Query("order") String order, @Query("orderDirection") String orderDirection, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("users/{userId}/favorites/playlists")
    Call<PlaylistItems> getFavoritesPlaylists(@Path("userId") int userId, @Query("order") String order, @Query("orderDirection") String orderDirection, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("users/{userId}/favorites/tracks")
    Call<TrackItems> getFavoritesTracks(@Path("userId") int userId, @Query("order") String order, @Query("orderDirection") String orderDirection, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Returns Playlists, the same container used by the search and content playlist calls, rather
     * than an items wrapper like the favorites listings.
     */
    @GET("users/{userId}/playlists")
    Call<Playlists> getPlaylists(@Path("userId") int userId, @Query("order") String order, @Query("orderDirection") String orderDirection, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * This call needs no userId or countryCode, and the session id is a path segment here rather
     * than a query parameter, so it can be made knowing only the session.
     */
    @GET("sessions/{sessionId}")
    Call<UserInfo> getUserInfo(@Path("sessionId") String sessionId);

    @DELETE("users/{userId}/favorites/albums/{albumId}")
    Call<Void> removeFavoritesAlbum(@Path("userId") int userId, @Path("albumId") long albumId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @DELETE("users/{userId}/favorites/artists/{artistId}")
    Call<Void> removeFavoritesArtist(@Path("userId") int userId, @Path("artistId") long artistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    /**
     * The playlist is removed by a string id, while the other three remove calls use a numeric
     * long id.
     */
    @DELETE("users/{userId}/favorites/playlists/{playlistId}")
    Call<Void> removeFavoritesPlaylist(@Path("userId") int userId, @Path("playlistId") String playlistId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @DELETE("users/{userId}/favorites/tracks/{trackId}")
    Call<Void> removeFavoritesTrack(@Path("userId") int userId, @Path("trackId") long trackId, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

}
