/*
 * Runs a deferred Retrofit request asynchronously with retries and reports one LoadResult to the
 * caller's callback. The builder is invoked on every attempt, so each retry gets a fresh Call.
 * execute counts retries down and re-enters itself through retryRequest on network failure, on an
 * unsuccessful status, or when the shared AppConfig error handler asks for it.
 */
package brivalor.api;

import java.io.IOException;

import util.log.Logger2;

import app.model.Callback2;
import app.model.LoadResult;
import app.model.ObjectBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.core.AppConfig;

public class ApiCall {
    /**
     * Holds a builder rather than a Call because a Retrofit Call can only be enqueued once.
     */
    public final ObjectBuilder callBuilder;
    public final int maxRetries = 3;
    public final boolean retryEnabled = true;


    public ApiCall(ObjectBuilder builder) {
        this.callBuilder = builder;
    }

    public void enqueue(Callback2 result) {
        // Starts with two retries left; repeated network failures go 2 → 1 → 0, which makes three
        // attempts before the error is delivered.
        execute(result, 2);
    }

    public final void execute(Callback2 result, int retries) {
        final LoadResult loadResult = new LoadResult();
        // A missing builder or a null Call is reported as a NullPointerException in the result
        // instead of being thrown.
        if (this.callBuilder == null) {
            if (result != null) {
                loadResult.error = new NullPointerException();
                result.onResult(loadResult);
            }
            return;
        }
        Call call = (Call) this.callBuilder.build();
        if (call == null) {
            if (result != null) {
                loadResult.error = new NullPointerException();
                result.onResult(loadResult);
            }
            return;
        }
        // The token is read before sending, so the error handler gets the one this attempt was
        // made with even if it changes before the response arrives.
        String key = AppConfig.getInstance().getAccessToken();
        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable e) {
                    Logger2.error("Api", "fail e:" + e.toString());
                    // 網絡失敗時啟動重試
                    if (retries > 0) {
                        retryRequest(ApiCall.this, result, retries - 1);  // 重試
                    } else {
                        loadResult.error = e;
                        if (result != null) {
                            result.onResult(loadResult);
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    loadResult.success = response.isSuccessful();
                    // Holds the HTTP status code, which is passed to the error handler below.
                    loadResult.attempts = response.code();
                    if (loadResult.success) {
                        loadResult.data = response.body();
                    }
                    String str;
                    // retryEnabled is a final true, so every unsuccessful status consults the
                    // error handler.
                    if (!loadResult.success && isRetryEnabled(ApiCall.this)) {
                        try {
                            if (response.errorBody() != null) {
                                str = response.errorBody().string();
                            } else {
                                str = null;
                            }
                            AppConfig app = AppConfig.getInstance();
                            // When the handler returns true it owns the outcome: its callback
                            // either retries or delivers, and the return below keeps the result
                            // from being delivered twice. False falls through to the plain retry.
                            if (app.handleErrorResponse(key, loadResult.attempts, str, isRetry -> {
                                // 如果 isRetry 為 true，則重試，否則回傳結果
                                if (isRetry) {
                                    retryRequest(ApiCall.this, result, retries - 1);  // 重試
                                } else {
                                    if (result != null) {
                                        result.onResult(loadResult);
                                    }
                                }
                            })) {
                                return; // 錯誤已由回呼處理，終止後續執行
                            }
                        } catch (IOException e) {
                            // A failed read of the error body is only printed, and control falls
                            // through to the ordinary retry or delivery.
                            e.printStackTrace();
                        }
                    }

                    // 如果未成功且還有重試次數，則進行重試
                    if (!loadResult.success && retries > 0) {
                        retryRequest(ApiCall.this, result, retries - 1);  // 重試
                        return;
                    }

                    // 回傳結果
                    loadResult.state = response.headers();
                    if (!loadResult.success) {
                        Logger2.error("Api", "success:" + loadResult.success + " http code:" + response.code());
                    }
                    if (result != null) {
                        result.onResult(loadResult);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously by enqueue are reported as the result's error.
            loadResult.error = e;
            if (result != null) {
                result.onResult(loadResult);
            }
        }
    }

    // 重試方法
    public static void retryRequest(ApiCall apiCall, Callback2 result, int retries) {
        apiCall.execute(result, retries);
    }

    public static boolean isRetryEnabled(ApiCall apiCall) {
        return apiCall.retryEnabled;
    }

}
