/*
 * Four display brightness levels coded from 0 (bright) to 3 (off), which all returns in code
 * order.
 */
package app.model;

public enum DisplayBrightness {
    BRIGHT(0),
    NORMAL(1),
    DIM(2),
    OFF(3);

    public int code;

    DisplayBrightness(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static DisplayBrightness[] all() {
        return new DisplayBrightness[] {BRIGHT, NORMAL, DIM, OFF};
    }
}
