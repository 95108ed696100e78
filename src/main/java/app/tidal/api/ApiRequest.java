/*
 * Wraps a factory that builds a Retrofit call, enqueues the call, and gives a ResponseCallback the
 * remaining retry budget. That callback re-enters executeWithRetries through the static helpers to
 * try again. Each attempt builds a fresh call and a fresh LoadResult.
 */
package app.tidal.api;

import app.api.SessionManager;

import app.model.Callback2;
import app.model.LoadResult;
import app.model.ObjectBuilder;

import retrofit2.Call;

/**
 * Request with auto retry
 */
public class ApiRequest {

    public final boolean retryEnabled;
    public final ObjectBuilder callFactory;
    /**
     * Total attempts for network failures: execute passes 2 as retriesLeft and each retry lowers
     * it by one, so the call is tried at 2, 1 and 0, three times in all.
     */
    public final int retryCount = 3;

    public ApiRequest(ObjectBuilder callFactory) {
        this.callFactory = callFactory;
        this.retryEnabled = true;
    }

    /**
     * Static entry points that ResponseCallback uses to read the flag and to start another
     * attempt.
     */
    public static boolean getRetryEnabled(ApiRequest request) {
        return request.retryEnabled;
    }

    public static void executeRetry(ApiRequest request, Callback2 callback, int retriesLeft) {
        request.executeWithRetries(callback, retriesLeft);
    }

    public void execute(Callback2 callback) {
        executeWithRetries(callback, retryCount - 1);
    }

    public final void executeWithRetries(Callback2 callback, int retriesLeft) {
        LoadResult result = new LoadResult();
        // A null factory or a null built call is reported to the callback as a
        // NullPointerException in the result rather than thrown.
        if (callFactory == null) {
            if (callback != null) {
                result.error = new NullPointerException();
                callback.onResult(result);
            }
            return;
        }
        Call call = (Call) callFactory.build();
        if (call == null) {
            if (callback != null) {
                result.error = new NullPointerException();
                callback.onResult(result);
            }
            return;
        }

        // Read before sending, so the response handler can give the refresh check the key this
        // attempt was sent with.
        String keyBefore = SessionManager.getInstance().getEncodedKey();

        try {
            call.enqueue(new ResponseCallback(this, result, keyBefore, callback, retriesLeft));
        } catch (Exception e) {
            result.error = e;
            if (callback != null)
                callback.onResult(result);
        }
    }
}
