/*
 * Declares Retrofit calls that browse content by a two-level group path. A group alone lists its
 * entries, and a group/subGroup pair describes one entry. The same pair, followed by albums,
 * artists, playlists or tracks, pages through that content. Group and subGroup are inserted as
 * path segments, so their values must come from the caller. Paging uses nullable offset and limit,
 * which Retrofit omits when null.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Group;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentApiService {
    @GET("{group}/{subGroup}/albums")
    Call<Albums> getAlbums(@Path("group") String group, @Path("subGroup") String subGroup, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("{group}/{subGroup}/artists")
    Call<Artists> getArtists(@Path("group") String group, @Path("subGroup") String subGroup, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Overloaded with the next method: the one-segment path parses a JSON array into a list, while
     * the two-segment form parses a single Group object.
     */
    @GET("{group}")
    Call<List<Group>> getGroup(@Path("group") String group, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @GET("{group}/{subGroup}")
    Call<Group> getGroup(@Path("group") String group, @Path("subGroup") String subGroup, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode);

    @GET("{group}/{subGroup}/playlists")
    Call<Playlists> getPlaylists(@Path("group") String group, @Path("subGroup") String subGroup, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("{group}/{subGroup}/tracks")
    Call<Tracks> getTracks(@Path("group") String group, @Path("subGroup") String subGroup, @Query("sessionId") String sessionId, @Query("countryCode") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

}
