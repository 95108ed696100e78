/*
 * Two modes, filter and find, with codes 0 and 1; all lists both in that order.
 */
package app.model;

public enum FilterMode {
    FILTER(0),
    FIND(1);

    public int code;

    FilterMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static FilterMode[] all() {
        return new FilterMode[] {FILTER, FIND};
    }
}
