package app.browse2;

/**
 * Media item created as a copy of another item.
 *
 * use MediaItem.copyFrom
 *
 */
public class CopiedItem extends MediaItem
{
  public CopiedItem (String title)
  {
    super();
    name = title;
  }
  
  /**
   * Returns null for a null source.
   */
  public static CopiedItem copyOf (MediaItem source)
  {
    if (source == null)
    {
      return null;
    }
    CopiedItem dest = new CopiedItem(source.name);
    // Runs after the constructor, so any field copyFrom sets replaces the one the constructor set.
    dest.copyFrom(source);
    return dest;
  }
}
