/*
 * Fetches a config file by GET and has the configured converter parse it into nested lists of
 * strings.
 */
package com.drataro.upnpcontroller.manager.veltabex.apis;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RootApiService {
    @GET("VeltabexRootList.cfg")
    Call<List<List<String>>> getRootPair();
}
