/*
 * Builds one Retrofit instance per object, with a Gson converter and a base URL, and picks an
 * OkHttp client from the debug flag and an optional timeout; createService then turns service
 * interfaces into callable proxies on it. The guard methods run before a request: each checks one
 * precondition and, on failure, hands the callback a LoadResult whose error is a
 * NullPointerException and returns false. Token and session key are read from the SessionManager
 * singleton on every call, so the guards follow its current state.
 */
package app.api;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import app.model.Callback2;
import app.model.LoadResult;

import util.log.Logger2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseApi {

    public final Retrofit retrofit;

    /**
     * The system property tidal.url, when set, replaces the service's own URL.
     */
    public BaseApi() {
        // A null timeout keeps the library timeouts, and outside debug builds it also leaves
        // Retrofit on its own default client.
        this(System.getProperty("tidal.url", "https://api.tidal.com/v1/"), null);
    }

    /**
     * if timeout is not null then set custom timeouts (in seconds) for the client
     */
    public BaseApi(String urlBase, final Integer timeout) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(urlBase);

        // add the Stetho interceptor in debug builds
        if(Logger2.isDebug()) {
            // Debug and timeout settings share this one builder, so a debug client with a timeout
            // gets both the interceptor and the limits.
            OkHttpClient.Builder customClient = new OkHttpClient.Builder()
                    .addInterceptor(new StethoInterceptor());
            if(timeout != null) {
                // Only connect and read time are limited; write time keeps the client default. For
                // example, a timeout of 30 gives 30 s for each.
                customClient = customClient
                        .connectTimeout(timeout, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.SECONDS);
            }
            builder.client(customClient.build());
        }
        else if(timeout != null) {
            builder.client(new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .build());
        }
        retrofit = builder.build();
    }

    public boolean isValidWithId(int id, Callback2 callback) {
        // Short-circuit order matters: an id of 0 or less returns false before getToken runs, so
        // SessionManager's current key is not refreshed in that case.
        boolean valid = id > 0 && !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getSessionKey());
        if(!valid && callback != null) {
            LoadResult loadResult = new LoadResult();
            loadResult.error = new NullPointerException();
            callback.onResult(loadResult);
        }
        return valid;
    }

    public boolean isValidSession(Callback2 callback) {
        boolean valid = !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getSessionKey());
        if(!valid && callback != null) {
            LoadResult loadResult = new LoadResult();
            loadResult.error = new NullPointerException();
            callback.onResult(loadResult);
        }
        return valid;
    }

    public boolean isNotNull(Object o, Callback2 callback) {
        if(o == null) {
            if(callback != null) {
                LoadResult loadResult = new LoadResult();
                loadResult.error = new NullPointerException();
                callback.onResult(loadResult);
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike isValidSession, this needs only the token; a missing session key still passes.
     */
    public boolean hasToken(Callback2 callback) {
        final String token = getToken();
        if(TextUtils.isEmpty(token)) {
            if(callback != null) {
                LoadResult loadResult = new LoadResult();
                loadResult.error = new NullPointerException();
                callback.onResult(loadResult);
            }
            return false;
        }
        return true;
    }

    /**
     * Takes a raw Class and returns Object, so the caller casts the result to the interface it
     * passed.
     */
    public Object createService(Class clazz) {
        return retrofit.create(clazz);
    }


    public String getToken() {
        return SessionManager.getInstance().loadToken();
    }

    public String getSessionKey() {
        // getCachedValue reloads the key only when none is set and otherwise uses the key left by
        // the last getToken call; isValidSession calls getToken first, so both checks read the
        // same key.
        return SessionManager.getInstance().getCachedValue();
    }
}
