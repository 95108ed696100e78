/*
 * Converts a raw browse page into a display page, publishes it through LiveData, and maps
 * positions to list indexes for scrolling. setData copies the paging fields into a new BrowsePage,
 * copies the raw items into its items list, and fills its pending list with a layout chosen by the
 * sort: one album header followed by the items, a header followed by grouped sections, or playlist
 * records interleaved with their tracks. rawData and convertedData keep the last input and output.
 * postIndexForPosition and postIndexOf search a snapshot of convertedData.pending and post the
 * answer to positionLiveData. Reads of the items and pending lists are synchronized on the lists
 * themselves, so writers that lock the same list cannot change them mid-copy.
 */
package app.browse3;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;

import java.util.ArrayList;
import java.util.Iterator;

import util.log.Logger2;

import app.browse2.AlbumEntry;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumSummary;
import app.browse2.ContainerItem;
import app.browse2.MediaItem;
import app.browse2.BrowsableItem;
import app.browse2.PlaylistRecord;
import app.browse2.AlbumRef;
import app.browse2.AlbumItem;
import app.browse2.DefaultItem;
import app.browse2.BrowsePage;
import app.browse2.AlbumRequest;
import app.browse2.AlbumFilter;

public class BrowseViewModel extends ViewModel {
    public static final String TAG = "w1.a";

    /**
     * The page last passed to setData, stored even when it is null; syncFlags writes back into it.
     */
    public BrowsePage rawData;
    /**
     * The page built from rawData, or null when setData received null; both index lookups read its
     * pending list.
     */
    public BrowsePage convertedData;
    /**
     * Gets convertedData through postValue on every setData call, null included, so observers are
     * notified on the main thread.
     */
    public MutableLiveData<BrowsePage> convertedLiveData = new MutableLiveData<>();
    /**
     * Gets indexes into convertedData.pending, or null when no index applies.
     */
    public MutableLiveData<Integer> positionLiveData = new MutableLiveData<>();

    /**
     * AMAZON layout: copies items and paging fields, then, for a non-empty page, adds a
     * TorleniaEntry album header built from the first item's album, artist, genres, tags,
     * sourceParam, rating and score, followed by every item. For example, three tracks give a
     * pending list of four entries: the header, then the tracks. An empty page leaves pending
     * empty.
     */
    public final void copyWithAlbum(BrowsePage original, BrowsePage pending) {
        synchronized (original.items) {
            pending.items.addAll(original.items);
        }
        pending.offset = original.offset;
        pending.knownCount = original.knownCount;
        pending.ready = original.ready;
        pending.sort = original.sort;

        pending.parent = original.parent;
        pending.sections = original.sections;
        pending.alternates = original.alternates;
        pending.hasMorePages = original.hasMorePages;

        // The lock is held across both isEmpty and get(0), so the first item cannot disappear
        // between the check and the read.
        synchronized (original.items) {
            if (!original.items.isEmpty()) {
                MediaItem track = original.items.get(0);
                TorleniaEntry entry = new TorleniaEntry();
                entry.entryType = EEntryType.ALBUM;
                entry.name = track.albumName;
                entry.isSelected = true;

                entry.artistName = track.artistName;
                entry.copyGenres(track);
                entry.copyTags(track);
                entry.sourceParam = track.sourceParam;
                entry.rating = track.rating;
                entry.score = track.score;

                // The header is added before the items, so it sits at index 0 of pending.
                pending.pending.add(entry);
                pending.pending.addAll(original.items);
                // Setting id and entryId after the add still affects the header, because pending
                // holds that same object.
                entry.id = entry.entryId = track.title;
                // source is copied only when the first item is itself a TorleniaEntry; otherwise
                // the header keeps its default.
                if (track instanceof TorleniaEntry) {
                    entry.source = ((TorleniaEntry) track).source;
                }
            }
        }
    }

