package app.browse2;

public abstract class MediaContainer extends MediaItem {
    /**
     * whether the item can be edited
     */
    public boolean isEditable;

    /**
     * a content has been loaded/ is loading
     */
    public boolean isLoaded;

    /**
     * optional description for the item
     */
    public String description;

    /**
     * position of the item
     */
    public int position;

    /**
     * whether the item is pinned
     */
    public boolean isPinned;

    /**
     * whether the item is hidden
     */
    public boolean isHidden;

    /**
     * Container fields are copied only when the source is a container. Otherwise they keep their
     * current values.
     */
    @Override
    public void copyFrom(MediaItem other) {
        super.copyFrom(other);
        if (other instanceof MediaContainer) {
            MediaContainer container = (MediaContainer) other;
            this.isEditable = container.isEditable;
            this.isLoaded = container.isLoaded;
            this.description = container.description;

            this.position = container.position;
            this.isPinned = container.isPinned;
            this.isHidden = container.isHidden;
        }
    }
}
