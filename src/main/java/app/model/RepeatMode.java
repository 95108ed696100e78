/*
 * Three repeat modes, NONE, REPEAT1 and REPEAT, coded 0 to 2; fromCode maps a code back to its
 * mode, and all lists them in code order.
 */
package app.model;

public enum RepeatMode {
    NONE(0),
    REPEAT1(1),
    REPEAT(2);

    public final int code;

    RepeatMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static RepeatMode fromCode(int code) {
        for (RepeatMode mode: values()) {
            if (mode.getCode() == code) {
                return mode;
            }
        }
        // Codes outside 0 to 2 return null rather than NONE.
        return null;
    }

    public static RepeatMode[] all() {
        return new RepeatMode[] { NONE, REPEAT1, REPEAT, };
    }
}
