/*
 * Describes one browse query: a BrowseType chooses the kind of listing, an optional ItemType names
 * what is listed, and the search term, filter and sort keys refine it. The nested enums map their
 * constants to integer codes or string tokens and back, returning null for unknown input. Two
 * static tables give each sort key its default direction and each item type the sort keys it
 * offers. Pinned requests carry a position instead of a name, and copyFromRequest duplicates a
 * request with its own list of sort keys.
 */
package app.browse2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Requested browse info to find.
 */
public class BrowseRequest extends MediaContainer {

    /**
     * Item kinds carry integer codes 0 to 5 in declaration order; getCode and fromCode convert
     * between constant and code, and allValues lists the same six constants.
     */
    public enum ItemType {
        PLAYLIST (0),
        ARTIST (1),
        ALBUM (2),
        TRACK (3),
        USER_PLAYLIST (4),
        PLAYLIST_TRACK (5);

        public final int _code;

        ItemType(int code) {
            _code = code;
        }

        public static  ItemType[] allValues() {
            return new ItemType[] {PLAYLIST, ARTIST, ALBUM, TRACK, USER_PLAYLIST, PLAYLIST_TRACK};
        }

        /**
         * A linear scan over values(): an unknown code such as 9 returns null rather than
         * throwing, so callers must check the result.
         */
        public static ItemType fromCode(int code) {
            for (ItemType v : values()) {
                if (v.getCode() == code) {
                    return v;
                }
            }
            return null;
        }

        public int getCode() {
            return _code;
        }
    }

    /**
     * Returns this, so a request can be created and given its item type in one expression.
     */
    public BrowseRequest withItemType(ItemType itemType) {
        this.itemType = itemType;
        return this;
    }

    public ItemType itemType;

    /**
     * Browse kinds are coded 0 to 7 in declaration order and follow the same allValues, fromCode
     * and getCode pattern.
     */
    public enum BrowseType {
        GENERAL(0),
        SEARCH(1),
        USER_FAVORITES(2),
        MIX (3),
        PLAYLIST (4),
        ARTIST (5),
        ALBUM (6),
        RELATED (7);

        public final int _code;

        BrowseType(int code) {
            _code = code;
        }

        public static  BrowseType[] allValues() {
            return new BrowseType[] {GENERAL, SEARCH, USER_FAVORITES, MIX, PLAYLIST, ARTIST, ALBUM, RELATED};
        }

        /**
         * An unknown code returns null.
         */
        public static BrowseType fromCode(int code) {
            for (BrowseType v : values()) {
                if (v.getCode() == code) {
                    return v;
                }
            }
            return null;
        }

        public int getCode() {
            return _code;
        }
    }

    /**
     * Each sort key carries the string token that getValue returns.
     */
    public enum SortKey {
        ORDER_DATE ("DATE"),
        ORDER_NAME ("NAME"),
        ORDER_ARTIST ("ARTIST"),
        ORDER_RELEASE_DATE ("RELEASE_DATE"),
        ORDER_ALBUM ("ALBUM"),
        ORDER_LENGTH ("LENGTH"),
        ORDER_NULL ("NULL");

        public final String _value;

        SortKey(String value) {
            _value = value;
        }

        public static  SortKey[] allValues() {
            return new SortKey[] {ORDER_DATE, ORDER_NAME, ORDER_ARTIST, ORDER_RELEASE_DATE, ORDER_ALBUM, ORDER_LENGTH, ORDER_NULL};
        }

        /**
         * Matching is exact and case-sensitive: "NAME" gives ORDER_NAME, while "name", null or an
         * unknown token gives null.
         */
        public static SortKey fromValue(String value) {
            for (SortKey v : values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }
            return null;
        }

        public String getValue() {
            return _value;
        }
    }

    public enum SortDirection {
        ORDER_ASC ("ASC"),
        ORDER_DESC ("DESC");

        public final String _value;

        SortDirection(String value) {
            _value = value;
        }

        public static SortDirection[] allValues() {
            return new SortDirection[] {ORDER_ASC, ORDER_DESC};
        }

        /**
         * Uses the same exact matching as SortKey.fromValue: only "ASC" and "DESC" map to a
         * constant, and anything else gives null.
         */
        public static SortDirection fromValue(String value) {
            for (SortDirection v : values()) {
                if (v.getValue().equals(value)) {
                    return v;
                }
            }
            return null;
        }

        public String getValue() {
            return _value;
        }
    }

    /**
     * Specify the type of container to create.
     */
    public BrowseRequest.BrowseType browseType;

    /**
     * Specify the query of the request.
     */
    public String searchTerm;

    /**
     * Optional sub-title of the container.
     */
    public String subtitle;

    /**
     * Optional filter.
     */
    public String filter;

    /**
     * Optional sort keys.
     */
    public ArrayList sortKeys;

