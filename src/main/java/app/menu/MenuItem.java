/*
 * A menu entry with either a title or a count, an optional action to run, and a kind. The count is
 * boxed so that null means no count.
 */
package app.menu;

public class MenuItem
{
  public String title;
  public Integer count;
  public Runnable action;
  public ItemType kind;

  public enum ItemType
  {
      UNKNOWN, ALBUM, SONG, ARTIST, COMPOSER, GENRE, YEAR, MOD_TIME, RADIO, TIDAL_MISC, VELTABEX_MISC, VELTABEX_INFO,
      BRIVALOR_MISC, AMAZON_MISC, FOLDER, URI_LINK, INPUT, EDIT_NAME, FILE_INFO;
      public static ItemType[] allTypes ()
      {
          // Holds the same constants as values(), in declaration order.
          return new ItemType[] {UNKNOWN, ALBUM, SONG, ARTIST, COMPOSER, GENRE, YEAR, MOD_TIME, RADIO, TIDAL_MISC,
              VELTABEX_MISC, VELTABEX_INFO, BRIVALOR_MISC, AMAZON_MISC, FOLDER, URI_LINK, INPUT, EDIT_NAME, FILE_INFO};
      }
  }

  public MenuItem (ItemType t, String title)
  {
    this.title = title;
    kind = t;
    count = (Integer) null;
  }

  public MenuItem (ItemType t, String title, Runnable action)
  {
    this.title = title;
    kind = t;
    count = (Integer) null;
    this.action = action;
  }
  
  /**
   * Builds a count-only entry, so title stays null.
   */
  public MenuItem (ItemType t, int num, Runnable action)
  {
    count = num;
    kind = t;
    this.action = action;
  }
  
  public int getCount ()
  {
    // Unboxes only when a count is set, so a missing count yields 0 instead of throwing a
    // NullPointerException.
    return count != null ? count : 0;
  }
  
  public boolean hasCount ()
  {
    return count != null;
  }
}
