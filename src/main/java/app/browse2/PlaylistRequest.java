package app.browse2;

public class PlaylistRequest extends BrowseRequest {

    /**
     * Optional playlist name.
     */
    public String playlistName;

    /**
     * Creates a playlist request with the given name.
     */
    public PlaylistRequest(String name) {
        super(name, BrowseRequest.BrowseType.PLAYLIST);
    }

    /**
     * The playlistId argument is stored as playlistName.
     */
    public PlaylistRequest(String name, String playlistId) {
        super(name, BrowseRequest.BrowseType.PLAYLIST);
        playlistName = playlistId;
    }
}
