/*
 * Forwards a three-argument call to MutexImpl.select on the held mutex, with a null owner and the
 * second and third arguments.
 */
package app.sync;

import app.functions.Function3;

public final class SelectFunction implements Function3 {
    public final MutexImpl mutex;

    public SelectFunction(MutexImpl mutex) {
        this.mutex = mutex;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        com.bumptech.glide.b_2.a(first);
        return MutexImpl.select(mutex, null, second, third);
    }
}
