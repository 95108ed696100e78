package context.core;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ThreadLocalStorage extends Context2.ContextStorage {

    public static final Logger logger = Logger.getLogger(ThreadLocalStorage.class.getName());

    public static final ThreadLocal<Context2> storage = new ThreadLocal<Context2>();

    @Override
    public Context2 current() {
        Context2 current = storage.get();
          if (current == null) {
              // the empty context is stored as null
              current = Context2.EMPTY;
          }
        return current;
    }

    @Override
    public void detach(Context2 toDetach, Context2 toRestore) {
        // A mismatch is only logged; the restore below still happens.
        if (current() != toDetach)
            logger.log(Level.SEVERE, "Context was not attached when detaching", new Throwable().fillInStackTrace());

        // EMPTY is stored as null, matching current, so the thread local holds no reference.
        if (toRestore != Context2.EMPTY) {
            storage.set(toRestore);
        } else {
            storage.set(null);
        }
    }

    @Override
    public Context2 attach(Context2 argsToAttach) {
        // The previous context is returned so the caller can pass it to detach later.
        Context2 oldContext = this.current();
        storage.set(argsToAttach);
        return oldContext;
    }

}
