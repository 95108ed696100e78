/*
 * An album reference container with static helpers that convert between a numeric album id and an
 * "albums/<id>" uri string.
 */
package app.browse2;

import android.text.TextUtils;

public class AlbumRef extends MediaContainer {
    public boolean isStreamable;
    public int trackCount2;
    public String albumTitle;
    public long albumId;
    public String artistName3;

    public AlbumRef(String name) {
        this.name = name;
    }

    public static String toUri(Long albumId) {
        // A null id gives a null uri instead of the text "albums/null".
        return albumId == null ? null : "albums/" + albumId;
    }

    /**
     * Returns -1 for an empty uri, a uri without the "albums/" prefix, or a suffix that is not a
     * number. For example, "albums/42" gives 42, and "albums/x" prints the parse error and gives
     * -1.
     */
    public static long parseAlbumId(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return -1L;
        }

        if (uri.startsWith("albums/")) {
            try {
                String id = uri.substring("albums/".length());
                return Long.parseLong(id);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1L;
    }
}
