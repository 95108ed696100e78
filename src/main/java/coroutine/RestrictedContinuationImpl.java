/*
 * Base for Kotlin continuations limited to EmptyCoroutineContext.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Base continuation for restricted suspension; only EmptyCoroutineContext is allowed.
 */
public abstract class RestrictedContinuationImpl extends ContinuationImpl {
    public RestrictedContinuationImpl(Continuation completion) {
        super(completion);
        // A null completion skips the check.
        if (completion != null) {
            if (completion.getContext() != EmptyCoroutineContext.INSTANCE) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
        }

    }

    /**
     * Ignores the completion's context, so this stays empty even when the completion is null.
     */
    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
