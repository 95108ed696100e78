/*
 * Persists browse-history stacks for four sources (the Veltabex, Tidal, Brivalor and UPnP tables),
 * each kept as its own PrefsStore section holding numbered JSON slots, a slot count, a current
 * index and an owner id. The save and append methods reject empty input, then go through
 * writeTable or appendTable, which turn each HistoryEntry into a string via serializeEntry and
 * serializeItem. The get methods return a table only when the stored owner id equals the caller's,
 * rebuilding entries through loadTable, deserializeEntry and deserializeItem, which picks the
 * concrete MediaItem class from the stored sort type. init must run first, because it creates the
 * Gson instance and the Context reference that serialization and getLocalizedTitles rely on.
 */
package app.settings2;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.veltabex.models.EFeaturedType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import util.log.Logger2;
import util.log.UiUtils;

import app.browse2.AlbumFilter;
import app.browse2.AlbumItem;
import app.browse2.AlbumRequest;
import app.browse2.AlbumSummary;
import app.browse2.ArtistGroup;
import app.browse2.ArtistItem;
import app.browse2.ArtistRequest;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.ContainerItem;
import app.browse2.ContentItem;
import app.browse2.MediaItem;
import app.browse2.MixRequest;
import app.browse2.NamedItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistItem2;
import app.browse2.PlaylistRequest;

/**
 * Each public method works on one named section, so the four sources never share slots, counts,
 * indexes or owner ids.
 */
public class FolderHistoryStore extends PrefsStore
{
    /**
     * One history position: the browsed MediaItem plus two caller-defined ids that are stored
     * beside it.
     */
    public static class HistoryEntry
    {
        /**
         * May be null; serializeItem then writes an empty string, and the entry reads back with a
         * null item.
         */
        public MediaItem item;
        public String stringId;
        /**
         * Stored as a decimal string and parsed back with 0 as the fallback, so a damaged value
         * becomes 0.
         */
        public long numberId;
    }

    /**
     * Used only as the Logger2 tag in the catch blocks.
     */
    public final String tag = FolderHistoryStore.class.getName();
    /**
     * Keys inside a section: the index slot holds the current position, the count slot holds how
     * many entries exist, and entry slots are named prefix plus position, e.g.
     * "HISTORY_TABLE_PREFIX0", "HISTORY_TABLE_PREFIX1".
     */
    public final String historyIndexKey = "HISTORY_INDEX";
    public final String historyTableCountKey = "HISTORY_TABLE_COUNT";
    public final String historyTablePrefixKey = "HISTORY_TABLE_PREFIX";

    /**
     * The Brivalor table stores the user id as a string, the Veltabex and Tidal tables store it as
     * a long, and the UPnP table uses the device key instead.
     */
    public final String userIdKey = "USER_ID_KEY";
    public final String deviceIdKey = "DEVICE_ID_KEY";

    public final String veltabexFolderHistoryTable = "VELTABEX_FOLDER_HISTORY_TABLE";
    public final String tidalFolderHistoryTable = "TIDAL_FOLDER_HISTORY_TABLE";
    public final String brivalorFolderHistoryTable = "BRIVALOR_FOLDER_HISTORY_TABLE";
    public final String upnpFolderHistoryTable = "UPNP_FOLDER_HISTORY_TABLE";

    /**
     * Keys of the outer wrapper map that serializeEntry writes and deserializeEntry reads.
     */
    public final String historyStringIdKey = "HISTORY_STRING_ID_KEY";
    public final String historyNumberIdKey = "HISTORY_NUMBER_ID_KEY";
    public final String historyKeyKey = "HISTORY_KEY_KEY";

    /**
     * Records which EBrowseSort branch wrote an item; deserializeItem dispatches on this value
     * alone.
     */
    public final String sortTypeKey = "SORT_TYPE_KEY";
    public final String listTypeKey = "LIST_TYPE_KEY";
    public final String subTypeKey = "SUB_TYPE_KEY";
    public final String genreKey = "GENRE_KEY";
    public final String featuredTypeKey = "FEATURED_TYPE_KEY";
    public final String tagTypeKey = "TAG_TYPE_KEY";
    public final String queryKey = "QUERY_KEY";
    public final String dynamicTypeKey = "DYNAMIC_TYPE_KEY";
    public final String titleKey = "TITLE_KEY";

    /**
     * Holds the same string as titleKey, so both names address one map entry.
     */
    public final String titleFallbackKey = "TITLE_KEY";

    public final String groupKey = "GROUP_KEY";
    public final String subGroupKey = "SUB_GROUP_KEY";
    public final String relatedIdKey = "RELATED_ID_KEY";

    public final String albumIdKey = "ALBUM_ID_KEY";
    public final String albumVolumeCountKey = "ALBUM_VOLUME_COUNT";
    public final String albumVolumeIndexKey = "ALBUM_VOLUME_INDEX";
    public final String albumVolumeNameKey = "ALBUM_VOLUME_NAME";
    public final String albumComposerKey = "ALBUM_COMPOSER";
    public final String albumArtistKey = "ALBUM_ARTIST";
    public final String albumArtKey = "ALBUM_ART";

    public final String albumResolutionKey = "ALBUM_RESOLUTION";

    public final String playlistIdKey = "PLAYLIST_ID_KEY";
    public final String artistIdKey = "ARTIST_ID_KEY";
    public final String mixIdKey = "MIX_ID_KEY";
    public final String objectIdKey = "OBJECT_ID_KEY";
    public final String parentIdKey = "PARENT_ID_KEY";
    public final String booleanValueKey = "BOOLEAN_VALUE_KEY";

