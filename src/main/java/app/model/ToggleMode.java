/*
 * On, off and auto modes coded 0, 1 and 2, listed in that order by all.
 */
package app.model;

public enum ToggleMode {
    ON(0),
    OFF(1),
    AUTO(2);

    public int code;

    ToggleMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ToggleMode[] all() {
        return new ToggleMode[] {ON, OFF, AUTO};
    }
}
