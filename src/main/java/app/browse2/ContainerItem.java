/*
 * An album summary that owns a child list, empty at construction, and matches an AlbumRef only
 * when their trackCount values are equal.
 */
package app.browse2;

import java.util.ArrayList;

public class ContainerItem extends AlbumSummary {
    public ArrayList<MediaItem> children;

    public ContainerItem(String str, int trackCount) {
        super(str);
        this.trackCount = trackCount;
        this.children = new ArrayList<>();
    }

    public boolean matchesKey(AlbumRef albumRef) {
        return albumRef != null && this.trackCount == albumRef.trackCount;
    }
}
