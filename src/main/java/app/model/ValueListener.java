/*
 * Callback that receives a single new int value through onValue.
 */
package app.model;

public interface ValueListener {
    void onValue(int newValue);
}
