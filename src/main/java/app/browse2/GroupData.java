/*
 * Keeps one keyed list of media items for a browse group, with a selected position and a listener
 * told of that position once the list loads. openWith sets the key and may seed items; fill then
 * replaces the items only when its key equals the current one, marks the group loaded and, if
 * setNotifyPending asked for it, passes the selected index to the listener. Most methods lock on
 * this instance, so loaders and readers on different threads share one consistent list.
 */
package app.browse2;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;

import java.util.ArrayList;

import app.model.ValueListener;

import util.log.Logger2;

public class GroupData {
    public EEntryType entryType;
    public ValueListener listener;
    public boolean notifyPending;
    public String key;
    public boolean loaded;
    public int selectedIndex;
    public final ArrayList items = new ArrayList();

    /**
     * Not locked itself; reset and openWith call it while holding the lock.
     */
    public final void clear() {
        this.key = null;
        this.items.clear();
        this.loaded = false;
        this.entryType = null;
    }

    /**
     * An item not in the list is left untouched; a found item gets the group key as its title and
     * its list index as sortIndex.
     */
    public void attachSourceKey(MediaItem mediaItem) {
        synchronized (this) {
            int indexOf = this.items.indexOf(mediaItem);
            if (indexOf >= 0) {
                mediaItem.title = getKey();
                mediaItem.sortIndex = indexOf;
            }
        }
    }

    public int getPosition() {
        return this.selectedIndex;
    }

    public MediaItem getItem(int index) {
        synchronized (this) {
            if (index < 0 || index >= this.items.size()) {
                return null;
            }
            return (MediaItem) this.items.get(index);
        }
    }

    public String getKey() {
        return this.key;
    }

    public int getSize() {
        return this.items.size();
    }

    public void setPosition(int position) {
        synchronized (this) {
            this.selectedIndex = position;
        }
    }

    public void reset() {
        synchronized (this) {
            clear();
        }
    }

    public void setListener(ValueListener valueListener) {
        synchronized (this) {
            this.listener = valueListener;
        }
    }

    public boolean open(String requestKey) {
        return openWith(requestKey, null);
    }

    /**
     * Returns true only for a null key, which clears the group. A new key clears old items and
     * takes arrayList; the same key keeps the current items and returns false.
     */
    public boolean openWith(String requestKey, ArrayList arrayList) {
        synchronized (this) {
            if (requestKey != null) {
                if (!TextUtils.equals(this.key, requestKey)) {
                    clear();
                    this.key = requestKey;
                    if (arrayList != null && !arrayList.isEmpty()) {
                        this.items.addAll(arrayList);
                    }
                }
                return false;
            }
            clear();
            return true;
        }
    }

    public boolean fill(String requestKey, ArrayList arrayList) {
        if (requestKey == null || arrayList == null || arrayList.isEmpty()) {
            return false;
        }
        synchronized (this) {
            // Results for any key but the current one are dropped, so a list loaded for an earlier
            // key cannot overwrite the current group.
            if (!TextUtils.equals(requestKey, this.key)) {
                Logger2.warn("GroupData", "Amz Test : key mismatch input:" + requestKey + " my key:" + this.key);
                return false;
            }
            this.items.clear();
            this.items.addAll(arrayList);
            this.loaded = true;
            // The pending flag is cleared even with no listener or an index past the end, so the
            // listener is called at most once per request.
            if (this.notifyPending) {
                if (this.listener != null && this.selectedIndex < this.items.size()) {
                    this.listener.onValue(this.selectedIndex);
                }
                this.notifyPending = false;
            }
            return true;
        }
    }

    public void setNotifyPending(boolean notifyPending) {
        synchronized (this) {
            this.notifyPending = notifyPending;
        }
    }
}
