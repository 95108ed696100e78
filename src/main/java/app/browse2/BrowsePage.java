/*
 * Holds the state of one page of browse results: display text, cursor and query, sort settings,
 * the loaded and pending items, and flags that track loading progress.
 */
package app.browse2;

import com.drataro.upnpcontroller.data.EBrowseSort;

import app.model.AlbumSort;

import java.util.ArrayList;

public class BrowsePage
{
  public String title, subtitle;

  public String cursor;
  public String query;
  public Boolean sortAscending;

  public AlbumSort parent;
  public EBrowseSort sort;
  public boolean filtered;

  public ArrayList selection;
  /**
   * -1 means the total is unknown, so size() falls back to the number of loaded items.
   */
  public int knownCount = -1;
  public boolean hasMorePages = true;
  public final ArrayList<MediaItem> items = new ArrayList<>();
  public final ArrayList<MediaItem> pending = new ArrayList<>();

  public ArrayList<String> sections = null;
  public ArrayList alternates = null;
  
  public boolean ready;
  public boolean refreshing;
  public boolean loaded;
  public int offset;
  public int pageIndex;
  public boolean hasMore;
  public boolean visibleOnly;
  public boolean selectable;
  /** A filter found nothing, so the unfiltered list is shown. */
  public boolean noMatch;
  /** The source reported the folder as empty. */
  public boolean emptyFolder;

  public int size ()
  {
    synchronized (items)
    {
      // Reads under the items lock. For example, knownCount 50 with 20 items gives 50, and
      // knownCount -1 with 20 items gives 20.
      return Math.max(knownCount, items.size());
    }
  }

  public boolean isComplete ()
  {
    // True only when loaded is set and pageIndex has reached size().
    return loaded && pageIndex == size();
  }

}
