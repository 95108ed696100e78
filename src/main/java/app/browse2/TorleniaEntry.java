/*
 * A media item carrying an entry type, source, artwork, tags and optional state flags, plus a
 * lazily created link list and a child item list. copyFrom copies most of these only from another
 * TorleniaEntry, and copyFlags copies just the four nullable state flags.
 */
package app.browse2;

import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;

import java.util.ArrayList;

public class TorleniaEntry extends MediaItem {
    public EEntryType entryType;
    public boolean playable;
    public ESourceSupplier source;
    public String sourceName;
    public String imageUrl;
    public String entryId;
    public String title2;
    public ArrayList<LinkEntry> links;
    public boolean favorite;
    /**
     * These Boolean fields can be null, which stays distinct from false and is copied as is.
     */
    public Boolean liked;
    public String artist;
    public String album;
    public String genre;
    public long durationMs;
    public Boolean subscribed;
    public Boolean saved;
    public Boolean downloadable;
    public Boolean hidden;
    public ArrayList items;
    public Boolean pinned;
    public String note;
    public boolean selected;

    @Override
    public void copyFrom(MediaItem mediaItem) {
        TorleniaEntry torleniaEntry;
        // Base fields are copied first, whatever the source's type.
        super.copyFrom(mediaItem);
        // Only another TorleniaEntry supplies these fields. title2, links, items, durationMs,
        // pinned and note are not copied.
        if (mediaItem instanceof TorleniaEntry) {
            torleniaEntry = (TorleniaEntry) mediaItem;
            this.entryId = torleniaEntry.entryId;
            this.entryType = torleniaEntry.entryType;
            this.imageUrl = torleniaEntry.imageUrl;
            this.playable = torleniaEntry.playable;
            this.source = torleniaEntry.source;
            this.sourceName = torleniaEntry.sourceName;
            this.favorite = torleniaEntry.favorite;
            this.liked = torleniaEntry.liked;
            this.artist = torleniaEntry.artist;
            this.album = torleniaEntry.album;
            this.genre = torleniaEntry.genre;
            this.subscribed = torleniaEntry.subscribed;
            this.saved = torleniaEntry.saved;
            this.downloadable = torleniaEntry.downloadable;
            this.hidden = torleniaEntry.hidden;
            this.selected = torleniaEntry.selected;
        }
    }

    /**
     * Copies only these four flags, nulls included; a null sub throws a NullPointerException.
     */
    public void copyFlags(TorleniaEntry sub) {
        this.subscribed = sub.subscribed;
        this.saved = sub.saved;
        this.downloadable = sub.downloadable;
        this.hidden = sub.hidden;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Sets title2, not the inherited title field.
     */
    public void setTitle(String str) {
        this.title2 = str;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show here.
     */
    public void setItems(ArrayList arrayList) {
        this.items = arrayList;
    }

    /**
     * Null links are ignored, and the list is created on the first add, so links stays null until
     * then.
     */
    public void addLink(LinkEntry link) {
        if (link != null) {
            if (this.links == null) {
                this.links = new ArrayList<>();
            }
            this.links.add(link);
        }
    }
}
