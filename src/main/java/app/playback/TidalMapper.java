/*
 * Turns streaming-service response models into browse pages, browse items and DIDL-Lite track
 * metadata through static methods that share no state. Each list builder follows the same path: it
 * creates a page, copies offset and total, then converts entries with a per-type converter
 * (trackToItem, albumToItem, artistToItem, playlistToItem) and drops any that convert to null. The
 * converters store the image URL from imageUrl, and trackToItem finally builds the DIDL-Lite
 * string from the fields it has just set. The category builders return fixed or group-driven lists
 * of browse requests for navigation menus, home, favourites, artists and search.
 */
package app.playback;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.tidal.v1.models.Album;
import com.drataro.upnpcontroller.manager.tidal.v1.models.AlbumItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.AlbumModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Albums;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artist;
import com.drataro.upnpcontroller.manager.tidal.v1.models.ArtistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.ArtistModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Artists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Content;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Group;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Item;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Mix;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlist;
import com.drataro.upnpcontroller.manager.tidal.v1.models.PlaylistItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.PlaylistModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Playlists;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TopHitsModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Track;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackItems;
import com.drataro.upnpcontroller.manager.tidal.v1.models.TrackModel;
import com.drataro.upnpcontroller.manager.tidal.v1.models.Tracks;

import app.browse2.AlbumRef;
import app.browse2.AlbumSummary;
import app.browse2.ArtistGroup;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.MixRequest;
import app.browse2.PlaylistRequest;
import app.model.LoadResult;
import app.resource.StringResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.log.DisplayUtils;

/**
 * Static helpers that turn streaming-service response models into browse pages and items. Every
 * page builder returns a non-null page, and a null source gives an empty page whose ready flag
 * stays false.
 */
public abstract class TidalMapper {
    /**
     * Settings the page builders copy onto each item; homeCategories reads the two counts and
     * tracksToPage reads sourceId.
     */
    public static class ListOptions {
        public boolean editable;
        public boolean playable;
        /**
         * The default of -1 keeps the favourites entry off the home page, and any value of zero or
         * more adds it.
         */
        public int favoritesCount = -1;
        /**
         * Only a value above zero adds the mix entry in homeCategories, so the default 0 leaves it
         * out.
         */
        public int mixCount = 0;
        /**
         * When set, tracksToPage copies it into each track and numbers tracks by their position in
         * the source list.
         */
        public String sourceId;
    }

    /**
     * Every text and attribute value that toDidlXml writes goes through here.
     */
    public static String escapeXml(String value) {
        return DisplayUtils.escapeXml(value);
    }

    /**
     * With no options, the items keep whatever flags their constructors give them.
     */
    public static BrowsePage trackItemsToPage(TrackItems src) {
        return trackItemsToPage(null, src);
    }

    /**
     * ready becomes true once a response exists, even when it has no items. A missing offset
     * becomes -1 and a missing total becomes 0. Null entries and entries that map to null are
     * skipped.
     */
    public static BrowsePage trackItemsToPage(ListOptions options, TrackItems src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        // Items are added while holding the list's own lock, so code that locks the same list
        // never sees a half-filled batch.
        synchronized (page.items) {
            for (TrackModel tm : src.getItems()) {
                if (tm == null) continue;
                // The track is taken from the model's data; a null track gives a null item, which
                // is skipped.
                MediaContainer item = trackToItem(tm.getAnyData());
                if (item != null){
                    if (options != null) {
                        item.isLoaded = options.editable;
                        item.isEditable = options.playable;
                    }
                    page.items.add(item);
                }
            }
        }
        return page;
    }

    public static BrowsePage tracksToPage(Tracks src) {
        return tracksToPage(null, src);
    }

