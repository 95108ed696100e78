/*
 * An ARTIST browse request that can also stand for a group of releases, chosen either by release
 * type or by item type, with a numeric id kept in releaseId.
 */
package app.browse2;

public class ArtistGroup extends BrowseRequest {
    public ReleaseType releaseType;
    public long releaseId;

    public enum ReleaseType {
        EP_SINGLES("EPSANDSINGLES"), COMPILATIONS("COMPILATIONS");

        public final String label;

        /**
         * Returns a fresh array on each call, so callers may change it without touching the enum.
         */
        public static ReleaseType[] allTypes() {
            return new ReleaseType[]{EP_SINGLES, COMPILATIONS};
        }

        private ReleaseType(String str) {
            this.label = str;
        }

        public String getLabel() {
            return this.label;
        }
    }

    public ArtistGroup(String idString) {
        super(idString, BrowseType.ARTIST);
    }

    /**
     * A release-type group always lists albums, so itemType is forced to ALBUM here.
     */
    public ArtistGroup(int sortIndex, ReleaseType releaseType2, long releaseId) {
        super(sortIndex, BrowseType.ARTIST);
        this.releaseType = releaseType2;
        this.itemType = ItemType.ALBUM;
        this.releaseId = releaseId;
    }

    public ArtistGroup(int sortIndex, ItemType itemType, long trackCountId) {
        super(sortIndex, BrowseType.ARTIST);
        this.itemType = itemType;
        this.releaseId = trackCountId;
    }

    /**
     * A null name leaves the current name in place; returns this for chaining.
     */
    public ArtistGroup withName(String str) {
        if (str != null) {
            name = str;
        }
        return this;
    }
}
