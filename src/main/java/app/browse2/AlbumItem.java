/*
 * An album content item whose identity check accepts only other AlbumItem instances with the same
 * id.
 */
package app.browse2;

import android.text.TextUtils;

public class AlbumItem extends ContentItem {

    public AlbumItem(String name) {
        super(name, ContentType.ALBUM);
    }

    @Override
    public boolean isSameContent(ContentItem compareTo) {
        return (compareTo instanceof AlbumItem) &&
            TextUtils.equals(this.id, compareTo.id);
    }
}
