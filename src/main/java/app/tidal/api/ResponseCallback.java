/*
 * Handles the outcome of one enqueued attempt and decides whether to retry, refresh the token or
 * deliver. Network failures retry until retries reaches zero. Unsuccessful HTTP responses first go
 * to SessionManager.refreshTokenIfNeeded, and they are retried or delivered only if that call does
 * not take them. Each retry goes back through ApiRequest.executeRetry with one fewer retry, which
 * builds a new call and a new result.
 */
package app.tidal.api;

import app.api.SessionManager;

import app.model.Callback2;
import app.model.LoadResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.log.Logger2;

public class ResponseCallback implements Callback {
    public final ApiRequest request;
    public final LoadResult result;
    /**
     * Key captured when this attempt was sent; it is handed to the refresh check.
     */
    public final String encodedKey;
    public final Callback2 callback;
    /**
     * Retries left for this attempt; at zero, the next failure is delivered.
     */
    public final int retries;

    public ResponseCallback(ApiRequest request, LoadResult result, String keyBefore, Callback2 callback, int retries) {
        this.request = request;
        this.result = result;
        this.encodedKey = keyBefore;
        this.callback = callback;
        this.retries = retries;
    }

    @Override
    public void onFailure(Call call, Throwable e) {
        Logger2.log("Api","fail e:"+e.toString());
        if (retries > 0) {
            ApiRequest.executeRetry(request, callback, retries - 1);
            return;
        }
        // Network error, no retry
        result.error = e;
        if (callback != null) callback.onResult(result);
    }

    @Override
    public void onResponse(Call call, Response response) {
        result.success = response.isSuccessful();
        // attempts holds the HTTP status code, which the refresh check receives alongside the key
        // and error body.
        result.attempts = response.code();
        if (result.success) {
            result.data = response.body();
        }
        // Auto retry logic
        if (!result.success && ApiRequest.getRetryEnabled(request)) {
            try {
                String errorBody = (response.errorBody() != null) ? response.errorBody().string() : null;
                SessionManager sessionManager = SessionManager.getInstance();

                boolean handled = sessionManager.refreshTokenIfNeeded(encodedKey, result.attempts, errorBody, refreshSuccess -> {
                    if (refreshSuccess) {
                        ApiRequest.executeRetry(request, callback, retries - 1);
                    } else {
                        // Token refresh failed, deliver error result
                        if (callback != null) callback.onResult(result);
                    }
                });
                // When the refresh check takes the response, only the lambda retries or delivers,
                // so this path must stop here or the callback could fire twice.
                if(handled) return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Retry for other errors
        if (!result.success && retries > 0) {
            // For example, a failing status with retries at 2 is retried with 1, then with 0, and
            // is then delivered.
            ApiRequest.executeRetry(request, callback, retries - 1);
            return;
        }
        // Headers are attached only on this delivery path, not when a failed refresh delivers the
        // result.
        result.state = response.headers();
        // deliver result
        if (!result.success)
            Logger2.log("Api","success:" + result.success+" http code:"+response.code());
        if (callback != null) callback.onResult(result);
    }
}
