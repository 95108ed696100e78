/*
 * Suspends a Continuation until a Play services Task finishes, then returns the Task's result. An
 * already finished task is handled at once: its exception is rethrown unchecked, a cancellation
 * becomes a CancellationException, and otherwise its result is returned. An unfinished task wraps
 * the continuation in a cancellable holder and registers a listener that resumes the holder with
 * the value or the failure, or cancels it. When a CancellationTokenSource is given, cancelling the
 * coroutine also cancels the token. The return value is either the result or the suspended marker.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import app.functions.Function1;

import app.coroutine.ContinuationHolder;
import app.coroutine.SuspendHandle;

import app.core.Result;

import app.core.Failure;

import app.core.Unit;

import app.continuation.Continuation;

import app.intrinsics.CoroutineSingletons;

import app.intrinsics.IntrinsicsHolder;

import app.debug.DebugProbes;

public abstract class TaskAwaitKt {
    /**
     * 等待必要Task完成，返回結果值若Task已完成，此方法直接返回result。
     *
     * @return 如task已完成則直接返回結果，否則方法將會暫停呼叫端，直到等待 task 完成
     */
    public static final Object await(Task task, Continuation continuation) {
        // No token is passed, so cancelling the caller is not forwarded to anything that produces
        // the task.
        return awaitInternal(task, null, continuation);
    }

    public static final Object awaitInternal(Task task, final CancellationTokenSource cancellationToken, Continuation continuation) {
        // The exception is checked before the cancelled flag, so a task that has an exception
        // always reports that exception.
        if (task.isComplete()) {
            Exception exception = task.getException();
            // sneakyThrow never returns; its RuntimeException return type only lets this line be
            // written as a throw statement.
            if (exception != null)
                throw sneakyThrow(exception);
            else if (task.isCanceled())
                throw new CancellationException("Task " + task + " was cancelled normally.");
            else
                return task.getResult();
        } else {
            ContinuationHolder holder = new ContinuationHolder(IntrinsicsHolder.intercepted(continuation), 1);
            SuspendHandle handle = holder;
            holder.initCancellability();
            // DirectExecutor runs the listener on whichever thread completes the task.
            task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {
                @Override
                public final void onComplete(Task task) {
                    Exception e = task.getException();
                    if (e == null) {
                        Result.Companion companion;
                        // A cancelled task without an exception cancels the holder instead of
                        // resuming it with a value.
                        if (task.isCanceled()) {
                            SuspendHandle.Companion.cancel(handle, null, 1, null);
                        } else {
                            Continuation target = handle;
                            Object value = task.getResult();
                            companion = Result.INSTANCE;
                            target.resumeWith(Result.make(value));
                        }
                    } else {
                        Continuation target = handle;
                        Result.Companion companion = Result.INSTANCE;
                        // A failed task resumes the caller with a failure that wraps the
                        // exception.
                        target.resumeWith(Result.make(Failure.make(e)));
                    }

                }
            });
            // The hook is attached only when a token exists, and it forwards the coroutine's
            // cancellation to cancellationToken.cancel().
            if (cancellationToken != null)
                holder.invokeOnCancellation(new Function1() {
                    public final void cancel(Throwable it) {
                        cancellationToken.cancel();
                    }

                    @Override
                    public Object invoke(Object throwable) {
                        this.cancel((Throwable) throwable);
                        return Unit.INSTANCE;
                    }
                });
            Object result = holder.getResult();
            // When the holder reports suspension, the caller receives the marker and is resumed
            // later by the listener.
            if (result == CoroutineSingletons.getCoroutineSuspended()) {
                DebugProbes.probeCoroutineSuspended(continuation);
            }

            return result;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
