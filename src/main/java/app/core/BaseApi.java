package app.core;

import android.text.TextUtils;

import java.util.List;

import app.model.Callback2;
import app.model.LoadResult;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the Brivalor API clients: one Retrofit instance with Gson conversion, and the checks
 * run before a request. A failed check passes the callback a LoadResult whose error is a
 * NullPointerException and returns false. The system property brivalor.url, when set, replaces
 * the service's own URL.
 */
public abstract class BaseApi {

    public final Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(System.getProperty("brivalor.url", "https://api.brivalor.com/"))
            .build();

    public Object createService(Class clazz) {
        return retrofit.create(clazz);
    }

    public String getAuthorization() {
        return "Bearer " + AppConfig.getInstance().getAccessToken();
    }

    /**
     * Null while the territory is unknown; Retrofit then leaves it out of the query.
     */
    public String getTerritory() {
        return AppConfig.getInstance().getRegion() != null ? AppConfig.getInstance().getRegion().getValue() : null;
    }

    public boolean checkClientToken(Callback2 callback) {
        return check(!TextUtils.isEmpty(AppConfig.getInstance().getAccessToken()), callback);
    }

    /**
     * Unless allowExpired is set, a token the service has reported expired fails too.
     */
    public boolean checkUserToken(boolean allowExpired, Callback2 callback) {
        AppConfig config = AppConfig.getInstance();
        return check(!TextUtils.isEmpty(config.getAccessToken()) && (allowExpired || !config.expired), callback);
    }

    public boolean checkString(String value, Callback2 callback) {
        return check(!TextUtils.isEmpty(value), callback);
    }

    public boolean checkList(List list, Callback2 callback) {
        return check(list != null && !list.isEmpty(), callback);
    }

    public final boolean check(boolean valid, Callback2 callback) {
        if (!valid && callback != null) {
            LoadResult result = new LoadResult();
            result.error = new NullPointerException();
            callback.onResult(result);
        }
        return valid;
    }
}
