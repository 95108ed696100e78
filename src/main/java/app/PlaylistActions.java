package app;

/**
 * Operations on playlists identified by name.
 */
public interface PlaylistActions {
    void savePlaylist(String name);
    /**
     * Takes the current name first, then the new one.
     */
    void renamePlaylist(String name, String newName);
    void removePlaylist(String name);
}
