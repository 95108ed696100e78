package com.drataro.upnpcontroller.manager.brivalor.apis;

import com.drataro.upnpcontroller.manager.brivalor.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.CategoriesModel;
import com.drataro.upnpcontroller.manager.brivalor.models.CategoryModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ChildCategoryModel;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistCategoryModel;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.RadioCategoryModel;
import com.drataro.upnpcontroller.manager.brivalor.models.SearchModel;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * @brief DataApiService class.
 * All the APIs for data.
 */
public interface DataApiService {

    /* All new release categories. */
    @GET("new-release-categories")
    Call<CategoriesModel> getCategories(@Header("Authorization") String authorization,
                                        @Query("territory") String territory,
                                        @Query("offset") Integer offset,
                                        @Query("limit") Integer limit);

    /* A new release category's information. */
    @GET("new-release-categories/{category_id}")
    Call<CategoryModel> getCategory(@Path("category_id") String category_id,
                                    @Header("Authorization") String authorization,
                                    @Query("territory") String territory);

    /* All the new release albums in a new release category. */
    @GET("new-release-categories/{category_id}/albums")
    Call<AlbumsModel> getCategoryAlbums(@Path("category_id") String categoryId,
                                        @Header("Authorization") String authorization,
                                        @Query("territory") String territory,
                                        @Query("offset") Integer offset,
                                        @Query("limit") Integer limit);

    /* All chart playlists. */
    @GET("charts")
    Call<PlaylistsModel> getChart(@Header("Authorization") String authorization,
                                  @Query("territory") String territory);

    /* All the fan content children categories information. */
    @GET("children-categories")
    Call<CategoriesModel> getChildrenCategories(@Header("Authorization") String authorization,
                                                @Query("territory") String territory);

    /* The playlists in a fan content children category. */
    @GET("children-categories/{category_id}/playlists")
    Call<PlaylistsModel> getChildrenCategoriesPlaylists(@Path("category_id") String category_id,
                                                        @Header("Authorization") String authorization,
                                                        @Query("territory") String territory,
                                                        @Query("offset") Integer offset,
                                                        @Query("limit") Integer limit);

    /* A fan content children category's information. */
    @GET("children-categories/{categories}")
    Call<ChildCategoryModel> getChildrenCategory(@Path("categories") String category_id,
                                                 @Header("Authorization") String authorization,
                                                 @Query("territory") String territory);

    /* All featured playlist categories. */
    @GET("featured-playlist-categories")
    Call<CategoriesModel> getFeaturedPlaylistCategories(@Header("Authorization") String authorization,
                                                        @Query("territory") String territory,
                                                        @Query("offset") Integer offset,
                                                        @Query("limit") Integer limit);

    /* The playlists in a featured playlist category. */
    @GET("featured-playlist-categories/{categories}/playlists")
    Call<PlaylistsModel> getPlaylistCategoriesPlaylists(@Path("categories") String category_id,
                                                        @Header("Authorization") String authorization,
                                                        @Query("territory") String territory,
                                                        @Query("offset") Integer offset,
                                                        @Query("limit") Integer limit);

    /* A featured playlist category's information. */
    @GET("featured-playlist-categories/{categories}")
    Call<PlaylistCategoryModel> getPlaylistCategory(@Path("categories") String category_id,
                                                    @Header("Authorization") String authorization,
                                                    @Query("territory") String territory);

    /* All available radio categories. */
    @GET("radio-categories")
    Call<CategoriesModel> getRadioCategories(@Header("Authorization") String authorization,
                                             @Query("territory") String territory);

    /* All the tracks in a radio category. */
    @GET("radio-categories/{categories}/tracks")
    Call<TracksModel> getRadioCategoriesTracks(@Path("categories") String category_id,
                                               @Header("Authorization") String authorization,
                                               @Query("territory") String territory,
                                               @Query("offset") Integer offset,
                                               @Query("limit") Integer limit);

    /* A radio category's information. */
    @GET("radio-categories/{categories}")
    Call<RadioCategoryModel> getRadioCategory(@Path("categories") String category_id,
                                              @Header("Authorization") String authorization,
                                              @Query("territory") String territory);

    /* Search digital contents by keywords. */
    @GET("search")
    Call<SearchModel> search(@Query("q") String query,
                             @Query("type") String type,
                             @Query("availability") String availability,
                             @Header("Authorization") String authorization,
                             @Query("territory") String territory,
                             @Query("offset") Integer offset,
                             @Query("limit") Integer limit);
}
