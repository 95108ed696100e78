/*
 * Callback that receives a changed string value together with an int id.
 */
package app.model;

public interface StringIntListener {
    void onChange(String value, int id);
}
