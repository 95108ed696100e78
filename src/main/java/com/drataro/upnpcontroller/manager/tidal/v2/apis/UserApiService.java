/*
 * Declares the Retrofit endpoints for a user's session, favorites and playlists on a REST service,
 * all given as paths relative to the client's base URL. Each method only describes a request, and
 * the caller runs the returned Call. Read methods take the user id in the path, an Authorization
 * header value and a countryCode query; list reads also take sort and paging parameters. Favorites
 * are added by a form-encoded POST with the item id in the body, and removed by a DELETE with the
 * id in the path.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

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
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApiService {
    /**
     * Sends only the Authorization header, with no user id or country, so it can be called before
     * the user id is known.
     */
    @GET("sessions")
    Call<UserInfo> getUserInfo(@Header("Authorization") String authHeader);
    /**
     * Fetches the favorites summary for one user; countryCode is appended as a query parameter,
     * and a null value leaves it out, as Retrofit skips null queries.
     */
    @GET("users/{userId}/favorites")
    Call<FavoriteInfo> getFavoriteOption(
            @Path("userId") int userId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    /**
     * Paged list: order and orderDirection go out as given, and the boxed offset and limit may be
     * null, which drops them from the URL and leaves paging to the server's defaults.
     */
    @GET("users/{userId}/favorites/artists")
    Call<ArtistItems> getFavoritesArtists(
            @Path("userId") int userId,
            @Query("order") String order,
            @Query("orderDirection") String orderDirection,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @GET("users/{userId}/favorites/albums")
    Call<AlbumItems> getFavoritesAlbums(
            @Path("userId") int userId,
            @Query("order") String order,
            @Query("orderDirection") String orderDirection,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @GET("users/{userId}/favorites/tracks")
    Call<TrackItems> getFavoritesTracks(
            @Path("userId") int userId,
            @Query("order") String order,
            @Query("orderDirection") String orderDirection,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    /**
     * Favorite playlists come back as PlaylistItems, unlike getPlaylists below, which lists the
     * user's own playlists as Playlists.
     */
    @GET("users/{userId}/favorites/playlists")
    Call<PlaylistItems> getFavoritesPlaylists(
            @Path("userId") int userId,
            @Query("order") String order,
            @Query("orderDirection") String orderDirection,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);

    @GET("users/{userId}/playlists")
    Call<Playlists> getPlaylists(
            @Path("userId") int userId,
            @Query("order") String order,
            @Query("orderDirection") String orderDirection,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode,
            @Query("offset") Integer offset,
            @Query("limit") Integer limit);
    
    @FormUrlEncoded
    @POST("users/{userId}/favorites/artists")
    Call<Void> addFavoritesArtist(
            @Path("userId") int userId,
            @Field("artistId") long artistId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    /**
     * The artist id is placed in the path here, unlike the add call, and Retrofit rejects a null
     * path value, though a primitive long cannot be null.
     */
    @DELETE("users/{userId}/favorites/artists/{artistId}")
    Call<Void> removeFavoritesArtist(
            @Path("userId") int userId,
            @Path("artistId") long artistId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);
    

    @FormUrlEncoded
    @POST("users/{userId}/favorites/albums")
    Call<Void> addFavoritesAlbum(
            @Path("userId") int userId,
            @Field("albumId") long albumId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    @DELETE("users/{userId}/favorites/albums/{albumId}")
    Call<Void> removeFavoritesAlbum(
            @Path("userId") int userId,
            @Path("albumId") long albumId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("users/{userId}/favorites/tracks")
    Call<Void> addFavoritesTrack(
            @Path("userId") int userId,
            @Field("trackId") long trackId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    @DELETE("users/{userId}/favorites/tracks/{trackId}")
    Call<Void> removeFavoritesTrack(
            @Path("userId") int userId,
            @Path("trackId") long trackId,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    /**
     * Playlists are identified by a String uuid instead of a numeric id, both here and in the
     * matching DELETE.
     */
    @FormUrlEncoded
    @POST("users/{userId}/favorites/playlists")
    Call<Void> addFavoritesPlaylist(
            @Path("userId") int userId,
            @Field("uuid") String uuid,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);

    @DELETE("users/{userId}/favorites/playlists/{uuid}")
    Call<Void> removeFavoritesPlaylist(
            @Path("userId") int userId,
            @Path("uuid") String uuid,
            @Header("Authorization") String authHeader,
            @Query("countryCode") String countryCode);


}
