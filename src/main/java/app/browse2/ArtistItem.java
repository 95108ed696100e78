/*
 * An artist content item whose sub type starts as ALBUM. trySetType accepts only ALBUM, TRACK or
 * ARTIST, and both the count limit and the identity check depend on that sub type.
 */
package app.browse2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ArtistItem extends ContentItem {
    public final List allowedTypes = Arrays.asList(
        ContentType.ALBUM,
        ContentType.TRACK,
        ContentType.ARTIST
    );

    public ArtistItem(String name) {
        super(name, ContentType.ARTIST);
        subType = ContentType.ALBUM;
    }

    /**
     * no more than 20 items when the sub type is ARTIST
     */
    @Override
    public int clampCount(int newCount) {
        // For example, 35 becomes 20 when the sub type is ARTIST and stays 35 when it is ALBUM or
        // TRACK.
        return subType == ContentType.ARTIST
            ? Math.min(newCount, 20)
            : newCount;
    }

    @Override
    public boolean isSameContent(ContentItem compareTo) {
        return (compareTo instanceof ArtistItem) &&
            TextUtils.equals(this.id, compareTo.id) &&
            subType == compareTo.subType;
    }

    /**
     * Any type outside allowedTypes is rejected and leaves subType unchanged, so a false return
     * means the previous sub type still applies.
     */
    public boolean trySetType(ContentType inAllowedTypes) {
        boolean allowed = allowedTypes.contains(inAllowedTypes);
        if (allowed) {
            subType = inAllowedTypes;
        }
        return allowed;
    }
}
