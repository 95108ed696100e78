/*
 * A playlist content item whose sub type is PLAYLIST or MY_PLAYLIST and starts as PLAYLIST; its
 * identity check ignores the sub type and compares ids of PlaylistItem2 instances only.
 */
package app.browse2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class PlaylistItem2 extends ContentItem {
    public final List allowedTypes = Arrays.asList(
        ContentType.PLAYLIST,
        ContentType.MY_PLAYLIST
    );

    public PlaylistItem2(String name) {
        super(name, ContentType.PLAYLIST);
        subType = (ContentType)allowedTypes.get(0);
    }

    @Override
    public boolean isSameContent(ContentItem compareTo) {
        return (compareTo instanceof PlaylistItem2) &&
            TextUtils.equals(this.id, compareTo.id);
    }

    public String playlistId;

    /**
     * Returns false and keeps the current sub type for any type outside allowedTypes.
     */
    public boolean trySetType(ContentType inAllowedTypes) {
        boolean allowed = allowedTypes.contains(inAllowedTypes);
        if (allowed) {
            subType = inAllowedTypes;
        }
        return allowed;
    }
}
