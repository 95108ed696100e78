/*
 * Runs one Retrofit call asynchronously and retries it after HTTP errors or transport failures
 * until the retry budget is spent, then hands a LoadResult to the callback. execute starts with
 * maxRetries - 1 retries left, and each retry enqueues the same executor again with one fewer.
 */
package app.api.tidal;

import app.model.Callback2;
import app.model.LoadResult;

import util.log.Logger2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallExecutor {

    public final int maxRetries = 3;
    public final Call call;

    public CallExecutor(Call call) {
        this.call = call;
    }

    public void execute (Callback2 onLoad) {
        // With maxRetries at 3, count starts at 2, so the request is tried at most three times:
        // with counts 2, 1 and 0.
        enqueue (onLoad, maxRetries -1);
    }

    // count is the number of retries still left for this call
    public final void enqueue (Callback2 onLoad, int count) {

        final LoadResult result = new LoadResult();

        if (call != null) {
            try {
                // Enqueueing a clone keeps the stored call unexecuted, since a Retrofit Call can
                // run only once; each retry clones it again.
                call.clone().enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response) {
                        result.success = response.isSuccessful();
                        // attempts receives the HTTP status code, not a count of attempts.
                        result.attempts = response.code();
                        if (result.success) {
                            result.data = response.body();
                        }
                        // A result is delivered on success or once count reaches 0; an earlier
                        // failed result is dropped, and the next attempt builds a new LoadResult.
                        if (result.success || (count <= 0)) {
                            if (!result.success && (count <= 0)) {
                                Logger2.log("Api", "success:" + result.success + " http code:" + response.code());
                            }
                            result.state = response.headers();
                            if (onLoad != null) {
                                onLoad.onResult(result);
                            }
                        }
                        else {
                            retry(CallExecutor.this, onLoad, count -1);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable e) {
                        Logger2.log("Api", "fail e:" + e.toString());
                        if (count <= 0) {
                            result.error = e;
                            if (onLoad != null) {
                                onLoad.onResult(result);
                            }
                        }
                        else {
                            retry(CallExecutor.this, onLoad, count - 1);
                        }
                    }
                });
            }
            catch (Exception e) {
                // An exception thrown while cloning or enqueueing is reported straight away, with
                // no retry.
                result.error = e;
                if (onLoad != null) {
                    onLoad.onResult(result);
                }
            }
        }
        else {
            // With no call and no callback, nothing happens at all.
            if (onLoad != null) {
                result.error = new NullPointerException();
                onLoad.onResult(result);
            }
        }
    }

    public static void retry (CallExecutor call, Callback2 onLoad, int attempts) {
        call.enqueue(onLoad, attempts);
    }

}