    /**
     * A weak reference does not keep the Context from being collected; getContext then yields
     * null, and calls that need it end in the catch blocks.
     */
    public WeakReference<Context> contextRef;
    /**
     * Null until init runs; before that, every Gson call throws inside a try block and the method
     * logs and returns its empty result.
     */
    public Gson gson;

    public FolderHistoryStore()
    {
    }

    @Override
    public Context getContext()
    {
        // Returns null both before init and after the referenced Context has been collected.
        return this.contextRef != null ? this.contextRef.get() : null;
    }

    /**
     * Must run before any save or load; calling it again replaces the Context and creates a new
     * Gson instance.
     */
    public void init(Context ctx)
    {
        this.contextRef = new WeakReference<>(ctx);
        this.gson = new Gson();
    }

    /**
     * Returns null for a null caller id, for an owner id that differs from the stored one, or for
     * a missing table, since loadTable returns null when the count is 0.
     */
    public ArrayList getBrivalorHistory(String expectedUserId)
    {
        if (expectedUserId == null) {
            return null;
        }

        String storedUserId = this.getString(this.brivalorFolderHistoryTable, this.userIdKey, null);
        return !expectedUserId.equals(storedUserId) ? null : this.loadTable(this.brivalorFolderHistoryTable);
    }

    /**
     * A list of exactly one entry with a null item is skipped as well, so whatever was stored
     * before stays untouched. The owner id is written after writeTable, so clearing the section
     * there cannot drop the new id.
     */
    public void saveBrivalorHistory(ArrayList entries, int currentIndex, String userId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.writeTable(this.brivalorFolderHistoryTable, entries, currentIndex);
        this.setString(this.brivalorFolderHistoryTable, this.userIdKey, userId);
    }

    /**
     * Same guards as the save method, but only slots beyond the stored count are added before the
     * owner id is written.
     */
    public void appendBrivalorHistory(ArrayList entries, int currentIndex, String userId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.appendTable(this.brivalorFolderHistoryTable, entries, currentIndex);
        this.setString(this.brivalorFolderHistoryTable, this.userIdKey, userId);
    }

    /**
     * Returns 0 when no index has ever been stored for this section.
     */
    public int getBrivalorIndex()
    {
        return this.getHistoryIndex(this.brivalorFolderHistoryTable);
    }

    /**
     * Values outside 0 to count - 1 are ignored by setIndex.
     */
    public void setBrivalorIndex(int value)
    {
        this.setIndex(this.brivalorFolderHistoryTable, value);
    }

    /**
     * -1 is the "no user" value. Because the stored id also defaults to -1, the early return keeps
     * a never-saved table from matching.
     */
    public ArrayList getVeltabexHistory(long expectedUserId)
    {
        if (expectedUserId == -1L) {
            return null;
        }

        long storedUserId = this.getLong(this.veltabexFolderHistoryTable, this.userIdKey, -1L);
        return expectedUserId != storedUserId ? null : this.loadTable(this.veltabexFolderHistoryTable);
    }

    /**
     * The guards mirror saveBrivalorHistory; the owner id goes through setLong after the table is
     * rewritten.
     */
    public void saveVeltabexHistory(ArrayList entries, int currentIndex, long userId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.writeTable(this.veltabexFolderHistoryTable, entries, currentIndex);
        this.setLong(this.veltabexFolderHistoryTable, this.userIdKey, userId);
    }

    /**
     * Adds only the slots past the stored count, then records the owner id as a long.
     */
    public void appendVeltabexHistory(ArrayList entries, int currentIndex, long userId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.appendTable(this.veltabexFolderHistoryTable, entries, currentIndex);
        this.setLong(this.veltabexFolderHistoryTable, this.userIdKey, userId);
    }

    public int getVeltabexIndex()
    {
        return this.getHistoryIndex(this.veltabexFolderHistoryTable);
    }

    public void setVeltabexIndex(int value)
    {
        this.setIndex(this.veltabexFolderHistoryTable, value);
    }

    /**
     * Same -1 rule as getVeltabexHistory, applied to the Tidal section.
     */
    public ArrayList getTidalHistory(long expectedUserId)
    {
        if (expectedUserId == -1L) {
            return null;
        }

        long storedUserId = this.getLong(this.tidalFolderHistoryTable, this.userIdKey, -1L);
        return expectedUserId != storedUserId ? null : this.loadTable(this.tidalFolderHistoryTable);
    }

    /**
     * Rewrites the whole Tidal section unless the list is empty or holds a single item-less entry.
     */
    public void saveTidalHistory(ArrayList entries, int currentIndex, long userId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.writeTable(this.tidalFolderHistoryTable, entries, currentIndex);
        this.setLong(this.tidalFolderHistoryTable, this.userIdKey, userId);
    }

    /**
     * Appends new slots to the Tidal section under the same guards.
     */
    public void appendTidalHistory(ArrayList entries, int currentIndex, long userId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.appendTable(this.tidalFolderHistoryTable, entries, currentIndex);
        this.setLong(this.tidalFolderHistoryTable, this.userIdKey, userId);
    }

    public int getTidalIndex()
    {
        return this.getHistoryIndex(this.tidalFolderHistoryTable);
    }

    public void setTidalIndex(int value)
    {
        this.setIndex(this.tidalFolderHistoryTable, value);
    }

