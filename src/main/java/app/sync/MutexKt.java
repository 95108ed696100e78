/*
 * Creates MutexImpl instances, optionally locked from the start, and holds the shared marker
 * symbols used by the mutex code. The mask overload sets the flag to false before delegating.
 */
package app.sync;

import internal.Symbol;

public abstract class MutexKt {
    public static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");
    public static final Symbol NO_OWNER = new Symbol("NO_OWNER");

    // Default-argument bridge: bit 0 of the mask replaces the flag with false.
    public static Mutex createMutex(boolean locked, int mask, Object defaults) {
        if ((mask & 1) != 0) {
            locked = false;
        }

        return createMutex(locked);
    }

    public static final Mutex createMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    public static final Symbol getNoOwner() {
        return NO_OWNER;
    }
}
