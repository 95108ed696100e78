package com.drataro.upnpcontroller.manager.brivalor.apis;

import com.drataro.upnpcontroller.manager.brivalor.models.SeekTrackModel;
import com.drataro.upnpcontroller.manager.brivalor.models.Track;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @brief TrackApiService class.
 * All the APIs for tracks data.
 */
public interface TrackApiService {

    /**
     * @brief Get tracks' information.
     */
    @GET("tracks")
    Call<TracksModel> getTracks(@Query("ids") String trackIds,
                                @Header("Authorization") String authorization,
                                @Query("territory") String territory);

    /**
     * @brief Get a track's information.
     */
    @GET("tracks/{track_id}")
    Call<Track> getTrack(@Path("track_id") String trackId,
                         @Header("Authorization") String authorization,
                         @Query("territory") String territory);
    /**
     * @brief Get the tracks recommended by a song.
     */
    @GET("tracks/{track_id}/recommended-tracks")
    Call<SeekTrackModel> getRecommendedTracksByTrack(@Path("track_id") String trackId,
                                                     @Header("Authorization") String authorization,
                                                     @Query("territory") String territory,
                                                     @Query("offset") Integer offset,
                                                     @Query("limit") Integer limit);
}