    /**
     * A null or empty device id returns null. TextUtils.equals tolerates a null stored id, so a
     * section that was never saved simply fails to match.
     */
    public ArrayList getUpnpHistory(String expectedDeviceId)
    {
        if (TextUtils.isEmpty(expectedDeviceId)) {
            return null;
        }

        String storedDeviceId = this.getString(this.upnpFolderHistoryTable, this.deviceIdKey, null);
        return !TextUtils.equals(expectedDeviceId, storedDeviceId) ? null : this.loadTable(this.upnpFolderHistoryTable);
    }

    /**
     * The owner here is the device id under deviceIdKey, not a user id.
     */
    public void saveUpnpHistory(ArrayList entries, int currentIndex, String deviceId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.writeTable(this.upnpFolderHistoryTable, entries, currentIndex);
        this.setString(this.upnpFolderHistoryTable, this.deviceIdKey, deviceId);
    }

    /**
     * Appends to the UPnP section and records the device id afterwards.
     */
    public void appendUpnpHistory(ArrayList entries, int currentIndex, String deviceId)
    {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        if (entries.size() == 1 && ((HistoryEntry) entries.get(0)).item == null) {
            return;
        }

        this.appendTable(this.upnpFolderHistoryTable, entries, currentIndex);
        this.setString(this.upnpFolderHistoryTable, this.deviceIdKey, deviceId);
    }

    public int getUpnpIndex()
    {
        return this.getHistoryIndex(this.upnpFolderHistoryTable);
    }

    public void setUpnpIndex(int value)
    {
        this.setIndex(this.upnpFolderHistoryTable, value);
    }

    /**
     * Reads slots 0 to count - 1 in order; with count 3 it reads the PREFIX0, PREFIX1 and PREFIX2
     * slots. A zero count returns null, not an empty list.
     */
    public final ArrayList loadTable(String section)
    {
        int count = this.getInt(section, this.historyTableCountKey, 0);
        if (count == 0) {
            return null;
        }

        ArrayList entries = new ArrayList();
        for (int index = 0; index < count; index++) {
            String key = this.historyTablePrefixKey + index;
            String data = this.getString(section, key, null);
            // Slots that are missing or fail to parse come back as null entries and are still
            // added, so list positions keep matching the stored index.
            HistoryEntry entry = this.deserializeEntry(data);
            entries.add(entry);
        }
        return entries;
    }

    // Replaces the whole stored table with the given entries.
    public final void writeTable(String section, ArrayList entries, int currentIndex)
    {
        this.clearAll(section);
        for (int index = 0; index < entries.size(); index++) {
            HistoryEntry entry = (HistoryEntry) entries.get(index);
            // Only the UPnP section uses the UPnP item format, whatever the item's class.
            boolean isUpnp = this.upnpFolderHistoryTable.equals(section);
            String data = this.serializeEntry(entry, isUpnp);

            String key = this.historyTablePrefixKey + index;
            this.setString(section, key, data);
        }
        this.setInt(section, this.historyTableCountKey, entries.size());

        // An out-of-range index is clamped to the last entry. With 5 entries, both 7 and -1 become
        // 4. Callers never pass an empty list, so -1 is never stored here.
        int validIndex = currentIndex;
        if (currentIndex < 0 || currentIndex >= entries.size()) {
            validIndex = entries.size() - 1;
        }
        this.setInt(section, this.historyIndexKey, validIndex);
    }

    // Stores only the entries beyond the already saved count.
    public final void appendTable(String section, ArrayList entries, int currentIndex)
    {
        // Example: with 3 stored slots and 5 entries, only positions 3 and 4 are written and the
        // count becomes 5. Earlier slots are never rewritten, and if the list is not longer than
        // the stored count, nothing is written at all.
        int existingCount = this.getInt(section, this.historyTableCountKey, 0);
        if (entries.size() > existingCount) {
            for (int index = existingCount; index < entries.size(); index++) {
                HistoryEntry entry = (HistoryEntry) entries.get(index);
                boolean isUpnp = this.upnpFolderHistoryTable.equals(section);
                String data = this.serializeEntry(entry, isUpnp);

                String key = this.historyTablePrefixKey + index;
                this.setString(section, key, data);
            }
            this.setInt(section, this.historyTableCountKey, entries.size());
            existingCount = entries.size();
        }

        // Unlike writeTable there is no clamping: an out-of-range index leaves the stored index
        // unchanged.
        if (currentIndex >= 0 && currentIndex < existingCount) {
            this.setInt(section, this.historyIndexKey, currentIndex);
        }
    }

    public final int getHistoryIndex(String section)
    {
        // Defaults to 0, so an empty section reports position 0 even though loadTable returns
        // null.
        return this.getInt(section, this.historyIndexKey, 0);
    }

    public final void setIndex(String section, int value)
    {
        // With no table the count is 0, so every value is rejected.
        int count = this.getInt(section, this.historyTableCountKey, 0);
        if (value < 0 || value >= count) {
            return;
        }

        // The -1 default means the first valid value is always written; an equal value skips the
        // write.
        int existing = this.getInt(section, this.historyIndexKey, -1);
        if (existing != value) {
            this.setInt(section, this.historyIndexKey, value);
        }
    }

    public final String serializeEntry(HistoryEntry entry, boolean isUpnp)
    {
        // The empty string is read back by deserializeEntry as a null entry.
        if (entry == null) {
            return "";
        }

        try {
            HashMap wrapper = new HashMap();
            // The item JSON is nested as a plain string value, so the outer map holds only strings
            // and matches the Map<String, String> type used when reading.
            String itemData = this.serializeItem(entry.item, isUpnp);
            wrapper.put(this.historyKeyKey, itemData);
            wrapper.put(this.historyStringIdKey, entry.stringId);
            // Stored as a string for the same reason.
            wrapper.put(this.historyNumberIdKey, Long.toString(entry.numberId));
            return this.gson.toJson(wrapper, HashMap.class);
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return "";
        }
    }

