package app.browse2;

import com.drataro.upnpcontroller.data.EBrowseSort;

public class BrowsableItem extends MediaItem {
    public final String className = BrowsableItem.class.getName();

    /**
     * Indicate whether the content is local or not.
     */
    public boolean isLocal;

    /**
     * optional sort mode of the item
     */
    public EBrowseSort sort;

    /**
     * optional title
     */
    public String title3;

    /**
     * optional year number
     */
    public int year2;

    /**
     * optional art url
     */
    public String artUrl;

    /**
     * optional track id if available
     */
    public String trackId;

    @Override
    public void copyFrom(MediaItem other) {
        super.copyFrom(other);
        // These fields are copied only from another BrowsableItem. trackId is never copied here.
        if (other instanceof BrowsableItem) {
            BrowsableItem browsableItem = (BrowsableItem) other;
            this.isLocal = browsableItem.isLocal;
            this.year2 = browsableItem.year2;
            this.title3 = browsableItem.title3;
            this.sort = browsableItem.sort;
            this.artUrl = browsableItem.artUrl;
        }
    }
}