    /**
     * Unlike the other builders, this loops by index so each track can be numbered by its place in
     * the full source list.
     */
    public static BrowsePage tracksToPage(ListOptions options, Tracks src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (int index = 0; index < src.getItems().size(); index++) {
                Track t = src.getItems().get(index);
                AlbumRef item = trackToItem(t);
                if (item != null){
                    if (options != null) {
                        item.isLoaded = options.editable;
                        item.isEditable = options.playable;
                        // Position in the source list is only known when the page offset is
                        if ((item.albumTitle = options.sourceId) != null && page.offset >= 0) {
                            // Example: a page with offset 50 puts the track at index 2 at position
                            // 52; a missing offset becomes -1, which falls to the else branch.
                            item.trackCount2 = page.offset + index;
                        } else {
                            // Also reached when sourceId is null, so unnumbered tracks always
                            // carry -1.
                            item.trackCount2 = -1;
                        }
                    }
                    page.items.add(item);
                }
            }
        }
        return page;
    }

    /**
     * A missing id becomes -1, which toDidlXml then writes into both the item id and the trackId.
     */
    public static long idOrMinusOne(Long id) {
        return longOrDefault(id, -1L);
    }

    public static long longOrDefault(Long v, long d) {
        return v == null ? d : v;
    }

    /**
     * Fills an AlbumRef whose field names do not match their contents: albumId holds the track id,
     * year holds the track number, trackCount holds the volume, and artistName holds an image URL.
     * The DIDL-Lite label is built last because it reads all of these fields.
     */
    public static AlbumRef trackToItem(Track track) {
        if (track == null) return null;
        String title = track.getTitle();
        // The version is appended only when both parts are non-empty, so "Intro" with version
        // "Live" becomes "Intro (Live)".
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(track.getVersion())) {
            title = title + " (" + track.getVersion() + ")";
        }
        AlbumRef item = new AlbumRef(title);
        item.albumId = idOrMinusOne(track.getId());
        // Both null and false give a non-streamable item.
        item.isStreamable = (track.getAllowStreaming() == Boolean.TRUE);
        if (track.getAlbum() != null) {
            // albumName is assigned inside the condition, so it is set even when the title is
            // empty; the suffix is added only to a non-empty title.
            if (!TextUtils.isEmpty(item.albumName = track.getAlbum().getTitle()) && track.getAlbum().getExplicit() == Boolean.TRUE) {
                item.albumName += " [Explicit]";
            }
            // The raw cover key is kept in coverUrl, and artistName gets the size-3 album image URL
            // built from it.
            item.artistName = imageUrl(item.coverUrl = track.getAlbum().getCover(), BrowseRequest.BrowseType.ALBUM, 3);
            // toDidlXml writes this as parentID and falls back to an empty string when no album id
            // was present.
            if (track.getAlbum().getId() != null) {
                item.title = AlbumRef.toUri(track.getAlbum().getId());
            }
        }
        if (track.getArtists() != null) {
            // Each credited artist becomes one tag, in list order.
            for (Artist artist : track.getArtists()) {
                item.addTag(artist.getName());
            }
        }
        // The track number is written as originalTrackNumber only when it is above zero, and a
        // missing number gives 0.
        item.year = intOrDefault(track.getTrackNumber(), 0);
        item.trackCount = intOrDefault(track.getVolumeNumber(), 0);
        // toDidlXml treats this value as seconds when it formats the res duration.
        item.duration = intOrDefault(track.getDuration(), 0);
        item.artistName3 = track.getStreamStartDate();
        // The lossless tag check runs afterwards, so a HIRES_LOSSLESS tag overrides this marker
        // even when the quality is HI_RES.
        if ("HI_RES".equalsIgnoreCase(track.getAudioQuality())) item.sourceParam = "MQA_HI_RES";
        if (track.getMediaMetadata() != null && track.mediaMetadata.getTags() != null) {
            for (String tag : track.mediaMetadata.getTags()) {
                if ("HIRES_LOSSLESS".equalsIgnoreCase(tag)) {
                    item.sourceParam = "TIDAL_HI_RES_LOSSLESS";
                    break;
                }
            }
        }
        // This must stay after every field assignment above, or the metadata would miss those
        // values.
        item.label = toDidlXml(item);
        return item;
    }

    /**
     * Has the same shape as trackItemsToPage, with the album read from each model's item.
     */
    public static BrowsePage albumItemsToPage(ListOptions options, AlbumItems src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (AlbumModel am : src.getItems()) {
                if (am == null) continue;
                MediaContainer item = albumToItem(am.getItem());
                if (item != null){
                    if (options != null) {
                        item.isLoaded = options.editable;
                        item.isEditable = options.playable;
                    }
                    page.items.add(item);
                }
            }
        }
        return page;
    }

    /**
     * Takes no options; null albums convert to null and are skipped.
     */
    public static BrowsePage albumsToPage(Albums src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (Album album : src.getItems()) {
                AlbumSummary item = albumToItem(album);
                if (item != null) page.items.add(item);
            }
        }
        return page;
    }

    /**
     * Has the same shape as albumItemsToPage, with the artist taken from each model's item.
     */
    public static BrowsePage artistItemsToPage(ListOptions options, ArtistItems src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (ArtistModel am : src.getItems()) {
                if (am == null) continue;
                MediaContainer item = artistToItem(am.getItem());
                if (item != null){
                    if (options != null) {
                        item.isLoaded = options.editable;
                        item.isEditable = options.playable;
                    }
                    page.items.add(item);
                }

            }
        }
        return page;
    }

    /**
     * Takes no options; null artists convert to null and are skipped.
     */
    public static BrowsePage artistsToPage(Artists src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (Artist artist : src.getItems()) {
                ArtistGroup item = artistToItem(artist);
                if (item != null) page.items.add(item);
            }
        }
        return page;
    }

    /**
     * -1 marks an unknown offset, and tracksToPage then gives its items no position.
     */
    public static int toOffset(Integer v) {
        return intOrDefault(v, -1);
    }

    public static int intOrDefault(Integer v, int d) {
        return v == null ? d : v;
    }

    /**
     * Field mapping: sequence holds the album id, artistName2 the release date, rank the number of
     * volumes, coverUrl the raw cover key and artistName the size-3 album image URL.
     */
    public static AlbumSummary albumToItem(Album album) {
        if (album == null) return null;
        String title = album.getTitle();
        if (!TextUtils.isEmpty(title) && album.getExplicit() == Boolean.TRUE) {
            title += " [Explicit]";
        }
        AlbumSummary item = new AlbumSummary(title);
        item.sequence = idOrMinusOne(album.getId());
        item.artistName2 = album.getReleaseDate();
        // A HIRES_LOSSLESS tag found below replaces this marker, just as it does in trackToItem.
        if ("HI_RES".equalsIgnoreCase(album.getAudioQuality())) {
            item.sourceParam = "MQA_HI_RES";
        }
        if (album.getMediaMetadata() != null && album.mediaMetadata.getTags() != null) {
            for (String tag : album.mediaMetadata.getTags()) {
                if ("HIRES_LOSSLESS".equalsIgnoreCase(tag)) {
                    item.sourceParam = "TIDAL_HI_RES_LOSSLESS";
                    break;
                }
            }
        }
        if (album.getArtists() != null) {
            for (Artist artist : album.getArtists()) {
                item.addTag(artist.getName());
            }
        }
        // Example: the cover key "ab-cd" gives a URL ending in "ab/cd/640x640.jpg", and a null or
        // empty key leaves artistName null.
        item.artistName = imageUrl(item.coverUrl = album.getCover(), BrowseRequest.BrowseType.ALBUM, 3);
        item.rank = intOrDefault(album.getNumberOfVolumes(), 0);
        return item;
    }

    /**
     * Picks the converter by the content's runtime type; any other content type, or a missing
     * value, returns null.
     */
    public static MediaContainer contentToItem(Item root) {
        if (root == null){
            return null;
        }
        Content content;
        if ((content = root.getValue()) == null){
            return null;
        }

        if (content instanceof Track){
            return trackToItem((Track)content);
        }
        if (content instanceof Album){
            return albumToItem((Album)content);
        }
        if (content instanceof Artist){
            return artistToItem((Artist)content);
        }
        if (content instanceof Playlist){
            return playlistToItem((Playlist)content);
        }

        return null;
    }

    /**
     * Size 3 for an artist resolves to the 320x320 picture; releaseId holds the artist id.
     */
    public static ArtistGroup artistToItem(Artist artist) {
        if (artist == null) return null;
        ArtistGroup item = new ArtistGroup(artist.getName());
        item.releaseId = idOrMinusOne(artist.getId());
        item.artistName = imageUrl(item.coverUrl = artist.getPicture(), BrowseRequest.BrowseType.ARTIST, 3);
        return item;
    }

    /**
     * The playlist's uuid goes into playlistName, and size 3 gives the 640x428 image.
     */
    public static PlaylistRequest playlistToItem(Playlist playlist) {
        if (playlist == null) return null;
        PlaylistRequest item = new PlaylistRequest(playlist.getTitle());
        item.playlistName = playlist.getUuid();
        item.artistName = imageUrl(item.coverUrl = playlist.getImage(), BrowseRequest.BrowseType.PLAYLIST, 3);
        return item;
    }

    /**
     * Has the same shape as the other model-wrapped builders, with the playlist taken from each
     * model's item.
     */
    public static BrowsePage playlistItemsToPage(ListOptions options, PlaylistItems src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (PlaylistModel pm : src.getItems()) {
                if (pm == null) continue;
                MediaContainer item = playlistToItem(pm.getItem());
                if (item != null){
                    if (options != null) {
                        item.isLoaded = options.editable;
                        item.isEditable = options.playable;
                    }
                    page.items.add(item);
                }
            }
        }
        return page;
    }

    /**
     * Takes plain playlists instead of wrapped models; null entries convert to null and are
     * skipped.
     */
    public static BrowsePage playlistsToPage(ListOptions options, Playlists src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        page.offset = toOffset(src.getOffset());
        page.knownCount = intOrDefault(src.getTotalNumberOfItems(), 0);
        if (src.getItems() == null) return page;
        synchronized (page.items) {
            for (Playlist p : src.getItems()) {
                MediaContainer item = playlistToItem(p);
                if (item != null) {
                    if (options != null) {
                        item.isLoaded = options.editable;
                        item.isEditable = options.playable;
                    }
                    page.items.add(item);
                }
            }
        }
        return page;
    }

    public static BrowsePage playlistsToPage(Playlists src) {
        return playlistsToPage(null, src);
    }

    /**
     * Returns null when the result, its state map or the "Etag" key is missing.
     */
    public static String getEtag(LoadResult src) {
        return (src != null && src.state != null) ? src.state.get("Etag") : null;
    }

    // Builds the DIDL-Lite metadata handed to the renderer for a single track
    public static String toDidlXml(AlbumRef item) {
        StringBuilder m = new StringBuilder();
        m.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:xbmc=\"urn:schemas-xbmc-org:metadata-1-0/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
        // The item id is "tracks/" plus the track id, for example "tracks/123", and the parent is
        // the album URI that trackToItem set.
        String id = "tracks/" + item.albumId, pid = item.title;
        if (pid == null) pid = "";
        m.append(String.format("<item id=\"%s\"  parentID=\"%s\" restricted=\"1\">", escapeXml(id), escapeXml(pid)));
        if (!TextUtils.isEmpty(item.name)) m.append(String.format("<dc:title>%s</dc:title>", escapeXml(item.name)));
        // The creator is always written as the fixed text Unknown; the artists go into the
        // upnp:artist elements.
        m.append("<dc:creator>Unknown</dc:creator>");
        if (!TextUtils.isEmpty(item.artistName3)) m.append(String.format("<dc:date>%s</dc:date>", escapeXml(item.artistName3)));
        if (item.genres != null) for (String s : item.genres) m.append(String.format("<upnp:artist>%s</upnp:artist>", escapeXml(s)));
        if (!TextUtils.isEmpty(item.albumName)) m.append(String.format("<upnp:album>%s</upnp:album>", escapeXml(item.albumName)));
        // Size 4 falls to each switch's default branch, so the album art written here is
        // 1280x1280, larger than the 640x640 URL stored in artistName.
        if (!TextUtils.isEmpty(item.coverUrl)) m.append(String.format("<upnp:albumArtURI>%s</upnp:albumArtURI>", escapeXml(imageUrl(item.coverUrl, BrowseRequest.BrowseType.ALBUM, 4))));
        if (item.year > 0) m.append(String.format(Locale.US, "<upnp:originalTrackNumber>%d</upnp:originalTrackNumber>", item.year));
        // Example: 3725 seconds gives 1, 2 and 5, written as "1:02:05.000"; zero or a negative
        // duration gives "0:00:00.000".
        int h = item.duration > 0 ? item.duration / 3600 : 0, mi = item.duration > 0 ? (item.duration / 60) % 60 : 0, s = item.duration > 0 ? item.duration % 60 : 0;
        m.append(String.format(Locale.US, "<res duration=\"%d:%02d:%02d.000\"", h, mi, s));
        // The resolution attribute carries the quality marker set by trackToItem, and it is left
        // out when there is none.
        if (!TextUtils.isEmpty(item.sourceParam)) m.append(String.format(" resolution=\"%s\"", escapeXml(item.sourceParam)));
        // The ampersand is written already escaped because this literal goes into the XML without
        // passing through escapeXml.
        m.append(String.format(Locale.US, " protocolInfo=\":::\">tidal://track?version=1&amp;trackId=%d</res>", item.albumId));
        m.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>");
        return m.toString();
    }

    // size: 1 = smallest, 2 and 3 = medium, anything else = largest
    public static String imageUrl(String url, BrowseRequest.BrowseType type, int size) {
        // A null or empty key gives null, which is why items without art end up with a null
        // artistName.
        if (url == null || url.length() == 0) return null;
        // Dashes in the key become path separators, so "ab-cd" becomes "ab/cd" before the size
        // suffix is added.
        String s = "https://resources.tidal.com/images/" + url.replace('-', '/');
        if (type == BrowseRequest.BrowseType.PLAYLIST) {
            switch (size) {
                case 1:
                    s += "/160x107.jpg";
                    break;
                case 2:
                    s += "/320x214.jpg";
                    break;
                case 3:
                    s += "/640x428.jpg";
                    break;
                default:
                    s += "/1080x720.jpg";
                    break;
            }
        } else if (type == BrowseRequest.BrowseType.ALBUM) {
            switch (size) {
                case 1:
                    s += "/80x80.jpg";
                    break;
                case 2:
                    s += "/320x320.jpg";
                    break;
                case 3:
                    s += "/640x640.jpg";
                    break;
                default:
                    s += "/1280x1280.jpg";
                    break;
            }
        } else if (type == BrowseRequest.BrowseType.ARTIST) {
            switch (size) {
                case 1:
                    s += "/160x160.jpg";
                    break;
                case 2:
                    s += "/320x320.jpg";
                    break;
                case 3:
                    s += "/320x320.jpg";
                    break;
                default:
                    s += "/750x750.jpg";
                    break;
            }
        } else {
            // Any other browse type gets 320x320 whatever the size.
            switch (size) {
                case 1:
                    s += "/320x320.jpg";
                    break;
                case 2:
                    s += "/320x320.jpg";
                    break;
                case 3:
                    s += "/320x320.jpg";
                    break;
                default:
                    s += "/320x320.jpg";
                    break;
            }
        }
        return s;
    }

    /**
     * Each group becomes a browse request that carries the caller's searchTerm and the group's
     * path, and its sortKeys list that group's content types. request is read for every group, so
     * it must be non-null whenever the list is non-empty.
     */
    public static BrowsePage groupsToPage(List<Group> src, BrowseRequest request) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        synchronized (page.items) {
            for (Group group : src) {
                BrowseRequest r = new BrowseRequest(group.getName(), request.searchTerm, group.getPath());
                r.sortKeys = groupContentTypes(group);
                page.items.add(r);
            }
        }
        return page;
    }

    /**
     * Overwrites the caller's sortKeys before delegating, so the request passed in is changed as a
     * side effect; a null group gives an empty page that is not ready.
     */
    public static BrowsePage groupPage(Group group, BrowseRequest request) {
        if (group == null) return new BrowsePage();
        request.sortKeys = groupContentTypes(group);
        return typeCategories(request);
    }

    /**
     * The list always holds the types in the order playlist, artist, album, track, and it is empty
     * when the group has none of them.
     */
    public static ArrayList groupContentTypes(Group group) {
        ArrayList<BrowseRequest.ItemType> list = new ArrayList<>();
        if (group.getHasPlaylists()) list.add(BrowseRequest.ItemType.PLAYLIST);
        if (group.getHasArtists()) list.add(BrowseRequest.ItemType.ARTIST);
        if (group.getHasAlbums()) list.add(BrowseRequest.ItemType.ALBUM);
        if (group.getHasTracks()) list.add(BrowseRequest.ItemType.TRACK);
        return list;
    }

    /**
     * The returned page is always ready. Built-in defaults stand in when no valid entry is given,
     * and the favourites and mix entries are appended after either set.
     */
    public static BrowsePage homeCategories(ListOptions options, List<List<String>> list) {
        BrowsePage page = new BrowsePage();
        page.ready = true;
        synchronized (page.items) {
            // Each entry is [title, "path" or "path/subpath"]
            if (list != null) for (List<String> entry : list) {
                // Entries of any other size are skipped silently.
                if (entry != null && entry.size() == 2) {
                    // Example: ["Masters", "master/recommended"] gives a request with path
                    // "master" and subpath "recommended"; a path with more than two parts keeps
                    // only the first two.
                    String[] s = entry.get(1).split("/");
                    // Splitting "/" alone gives an empty array, which this check skips.
                    if (s.length > 0) {
                        page.items.add(new BrowseRequest(entry.get(0), s[0], s.length > 1 ? s[1] : null));
                    }
                }
            }
            // The defaults are used only when no entry parsed, so one valid entry replaces all of
            // them.
            if (page.items.isEmpty()) {
                page.items.add(new BrowseRequest("What's New", "featured"));
                page.items.add(new BrowseRequest("TIDAL Rising", "rising"));
                page.items.add(new BrowseRequest("Playlists", "moods"));
                page.items.add(new BrowseRequest("Genres", "genres"));
                page.items.add(new BrowseRequest("Masters", "master", "recommended"));
            }
            // With null options, neither the favourites entry nor the mix entry is added.
            if (options != null) {
                if (options.favoritesCount >= 0) {
                    page.items.add(new BrowseRequest("My Music", BrowseRequest.BrowseType.USER_FAVORITES));
                }
                if (options.mixCount > 0) {
                    page.items.add(new MixRequest("My Mix"));
                }
            }
        }
        return page;
    }

    /**
     * Unlike the other builders, this fills the list without taking its lock. The page is ready
     * even when the list is empty.
     */
    public static BrowsePage mixesToPage(List<Mix> src) {
        BrowsePage page = new BrowsePage();
        if (src == null) return page;
        page.ready = true;
        for (Mix m : src) {
            MediaItem item = new MixRequest(m.getTitle(), m.getId());
            if (m.getArtists() != null) {
                for (Artist artist : m.getArtists()) {
                    if (artist != null) item.addTag(artist.getName());
                }
            }
            // The "M" entry of mixImages takes precedence, and the plain images map is the
            // fallback; with neither, artistName stays unset.
            if (m.getMixImages() != null && m.getMixImages().get("M") != null) {
                item.artistName = m.getMixImages().get("M").getUrl();
            } else if (m.getImages() != null && m.getImages().get("M") != null) {
                item.artistName = m.getImages().get("M");
            }
            page.items.add(item);
        }
        return page;
    }

    /**
     * A null sortKeys gives an empty page with ready false. Entries always come out as
     * playlists, artists, albums, then tracks, whatever the list order.
     */
    public static BrowsePage typeCategories(BrowseRequest request) {
        BrowsePage page = new BrowsePage();
        if (request.sortKeys == null) return page;
        page.ready = true;
        synchronized (page.items) {
            // Each child request keeps the original request as its parent, so later queries can
            // reuse its context.
            if (request.sortKeys.contains(BrowseRequest.ItemType.PLAYLIST))
                page.items.add(new BrowseRequest(StringResources.playlists, BrowseRequest.ItemType.PLAYLIST, request));
            if (request.sortKeys.contains(BrowseRequest.ItemType.ARTIST))
                page.items.add(new BrowseRequest(StringResources.artists, BrowseRequest.ItemType.ARTIST, request));
            if (request.sortKeys.contains(BrowseRequest.ItemType.ALBUM))
                page.items.add(new BrowseRequest(StringResources.albums, BrowseRequest.ItemType.ALBUM, request));
            if (request.sortKeys.contains(BrowseRequest.ItemType.TRACK))
                page.items.add(new BrowseRequest(StringResources.tracks, BrowseRequest.ItemType.TRACK, request));
        }
        return page;
    }

    /**
     * Always gives the same five entries; ready is set only after the list is filled, and a null
     * request gives an empty page that is not ready.
     */
    public static BrowsePage favoriteCategories(BrowseRequest request) {
        BrowsePage page = new BrowsePage();
        if (request == null) return page;
        synchronized (page.items) {
            page.items.add(new BrowseRequest(StringResources.favorite_albums, BrowseRequest.ItemType.ALBUM, request));
            page.items.add(new BrowseRequest(StringResources.favorite_artists, BrowseRequest.ItemType.ARTIST, request));
            page.items.add(new BrowseRequest(StringResources.favorite_playlists, BrowseRequest.ItemType.PLAYLIST, request));
            page.items.add(new BrowseRequest(StringResources.favorite_tracks, BrowseRequest.ItemType.TRACK, request));
            page.items.add(new BrowseRequest(StringResources.playlists, BrowseRequest.ItemType.USER_PLAYLIST, request));
        }
        page.ready = true;
        return page;
    }

    /**
     * Each of the four entries carries the artist's id and name, so the follow-up browse knows
     * whose releases to load.
     */
    public static BrowsePage artistCategories(ArtistGroup item) {
        BrowsePage page = new BrowsePage();
        if (item == null) return page;
        synchronized (page.items) {
            page.items.add(new ArtistGroup(StringResources.album, BrowseRequest.ItemType.ALBUM, item.releaseId).withName(item.name));
            page.items.add(new ArtistGroup(StringResources.ep__and__single, ArtistGroup.ReleaseType.EP_SINGLES, item.releaseId).withName(item.name));
            page.items.add(new ArtistGroup(StringResources.compilation, ArtistGroup.ReleaseType.COMPILATIONS, item.releaseId).withName(item.name));
            page.items.add(new ArtistGroup(StringResources.favorite_tracks, BrowseRequest.ItemType.TRACK, item.releaseId).withName(item.name));
        }
        page.ready = true;
        return page;
    }

    /**
     * Gives four fixed search scopes; a null request gives an empty page that is not ready.
     */
    public static BrowsePage searchCategories(BrowseRequest request) {
        BrowsePage page = new BrowsePage();
        if (request == null) return page;
        synchronized (page.items) {
            page.items.add(new BrowseRequest(StringResources.s___artist, BrowseRequest.ItemType.ARTIST, request));
            page.items.add(new BrowseRequest(StringResources.s___album, BrowseRequest.ItemType.ALBUM, request));
            page.items.add(new BrowseRequest(StringResources.s___playlist, BrowseRequest.ItemType.PLAYLIST, request));
            page.items.add(new BrowseRequest(StringResources.s___track, BrowseRequest.ItemType.TRACK, request));
        }
        page.ready = true;
        return page;
    }

    /**
     * Falls back to the plain search categories when data is missing; with a null request that
     * fallback is an empty page that is not ready. Otherwise it lists four hidden category
     * entries, followed by the hidden top hits in their given order.
     */
    public static BrowsePage topHitsToPage(BrowseRequest request, TopHitsModel data) {
        if (request == null || data == null) {
            return searchCategories(request);
        }
        BrowsePage page = new BrowsePage();
        synchronized (page.items) {
            BrowseRequest b;
            MediaContainer f;
            List<Item> m;

            // Category entries take the image of their first result
            b = new BrowseRequest(StringResources.s___artist, BrowseRequest.ItemType.ARTIST, request);
            if (data.getArtists() != null && data.getArtists().getItems() != null && !data.getArtists().getItems().isEmpty()) {
                f = artistToItem(data.getArtists().getItems().get(0));
                // For the track entry this is the album cover of the first track, because
                // trackToItem stores the album image URL in artistName.
                b.artistName = (f == null) ? null : f.artistName;
            }
            b.isHidden = true;
            page.items.add(b);

            b = new BrowseRequest(StringResources.s___album, BrowseRequest.ItemType.ALBUM, request);
            if (data.getAlbums() != null && data.getAlbums().getItems() != null && !data.getAlbums().getItems().isEmpty()) {
                f = albumToItem(data.getAlbums().getItems().get(0));
                b.artistName = (f == null) ? null : f.artistName;
            }
            b.isHidden = true;
            page.items.add(b);

            // No result is read for playlists here, so this entry never gets an image.
            b = new BrowseRequest(StringResources.s___playlist, BrowseRequest.ItemType.PLAYLIST, request);
            b.isHidden = true;
            page.items.add(b);

            b = new BrowseRequest(StringResources.s___track, BrowseRequest.ItemType.TRACK, request);
            if (data.getTracks() != null && data.getTracks().getItems() != null && !data.getTracks().getItems().isEmpty()) {
                f = trackToItem(data.getTracks().getItems().get(0));
                b.artistName = (f == null) ? null : f.artistName;
            }
            b.isHidden = true;
            page.items.add(b);

            // Top hits whose content is missing or of an unhandled type convert to null and are
            // skipped.
            if ((m = data.getTopHits()) != null && !m.isEmpty()) {
                for (Item v : m) {
                    if ((f = contentToItem(v)) != null) {
                        f.isHidden = true;
                        page.items.add(f);
                    }
                }
            }
        }
        // ready is set only after every entry has been added.
        page.ready = true;
        return page;
    }
}
