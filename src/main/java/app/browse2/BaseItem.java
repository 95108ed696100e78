package app.browse2;

public abstract class BaseItem  extends MediaItem {
    /**
     * optional user configured flag of the item
     */
    public boolean isFavorite;

    /**
     * optional user tag of the item
     */
    public String tag;

    /**
     * true if hidden
     */
    public boolean isHidden;

    /**
     * prefer the item to be shared
     */
    public boolean isPublic;

    public int count;

    /**
     * true if the item is local
     */
    public boolean isLocal;

    /**
     * other must not be null: the inherited copy ignores null, but the following line then reads
     * its fields and throws NullPointerException.
     */
    public void copyBaseFrom(BaseItem other) {
        super.copyFrom(other);
        this.isFavorite = other.isFavorite;
        this.tag = other.tag;

        this.isHidden = other.isHidden;
        this.isPublic = other.isPublic;

        this.count = other.count;
        this.isLocal = other.isLocal;
    }
}
