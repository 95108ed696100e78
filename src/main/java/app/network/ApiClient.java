/*
 * Builds one Retrofit instance with a Gson converter at construction and lets subclasses create
 * service interfaces from it. Before a request, loadCredentials fills token and userId from the
 * renderer controller. Both it and checkNotNull report failure by returning false and, when a
 * callback is given, passing it a LoadResult whose error is a new NullPointerException.
 */
package app.network;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import app.model.Callback2;
import app.model.LoadResult;

import app.renderer.RendererController;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import util.log.Logger2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {
    public final Retrofit retrofit;
    public String token;
    public String userId;

    public ApiClient() {
        // Retrofit needs the base URL to end in "/" so that relative endpoint paths resolve under
        // it. The system property veltabex.url, when set, replaces the service's own URL.
        this(System.getProperty("veltabex.url", "https://www.veltabex.com/api.json/0.2/"), null);
    }

    public ApiClient(String url, Integer timeoutSec) {
        Retrofit.Builder b = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url);
        // When Logger2.isDebug() is true a Stetho interceptor is added; the timeout, if given,
        // applies to both connect and read in either branch. With neither, Retrofit keeps its
        // default client.
        if (Logger2.isDebug()) {
            OkHttpClient.Builder b2 = new OkHttpClient.Builder()
                    .addInterceptor(new StethoInterceptor());
            if (timeoutSec != null) {
                b2 = b2.connectTimeout(timeoutSec, TimeUnit.SECONDS)
                        .readTimeout(timeoutSec, TimeUnit.SECONDS);
            }
            b.client(b2.build());
        } else if (timeoutSec != null) {
            b.client(new OkHttpClient.Builder()
                    .connectTimeout(timeoutSec.intValue(), TimeUnit.SECONDS)
                    .readTimeout(timeoutSec.intValue(), TimeUnit.SECONDS)
                    .build());
        }
        retrofit = b.build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Refetches both values on each call, so later changes in the controller are picked up;
     * returns true only when both are non-empty.
     */
    public boolean loadCredentials(Callback2 callback) {
        RendererController controller = RendererController.getInstance();
        // token goes out as the X-App-Id header and userId as X-User-Auth-Token.
        token = controller.getPlayerController().getVeltabexAppId();
        userId = controller.getVeltabexToken();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            return true;
        }
        if (callback != null) {
            LoadResult result = new LoadResult();
            result.error = new NullPointerException();
            callback.onResult(result);
        }
        return false;
    }

    /**
     * A null callback still yields false, so the result alone tells the caller to stop.
     */
    public boolean checkNotNull(Object value, Callback2 callback) {
        if (value != null) {
            return true;
        }
        if (callback != null) {
            LoadResult result = new LoadResult();
            result.error = new NullPointerException();
            callback.onResult(result);
        }
        return false;
    }
}
