/*
 * A browsable item tied to a sort mode that stores the constructor's id both as albumName2 and as
 * name; copyFrom takes albumName2 and sortOrder only from another SortedItem.
 */
package app.browse2;

import com.drataro.upnpcontroller.data.EBrowseSort;

/**
 * item with a sort mode
 */
public class SortedItem extends BrowsableItem {
    public final String className3 = SortedItem.class.getName();

    public String albumName2;

    public EBrowseSort sortOrder;
    
    public SortedItem(String id, EBrowseSort sort) {
        this.albumName2 = id;
        this.sortOrder = sort;
        this.name = albumName2;
    }

    @Override
    public void copyFrom(MediaItem other) {
        super.copyFrom(other);
        if (other instanceof SortedItem) {
            SortedItem rowItem = (SortedItem) other;
            this.albumName2 = rowItem.albumName2;
            this.sortOrder = rowItem.sortOrder;
        }
    }
}
