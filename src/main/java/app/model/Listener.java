package app.model;

/**
 * Paired callbacks; implementations receive onStart and onStop with no arguments.
 */
public interface Listener {
    void onStart();
    void onStop();
}
