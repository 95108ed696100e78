package app.model;

/**
 * Produces a value on demand; the result type is an unchecked Object.
 */
public interface ObjectBuilder {
    Object build();
}
