package app.resource3;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * Wraps one fixed value; the size is always 1, whatever the value holds.
 */
public abstract class ValueResource implements Resource {
    public final Object value;

    public ValueResource(Object value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        // Final, so no subclass can report a different size.
        return 1;
    }

    /**
     * Returns {@link Object#getClass()} of the wrapped value; subclasses may override it.
     */
    @Override
    public Class<?> getResourceClass() {
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    @Override
    public void recycle() {
        // do nothing by default.
    }
}
