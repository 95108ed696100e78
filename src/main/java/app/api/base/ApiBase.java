package app.api.base;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import e4.w_2;

import app.renderer.RendererController;

import java.util.concurrent.TimeUnit;

import util.log.Logger;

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
        this("https://api.tidalhifi.com/v1/", null);
    }

    /**
     * A null retryCount leaves c and d uncalled; in release builds no client is set then, so
     * Retrofit uses its default one.
     */
    public ApiBase(String apiUrl, Integer retryCount) {

        Retrofit.Builder _retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(apiUrl);

        if (Logger.isDebug()) {
            // debug builds route the traffic through Stetho
            w_2.b_2 _httpClientBuilder = new w_2.b_2().a(new StethoInterceptor());
            if (retryCount != null) {
                // The same retryCount goes to both c and d in seconds, e.g. 2 gives each 2
                // seconds.
                _httpClientBuilder = _httpClientBuilder.c(retryCount, TimeUnit.SECONDS).d(retryCount, TimeUnit.SECONDS);
            }
            _retrofit.client(_httpClientBuilder.b());
        }
        else {
            if (retryCount != null) {
                _retrofit.client(new w_2.b_2().c(retryCount, TimeUnit.SECONDS).d(retryCount, TimeUnit.SECONDS).b());
            }
        }

        retrofit = _retrofit.build();
    }

    /**
     * Refreshes countryCode; when it is null or empty, onLoad gets a NullPointerException result
     * and false is returned.
     */
    public boolean checkCountryCode (@Nullable Callback2 onLoad) {
        countryCode = RendererController.getInstance().getCountryCode();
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
     * after this, since they read these fields.
     */
    public boolean checkSession (@Nullable Callback2 onLoad) {

        RendererController controller = RendererController.getInstance();
        countryCode = controller.getCountryCode();
        token = controller.getToken();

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
