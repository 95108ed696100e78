/*
 * Declares Retrofit calls that browse content by a group and an optional subGroup path, returning
 * albums, artists, playlists, tracks or the group itself. Each group or subGroup value fills
 * exactly one path segment, because Retrofit percent-encodes a slash inside a path value. A null
 * there makes Retrofit throw IllegalArgumentException when it builds the request.
 */
package com.drataro.upnpcontroller.manager.tidal.v2.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Group;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentApiService {
    @GET("{group}/{subGroup}/albums")
    Call<Albums> getAlbums(@Path("group") String group, @Path("subGroup") String subGroup, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset,
                           @Query("limit") Integer limit);

    @GET("{group}/{subGroup}/artists")
    Call<Artists> getArtists(@Path("group") String group, @Path("subGroup") String subGroup, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset,
                             @Query("limit") Integer limit);

    /**
     * With only a group segment the response decodes as a list of Group; the overload below adds a
     * subGroup and decodes a single Group.
     */
    @GET("{group}")
    Call<List<Group>> getGroup(@Path("group") String group, @Header("Authorization") String authorization, @Query("countryCode") String countryCode);

    @GET("{group}/{subGroup}")
    Call<Group> getGroup(@Path("group") String group, @Path("subGroup") String subGroup, @Header("Authorization") String authorization, @Query("countryCode") String countryCode);

    @GET("{group}/{subGroup}/playlists")
    Call<Playlists> getPlaylists(@Path("group") String group, @Path("subGroup") String subGroup, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset,
                                 @Query("limit") Integer limit);

    /**
     * As in the other listing calls, offset and limit page the results, and either is left out of
     * the query when null.
     */
    @GET("{group}/{subGroup}/tracks")
    Call<Tracks> getTracks(@Path("group") String group, @Path("subGroup") String subGroup, @Header("Authorization") String authorization, @Query("countryCode") String countryCode, @Query("offset") Integer offset,
                           @Query("limit") Integer limit);
}
