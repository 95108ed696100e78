package app.api.base;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.OkHttpClient;

import app.renderer.RendererController;

import java.util.concurrent.TimeUnit;

import util.log.Logger2;

import app.model.Callback2;
import app.model.LoadResult;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base for the service wrappers: builds one Retrofit instance per object and holds the session
 * values the check methods fill in.
 */
public abstract class ApiBase {

    public final Retrofit retrofit;

    public ApiBase() {
        this(System.getProperty("tidal.v1.url", "https://api.tidalhifi.com/v1/"), null);
    }

    /**
     * The no-argument form takes its base URL from the system property tidal.v1.url when set.
     * A null retryCount leaves the timeouts unset; in release builds no client is set then, so
     * Retrofit uses its default one.
     */
    public ApiBase(String apiUrl, Integer retryCount) {

        Retrofit.Builder _retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(apiUrl);

        if (Logger2.isDebug()) {
            // debug builds route the traffic through Stetho
            OkHttpClient.Builder _httpClientBuilder = new OkHttpClient.Builder().addInterceptor(new StethoInterceptor());
            if (retryCount != null) {
                // The same retryCount goes to both timeouts in seconds, e.g. 2 gives each 2
                // seconds.
                _httpClientBuilder = _httpClientBuilder.connectTimeout(retryCount, TimeUnit.SECONDS).readTimeout(retryCount, TimeUnit.SECONDS);
            }
            _retrofit.client(_httpClientBuilder.build());
        }
        else {
            if (retryCount != null) {
                _retrofit.client(new OkHttpClient.Builder().connectTimeout(retryCount, TimeUnit.SECONDS).readTimeout(retryCount, TimeUnit.SECONDS).build());
            }
        }

        retrofit = _retrofit.build();
    }

    /**
     * Refreshes countryCode; when it is null or empty, onLoad gets a NullPointerException result
     * and false is returned.
     */
    public boolean checkCountryCode (@Nullable Callback2 onLoad) {
        countryCode = RendererController.getInstance().getTidalToken();
        if (TextUtils.isEmpty(countryCode)) {
            if (onLoad != null) {
                LoadResult result = new LoadResult();
                result.error = new NullPointerException();
                onLoad.onResult(result);
            }
            return false;
        }
        return true;
    }

    /**
     * Refreshes both countryCode and token, and either one empty fails. Requests must be built
     * after this, since they read these fields. The services take them as (sessionId, countryCode),
     * so countryCode holds the session id and token the country code.
     */
    public boolean checkSession (@Nullable Callback2 onLoad) {

        RendererController controller = RendererController.getInstance();
        countryCode = controller.getTidalToken();
        token = controller.getCountryCode();

        if (TextUtils.isEmpty(countryCode) ||
                TextUtils.isEmpty(token)) {
            if (onLoad != null) {
                LoadResult result = new LoadResult();
                result.error = new NullPointerException();
                onLoad.onResult(result);
            }
            return false;
        }

        return true;
    }

    public boolean checkPositive (int value, @Nullable Callback2 onLoad) {
        if (value <= 0) {
            if (onLoad != null) {
                LoadResult result = new LoadResult();
                result.error = new NullPointerException();
                onLoad.onResult(result);
            }
            return false;
        }
        return true;
    }

    public boolean checkPresent (Object value, @Nullable Callback2 onLoad) {
        if (value == null) {
            if (onLoad != null) {
                LoadResult result = new LoadResult();
                result.error = new NullPointerException();
                onLoad.onResult(result);
            }
            return false;
        }
        return true;
    }

    /**
     * Subclass field initializers run after this constructor, so retrofit is already set when they
     * call here.
     */
    public Object createService (Class clazz) {
        return retrofit.create(clazz);
    }

    public String countryCode;
    public String token;

}
