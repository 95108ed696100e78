/*
 * Keeps a back/forward browse history as a list of entries with a cursor, where -1 or an empty
 * list means there is no current position. push, goBack, goForward, update and updateLastEntry
 * move the cursor and trim forward entries while holding the lock on the entries list, then report
 * back/forward availability to optional boolean listeners. A copy of the list, cursor and lock
 * flags can be saved and later restored. Child lists are shared per sort through cachedLists, and
 * a pending entry and a queue of recent search texts each expire after one second.
 */
package browse.history;

import android.os.SystemClock;
import android.text.TextUtils;

import com.drataro.upnpcontroller.data.EBrowseSort;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.BooleanCallback;
import app.model.Callback2;
import app.BrowseCache;

public class BrowseHistory {
    private static final long DEFAULT_PENDING_TIMEOUT_MS = 1000L;
    private static final long SEARCH_TIMEOUT_MS = 1000L;

    public final ArrayList<BrowseEntry> entries = new ArrayList<>();
    /**
     * This is the cursor into entries, and it is -1 before the first push. Reads go through
     * currentIndex, which clamps it into range.
     */
    public int index = -1;
    public final ArrayList<BrowseEntry> savedEntries = new ArrayList<>();
    public int savedIndex = -1;

    /**
     * A set flag makes the matching listener report that direction as disabled whatever the
     * position. insert and goForward clear backLocked, and goBack and update clear forwardLocked.
     */
    public boolean backLocked;
    public boolean forwardLocked;
    public boolean savedBackLocked;
    public boolean savedForwardLocked;

    /**
     * Pinned enables back even at the first entry, unless backLocked is set.
     */
    public boolean pinned;

    public final long pendingTimeoutMs = DEFAULT_PENDING_TIMEOUT_MS;
    public final long searchTimeoutMs = SEARCH_TIMEOUT_MS;
    public BooleanCallback backListener;
    public BooleanCallback forwardListener;
    public BrowseEntry pendingEntry;
    public long pendingTime;
    public boolean mergeEnabled;

    /**
     * Holds the last child list seen for each sort. prepareEntry hands it to the cache to merge
     * into, and reset keeps only the current entry's list.
     */
    public final HashMap<EBrowseSort, ArrayList<Object>> cachedLists = new HashMap<>();

    public final ArrayList<SearchEntry> searchHistory = new ArrayList<>();

    /**
     * time comes from elapsedRealtime and is compared with searchTimeoutMs in consumeSearch.
     */
    public static class SearchEntry {
        public String text;
        public long time;
    }

    /**
     * A null entry leaves any earlier pending entry in place. The timestamp starts the window that
     * hasPending checks.
     */
    public void setPending(BrowseEntry entry) {
        if (entry == null) {
            return;
        }
        synchronized (entries) {
            pendingTime = SystemClock.elapsedRealtime();
            pendingEntry = entry;
        }
    }

    /**
     * Entries are appended in time order, which consumeSearch relies on when it drops expired ones
     * from the front. A null query is stored as empty text.
     */
    public void addSearch(String query) {
        synchronized (searchHistory) {
            long now = SystemClock.elapsedRealtime();
            SearchEntry entry = new SearchEntry();
            entry.time = now;
            entry.text = query != null ? query : "";
            searchHistory.add(entry);
        }
    }

    /**
     * The new listener receives the current state at once.
     */
    public void setBackListener(BooleanCallback listener) {
        synchronized (entries) {
            backListener = listener;
            notifyBackState();
        }
    }

    public void setForwardListener(BooleanCallback listener) {
        synchronized (entries) {
            forwardListener = listener;
            notifyForwardState();
        }
    }

    public void setMergeEnabled(boolean enabled) {
        mergeEnabled = enabled;
    }