    public final HistoryEntry deserializeEntry(String data)
    {
        // Null or empty slot data yields null without touching Gson.
        if (data == null || data.isEmpty()) {
            return null;
        }

        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map wrapper = this.gson.fromJson(data, type);

            HistoryEntry entry = new HistoryEntry();
            entry.item = this.deserializeItem((String) wrapper.get(this.historyKeyKey));
            entry.stringId = (String) wrapper.get(this.historyStringIdKey);
            // parseLong falls back to 0 when the key is missing or not a number.
            entry.numberId = this.parseLong((String) wrapper.get(this.historyNumberIdKey), 0L);
            return entry;
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return null;
        }
    }

    /**
     * The first matching case wins: the isUpnp flag overrides the item's class, then
     * BrowseRequest2, BrowseRequest and ContentItem are tried in order. Items of any other class,
     * and any exception, produce "", which reads back as a null item.
     */
    public final String serializeItem(MediaItem item, boolean isUpnp)
    {
        if (item == null) {
            return "";
        }

        try {
            HashMap map = new HashMap();
            String jsonString;

            if (isUpnp) {
                map.put(this.sortTypeKey, Long.toString(EBrowseSort.UPNP.getValue()));

                // The name2 value is stored under queryKey; deserializeItem rebuilds a NamedItem
                // only when that key is present, and a plain MediaItem otherwise.
                if (item instanceof NamedItem) {
                    String fallback = ((NamedItem) item).name2;
                    map.put(this.queryKey, fallback);
                }
                // The display title goes under titleKey and is restored into item.name, while id
                // and title go under objectIdKey and parentIdKey.
                String displayTitle = UiUtils.getDisplayTitle(this.getContext(), item);
                map.put(this.titleKey, displayTitle);

                if (item.id != null) {
                    map.put(this.objectIdKey, item.id);
                }

                if (item.title != null) {
                    map.put(this.parentIdKey, item.title);
                }
                return this.gson.toJson(map, HashMap.class);
            }

            if (item instanceof BrowseRequest2) {
                BrowseRequest2 veltabexItem = (BrowseRequest2) item;
                map.put(this.sortTypeKey, Long.toString(EBrowseSort.VELTABEX.getValue()));
                // listTypeKey holds sourceType's value. On read this value, not the Java class,
                // decides which subclass is built, so an AlbumRequest is rebuilt as one only if
                // its sourceType is ALBUM.
                map.put(this.listTypeKey, veltabexItem.sourceType.getValue());

                // titleKey first gets the display title. When localized titles or extras exist,
                // their JSON replaces it, and deserializeItem passes that same string both to the
                // item constructor and to deserializeMap.
                jsonString = UiUtils.getDisplayTitle(this.getContext(), veltabexItem);
                map.put(this.titleKey, jsonString);

                if (veltabexItem.hasOffset) {
                    // offset is used as a string resource id. A null result from
                    // getLocalizedTitles passes through formatQueryArgs unchanged and makes
                    // serializeMap return null, so the display title stays.
                    HashMap queryArgs = this.getLocalizedTitles(veltabexItem.offset);
                    queryArgs = this.formatQueryArgs(item, queryArgs);
                    jsonString = this.serializeMap(queryArgs);
                }
                else {
                    Map metaData = veltabexItem.extras;
                    // Null or empty extras make serializeMap return null, which keeps the display
                    // title.
                    jsonString = metaData != null ? this.serializeMap(metaData) : null;
                }

                if (jsonString != null) {
                    map.put(this.titleKey, jsonString);
                }

                // Stored under genreKey and restored into limit only when the key is present.
                if (veltabexItem.limit != null) {
                    map.put(this.genreKey, Long.toString(veltabexItem.limit));
                }

                if (veltabexItem.featuredType != null) {
                    map.put(this.featuredTypeKey, veltabexItem.featuredType.getValue());
                }

                if (veltabexItem.searchText != null) {
                    map.put(this.tagTypeKey, veltabexItem.searchText);
                }

                if (veltabexItem.type != null) {
                    map.put(this.subTypeKey, veltabexItem.type.getValue());
                }

                if (veltabexItem.locale != null) {
                    map.put(this.queryKey, veltabexItem.locale);
                }

                if (veltabexItem.country != null) {
                    map.put(this.dynamicTypeKey, veltabexItem.country);
                }

                // Tests the original item, which is the same object as veltabexItem, so the casts
                // below always match.
                if (item instanceof AlbumRequest) {
                    AlbumRequest albumItem = (AlbumRequest) veltabexItem;
                    map.put(this.albumIdKey, albumItem.albumTitle);

                    // Stored only when positive; the reader likewise restores it only when
                    // positive, so 0 and negative counts keep the constructor's value.
                    if (albumItem.albumTrackCount > 0) {
                        map.put(this.albumVolumeCountKey, Integer.toString(albumItem.albumTrackCount));
                    }

                    map.put(this.albumResolutionKey, veltabexItem.sourceParam);

                    String artists = UiUtils.getArtistNames(veltabexItem);
                    map.put(this.albumArtistKey, artists);

                    // The presence of albumVolumeIndexKey is what makes deserializeItem build an
                    // AlbumFilter instead of a plain AlbumRequest.
                    if (veltabexItem instanceof AlbumFilter) {
                        AlbumFilter filterItem = (AlbumFilter) veltabexItem;
                        map.put(this.albumVolumeIndexKey, Integer.toString(filterItem.trackCount));
                        map.put(this.albumVolumeNameKey, filterItem.albumArtistName);
                        map.put(this.albumComposerKey, filterItem.genre);
                    }
                }
                else if (item instanceof PlaylistItem) {
                    PlaylistItem playlistItem = (PlaylistItem) veltabexItem;
                    map.put(this.playlistIdKey, Long.toString(playlistItem.playlistId));
                }
                else if (item instanceof ArtistRequest) {
                    ArtistRequest artistItem = (ArtistRequest) veltabexItem;
                    map.put(this.artistIdKey, Long.toString(artistItem.artistId));
                }

                // Packs the flags as bits 1, 2 and 4.
                long flags = 0L;
                if (veltabexItem.flagZ) {
                    ++flags;
                }

                if (veltabexItem.flagY) {
                    flags += 2L;
                }

                if (veltabexItem.flagA) {
                    flags += 4L;
                }
                map.put(this.booleanValueKey, Long.toString(flags));
                return this.gson.toJson(map, HashMap.class);
            }

            // Enum fields are stored through getCode, and cacheTime is always written, even when
            // it is 0.
            if (item instanceof BrowseRequest) {
                BrowseRequest tidalItem = (BrowseRequest) item;
                map.put(this.sortTypeKey, Long.toString(EBrowseSort.TIDAL.getValue()));

                String displayTitle = UiUtils.getDisplayTitle(this.getContext(), tidalItem);
                map.put(this.titleKey, displayTitle);

                // Here position supplies the string resource id for the localized titles,
                // following the same replace-the-title rule as the Veltabex branch.
                if (tidalItem.isPinned) {
                    HashMap queryArgs = this.getLocalizedTitles(tidalItem.position);
                    queryArgs = this.formatQueryArgs(item, queryArgs);
                    displayTitle = this.serializeMap(queryArgs);
                }
                else {
                    Map metaData = tidalItem.extras;
                    displayTitle = metaData != null ? this.serializeMap(metaData) : null;
                }

                if (displayTitle != null) {
                    map.put(this.titleKey, displayTitle);
                }

                if (tidalItem.browseType != null) {
                    map.put(this.listTypeKey, Long.toString(tidalItem.browseType.getCode()));
                }

                if (tidalItem.itemType != null) {
                    map.put(this.subTypeKey, Long.toString(tidalItem.itemType.getCode()));
                }

                if (tidalItem.searchTerm != null) {
                    map.put(this.groupKey, tidalItem.searchTerm);
                }

                if (tidalItem.subtitle != null) {
                    map.put(this.subGroupKey, tidalItem.subtitle);
                }

                if (tidalItem.filter != null) {
                    map.put(this.queryKey, tidalItem.filter);
                }
                map.put(this.relatedIdKey, Long.toString(tidalItem.cacheTime));

                // The subclass tested here must agree with browseType, because deserializeItem
                // chooses MIX, ALBUM, PLAYLIST or ARTIST from listTypeKey.
                if (item instanceof MixRequest) {
                    MixRequest mixItem = (MixRequest) tidalItem;
                    map.put(this.mixIdKey, mixItem.mixName);
                }
                else if (item instanceof AlbumSummary) {
                    AlbumSummary albumItem = (AlbumSummary) tidalItem;
                    map.put(this.albumIdKey, Long.toString(albumItem.sequence));

                    if (albumItem.rank > 0) {
                        map.put(this.albumVolumeCountKey, Integer.toString(albumItem.rank));
                    }

                    map.put(this.albumResolutionKey, tidalItem.sourceParam);

                    String artists = UiUtils.getArtistNames(tidalItem);
                    map.put(this.albumArtistKey, artists);

                    // Writing albumVolumeIndexKey makes the reader build a ContainerItem with this
                    // track count, instead of an AlbumSummary.
                    if (item instanceof ContainerItem) {
                        ContainerItem containerItem = (ContainerItem) tidalItem;
                        map.put(this.albumVolumeIndexKey, Integer.toString(containerItem.trackCount));
                    }
                }
                else if (item instanceof PlaylistRequest) {
                    PlaylistRequest playlistItem = (PlaylistRequest) tidalItem;
                    map.put(this.playlistIdKey, playlistItem.playlistName);
                }
                else if (item instanceof ArtistGroup) {
                    ArtistGroup artistItem = (ArtistGroup) tidalItem;
                    map.put(this.artistIdKey, Long.toString(artistItem.releaseId));
                }

                // Uses the same bits 1, 2 and 4 as the Veltabex branch, and the reader decodes them
                // the same way.
                long flags = 0L;
                if (tidalItem.isEditable) {
                    ++flags;
                }

                if (tidalItem.isLoaded) {
                    flags += 2L;
                }

                if (tidalItem.isHidden) {
                    flags += 4L;
                }
                map.put(this.booleanValueKey, Long.toString(flags));
                return this.gson.toJson(map, HashMap.class);
            }

            // For this source the id and title fields are written without null checks, and
            // artistName is stored under albumArtKey.
            if (item instanceof ContentItem) {
                ContentItem brivalorItem = (ContentItem) item;
                map.put(this.sortTypeKey, Long.toString(EBrowseSort.BRIVALOR.getValue()));

                jsonString = UiUtils.getDisplayTitle(this.getContext(), brivalorItem);
                map.put(this.titleKey, jsonString);

                // count supplies the resource id for the localized titles when isLocal is set.
                if (brivalorItem.isLocal) {
                    HashMap queryArgs = this.getLocalizedTitles(brivalorItem.count);
                    queryArgs = this.formatQueryArgs(item, queryArgs);
                    jsonString = this.serializeMap(queryArgs);
                }
                else {
                    Map metaData = brivalorItem.extras;
                    jsonString = metaData != null ? this.serializeMap(metaData) : null;
                }

                if (jsonString != null) {
                    map.put(this.titleKey, jsonString);
                }

                if (brivalorItem.contentType != null) {
                    map.put(this.listTypeKey, Long.toString(brivalorItem.contentType.getCode()));
                }

                if (brivalorItem.subType != null) {
                    map.put(this.subTypeKey, Long.toString(brivalorItem.subType.getCode()));
                }

                if (brivalorItem.searchQuery != null) {
                    map.put(this.queryKey, brivalorItem.searchQuery);
                }
                map.put(this.objectIdKey, brivalorItem.id);

                map.put(this.parentIdKey, brivalorItem.title);

                // Artist names are stored only for AlbumItem, matching the reader, which restores
                // tags only for the ALBUM content type.
                if (brivalorItem instanceof AlbumItem) {
                    String artists = UiUtils.getArtistNames(brivalorItem);
                    map.put(this.albumArtistKey, artists);
                }

                // Packs the flags as bits 1 and 2.
                long flags = 0L;

                if (brivalorItem.isPublic) {
                    ++flags;
                }

                if (brivalorItem.isHidden) {
                    flags += 2L;
                }
                map.put(this.booleanValueKey, Long.toString(flags));

                // deserializeItem restores this only for the ALBUM content type; other content
                // types drop it.
                map.put(this.albumArtKey, brivalorItem.artistName);
                return this.gson.toJson(map, HashMap.class);
            }
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
        }
        // Reached when no branch matched or an exception was logged.
        return "";
    }

    public final MediaItem deserializeItem(String data)
    {
        // Null or empty data, as written for a null item, yields null.
        if (data == null || data.isEmpty()) {
            return null;
        }

        try {
            String jsonString;
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map map = this.gson.fromJson(data, type);

            // A missing or non-numeric sort type becomes -1, which matches no branch, so the
            // method returns null.
            long source = this.parseLong((String) map.get(this.sortTypeKey), -1L);
            MediaItem item;

            // UPnP items come back as a NamedItem when queryKey holds a value, and as a plain
            // MediaItem otherwise.
            if (source == EBrowseSort.UPNP.getValue()) {
                String queryText = (String) map.get(this.queryKey);
                if (queryText != null) {
                    item = new NamedItem(queryText);
                }
                else {
                    item = new MediaItem();
                }
                item.name = (String) map.get(this.titleKey);
                item.id = (String) map.get(this.objectIdKey);
                item.title = (String) map.get(this.parentIdKey);
                return item;
            }

            EBrowseSort sortType = EBrowseSort.VELTABEX;
            if (source == sortType.getValue()) {
                BrowseRequest2 veltabexItem;
                jsonString = (String) map.get(this.titleKey);
                // The subclass is chosen from this stored request type, not from the class that
                // was serialized.
                BrowseRequest2.RequestType typeEnum = BrowseRequest2.RequestType.fromValue((String) map.get(this.listTypeKey));

                if (typeEnum == BrowseRequest2.RequestType.ALBUM) {
                    // A missing albumVolumeIndexKey parses to -1 and selects the plain
                    // AlbumRequest constructor.
                    int numParams = (int) this.parseLong((String) map.get(this.albumVolumeIndexKey), -1L);
                    AlbumRequest albumItem;

                    if (numParams == -1) {
                        albumItem = new AlbumRequest(jsonString);
                    }
                    else {
                        albumItem = new AlbumFilter(jsonString, numParams).withArtistName((String) map.get(this.albumVolumeNameKey))
                                .withGenre((String) map.get(this.albumComposerKey));
                    }

                    albumItem.albumTitle = (String) map.get(this.albumIdKey);
                    long volumeCount = this.parseLong((String) map.get(this.albumVolumeCountKey), 0L);
                    if (volumeCount > 0L) {
                        albumItem.albumTrackCount = (int) volumeCount;
                    }

                    albumItem.sourceParam = (String) map.get(this.albumResolutionKey);

                    String artists = (String) map.get(this.albumArtistKey);
                    // Empty or missing artist text adds no tag.
                    if (!TextUtils.isEmpty(artists)) {
                        albumItem.addTag(artists);
                    }

                    veltabexItem = albumItem;
                }
                else if (typeEnum == BrowseRequest2.RequestType.PLAYLIST) {
                    PlaylistItem playlistItem = new PlaylistItem(jsonString);
                    playlistItem.playlistId = this.parseLong((String) map.get(this.playlistIdKey), 0L);
                    veltabexItem = playlistItem;
                }
                else if (typeEnum == BrowseRequest2.RequestType.ARTIST) {
                    ArtistRequest artistItem = new ArtistRequest(jsonString);
                    artistItem.artistId = this.parseLong((String) map.get(this.artistIdKey), 0L);
                    veltabexItem = artistItem;
                }
                else {
                    // Any other request type becomes a plain BrowseRequest2, with the title string
                    // as its name.
                    veltabexItem = new BrowseRequest2();
                    veltabexItem.name = jsonString;
                }
                veltabexItem.sourceType = typeEnum;

                // Restored only when present; a value that fails to parse becomes 0.
                String genreParam = (String) map.get(this.genreKey);
                if (genreParam != null) {
                    veltabexItem.limit = (int) this.parseLong(genreParam, 0L);
                }

                String featuredParam = (String) map.get(this.featuredTypeKey);
                if (featuredParam != null) {
                    veltabexItem.featuredType = EFeaturedType.fromValue(featuredParam);
                }

                String tagParam = (String) map.get(this.tagTypeKey);
                if (tagParam != null) {
                    veltabexItem.searchText = tagParam;
                }

                String subTypeParam = (String) map.get(this.subTypeKey);
                if (subTypeParam != null) {
                    veltabexItem.type = BrowseRequest2.RequestType.fromValue(subTypeParam);
                }

                veltabexItem.locale = (String) map.get(this.queryKey);
                veltabexItem.country = (String) map.get(this.dynamicTypeKey);

                // Example: a stored 5 sets flagZ and flagA and clears flagY.
                long boolsParam = this.parseLong((String) map.get(this.booleanValueKey), 0L);
                veltabexItem.flagZ = (boolsParam & 0x01) != 0;
                veltabexItem.flagY = (boolsParam & 0x02) != 0;
                veltabexItem.flagA = (boolsParam & 0x04) != 0;

                // When titleKey holds a plain title rather than a JSON object, deserializeMap
                // cannot parse it as a map, logs the error and returns null, so extras end up
                // null.
                veltabexItem.extras = this.deserializeMap((String) map.get(this.titleKey));
                return veltabexItem;
            }

            if (source == EBrowseSort.TIDAL.getValue()) {
                BrowseRequest tidalItem;
                jsonString = (String) map.get(this.titleKey);
                // A missing list type becomes -1 before fromCode, and the result falls through to
                // the generic BrowseRequest case unless fromCode maps -1 to one of the listed
                // types.
                BrowseRequest.BrowseType typeEnum = BrowseRequest.BrowseType.fromCode((int) this.parseLong((String) map.get(this.listTypeKey), -1L));

                if (typeEnum == BrowseRequest.BrowseType.ALBUM) {
                    int numParams = (int) this.parseLong((String) map.get(this.albumVolumeIndexKey), -1L);
                    AlbumSummary albumItem;

                    // The -1 default, meaning no albumVolumeIndexKey was written, selects
                    // AlbumSummary; any other value builds a ContainerItem with that count.
                    if (numParams == -1) {
                        albumItem = new AlbumSummary(jsonString);
                    }
                    else {
                        albumItem = new ContainerItem(jsonString, numParams);
                    }

                    albumItem.sequence = this.parseLong((String) map.get(this.albumIdKey), 0L);

                    long volumeCount = this.parseLong((String) map.get(this.albumVolumeCountKey), 0L);
                    if (volumeCount > 0L) {
                        albumItem.rank = (int) volumeCount;
                    }

                    albumItem.sourceParam = (String) map.get(this.albumResolutionKey);

                    String artists = (String) map.get(this.albumArtistKey);
                    if (!TextUtils.isEmpty(artists)) {
                        albumItem.addTag(artists);
                    }

                    tidalItem = albumItem;
                }
                else if (typeEnum == BrowseRequest.BrowseType.PLAYLIST) {
                    PlaylistRequest playlistItem = new PlaylistRequest(jsonString);
                    playlistItem.playlistName = (String) map.get(this.playlistIdKey);
                    tidalItem = playlistItem;
                }
                else if (typeEnum == BrowseRequest.BrowseType.ARTIST) {
                    ArtistGroup artistItem = new ArtistGroup(jsonString);
                    artistItem.releaseId = this.parseLong((String) map.get(this.artistIdKey), 0L);
                    tidalItem = artistItem;
                }
                else if (typeEnum == BrowseRequest.BrowseType.MIX) {
                    MixRequest mixItem = new MixRequest(jsonString);
                    mixItem.mixName = (String) map.get(this.mixIdKey);
                    tidalItem = mixItem;
                }
                else {
                    // Types other than ALBUM, PLAYLIST, ARTIST and MIX become a plain
                    // BrowseRequest named by the title string.
                    tidalItem = new BrowseRequest();
                    tidalItem.name = jsonString;
                }
                tidalItem.browseType = typeEnum;

                String subTypeParam = (String) map.get(this.subTypeKey);
                if (subTypeParam != null) {
                    tidalItem.itemType = BrowseRequest.ItemType.fromCode((int) this.parseLong(subTypeParam, -1L));
                }
                tidalItem.searchTerm = (String) map.get(this.groupKey);
                tidalItem.subtitle = (String) map.get(this.subGroupKey);
                tidalItem.filter = (String) map.get(this.queryKey);

                // cacheTime keeps the constructor's value when the key is absent, and becomes 0 on
                // a parse failure.
                String relatedParam = (String) map.get(this.relatedIdKey);
                if (relatedParam != null) {
                    tidalItem.cacheTime = this.parseLong(relatedParam, 0L);
                }

                // Reads the three bits written by the Tidal branch of serializeItem.
                long boolsParam = this.parseLong((String) map.get(this.booleanValueKey), 0L);
                tidalItem.isEditable = (boolsParam & 0x01) != 0;
                tidalItem.isLoaded = (boolsParam & 0x02) != 0;
                tidalItem.isHidden = (boolsParam & 0x04) != 0;

                tidalItem.extras = this.deserializeMap((String) map.get(this.titleKey));
                return tidalItem;
            }

            if (source == EBrowseSort.BRIVALOR.getValue()) {
                ContentItem brivalorItem;
                jsonString = (String) map.get(this.titleKey);
                // Both codes default to -1 when missing, and both are decoded with
                // ContentType.fromCode.
                ContentItem.ContentType contentType = ContentItem.ContentType.fromCode((int) this.parseLong((String) map.get(this.listTypeKey), -1L));
                ContentItem.ContentType subType = ContentItem.ContentType.fromCode((int) this.parseLong((String) map.get(this.subTypeKey), -1L));

                if (contentType == ContentItem.ContentType.ALBUM) {
                    brivalorItem = new AlbumItem(jsonString);
                    String artists = (String) map.get(this.albumArtistKey);
                    if (!TextUtils.isEmpty(artists)) {
                        brivalorItem.addTag(artists);
                    }
                    // Album items also copy the title string into albumName and take artistName
                    // from albumArtKey.
                    brivalorItem.albumName = jsonString;

                    brivalorItem.artistName = (String) map.get(this.albumArtKey);
                }
                else if (contentType == ContentItem.ContentType.PLAYLIST) {
                    brivalorItem = new PlaylistItem2(jsonString);
                }
                else if (contentType == ContentItem.ContentType.ARTIST) {
                    brivalorItem = new ArtistItem(jsonString);
                }
                else {
                    // The generic ContentItem receives the decoded content type in its constructor
                    // and again in the assignment below.
                    brivalorItem = new ContentItem(jsonString, contentType);
                }
                brivalorItem.contentType = contentType;
                brivalorItem.subType = subType;

                brivalorItem.searchQuery = (String) map.get(this.queryKey);
                brivalorItem.id = (String) map.get(this.objectIdKey);
                brivalorItem.title = (String) map.get(this.parentIdKey);

                // Only bits 1 and 2 are read, matching the two flags the Brivalor branch writes.
                long boolsParam = this.parseLong((String) map.get(this.booleanValueKey), 0L);
                brivalorItem.isPublic = (boolsParam & 0x01) != 0;
                brivalorItem.isHidden = (boolsParam & 0x02) != 0;

                brivalorItem.extras = this.deserializeMap((String) map.get(this.titleKey));
                return brivalorItem;
            }
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return null;
        }
        // Reached when the sort type matches none of the four branches.
        return null;
    }

    // Resolves the string resource in each supported language.
    public final HashMap getLocalizedTitles(int resourceId)
    {
        try {
            HashMap localeMap = new HashMap();
            // The two lists are paired by position, so "tw" maps to Locale.TRADITIONAL_CHINESE and
            // "cn" to Locale.SIMPLIFIED_CHINESE; the loop stops at the shorter list.
            List languages = Arrays.asList(new String[]{"en", "tw", "cn", "de", "fr", "ja", "ru"});
            List locales = Arrays.asList(new Locale[]{Locale.US,
                    Locale.TRADITIONAL_CHINESE,
                    Locale.SIMPLIFIED_CHINESE,
                    Locale.GERMANY,
                    Locale.FRANCE,
                    Locale.JAPAN,
                    new Locale("ru", "RU")});

            for (int index = 0; index < languages.size() && index < locales.size(); ++index) {
                // Copies the app's configuration so that setting the locale does not change the
                // live configuration, then reads the resource through a context built from the
                // copy.
                Configuration config = new Configuration(this.getContext().getResources().getConfiguration());
                config.setLocale((Locale) locales.get(index));
                Context localizedContext = this.getContext().createConfigurationContext(config);
                // A missing Context or an unknown resource id throws; the whole map is then
                // dropped and null is returned.
                String title = localizedContext.getText(resourceId).toString();
                localeMap.put(languages.get(index), title);
            }
            return localeMap;
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return null;
        }
    }

    // Inserts the search query into each localized title of a search item.
    public final HashMap formatQueryArgs(MediaItem item, HashMap titleDictionary)
    {
        if (item == null || titleDictionary == null) {
            return titleDictionary;
        }

        String searchQuery = null;

        if (item instanceof BrowseRequest2) {
            BrowseRequest2 veltabexItem = (BrowseRequest2) item;
            if (veltabexItem.sourceType == BrowseRequest2.RequestType.SEARCH) {
                searchQuery = veltabexItem.locale;
            }
        }

        // This check is not an else branch, so if an item passes both instanceof tests, the
        // BrowseRequest filter wins whenever its type is SEARCH.
        if (item instanceof BrowseRequest) {
            BrowseRequest tidalItem = (BrowseRequest) item;
            if (tidalItem.browseType == BrowseRequest.BrowseType.SEARCH) {
                searchQuery = tidalItem.filter;
            }
        }

        if (searchQuery == null) {
            return titleDictionary;
        }

        // A new map is built, so the caller's map is left unchanged.
        HashMap updatedMap = new HashMap();
        Iterator iterator = titleDictionary.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            String originalValue = (String) titleDictionary.get(key);
            String newValue = String.format(originalValue, searchQuery);
            updatedMap.put(key, newValue);
        }
        return updatedMap;
    }

    public final String serializeMap(Map dictionary)
    {
        // Null and empty maps both return null, which serializeItem treats as "keep the display
        // title".
        if (dictionary == null) {
            return null;
        }
        if (dictionary.isEmpty()) {
            return null;
        }

        try {
            return this.gson.toJson(dictionary, Map.class);
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return null;
        }
    }

    public final Map deserializeMap(String data)
    {
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Gson returns null for null input, and a string that is not a JSON object throws and
            // is logged.
            return this.gson.fromJson(data, type);
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return null;
        }
    }

    public final long parseLong(String value, long defaultValue)
    {
        // A null value returns the default without logging; only unparsable text, such as "abc",
        // is logged before the default is returned.
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        }
        catch (Exception ex) {
            Logger2.error(this.tag, ex.toString());
            return defaultValue;
        }
    }
}
