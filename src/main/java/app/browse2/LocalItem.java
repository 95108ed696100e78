/*
 * A local file or folder entry that holds its name, path, integer size and folder flag; one
 * overload builds it from a DownloadKey.
 */
package app.browse2;

import app.device.DownloadKey;

public class LocalItem extends MediaItem {
    public LocalItem(String name, String path, int size, boolean isFolder) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.isFolder = isFolder;
    }

    public LocalItem(DownloadKey key) {
        this(key.path, key.name, key.revision, key.enabled);
    }

    public String path;

    public int size;

    public boolean isFolder;
}