    public void push(BrowseEntry entry, BrowseCache cache) {
        synchronized (entries) {
            if (entry != null) {
                // An entry matching the current position, with the query ignored, is not added
                // again. Only the pending entry is cleared.
                if (!isAtStart() && BrowseEntry.sameEntry(entry, current(), false)) {
                    pendingEntry = null;
                } else {
                    // A single LOADING placeholder is dropped when the first UPNP or ALBUM entry
                    // arrives, so back never returns to it.
                    if (entries.size() == 1
                            && (entry.sort == EBrowseSort.UPNP || entry.sort == EBrowseSort.ALBUM)
                            && entries.get(0).sort == EBrowseSort.LOADING) {
                        entries.clear();
                        index = -1;
                    }
                    prepareEntry(cache, entry);
                    pushEntry(entry);
                    updateListeners();
                }
            }
            notifyChanged();
        }
    }

    /**
     * The cursor advances over forward entries until a valid one is found, and it moves past
     * invalid ones as it goes. The found entry's child list becomes the cached list for its sort,
     * and back is unlocked.
     */
    public BrowseEntry goForward(BrowseCache cache) {
        BrowseEntry result = null;
        synchronized (entries) {
            if (!entries.isEmpty()) {
                boolean found = false;
                while (hasForward() && !found) {
                    BrowseEntry candidate = entryAt(++index);
                    if (isValid(cache, candidate)) {
                        result = candidate;
                        found = true;
                    }
                }
                if (found) {
                    cacheList(result);
                    backLocked = false;
                    updateListeners();
                }
            }
            notifyChanged();
        }
        return result;
    }

    /**
     * The cursor first steps back one, then searches downward from there for a valid entry. From
     * index 0 the step makes it -1, so isAtStart holds and null is returned. From index 3 it
     * becomes 2, and a valid entry 2 is returned.
     */
    public BrowseEntry goBack(BrowseCache cache) {
        BrowseEntry result = null;
        synchronized (entries) {
            if (!isAtStart()) {
                index--;
            }
            if (!isAtStart()) {
                int position;
                for (position = currentIndex(); position >= 0; position--) {
                    BrowseEntry candidate = entryAt(position);
                    if (isValid(cache, candidate)) {
                        result = candidate;
                        break;
                    }
                }
                if (result != null) {
                    index = position;
                    forwardLocked = false;
                    updateListeners();
                }
            }
            cacheList(result);
            notifyChanged();
        }
        return result;
    }

