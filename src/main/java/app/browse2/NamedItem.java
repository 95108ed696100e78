/*
 * A browsable item that keeps its name both in name2 and in the inherited name field; copyFrom
 * carries name2 over only from another NamedItem.
 */
package app.browse2;

public class NamedItem extends BrowsableItem {
    public final String className4 = NamedItem.class.getName();

    public String name2;

    public NamedItem(String name) {
        this.name2 = name;
        this.name = name;
    }

    @Override
    public void copyFrom(MediaItem other) {
        super.copyFrom(other);
        if (other instanceof NamedItem) {
            NamedItem item = (NamedItem) other;
            this.name2 = item.name2;
        }
    }
}
