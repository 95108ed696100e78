/*
 * Three artwork display choices, title, album art and none, coded 0 to 2 and listed in code order
 * by all.
 */
package app.model;

public enum ArtworkMode {
    TITLE(0),
    ALBUM_ART(1),
    NONE(2);

    public int code;
    ArtworkMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ArtworkMode[] all() {
        return new ArtworkMode[]{TITLE, ALBUM_ART, NONE};
    }
}