    /**
     * Builds a fresh BrowsePage on each call instead of editing convertedData, so a page already
     * posted to observers is not changed by this call. A null list clears convertedData and posts
     * null.
     */
    public void setData(BrowsePage list) {
        Logger2.debug(TAG, "convertData");
        if (list != null) {
            // The paging fields are copied here for every sort; the copyWith helpers copy them
            // again from the same list.
            BrowsePage convert = new BrowsePage();
            convert.offset = list.offset;
            convert.knownCount = list.knownCount;
            convert.ready = list.ready;
            convert.sort = list.sort;

            convert.parent = list.parent;
            convert.sections = list.sections;
            convert.alternates = list.alternates;
            convert.hasMorePages = list.hasMorePages;

            // The sort picks the layout. VELTABEX and TIDAL group items into sections, BRIVALOR and
            // AMAZON add one album header, and every other sort flattens playlist records into
            // their tracks.
            if (list.sort == EBrowseSort.VELTABEX)
                copyWithVeltabexGroups(list, convert);
            else if (list.sort == EBrowseSort.TIDAL)
                copyWithTidalGroups(list, convert);
            else if (list.sort == EBrowseSort.BRIVALOR)
                copyWithBrivalorAlbum(list, convert);
            else if (list.sort == EBrowseSort.AMAZON)
                copyWithAlbum(list, convert);
            else {
                // In the default branch, items are copied here because copyWithTracks fills only
                // pending.
                synchronized (list.items) {
                    convert.items.addAll(list.items);
                }
                copyWithTracks(list, convert);
            }

            convertedData = convert;
        } else convertedData = null;
        // postValue runs last, so observers receive the page that was just built and stored.
        rawData = list;
        convertedLiveData.postValue(convertedData);
    }

