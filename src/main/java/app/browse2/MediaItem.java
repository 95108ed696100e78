package app.browse2;

import java.util.ArrayList;
import java.util.Map;

/**
 * Media item.
 */
public class MediaItem {
    public MediaItem() {
    }

    /**
     * gets or sets the media ID.
     */
    public String id;

    /**
     * gets or sets the media title.
     */
    public String title;

    /**
     * gets or sets the name.
     */
    public String name;

    /**
     * gets or sets the media album name.
     */
    public String albumName;

    /**
     * gets or sets the media artists.
     */
    public String artistName;

    public ArrayList<String> genres;

    public ArrayList<String> tags;

    /**
     * gets or sets the media cover.
     */
    public String coverUrl;

    public ArrayList<String> files;

    /**
     * source URL of the item
     */
    public String sourceUrl;

    /**
     * optionally along with the source URL, provide extra info
     */
    public String sourceParam;

    /**
     * year the album is released/composed
     */
    public int year;

    public int trackCount;

    /**
     * duration
     */
    public int duration;

    public Integer rating;

    public Boolean flagged;

    /** The service marks the item explicit. */
    public boolean isExplicit;

    public String label;
    public String copyright;
    /** Key of the Amazon read list the item was loaded for. */
    public String parentKey;
    public String releaseDate;

    public Double score;

    /**
     * misc info relevant to the media item
     */
    public String remark;

    public boolean isSelected;

    /**
     * Starts at -1 until a sort position is assigned.
     */
    public int sortIndex = -1;

    /**
     * extra values of the item
     */
    public Map extras;

    /**
     * Set the tag to be the only signfiicant one
     */
    public void setSingleTag(String name) {
        // Replaces all genres with the single name. Tags are not touched.
        if (null == genres) {
            genres = new ArrayList();
        }
        else {
            genres.clear();
        }

        genres.add(name);
    }

    /**
     * Appends to genres, not tags, and keeps duplicates.
     */
    public void addTag(String name) {
        if (null == genres) {
            genres = new ArrayList();
        }

        genres.add(name);
    }

    public void addFile(String name) {
        if (null == files) {
            files = new ArrayList();
        }

        files.add(name);
    }

    /**
     * shallow copy
     */
    public void copyFrom(MediaItem other) {
        // A null source leaves this item unchanged.
        if (other == null) {
            return;
        }

        id = other.id;
        title = other.title;
        name = other.name;
        albumName = other.albumName;
        artistName = other.artistName;

        // Genres and tags go into new lists, so adding or removing entries afterwards does not
        // affect the source. The elements themselves are shared.
        copyGenres(other);
        copyTags(other);

        coverUrl = other.coverUrl;

        files = other.files == null ? null : new ArrayList(other.files);

        sourceUrl = other.sourceUrl;
        sourceParam = other.sourceParam;

        // trackCount, rating, flagged, score, isSelected, sortIndex and extras are not copied and keep
        // their current values.
        year = other.year;
        duration = other.duration;

        label = other.label;
        copyright = other.copyright;

        releaseDate = other.releaseDate;

        remark = other.remark;
    }

    public void copyTags(MediaItem other) {
        tags = other.tags == null ? null : new ArrayList(other.tags);
    }

    public void copyGenres(MediaItem other) {
        genres = other.genres == null ? null : new ArrayList(other.genres);
    }
}
