/*
 * Three system UI display modes with no codes; all lists them in declaration order, matching
 * ordinal().
 */
package app.model;

public enum SystemUiMode {
    NORMAL_DISPLAY,
    HIDE_NAVIGATION_BAR,
    HIDE_STATUS_NAVIGATION_BAR;

    public static SystemUiMode[] all() {
        return new SystemUiMode[] {
            NORMAL_DISPLAY,
            HIDE_NAVIGATION_BAR,
            HIDE_STATUS_NAVIGATION_BAR,
        };
    }
}