    /**
     * Flattens playlist records into pending. Each PlaylistRecord that has tracks adds itself
     * (except in SONG sort) followed by its tracks. Each track's year2 is stamped with the
     * record's index in original.items. Other items and empty records are left out. Example: items
     * [A with 2 tracks, x, B with 1 track] give [A, a1, a2, B, b1], with year2 values 0, 0 and 2;
     * in SONG sort they give [a1, a2, b1].
     */
    public final void copyWithTracks(final BrowsePage original, final BrowsePage pending) {
        boolean enhance = pending.sort != EBrowseSort.SONG;
        synchronized (original.items) {
            for (int i = 0; i < original.items.size(); i++) {
                MediaItem record = original.items.get(i);
                if (record instanceof PlaylistRecord) {
                    PlaylistRecord listRecord = (PlaylistRecord) record;
                    ArrayList<BrowsableItem> tracks = listRecord.getTracks();
                    if (!tracks.isEmpty()) {
                        if (enhance) {
                            pending.pending.add(listRecord);
                        }
                        for (BrowsableItem t : tracks) {
                            // year2 carries the record's raw index, which postIndexForPosition
                            // compares against a raw position to find a header in pending.
                            t.year2 = i;
                            pending.pending.add(t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same SONG test that copyWithTracks uses to decide whether record headers are
     * added.
     */
    public boolean isNotSongSort(EBrowseSort sort) {
        return sort != EBrowseSort.SONG;
    }

    /**
     * Maps a raw item position to the pending index of the playlist header that covers it, which
     * assumes the copyWithTracks layout. It posts null when position or convertedData is null, and
     * 0 for an empty pending list. Trace with [A, a1, a2, B, b1] and year2 values 0, 0, 2:
     * position 1 reaches b1 (2 > 1) and posts i2 = 0, the header of A; position 2 passes every
     * track and posts i0 = 3, the header of B.
     */
    public void postIndexForPosition(Integer position) {
        BrowsePage data = convertedData;
        if (position == null || data == null)
            positionLiveData.postValue(null);
        else {
            ArrayList<MediaItem> list;
            int i0 = 0, i = 0, i2 = 0;
            // The list is copied under the lock so the scan runs without holding it.
            synchronized (data.pending) {
                list = new ArrayList<>(data.pending);
            }
            for (i = 0; i < list.size(); i++) {
                MediaItem item = list.get(i);
                if (item instanceof PlaylistRecord) {
                    // i2 keeps the previous header, i0 the current one
                    i2 = i0;
                    i0 = i;
                } else if (item instanceof BrowsableItem) {
                    // The first track whose raw index is past position belongs to the current
                    // header, so the answer is the header before it.
                    if (((BrowsableItem) item).year2 > position) {
                        positionLiveData.postValue(i2);
                        return;
                    }
                } else {
                    // Any entry that is neither a record nor a track, such as the album headers of
                    // the other layouts, ends the scan with null.
                    positionLiveData.postValue(null);
                    return;
                }
            }
            // No track lay past position, so the last header seen covers it.
            positionLiveData.postValue(i0);
        }
    }

    /**
     * Posts the index of the first entry equal to search, using indexOf and therefore equals, in a
     * snapshot of pending. It posts null when search or convertedData is null, or when no entry
     * matches.
     */
    public void postIndexOf(MediaItem search) {
        BrowsePage data = convertedData;
        if (search == null || data == null)
            positionLiveData.postValue(null);
        else {
            ArrayList<MediaItem> list;
            synchronized (data.pending) {
                list = new ArrayList<>(data.pending);
            }
            int index = list.indexOf(search);
            if (index >= 0)
                positionLiveData.postValue(index);
            else positionLiveData.postValue(null);
        }
    }

    /**
     * BRIVALOR layout: one AlbumItem header built from the first item, followed by every item.
     * its tag is copied only when that item is a DefaultItem, and an empty page gets no header.
     */
    public final void copyWithBrivalorAlbum(BrowsePage original, BrowsePage pending) {
        synchronized (original.items) {
            pending.items.addAll(original.items);
        }
        pending.offset = original.offset;
        pending.knownCount = original.knownCount;
        pending.ready = original.ready;
        pending.sort = original.sort;

        pending.parent = original.parent;
        pending.sections = original.sections;
        pending.alternates = original.alternates;
        pending.hasMorePages = original.hasMorePages;

        synchronized (original.items) {
            if (!original.items.isEmpty()) {
                MediaItem track = original.items.get(0);
                // The header is named after the first item's albumName, and its id is taken from
                // that item's title.
                AlbumItem holder = new AlbumItem(track.albumName);
                holder.isSelected = true;
                holder.artistName = track.artistName;
                holder.copyGenres(track);
                holder.copyTags(track);
                holder.sourceParam = track.sourceParam;
                holder.rating = track.rating;
                holder.score = track.score;

                holder.id = track.title;
                if (track instanceof DefaultItem) {
                    holder.tag = ((DefaultItem) track).tag;
                }
                // The header goes first and the items follow in their original order.
                pending.pending.add(holder);
                pending.pending.addAll(original.items);
            }
        }
    }

    /**
     * Veltabex layout. Every item must be an AlbumEntry with the first item's title; otherwise the
     * items are listed flat with no header. The loop stops at the first mismatch.
     */
    public final void copyWithVeltabexGroups(BrowsePage original, final BrowsePage pending) {
        synchronized (original.items) {
            pending.items.addAll(original.items);
        }
        pending.offset = original.offset;
        pending.knownCount = original.knownCount;
        pending.ready = original.ready;
        pending.sort = original.sort;

        pending.parent = original.parent;
        pending.sections = original.sections;
        pending.alternates = original.alternates;
        pending.hasMorePages = original.hasMorePages;

        synchronized (original.items) {
            if (!original.items.isEmpty()) {
                // Collects AlbumFilter sections in the order they are first created.
                ArrayList groups = new ArrayList();
                boolean success = true;
                AlbumFilter group = null;
                String first = null;
                String name = null;
                // success is part of the loop test, so the scan ends at the first item that is not
                // an AlbumEntry or has a different title.
                for (int i = 0; i < original.items.size() && success; i++) {
                    MediaItem track = original.items.get(i);
                    if (track instanceof AlbumEntry) {
                        AlbumEntry item = (AlbumEntry) track;
                        // The first item sets the title every later item must equal and the name
                        // the header uses.
                        if (first == null) {
                            first = item.title;
                            name = item.albumName;
                        } else if (!TextUtils.equals(first, item.title))
                            success = false;
                        if (success) {
                            // Only consecutive items can share a section: an item the current
                            // section does not match starts a new one. For example, if the second
                            // item matches the first section and the third does not, the third
                            // item opens a second section.
                            if (group == null || !group.matches(item)) {
                                // Each section is keyed by subtitle and trackCount, takes artwork
                                // as its genre, and shows subtitle as albumArtistName.
                                group = new AlbumFilter(item.subtitle, item.trackCount);
                                group.genre = item.artwork;
                                group.isSelected = true;
                                group.albumArtistName = item.subtitle;
                                groups.add(group);
                            }
                            group.tracks.add(item);
                        }
                    } else success = false;
                }
                if (success) {
                    AlbumRequest holder = new AlbumRequest(name);
                    {
                        MediaItem track = original.items.get(0);
                        holder.isSelected = true;
                        holder.artistName = track.artistName;
                        holder.copyGenres(track);
                        holder.copyTags(track);
                        holder.sourceParam = track.sourceParam;
                        holder.rating = track.rating;
                        holder.score = track.score;
                        // albumTitle is derived from the shared title through
                        // AlbumEntry.fromAlbumUrl.
                        holder.albumTitle = AlbumEntry.fromAlbumUrl(first);
                        if (track instanceof AlbumEntry) {
                            holder.label = ((AlbumEntry) track).label;
                        }
                    }
                    // albumTrackCount holds the number of sections; it is reset to 0 below when
                    // there is only one.
                    holder.albumTrackCount = groups.size();
                    pending.pending.add(holder);

                    // With one section, the header is followed by the items as a flat list.
                    if (groups.size() <= 1) {
                        holder.albumTrackCount = 0;
                        pending.pending.addAll(original.items);
                    } else {
                        // Example: five items with the same title that split into sections of 3
                        // and 2 give [header, S1, t1, t2, t3, S2, t4, t5], with albumTrackCount 2.
                        Iterator<AlbumFilter> iterator = groups.iterator();
                        while (iterator.hasNext()) {
                            AlbumFilter group1 = iterator.next();
                            // TextUtils.isEmpty treats null and "" alike, so a section without an
                            // artist name is named "".
                            if (TextUtils.isEmpty(group1.albumArtistName))
                                group1.name = "";
                            else group1.name = group1.albumArtistName;
                            // A section's album, artist, genres, tags and sourceParam come from
                            // its first track; the section is followed by its tracks.
                            if (group1.tracks != null && group1.tracks.size() > 0) {
                                MediaItem track = (MediaItem) group1.tracks.get(0);
                                group1.albumName = track.albumName;
                                group1.artistName = track.artistName;
                                group1.copyGenres(track);
                                group1.copyTags(track);
                                group1.sourceParam = track.sourceParam;
                                pending.pending.add(group1);
                                pending.pending.addAll(group1.tracks);
                            }
                        }
                    }
                } else {
                    pending.pending.addAll(original.items);
                }
            }
        }
    }

    /**
     * Tidal layout, grouped like copyWithVeltabexGroups but using matchesKey and ContainerItem
     * sections, whose names are always empty. rank holds the group count, or 0 when there is only
     * one group.
     */
    public final void copyWithTidalGroups(BrowsePage original, final BrowsePage pending) {
        synchronized (original.items) {
            pending.items.addAll(original.items);
        }
        pending.offset = original.offset;
        pending.knownCount = original.knownCount;
        pending.ready = original.ready;
        pending.sort = original.sort;

        pending.parent = original.parent;
        pending.sections = original.sections;
        pending.alternates = original.alternates;
        pending.hasMorePages = original.hasMorePages;

        synchronized (original.items) {
            if (!original.items.isEmpty()) {
                ArrayList groups = new ArrayList();
                boolean success = true;
                ContainerItem group = null;
                String first = null;
                String name = null;
                for (int i = 0; i < original.items.size() && success; i++) {
                    MediaItem track = original.items.get(i);
                    // Only AlbumRef items qualify; any other type ends the loop and leads to the
                    // flat list added below.
                    if (track instanceof AlbumRef) {
                        AlbumRef item = (AlbumRef) track;
                        if (first == null) {
                            first = item.title;
                            name = item.albumName;
                        } else if (!TextUtils.equals(first, item.title))
                            success = false;
                        if (success) {
                            // Sections split on matchesKey, and only consecutive items can share
                            // one, as in the Veltabex layout.
                            if (group == null || !group.matchesKey(item)) {
                                // The section is created with a null name and the item's
                                // trackCount; the name becomes "" once grouping finishes.
                                group = new ContainerItem(null, item.trackCount);
                                group.isSelected = true;
                                groups.add(group);
                            }
                            group.children.add(item);
                        }
                    } else success = false;
                }
                if (success) {
                    AlbumSummary holder = new AlbumSummary(name);
                    {
                        MediaItem track = original.items.get(0);
                        holder.isSelected = true;
                        holder.artistName = track.artistName;
                        holder.copyGenres(track);
                        holder.copyTags(track);
                        holder.sourceParam = track.sourceParam;
                        holder.rating = track.rating;
                        holder.score = track.score;
                        // sequence is parsed from the shared title; on this path every item,
                        // including the first, passed the AlbumRef check.
                        holder.sequence = AlbumRef.parseAlbumId(first);
                        if (track instanceof AlbumRef) {
                            holder.artistName2 = ((AlbumRef) track).artistName3;
                        }
                    }
                    holder.rank = groups.size();
                    pending.pending.add(holder);

                    if (groups.size() <= 1) {
                        holder.rank = 0;
                        pending.pending.addAll(original.items);
                    } else {
                        Iterator<ContainerItem> iterator = groups.iterator();
                        while (iterator.hasNext()) {
                            ContainerItem group1 = iterator.next();
                            group1.name = "";
                            if (group1.children != null && group1.children.size() > 0) {
                                MediaItem track = group1.children.get(0);
                                group1.albumName = track.albumName;
                                group1.artistName = track.artistName;
                                group1.copyGenres(track);
                                group1.copyTags(track);
                                group1.sourceParam = track.sourceParam;
                                pending.pending.add(group1);
                                pending.pending.addAll(group1.children);
                            }
                        }
                    }
                } else {
                    pending.pending.addAll(original.items);
                }
            }
        }
    }

    /**
     * Copies hasMorePages from the converted page back to rawData, so a change made on the
     * displayed page also holds for the raw page. Does nothing unless both pages exist.
     */
    public void syncFlags() {
        if (convertedData != null && rawData != null) {
            this.rawData.hasMorePages = convertedData.hasMorePages;
        }
    }
}
