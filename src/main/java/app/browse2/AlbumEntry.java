/*
 * Holds an album entry's extra fields on top of RequestBase and converts album ids to and from the
 * album/get?album_id= request path. copyFrom copies the base fields first and adds its own fields
 * only when the source is also an AlbumEntry.
 */
package app.browse2;

import android.text.TextUtils;

public class AlbumEntry extends RequestBase {
    public long trackId;

    public String coverUrl2;
    public boolean explicit;
    public long playlistTrackId;
    public String subtitle;
    public String artwork;

    public AlbumEntry(String str) {
        this.name = str;
    }

    /**
     * Strips the 19-character prefix, so "album/get?album_id=42" gives "42"; null, empty or
     * unprefixed input comes back unchanged.
     */
    public static String fromAlbumUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.startsWith("album/get?album_id=") ? str.substring(19) : str;
    }

    /**
     * Adds the prefix only when it is absent, so applying this twice gives the same path; null or
     * empty input is returned as is.
     */
    public static String toAlbumUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (str.startsWith("album/get?album_id=")) {
            return str;
        }
        return "album/get?album_id=" + str;
    }

    @Override
    public void copyFrom(MediaItem mediaItem) {
        super.copyFrom(mediaItem);
        if (mediaItem instanceof AlbumEntry) {
            AlbumEntry albumEntry = (AlbumEntry) mediaItem;
            this.trackId = albumEntry.trackId;
            this.playlistTrackId = albumEntry.playlistTrackId;
            this.coverUrl2 = albumEntry.coverUrl2;
            this.explicit = albumEntry.explicit;
            this.subtitle = albumEntry.subtitle;
            this.artwork = albumEntry.artwork;
        }
    }
}