    /**
     * Replaces the position at the current depth rather than adding a new step. The saved state is
     * restored first if requested, and with no current position the entry is simply pushed.
     */
    public void update(BrowseEntry entry, BrowseCache cache, boolean restoreSaved) {
        synchronized (entries) {
            if (restoreSaved) {
                restoreSaved();
            }
            if (entry != null) {
                if (isAtStart()) {
                    prepareEntry(cache, entry);
                    pushEntry(entry);
                } else {
                    BrowseEntry currentEntry = current();
                    if (currentEntry != null && currentEntry.sort == entry.sort) {
                        // Step back over invalid entries and deeper levels of the same sort.
                        for (int i = currentIndex(); i >= 0; i--) {
                            BrowseEntry existing = entryAt(i);
                            if (!isValid(cache, existing)) {
                                index--;
                                forwardLocked = false;
                            } else {
                                // Suppose entries A (index 2) and B (index 5) share the incoming
                                // sort and the cursor is on B. An incoming index 5 steps back over
                                // B and stops. An incoming index 3 steps back over B, stops at A,
                                // and insert then replaces B.
                                boolean same = existing.sort == entry.sort;
                                boolean hasIndex = existing.index >= entry.index;
                                if (same && hasIndex) {
                                    index--;
                                    forwardLocked = false;
                                    // An exact index match passes its switch state to a new entry
                                    // that has none, and ends the walk.
                                    if (existing.index == entry.index) {
                                        if (entry.switchState == null) {
                                            entry.switchState = existing.switchState;
                                        }
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    prepareEntry(cache, entry);
                    // allowDuplicate lets insert move back onto the forward entry it stepped over
                    // when that entry matches, keeping that entry in place of the new one.
                    insert(entry, true);
                }
                updateListeners();
            }
            notifyChanged();
        }
    }

    /**
     * New query text is applied only when mergeEnabled is set and the current entry has the given
     * sort. Forward entries are dropped first. If the previous entry is not the same position
     * (sort, switch state, index and the same children list), a copy carrying the new text is
     * pushed, so the first query on a page becomes its own back step.
     */
    public void updateLastEntry(EBrowseSort sort, String newText) {
        synchronized (entries) {
            pendingEntry = null;
            BrowseEntry entry = current();
            if (entry != null && entry.sort == sort) {
                if (!mergeEnabled) {
                    return;
                }
                if (!entry.queryEquals(newText)) {
                    int last = currentIndex();
                    int newSize = last + 1;
                    if (entries.size() > newSize) {
                        notifyChanged();
                    }
                    while (entries.size() > newSize) {
                        entries.remove(newSize);
                    }
                    // For example, on page P, typing "a" pushes P"a". Typing "ab" then rewrites
                    // that entry in place, because the previous entry P is the same position.
                    // Clearing the text pops P"a", since P's null query matches "".
                    BrowseEntry previous = entryAt(last - 1);
                    if (previous == null
                            || previous.sort != sort
                            || previous.switchState != entry.switchState
                            || previous.index != entry.index
                            || previous.children != entry.children) {
                        BrowseEntry next = new BrowseEntry(entry);
                        next.setQuery(newText);
                        pushEntry(next);
                        updateListeners();
                    } else if (previous.queryEquals(newText)) {
                        index--;
                        entries.remove(last);
                        updateListeners();
                    } else {
                        entry.setQuery(newText);
                    }
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Reports whether the query was added recently and consumes it. For example, with "a" at t=0
     * and "b" at t=500, checked at t=1200, "a" is discarded as too old. A match then removes every
     * entry up to and including it, which takes older unmatched texts with it. No match leaves the
     * remaining list unchanged, and a null query matches empty text.
     */
    public boolean consumeSearch(String query) {
        synchronized (searchHistory) {
            if (searchHistory.isEmpty()) {
                return false;
            }
            long now = SystemClock.elapsedRealtime();
            ArrayList<SearchEntry> remove = new ArrayList<>();
            // Drop expired entries from the front of the list.
            for (SearchEntry entry : searchHistory) {
                if (now - entry.time <= searchTimeoutMs) {
                    break;
                }
                remove.add(entry);
            }
            searchHistory.removeAll(remove);
            String q = query != null ? query : "";
            remove.clear();
            boolean found = false;
            for (SearchEntry entry : searchHistory) {
                remove.add(entry);
                if (TextUtils.equals(entry.text, q)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                searchHistory.removeAll(remove);
            }
            return found;
        }
    }

    /**
     * A pending entry counts only within pendingTimeoutMs of setPending. Once it expires, or if
     * the timestamp is zero, it is cleared, so later calls also return false.
     */
    public boolean hasPending() {
        synchronized (entries) {
            if (pendingEntry == null || pendingTime == 0L) {
                pendingEntry = null;
                return false;
            }
            if (SystemClock.elapsedRealtime() - pendingTime > pendingTimeoutMs) {
                pendingEntry = null;
                return false;
            }
            return true;
        }
    }

    /**
     * Returns true only when the current entry has this sort, the cache supports that sort, and
     * the entry's index differs from the given one. A null cache, null sort or no current entry
     * gives false.
     */
    public boolean isStale(EBrowseSort sort, int index, BrowseCache cache) {
        synchronized (entries) {
            if (cache == null || sort == null) {
                return false;
            }
            BrowseEntry entry = current();
            if (entry == null || entry.sort != sort) {
                return false;
            }
            if (!cache.isSupportedSort(sort)) {
                return false;
            }
            return index != entry.index;
        }
    }

    /**
     * Entries of the given sort pass their child lists to the handler, while the entries lock is
     * held. seen.contains compares lists by content, so lists with equal contents are handed over
     * only once.
     */
    public void forEachList(EBrowseSort sort, Callback2<ArrayList<Object>> handler) {
        if (handler == null) {
            return;
        }
        ArrayList<ArrayList<Object>> seen = new ArrayList<>();
        synchronized (entries) {
            for (BrowseEntry entry : entries) {
                if (entry.sort == sort && entry.children != null && !seen.contains(entry.children)) {
                    handler.onResult(entry.children);
                    seen.add(entry.children);
                }
            }
        }
    }

    public void restoreAndNotify() {
        synchronized (entries) {
            restoreSaved();
            notifyChanged();
        }
    }

    /**
     * Disables back and clears pinned. A later insert, goForward or reset enables back again.
     */
    public void lock() {
        synchronized (entries) {
            backLocked = true;
            pinned = false;
            updateListeners();
        }
    }

    public void setPinned(boolean pinned) {
        synchronized (entries) {
            if (this.pinned != pinned) {
                this.pinned = pinned;
                notifyBackState();
            }
        }
    }

    public void lockForward() {
        synchronized (entries) {
            forwardLocked = true;
            updateListeners();
        }
    }

    /**
     * Only the references are copied, so later changes to an entry's fields, such as its query or
     * switch state, also appear in the saved list.
     */
    public void saveState() {
        synchronized (entries) {
            savedEntries.clear();
            savedEntries.addAll(entries);
            savedIndex = index;
            savedBackLocked = backLocked;
            savedForwardLocked = forwardLocked;
        }
    }

    public void clearSaved() {
        synchronized (entries) {
            savedEntries.clear();
            savedIndex = -1;
            savedBackLocked = false;
            savedForwardLocked = false;
        }
    }

    /**
     * Clears the history and the saved state but keeps the current entry as the only entry, at
     * index 0, together with its sort's cached list. With no current entry the history ends empty
     * at -1. Only the back listener is notified.
     */
    public void reset() {
        synchronized (entries) {
            BrowseEntry home = current();
            entries.clear();
            index = -1;
            backLocked = false;
            forwardLocked = false;
            savedEntries.clear();
            savedIndex = -1;
            savedBackLocked = false;
            savedForwardLocked = false;
            ArrayList<Object> cached = null;
            if (home != null) {
                cached = cachedLists.get(home.sort);
            }
            cachedLists.clear();
            if (home != null) {
                entries.add(home);
                index++;
                if (cached != null) {
                    cachedLists.put(home.sort, cached);
                }
            }
            notifyBackState();
        }
    }

    /**
     * Removes UPNP entries for the given device from both the live and the saved list. An entry
     * matches on deviceName, or, when that is null, on the key the cache derives from its children
     * and index. Each removal at or before the cursor lowers it by one. For example, with index 2,
     * removing entry 1 leaves index 1 on the same entry.
     */
    public void removeUpnpEntries(String uuid, BrowseCache cache) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        synchronized (entries) {
            if (entries.size() > 0) {
                for (int i = entries.size() - 1; i >= 0; i--) {
                    BrowseEntry entry = i < entries.size() ? entries.get(i) : null;
                    if (entry != null && entry.sort == EBrowseSort.UPNP) {
                        String name = entry.deviceName;
                        if (name == null && cache != null) {
                            String key = cache.getItemKey(entry.children, entry.index);
                            if (TextUtils.equals(key, uuid)) {
                                entries.remove(entry);
                                if (i <= index) {
                                    index--;
                                }
                            }
                        } else if (TextUtils.equals(name, uuid)) {
                            entries.remove(entry);
                            if (i <= index) {
                                index--;
                            }
                        }
                    }
                }
            }
            if (savedEntries.size() > 0) {
                for (int i = savedEntries.size() - 1; i >= 0; i--) {
                    BrowseEntry entry = i < savedEntries.size() ? savedEntries.get(i) : null;
                    if (entry != null && entry.sort == EBrowseSort.UPNP) {
                        String name = entry.deviceName;
                        if (name == null && cache != null) {
                            String key = cache.getItemKey(entry.children, entry.index);
                            if (TextUtils.equals(key, uuid)) {
                                savedEntries.remove(entry);
                                if (i <= savedIndex) {
                                    savedIndex--;
                                }
                            }
                        } else if (TextUtils.equals(name, uuid)) {
                            savedEntries.remove(entry);
                            if (i <= savedIndex) {
                                savedIndex--;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers in this class hold the entries lock. The saved list is left intact, so the restore
     * can be repeated, and no listener is notified.
     */
    public final void restoreSaved() {
        entries.clear();
        entries.addAll(savedEntries);
        index = savedIndex;
        backLocked = savedBackLocked;
        forwardLocked = savedForwardLocked;
    }

    public final void pushEntry(BrowseEntry entry) {
        insert(entry, false);
    }

    /**
     * Places the entry right after the cursor and cuts off any forward entries. The exception is
     * when allowDuplicate is set and the next entry is the same position (query compared only with
     * mergeEnabled) with the same filter object. Then the cursor just moves onto that entry and
     * the new one is discarded. For example, with three entries at index 0, a new entry replaces
     * entries 1 and 2 and the index becomes 1.
     */
    public final void insert(BrowseEntry entry, boolean allowDuplicate) {
        if (entry == null) {
            return;
        }
        int insertIndex = isAtStart() ? -1 : currentIndex();
        if (hasForward()) {
            boolean same = BrowseEntry.sameEntry(entry, entryAt(insertIndex + 1), mergeEnabled);
            BrowseEntry next = entryAt(insertIndex + 1);
            if (allowDuplicate && same && next != null && entry.filter == next.filter) {
                index++;
                return;
            }
            insertIndex++;
            while (entries.size() > insertIndex) {
                entries.remove(insertIndex);
            }
        }
        entries.add(entry);
        index++;
        backLocked = false;
    }

    /**
     * Any non-null entry counts as valid, and the cache is not consulted.
     */
    public final boolean isValid(BrowseCache cache, BrowseEntry entry) {
        return entry != null;
    }

    /**
     * Only entries without children, of a sort the cache supports, are filled. The cache merges
     * into the list last cached for the sort, and a different returned list replaces it. A UPNP
     * entry at the cache's in-range UPNP index also takes the source key as its device name, which
     * removeUpnpEntries matches on.
     */
    public final void prepareEntry(BrowseCache cache, BrowseEntry entry) {
        if (entry == null || cache == null || !cache.isSupportedSort(entry.sort)) {
            return;
        }
        if (entry.children == null) {
            ArrayList<Object> cached = cachedLists.get(entry.sort);
            ArrayList<Object> list = cache.mergeList(entry.sort, cached);
            entry.children = list;
            if (list != null && list != cached) {
                cachedLists.put(entry.sort, list);
            }
            if (entry.sort == EBrowseSort.UPNP
                    && entry.deviceName == null
                    && entry.index == cache.getUpnpIndex()
                    && !cache.isUpnpIndexOutOfRange()) {
                entry.deviceName = cache.getUpnpSourceKey();
            }
        }
    }

    /**
     * Makes this child list the one prepareEntry hands to the cache for the sort next time.
     */
    public final void cacheList(BrowseEntry entry) {
        if (entry != null && entry.sort != null && entry.children != null) {
            cachedLists.put(entry.sort, entry.children);
        }
    }

    public final void updateListeners() {
        notifyBackState();
        notifyForwardState();
    }

    /**
     * Back is enabled when it is not locked and either pinned or the cursor is past the first
     * entry.
     */
    public final void notifyBackState() {
        if (backListener == null) {
            return;
        }
        boolean enabled = !backLocked
                && (pinned || (index > 0 && entries.size() > 0));
        backListener.onResult(enabled);
    }

    public final void notifyForwardState() {
        if (forwardListener == null) {
            return;
        }
        boolean enabled = !forwardLocked && hasForward();
        forwardListener.onResult(enabled);
    }

    /**
     * True when an entry exists after the cursor. With index -1, any non-empty list has forward
     * entries.
     */
    public final boolean hasForward() {
        int size = entries.size();
        return size > 0 && size > index + 1;
    }

    public final boolean isAtStart() {
        return entries.isEmpty() || index < 0;
    }

    /**
     * Uses the clamped cursor, so with index -1 and a non-empty list the first entry is returned.
     */
    public final BrowseEntry current() {
        if (entries.isEmpty()) {
            return null;
        }
        return entries.get(currentIndex());
    }

    public final BrowseEntry entryAt(int position) {
        if (position < 0 || position >= entries.size()) {
            return null;
        }
        return entries.get(position);
    }

    /**
     * Clamped into 0 to size-1, and an empty list gives 0.
     */
    public final int currentIndex() {
        return Math.max(0, Math.min(entries.size() - 1, index));
    }

    public final void notifyChanged() {
        // Intentionally empty.
    }
}
