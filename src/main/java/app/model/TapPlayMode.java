/*
 * Three tap-to-play-with-album modes, full, auto and off, with final codes 0 to 2, listed in that
 * order by all.
 */
package app.model;

public enum TapPlayMode {
    TAP_PLAY_WITH_ALBUM_FULL(0),
    TAP_PLAY_WITH_ALBUM_AUTO(1),
    TAP_PLAY_WITH_ALBUM_OFF(2);

    public final int code;

    TapPlayMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static TapPlayMode[] all() {
        return new TapPlayMode[] {
            TAP_PLAY_WITH_ALBUM_FULL,
            TAP_PLAY_WITH_ALBUM_AUTO,
            TAP_PLAY_WITH_ALBUM_OFF,
        };
    }
}
