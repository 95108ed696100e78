/*
 * Builds a playlist entry from a database row of strings and lazily expands its '|' separated
 * track id list into one BrowsableItem per id. The row constructor fills fields in column order
 * and fromRows maps a list of rows. getTracks caches its result, so later changes to trackIds are
 * not reflected.
 */
package app.browse2;

import java.util.ArrayList;

import util.log.Logger2;

/**
 * Playlist record built from a database row.
 */
public class PlaylistRecord extends BrowsableItem {
    public final String className2 = PlaylistRecord.class.getName();

    public int trackNumber;

    /**
     * Contains a '|' separated list of track ids
     */
    public String trackIds;

    public ArrayList tracks;

    public String[] splitTrackIds() {
        // The -1 limit keeps trailing empty entries, so "a||b|" gives four ids, two of them empty
        // strings.
        return trackIds == null ? null : trackIds.split("\\|", -1);
    }

    public PlaylistRecord(ArrayList values) {
        // Rows with fewer than three columns leave every field at its default.
        if (values == null || values.size() < 3) {
            return;
        }
        this.title3 = (String)values.get(2);
        
        // The columns are track number, year, title, track id and track ids. A non-numeric number
        // column stops parsing there, so trackId and trackIds stay null even though the title is
        // already set.
        try {
            // simply use parse function to convert string to int
            trackNumber = Integer.parseInt((String)values.get(0));
            year2 = Integer.parseInt((String)values.get(1));
            if (values.size() > 3) {
                this.trackId = (String)values.get(3);
            }
            if (values.size() > 4) {
                trackIds = (String)values.get(4);
            }
        } catch (NumberFormatException e) {
            Logger2.log(className2, "db data invalid:" + e.getMessage());
            // can't get number data, so we do nothing
        }
    }

    public static ArrayList<PlaylistRecord> fromRows(ArrayList rows) {
        ArrayList<PlaylistRecord> records = new ArrayList();
        if (rows != null) {
            for (Object row : rows) {
                // Each row must be an ArrayList; a null row produces a record with default fields.
                records.add(new PlaylistRecord((ArrayList) row));
            }
        }
        return records;
    }

    /**
     * shallow copy
     */
    @Override
    public void copyFrom(MediaItem other) {
        super.copyFrom(other);
        if (other instanceof PlaylistRecord) {
            PlaylistRecord playlistRecord = (PlaylistRecord) other;
            this.trackNumber = playlistRecord.trackNumber;
            this.trackIds = playlistRecord.trackIds;
        }
    }

    /**
     * Synchronized so that concurrent callers share one list. Each item copies this record's
     * fields, is then marked non-local with no artist, and receives one track id.
     */
    public synchronized ArrayList getTracks() {
        if (this.tracks != null) {
            return this.tracks;
        }

        this.tracks = new ArrayList<>();

        String[] splits = splitTrackIds();
        if (splits != null) {
            for (String id : splits) {
                BrowsableItem item = new BrowsableItem();
                item.copyFrom(this);
                item.isLocal = false;
                item.artistName = null;
                item.trackId = id;
                this.tracks.add(item);
            }
        }

        return this.tracks;
    }
}
