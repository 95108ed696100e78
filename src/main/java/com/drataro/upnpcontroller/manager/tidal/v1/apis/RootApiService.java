/*
 * Fetches a config file relative to the base URL and parses it as a list of string lists.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.apis;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RootApiService {
    @GET("TidalRootList.cfg")
    Call<List<List<String>>> getRootPair();

}
