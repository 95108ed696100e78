/*
 * Base for typed content entries: contentType says what an item is, subType refines it, and
 * isSameContent decides whether two entries show the same content. ContentType maps each kind to a
 * fixed integer code, and browseableTypes is a fixed list of six of those kinds. The name
 * constructor makes a non-local item, and the int constructor makes a local one that keeps the
 * number in count. Subclasses override clampCount and isSameContent.
 */
package app.browse2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ContentItem extends BaseItem {

    public enum ContentType {
        ALBUM (1),
        ARTIST (2),
        PLAYLIST (3),
        TRACK (4),
        CATEGORY (11),
        SEARCH (12),
        CHARTS (101),
        CATEGORIES (102),
        NEW_PLAYLISTS (103),
        FEATURED_PLAYLISTS (104),
        DAILY_RECOMMENDED (105),
        RADIO (106),
        MY_MUSIC (107),
        MY_PLAYLIST (108),
        FAV_TRACKS (109),
        COLLECTED_PLAYLISTS (110),
        COLLECTED_ALBUMS (111),
        CHILDREN_CATEGORIES (200),
        CHILDREN_SUB_CATEGORIES (201),
        SUGGESTED_TRACK (202);

        public final int _code;

        ContentType(int code) {
            _code = code;
        }

        public static ContentType[] allValues() {
            return new ContentType[] {
                ALBUM, ARTIST, PLAYLIST, TRACK, CATEGORY,
                SEARCH,
                CHARTS, CATEGORIES, NEW_PLAYLISTS,
                FEATURED_PLAYLISTS, DAILY_RECOMMENDED, RADIO,
                MY_MUSIC, MY_PLAYLIST, FAV_TRACKS,
                COLLECTED_PLAYLISTS, COLLECTED_ALBUMS,
                CHILDREN_CATEGORIES, CHILDREN_SUB_CATEGORIES,
                SUGGESTED_TRACK
            };
        }

        /**
         * Codes are not contiguous, so a value such as 5 or 0 matches no constant and returns
         * null.
         */
        public static ContentType fromCode(int code) {
            for (ContentType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return null;
        }

        public int getCode() {
            return _code;
        }
    }

    public static final List browseableTypes = Arrays.asList(
        ContentType.CATEGORY,
        ContentType.CATEGORIES,
        ContentType.RADIO,
        ContentType.FEATURED_PLAYLISTS,
        ContentType.CHILDREN_CATEGORIES,
        ContentType.CHILDREN_SUB_CATEGORIES
    );

    /**
     * A null item counts as empty and any item that is not a ContentItem as non-empty; a
     * ContentItem is empty only when its contentType is null.
     */
    public static boolean isEmptyItem(MediaItem item) {
        if (item == null) {
            return true;
        }

        if (!(item instanceof ContentItem)) {
            return false;
        }

        return ((ContentItem) item).contentType == null;
    }
    public ContentType contentType;
    public ContentType subType;
    public String searchQuery;
    public String thumbnail;

    public ContentItem(String name, ContentType type) {
        this.name = name;
        isLocal = false;
        contentType = type;
    }

    /**
     * Marks the item local and stores the int in count, leaving the name null.
     */
    public ContentItem(int local, ContentType type) {
        this.name = null;
        isLocal = true;
        count = local;
        contentType = type;
    }

    /**
     * The default keeps the count unchanged; subclasses such as ArtistItem override it to cap the
     * value.
     */
    public int clampCount(int newCount) {
        return newCount;
    }

    /**
     * Items of different content types never match. ALBUM, PLAYLIST, CATEGORY and SUGGESTED_TRACK
     * compare ids null-safely; ARTIST compares sub type and id; SEARCH compares sub type and
     * query. Every other kind matches on sub type alone, so two CHARTS items with equal sub types
     * count as the same whatever their ids.
     */
    public boolean isSameContent(ContentItem compareTo) {
        if (compareTo == null || contentType != compareTo.contentType) {
            return false;
        }

        if (contentType == ContentType.ALBUM ||
            contentType == ContentType.PLAYLIST ||
            contentType == ContentType.CATEGORY ||
            contentType == ContentType.SUGGESTED_TRACK) {
            return TextUtils.equals(this.id, compareTo.id);
        }

        if (contentType == ContentType.ARTIST) {
            return  (this.subType == compareTo.subType) &&
                TextUtils.equals(this.id, compareTo.id);
        }

        if (contentType == ContentType.SEARCH) {
            return  (this.subType == compareTo.subType) &&
                TextUtils.equals(this.searchQuery, compareTo.searchQuery);
        }

        return  (this.subType == compareTo.subType);
    }

    public void copyContentFrom(ContentItem other) {
        // copyBaseFrom copies the MediaItem and BaseItem fields before the content fields are set.
        copyBaseFrom(other);
        this.contentType = other.contentType;
        this.subType = other.subType;
        this.searchQuery = other.searchQuery;
        this.thumbnail = other.thumbnail;
    }
}
