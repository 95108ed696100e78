/*
 * Five color themes coded 0 to 4; fromCode turns a stored code back into a theme, and all lists
 * them in code order.
 */
package app.model;

public enum Theme {
    LIGHT(0),
    DARK(1),
    WHITE(2),
    BLACK(3),
    AMBER(4);

    public final int code;

    Theme(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static Theme fromCode(int code) {
        for (Theme theme: values()) {
            if (theme.getCode() == code) {
                return theme;
            }
        }
        // Codes outside 0 to 4 return null, not a default theme.
        return null;
    }

    public static Theme[] all() {
        return new Theme[] {
            LIGHT, DARK, WHITE, BLACK, AMBER,
        };
    }
}
