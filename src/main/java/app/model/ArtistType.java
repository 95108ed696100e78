/*
 * Two artist kinds, album artist and song artist, with codes 0 and 1; all returns them in that
 * order.
 */
package app.model;

public enum ArtistType {
    ALBUM_ARTIST(0),
    SONG_ARTIST(1);

    public int code;
    ArtistType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ArtistType[] all() {
        return new ArtistType[] {
            ALBUM_ARTIST, SONG_ARTIST,
        };
    }
}
