/*
 * A MediaItem copy that also carries a list position; copyOf returns null for null input, and
 * withPosition returns this for chaining.
 */
package app.browse2;

public class IndexedEntry extends MediaItem {
    public int position;

    public static IndexedEntry copyOf(MediaItem mediaItem) {
        if (mediaItem != null) {
            IndexedEntry indexedEntry = new IndexedEntry();
            indexedEntry.copyFrom(mediaItem);
            return indexedEntry;
        }
        return null;
    }

    public IndexedEntry withPosition(int pos) {
        this.position = pos;
        return this;
    }
}
