/*
 * Runs one API request asynchronously with retries and reports a single LoadResult to a Callback2.
 * Each attempt enqueues a clone of the stored call. A non-2xx response or a transport failure
 * starts a new attempt with one fewer retry until the count reaches zero, and only the last
 * attempt's result reaches the callback. On a failed HTTP response the error body is parsed into
 * ErrorModel for its message. The callback may be null, in which case outcomes are only logged or
 * dropped.
 */
package app.veltabex.service;

import com.google.gson.Gson;
import com.drataro.upnpcontroller.manager.veltabex.models.ErrorModel;

import app.model.Callback2;
import app.model.LoadResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.log.Logger2;

public class ApiCall {
    public final int maxRetries = 3;
    /**
     * Kept as a template and never executed itself, so it can be cloned for each attempt.
     */
    public final Call call;

    public ApiCall(final Call call) {
        this.call = call;
    }

    /**
     * Starts another attempt on the same ApiCall; the inner callbacks pass retryCount minus one.
     */
    public static void retryRequest(ApiCall call, final Callback2 callback, int retries) {
        call.enqueueWithRetry(callback, retries);
    }

    /**
     * Enqueue Retrofit call on a background thread
     * Enqueue with max of 2 retry attempts.
     */
    public void enqueue(final Callback2 callback) {
        // Two retries mean at most three attempts, run with counts 2, 1 and 0.
        enqueueWithRetry(callback, 2);
    }

    /**
     * Enqueue Retrofit call on a background thread
     * You can specify the number of retries for this call.
     *
     * @param retryCount Number of retry attempts before aborting and signaling failure to callback.
     */
    public final void enqueueWithRetry(final Callback2 callback, final int retryCount) {
        // A fresh result for every attempt, so no field carries over from an earlier failure.
        final LoadResult result = new LoadResult();
        if (call != null) {
            try {
                // A Retrofit Call can be executed only once, so each attempt enqueues a clone.
                call.clone().enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        result.success = response.isSuccessful();
                        // attempts receives the HTTP status code, for example 503.
                        result.attempts = response.code();
                        if (result.success) {
                            result.data = response.body();
                        }

                        // Any unsuccessful status, including 4xx, is retried while retries remain,
                        // and this attempt then reports nothing.
                        if (!result.success && retryCount > 0) {
                            retryRequest(ApiCall.this, callback, retryCount - 1);
                            return;
                        }

                        if (!result.success) {
                            // If the error body is missing or is not JSON matching ErrorModel, the
                            // exception is logged and message stays unset.
                            try {
                                Gson gson = new Gson();
                                ErrorModel data = gson.fromJson(
                                        response.errorBody().charStream(),
                                        ErrorModel.class
                                );
                                result.message = data.getMessage();
                                Logger2.debug("Api", "error message :" + data.getMessage());
                            } catch (Exception e) {
                                Logger2.error("Api", e.toString());
                            }
                            Logger2.error("Api", "success:" + result.success + " http code:" + response.code());
                        }

                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Logger2.error("Api", "fail e:" + t.toString());
                        // Transport failures follow the same retry rule; only the last one stores
                        // its Throwable in error.
                        if (retryCount > 0) {
                            retryRequest(ApiCall.this, callback, retryCount - 1);
                            return;
                        }
                        result.error = t;
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                });
            } catch (Exception e) {
                // Exceptions thrown while cloning or enqueuing are reported at once, without any
                // retry.
                result.error = e;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        } else {
            if (callback != null) {
                // A null call is reported as a NullPointerException in error, and only when there
                // is a callback to receive it.
                result.error = new NullPointerException();
                callback.onResult(result);
            }
        }
    }
}
