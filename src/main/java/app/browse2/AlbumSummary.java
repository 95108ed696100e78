/*
 * An ALBUM browse request built from an id, carrying rank and sequence fields.
 */
package app.browse2;

public class AlbumSummary extends BrowseRequest {
    public int rank;
    public String artistName2;
    public long sequence;

    public AlbumSummary(String id) {
        super(id, BrowseType.ALBUM);
    }
}
