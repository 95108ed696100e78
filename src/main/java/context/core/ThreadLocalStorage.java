/*
 * Per-thread storage for gRPC Context, with each thread's attached context held in one static
 * ThreadLocal. doAttach swaps in a new context and returns the previous one, which the caller
 * later passes back to detach as toRestore. current maps an empty slot to Context.ROOT. detach
 * logs a SEVERE stack trace when the context being detached is not the current one, but restores
 * anyway.
 */
package context.core;

import io.grpc.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ThreadLocalStorage extends Context.Storage {

    public static final Logger logger = Logger.getLogger(ThreadLocalStorage.class.getName());

    public static final ThreadLocal<Context> storage = new ThreadLocal<Context>();

    @Override
    public Context current() {
        Context current = storage.get();
          if (current == null) {
              // the empty context is stored as null
              current = Context.ROOT;
          }
        return current;
    }

    @Override
    public void detach(Context toDetach, Context toRestore) {
        if (current() != toDetach)
            logger.log(Level.SEVERE, "Context was not attached when detaching", new Throwable().fillInStackTrace());

        // ROOT is stored as null, matching current, so the thread local holds no reference.
        if (toRestore != Context.ROOT) {
            storage.set(toRestore);
        } else {
            storage.set(null);
        }
    }

    @Override
    public Context doAttach(Context argsToAttach) {
        Context oldContext = this.current();
        // Unlike detach, no ROOT-to-null mapping happens here, but current returns ROOT either
        // way.
        storage.set(argsToAttach);
        return oldContext;
    }

}
