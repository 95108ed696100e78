package app.model;

/**
 * Receives a boolean result or state (success, enabled, on/off).
 */
public interface BooleanCallback {
    void onResult(boolean value);
}
