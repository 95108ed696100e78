/*
 * Holds one browse position (sort, switch state, index within its list, optional filter item,
 * query text, child list and device name) and decides when two positions count as the same. An
 * absent query and an empty one are treated as equal, so setQuery stores empty text as null and
 * getQuery turns null back into an empty string.
 */
package browse.history;

import android.text.TextUtils;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BrowseSwitchBar;

import java.util.ArrayList;

import app.browse2.MediaItem;

public class BrowseEntry {

    public EBrowseSort sort;
    public BrowseSwitchBar.BrowseType switchState;
    public int index;
    public String query;
    public MediaItem filter;
    public ArrayList<Object> children;
    public String deviceName;

    public BrowseEntry(EBrowseSort sort, BrowseSwitchBar.BrowseType switchState, int index, MediaItem filter) {
        this.sort = sort;
        this.switchState = switchState;
        this.index = index;
        this.filter = filter;
    }

    public BrowseEntry(EBrowseSort sort, BrowseSwitchBar.BrowseType switchState) {
        this.sort = sort;
        this.switchState = switchState;
    }

    /**
     * The copy shares the source's children list and filter object by reference. The query goes
     * through setQuery, so empty text becomes null.
     */
    public BrowseEntry(BrowseEntry entry) {
        this.sort = entry.sort;
        this.switchState = entry.switchState;
        this.index = entry.index;
        this.filter = entry.filter;
        this.children = entry.children;
        this.deviceName = entry.deviceName;
        setQuery(entry.query);
    }

    public String getQuery() {
        return query != null ? query : "";
    }

    /**
     * Null and empty count as equal in either direction. For example, a null query against ""
     * gives true, and "" against null gives true. Any other pair uses plain text equality.
     */
    public boolean queryEquals(String value) {
        if (query == null && value == null) {
            return true;
        }
        if (query == null && value.isEmpty()) {
            return true;
        }
        if (value == null && query.isEmpty()) {
            return true;
        }
        return TextUtils.equals(query, value);
    }

    public void setQuery(String value) {
        if (TextUtils.isEmpty(value)) {
            query = null;
        } else {
            query = value;
        }
    }

    /**
     * Identity, including both being null, gives true, and a single null gives false. Filter,
     * children and device name are never compared, and the query is compared only when checkQuery
     * is set.
     */
    public static boolean sameEntry(BrowseEntry a, BrowseEntry b, boolean checkQuery) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (checkQuery && !a.queryEquals(b.query)) {
            return false;
        }
        return a.sort == b.sort && a.switchState == b.switchState && a.index == b.index;
    }
}