    /**
     * Default direction for each sort key: date, release date and length descend, while name,
     * artist, album and ORDER_NULL ascend.
     */
    public static final Map defaultDirections = new HashMap() {{
        put(SortKey.ORDER_DATE, SortDirection.ORDER_DESC);
        put(SortKey.ORDER_NAME, SortDirection.ORDER_ASC);
        put(SortKey.ORDER_ARTIST, SortDirection.ORDER_ASC);
        put(SortKey.ORDER_RELEASE_DATE, SortDirection.ORDER_DESC);
        put(SortKey.ORDER_ALBUM, SortDirection.ORDER_ASC);
        put(SortKey.ORDER_LENGTH, SortDirection.ORDER_DESC);
        put(SortKey.ORDER_NULL, SortDirection.ORDER_ASC);
    }};

    /**
     * Sort keys offered for each item type. PLAYLIST, ARTIST and USER_PLAYLIST offer date and name
     * only, and ALBUM adds artist and release date. TRACK and PLAYLIST_TRACK add album, artist and
     * length, and only PLAYLIST_TRACK starts with ORDER_NULL.
     */
    public static final Map sortKeysByItemType = new HashMap() {{
        put(BrowseRequest.ItemType.PLAYLIST, Arrays.asList(SortKey.ORDER_DATE, SortKey.ORDER_NAME));
        put(BrowseRequest.ItemType.ARTIST, Arrays.asList(SortKey.ORDER_DATE, SortKey.ORDER_NAME));
        put(BrowseRequest.ItemType.ALBUM, Arrays.asList(SortKey.ORDER_DATE, SortKey.ORDER_NAME, SortKey.ORDER_ARTIST, SortKey.ORDER_RELEASE_DATE));
        put(BrowseRequest.ItemType.TRACK, Arrays.asList(SortKey.ORDER_DATE, SortKey.ORDER_NAME, SortKey.ORDER_ALBUM, SortKey.ORDER_ARTIST, SortKey.ORDER_LENGTH));
        put(BrowseRequest.ItemType.USER_PLAYLIST, Arrays.asList(SortKey.ORDER_DATE, SortKey.ORDER_NAME));
        put(BrowseRequest.ItemType.PLAYLIST_TRACK, Arrays.asList(SortKey.ORDER_NULL, SortKey.ORDER_DATE, SortKey.ORDER_NAME, SortKey.ORDER_ALBUM, SortKey.ORDER_ARTIST, SortKey.ORDER_LENGTH));
    }};

    public long cacheTime;

    public BrowseRequest() {
    }

    /**
     * Creates a general request with the specified name and search term.
     */
    public BrowseRequest(String name, String term) {
        this.name = name;
        this.searchTerm = term;
        this.browseType = BrowseRequest.BrowseType.GENERAL;
    }

    /**
     * Creates a request with the specified name and custom browse type.
     */
    public BrowseRequest(String name, BrowseRequest.BrowseType browseType) {
        this.name = name;
        this.browseType = browseType;
    }

    /**
     * Creates a pinned request without a name.
     */
    public BrowseRequest(int id, BrowseRequest.BrowseType type) {
        name = null;
        this.browseType = type;
        this.isPinned = true;
        this.position = id;
    }

    /**
     * Creates a general request with the specified name, search term and subtitle.
     */
    public BrowseRequest(String name, String term, String subtitle) {
        this.name = name;
        this.searchTerm = term;
        this.subtitle = subtitle;
        this.browseType = BrowseType.GENERAL;
    }

    /**
     * Creates a pinned copy of the given request without a name.
     */
    public BrowseRequest(
        int id,
        BrowseRequest.ItemType type,
        BrowseRequest request
    ) {
        // The request is copied first and the fields are overridden afterwards. This way the name,
        // position, pinned flag and item type always come from the arguments rather than from the
        // source request, and artistName is cleared as well.
        copyFromRequest(request);

        this.name = null;
        this.position = id;
        this.isPinned = true;

        this.itemType = type;
        this.artistName = null;
    }

    /**
     * shallow copy
     */
    public void copyFromRequest(BrowseRequest other) {
        // super.copyFrom resolves to MediaContainer.copyFrom, so the MediaItem and container
        // fields, such as position and isPinned, are copied before the request fields.
        super.copyFrom(other);

        browseType = other.browseType;
        itemType = other.itemType;

        searchTerm = other.searchTerm;
        subtitle = other.subtitle;
        filter = other.filter;

        cacheTime = other.cacheTime;

        // An empty list collapses to null, so after a copy sortKeys is either null or a non-empty
        // list of its own. The key objects themselves are shared with the source.
        if (other.sortKeys == null || other.sortKeys.isEmpty()) {
            sortKeys = null;
        } else {
            sortKeys = new ArrayList<>(other.sortKeys);
        }
    }
}
