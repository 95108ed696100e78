package app.sync;

import kotlin.coroutines.Continuation;

/**
 * A lock that is taken and released with an optional owner token.
 */
public abstract interface Mutex {
  /**
   * Returns `true` when this mutex is locked.
   */
  public abstract boolean isLocked();

  /**
   * Tries to lock this mutex for the given owner.
   */
  public abstract boolean tryLock(Object owner);

  /**
   * Locks this mutex for the given owner.
   */
  public abstract Object lock(Object owner, Continuation continuation);

  /**
   * Releases the lock of this mutex.
   */
  public abstract void unlock(Object owner);

  /**
   * Default-argument bridges: bit 0 of the mask replaces the owner with null.
   */
  public abstract static class DefaultImpls {
    /**
     * Bridge for calls that leave out the owner. A non-null defaults value throws instead.
     */
    public static boolean tryLock(Mutex $this, Object owner, int mask, Object defaults) {
        if (defaults != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryLock");
        } else {
            // Mask 1 locks with a null owner. Mask 0 keeps the owner that was passed.
            if ((mask & 1) != 0) {
                owner = null;
            }
            return $this.tryLock(owner);
        }
    }

    /**
     * Same rule as tryLock: a non-null defaults value throws, and bit 0 unlocks with a null owner.
     */
    public static void unlock(Mutex $this, Object owner, int mask, Object defaults) {
        if (defaults != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
        } else {
            if ((mask & 1) != 0) {
                owner = null;
            }

            $this.unlock(owner);
        }
    }
  }
}
