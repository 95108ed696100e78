package app.model;

/**
 * Produces a value on demand.
 */
public interface ObjectBuilder<T> {
    T build();
}
