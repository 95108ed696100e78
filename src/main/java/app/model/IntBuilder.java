/*
 * Callback that produces an int on demand through its single build method.
 */
package app.model;

public interface IntBuilder {
    int build();
}
