package app.browse2;

public class PlaylistItem extends BrowseRequest2 {

    public PlaylistItem(String str) {
        // Always a PLAYLIST request; playlistId stays 0 until it is set.
        super(str, RequestType.PLAYLIST);
    }

    public long playlistId;
}
