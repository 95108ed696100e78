/*
 * Builds a queue entry from a media item and compares two entries by stream service, names and
 * ids. A null source yields an empty entry, and empty entries match each other and null.
 */
package app.browse2;

import android.text.TextUtils;

import java.util.ArrayList;

public class QueueItem extends MediaItem {
    public boolean empty;

    public boolean isEmpty() {
        return empty;
    }

    public QueueItem(MediaItem media) {
        if (media == null) {
            empty = true;
            return;
        }
        // The album name serves as name and the title as id; these are the two fields isSameItem
        // compares last.
        name = media.albumName;
        id = media.title;
        albumName = media.albumName;
        artistName = media.artistName;
        genres = new ArrayList<>();
        tags = new ArrayList<>();
        // Tags take precedence over genres: non-empty tags are copied into both lists, otherwise
        // the genres are, so both lists hold the same values.
        if (media.tags != null && !media.tags.isEmpty()) {
            genres.addAll(media.tags);
            tags.addAll(media.tags);
        } else if (media.genres != null && !media.genres.isEmpty()) {
            genres.addAll(media.genres);
            tags.addAll(media.genres);
        }
        coverUrl = media.coverUrl;
        sourceUrl = media.sourceUrl;
        sourceParam = media.sourceParam;
        empty = false;
    }

    /**
     * @return true if the two items represents the same one
     */
    public static boolean isSameItem(QueueItem left, QueueItem right) {
        if (left == null && right == null) {
            return true;
        }
        if (left == null) {
            return right.isEmpty();
        }
        if (right == null) {
            return left.isEmpty();
        }
        if (left.isEmpty() && right.isEmpty()) {
            return true;
        }
        if (left.isEmpty() || right.isEmpty()) {
            return false;
        }
        StreamService leftService = StreamService.fromUrl(left.sourceUrl, left.sourceParam);
        StreamService rightService = StreamService.fromUrl(right.sourceUrl, right.sourceParam);
        if (leftService != rightService) {
            return false;
        }
        if (leftService != StreamService.None) {
            if (!TextUtils.equals(left.artistName, right.artistName)) {
                return false;
            }
        }
        return TextUtils.equals(left.name, right.name) && TextUtils.equals(left.id, right.id);
    }
}
