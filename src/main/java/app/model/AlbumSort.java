/*
 * Two album sort orders, name and year, each tied to a fixed integer code (0 and 1); fromCode
 * turns a code back into its constant by scanning all constants.
 */
package app.model;

public enum AlbumSort {
    ALBUM_NAME(0),
    ALBUM_YEAR(1);

    public int code;

    public static AlbumSort[] all() {
        return new AlbumSort[] {
                ALBUM_NAME, ALBUM_YEAR,
        };
    }

    AlbumSort(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AlbumSort fromCode(int code) {
        for (AlbumSort albumSort: AlbumSort.values()) {
            if (albumSort.getCode() == code) {
                return albumSort;
            }
        }
        // Any code other than 0 or 1 returns null, so callers must check the result.
        return null;
    }
}
