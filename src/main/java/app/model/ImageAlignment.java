/*
 * Two image alignment choices, center and edge, coded 0 and 1 and listed in that order by all.
 */
package app.model;

public enum ImageAlignment {
    CENTER(0),
    EDGE(1),;

    public int code;

    ImageAlignment(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ImageAlignment[] all() {
        return new ImageAlignment[] {CENTER, EDGE,};
    }
}
