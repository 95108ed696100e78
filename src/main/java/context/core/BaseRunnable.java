/*
 * Abstract Runnable that adds no members, so subclasses must still supply run.
 */
package context.core;

public abstract class BaseRunnable implements Runnable {
}
