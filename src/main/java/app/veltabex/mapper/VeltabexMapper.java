/*
 * Converts catalogue and release-API response models (tracks, albums, artists, playlists, genres,
 * tags and dynamic lists) into browse entries and BrowsePage results, and can sort them. Each
 * convert method creates a BrowsePage and fills its items list while holding that list's lock,
 * calling a per-item mapper such as trackToItemWithAlbum or albumToItem. When SortOptions are
 * given, it copies option flags into flagY and flagZ, then sorts with the matching compare method
 * if both a sort field and a direction are set. Track mappers also build a DIDL-Lite XML string
 * through buildDidlMetadata, which must run after the fields it reads are assigned. Missing
 * numeric ids and timestamps become -1 through longOrMinusOne and orMinusOne; the comparators and
 * the XML builder rely on that value.
 */
package app.veltabex.mapper;

import app.resource.StringResources;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.upnpcontroller.manager.veltabex.models.Album;
import com.drataro.upnpcontroller.manager.veltabex.models.Albums;
import com.drataro.upnpcontroller.manager.veltabex.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.Artist;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistV2;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistV2Image;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistV2ImageGroup;
import com.drataro.upnpcontroller.manager.veltabex.models.Artists;
import com.drataro.upnpcontroller.manager.veltabex.models.ArtistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.AudioInfoV2;
import com.drataro.upnpcontroller.manager.veltabex.models.Content;
import com.drataro.upnpcontroller.manager.veltabex.models.Dates;
import com.drataro.upnpcontroller.manager.veltabex.models.DynamicModel;
import com.drataro.upnpcontroller.manager.veltabex.models.Genre;
import com.drataro.upnpcontroller.manager.veltabex.models.Genres;
import com.drataro.upnpcontroller.manager.veltabex.models.GenresModel;
import com.drataro.upnpcontroller.manager.veltabex.models.Goody;
import com.drataro.upnpcontroller.manager.veltabex.models.Image;
import com.drataro.upnpcontroller.manager.veltabex.models.Item;
import com.drataro.upnpcontroller.manager.veltabex.models.People;
import com.drataro.upnpcontroller.manager.veltabex.models.Playlist;
import com.drataro.upnpcontroller.manager.veltabex.models.Playlists;
import com.drataro.upnpcontroller.manager.veltabex.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ReleaseAlbumItem;
import com.drataro.upnpcontroller.manager.veltabex.models.ReleaseAlbumsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ReleaseArtistsModel;
import com.drataro.upnpcontroller.manager.veltabex.models.ReleaseTrackItem;
import com.drataro.upnpcontroller.manager.veltabex.models.Rights;
import com.drataro.upnpcontroller.manager.veltabex.models.Tag;
import com.drataro.upnpcontroller.manager.veltabex.models.Tags;
import com.drataro.upnpcontroller.manager.veltabex.models.Track;
import com.drataro.upnpcontroller.manager.veltabex.models.Tracks;
import com.drataro.upnpcontroller.manager.veltabex.models.TracksModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import util.log.Logger2;
import util.log.DisplayUtils;

import app.browse2.AlbumEntry;
import app.browse2.AlbumRequest;
import app.browse2.ArtistRequest;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest2;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.RequestBase;

/**
 * Utility class to handle Veltabex data mapping from Veltabex classes to our UI
 * classes (to normalize them).
 */
public abstract class VeltabexMapper {
    /**
     * Comparator used by convertSortedArtists; options must be non-null because its sortField is
     * read. Null entries go last: a null a returns 1 and a null b returns -1. These returns happen
     * before the direction flip, so nulls stay last under ORDER_DESC too. ORDER_NAME and
     * ORDER_DATE fall back to a name comparison when the primary key ties. Any other sort field
     * leaves result at 0, and the stable Collections.sort then keeps those entries in their
     * original order.
     */
    public static int compareArtistEntries(MediaItem a, MediaItem b, SortOptions options) {
        if (a == null && b == null) {
            return 0;
        }

        if (a == null) {
            return 1;
        }

        if (b == null) {
            return -1;
        }

        // result holds the primary-key outcome, and compared marks that the name tie-break below
        // should run when that outcome is 0.
        int result = 0;
        boolean compared = false;

        switch (options.sortField) {
            case ORDER_NAME:
                compared = true;
                break;
            case ORDER_DATE:
                if (a instanceof RequestBase && b instanceof RequestBase) {
                    // useAddedDate selects favoritedAt, otherwise purchasedAt. Missing values were
                    // stored as -1 by the mappers, so they sort before any real timestamp in
                    // ascending order.
                    long a2 = options.useAddedDate ? ((RequestBase) a).favoritedAt : ((RequestBase) a).purchasedAt;
                    long b2 = options.useAddedDate ? ((RequestBase) b).favoritedAt : ((RequestBase) b).purchasedAt;

                    // The long difference is reduced to its sign, so the int result stays in
                    // range. Example: favoritedAt 1700000000 against -1 gives a positive
                    // difference, so result is 1.
                    a2 -= b2;
                    if (a2 > 0) {
                        result = 1;
                        compared = true;
                    } else if (a2 < 0) {
                        result = -1;
                        compared = true;
                    }
                }
                compared = true;
                break;
            default:
                compared = false;
                break;
        }

        // Name tie-break: a null name ranks before a non-null one, and two non-null names go
        // through compareStringsIgnoreCase.
        if (result == 0 && compared) {
            if (a.name == null)
                result = (b.name == null) ? 0 : -1;
            else if (b.name == null)
                result = 1;
            else
                result = compareStringsIgnoreCase(a.name, b.name);
        }

        // The direction is applied last, so it inverts both the primary key and the name
        // tie-break.
        if (options.sortDirection == BrowseRequest2.OrderDirection.ORDER_DESC)
            result = -result;

        return result;
    }

    /**
     * Maps a release-API track to an AlbumEntry and returns null for null input. It fills the same
     * fields as trackToItemWithAlbum, but reads the artist and composer as ArtistV2 display names
     * and the streaming flags from a Rights object. The track and media numbers come from the
     * physical support data, and the favourite and purchase times come from the album rather than
     * the track.
     */
    public static AlbumEntry releaseTrackToItem(ReleaseTrackItem track) {
        if (track == null)
            return null;

        // A non-empty version is appended in parentheses, so title "Song" with version "Live"
        // becomes "Song (Live)". An empty title stays as it is even when a version exists.
        String title = track.getTitle();
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(track.getVersion()))
            title = title + " (" + track.getVersion() + ")";

        AlbumEntry item = new AlbumEntry(title);

        // A missing id becomes -1, which makes buildDidlMetadata leave out the item element; the
        // id path is then built with -1 in it.
        item.trackId = longOrMinusOne(track.getId());
        item.id = "track/get?track_id=" + item.trackId;

        Album album = track.getAlbum();
        if (album != null) {
            // The large album image URL is stored in artistName, which buildDidlMetadata writes as
            // upnp:albumArtURI.
            if (album.getImage() != null && album.getImage().getLarge() != null)
                item.artistName = album.getImage().getLarge();

            item.albumName = album.getTitle();
            // Only Boolean.TRUE adds the suffix; a null warning leaves the name plain. Example:
            // "Blue" becomes "Blue [Explicit]".
            if (!TextUtils.isEmpty(item.albumName) && album.isParentalWarning() == Boolean.TRUE)
                item.albumName += " [Explicit]";

            // releasedAt is in seconds. It is multiplied by 1000 for Date and formatted in the
            // GMT+1 zone into coverUrl2, which becomes dc:date. Example: 86400 gives "1970-01-02
            // 01:00:00". A null or non-positive value leaves both coverUrl2 and releasedAt unset.
            Long releaseDate = album.getReleasedAt();
            if (releaseDate != null && releaseDate > 0) {
                try {
                    // A new formatter is created on each call, so no SimpleDateFormat instance is
                    // shared between callers. Locale.US keeps the digits ASCII whatever the device
                    // locale is.
                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    item.coverUrl2 = simpleDateFormat.format(new Date(releaseDate * 1000));
                } catch (Exception ex) {
                    Logger2.error(TAG, ex.toString());
                }

                // releasedAt keeps the raw seconds even when formatting above failed.
                item.releasedAt = releaseDate;
            }

            // The genres list takes priority over the single genre whenever it is non-null, even
            // if every entry in it is empty. Each non-empty name goes through addFile;
            // buildDidlMetadata writes item.files as upnp:genre entries.
            if (album.getGenresList() != null) {
                for (String genre : album.getGenresList()) {
                    if (!TextUtils.isEmpty(genre))
                        item.addFile(genre);
                }
            } else if (album.getGenre() != null && !TextUtils.isEmpty(album.getGenre().getName())) {
                item.addFile(album.getGenre().getName());
            }

            // Only the first goody URL ending in .pdf, in any letter case, is kept in label2; the
            // break skips any later PDFs.
            List<Goody> goodies = album.getGoodies();
            if (goodies != null) {
                for (Goody goody : goodies) {
                    if (goody.getUrl() != null && goody.getUrl().toLowerCase().endsWith(".pdf")) {
                        item.label2 = goody.getUrl();
                        break;
                    }
                }
            }

            // title holds the album URL from AlbumEntry.toAlbumUrl, and buildDidlMetadata uses it
            // as the item's parentID.
            if (album.getId() != null)
                item.title = AlbumEntry.toAlbumUrl(album.getId());
        }

        // The artist's display name is added through addTag only when the artist and its name
        // object both exist.
        if (track.getArtist() != null && track.getArtist().getName() != null)
            item.addTag(track.getArtist().getName().getDisplay());

        Rights rights = track.getRights();
        if (rights != null) {
            item.explicit = rights.getStreamable() == Boolean.TRUE;
            // A hi-res flag sets sourceParam, which buildDidlMetadata writes as the resolution
            // attribute of the res element.
            if (rights.getHiresStreamable() == Boolean.TRUE)
                item.sourceParam = "VELTABEX_HI_RES";
        }

        // A null duration, track number or media number defaults to 0. With year at 0,
        // buildDidlMetadata leaves out originalTrackNumber and writes a duration of 0:00:00.000.
        item.duration = orDefault(track.getDuration(), 0);
        if (track.getPhysicalSupport() != null) {
            item.year = orDefault(track.getPhysicalSupport().getTrackNumber(), 0);
            item.trackCount = orDefault(track.getPhysicalSupport().getMediaNumber(), 0);
        }

        // Without an album, favoritedAt and purchasedAt keep their initial values instead of -1.
        if (album != null) {
            item.favoritedAt = longOrMinusOne(album.getFavoritedAt());
            item.purchasedAt = longOrMinusOne(album.getPurchasedAt());
        }

        // This must run after every field it reads is set (trackId, title (the parent id), name, coverUrl2,
        // genres, files, albumName, artistName, year, duration, sourceParam). Fields assigned
        // below it (rating, score, subtitle, artwork) never reach the metadata string.
        item.label = buildDidlMetadata(item);

        // A null audio info leaves rating and score at their initial values.
        AudioInfoV2 info = track.getAudioInfo();
        if (info != null) {
            item.rating = info.getMaximumBitDepth();
            item.score = info.getMaximumSamplingRate();
        }

        item.subtitle = track.getWork();

        // The composer's display name goes into artwork; a composer without a name object leaves
        // artwork unset.
        ArtistV2 composer = track.getComposer();
        if (composer != null && composer.getName() != null)
            item.artwork = composer.getName().getDisplay();

        return item;
    }

    /**
     * Maps a release-API album to an AlbumRequest and returns null for null input. Unlike
     * albumToItem, it reads the release date from the dates.original string through
     * parseReleaseDate, so releasedAt is in seconds, or 0 when the string cannot be parsed. It
     * sets no favourite, purchase or goody fields.
     */
    public static AlbumRequest releaseAlbumToItem(ReleaseAlbumItem album) {
        if (album == null) {
            return null;
        }

        String title = album.getTitle();
        if (!TextUtils.isEmpty(title) && album.getParentalWarning() == Boolean.TRUE)
            title = title + " [Explicit]";

        AlbumRequest item = new AlbumRequest(title);

        // The album id is a String kept in albumTitle. A null id puts the text "null" into the id
        // path through string concatenation.
        item.albumTitle = album.getId();
        item.id = "album/get?album_id=" + item.albumTitle;

        Image image = album.getImage();

        if (image != null && image.getLarge() != null) {
            item.artistName = image.getLarge();
        }

        ArtistV2 artist = album.getArtist();
        // The artist, its name and the display name must all be non-null, so a missing display
        // name adds no tag.
        if (artist != null && artist.getName() != null && artist.getName().getDisplay() != null)
            item.addTag(artist.getName().getDisplay());

        Rights rights = album.getRights();
        if (rights != null && rights.getHiresStreamable() == Boolean.TRUE)
            item.sourceParam = "VELTABEX_HI_RES";

        // Without a dates object, releasedAt keeps its initial value rather than 0.
        Dates dates = album.getDates();
        if (dates != null)
            item.releasedAt = parseReleaseDate(dates.getOriginal());

        AudioInfoV2 info = album.getAudioInfo();
        if (info != null) {
            item.rating = info.getMaximumBitDepth();
            item.score = info.getMaximumSamplingRate();
        }

        // A null media count becomes 0 in albumTrackCount.
        item.albumTrackCount = orDefault(album.getMediaCount(), 0);
        return item;
    }

    /**
     * Same as trackToItemWithAlbum with no fallback album, so a track without its own album gets
     * no album fields.
     */
    public static AlbumEntry trackToItem(Track track) {
        return trackToItemWithAlbum(track, null);
    }

    /**
     * Maps a catalogue Track to an AlbumEntry and returns null for null input. contextAlbum is
     * used only when the track carries no album of its own; it then supplies the cover, album
     * title, release date, genres, booklet and album URL. The DIDL string is built once the fields
     * it reads are set. Bit depth, sampling rate, media number, work and composer are assigned
     * afterwards, so they are not in it.
     */
    public static AlbumEntry trackToItemWithAlbum(Track track, Album contextAlbum) {
        if (track == null) {
            return null;
        }

        String title = track.getTitle();
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(track.getVersion()))
            title = title + " (" + track.getVersion() + ")";

        AlbumEntry item = new AlbumEntry(title);

        item.trackId = longOrMinusOne(track.getId());
        // playlistTrackId becomes -1 when the track carries no playlist entry id.
        item.playlistTrackId = longOrMinusOne(track.getPlaylistTrackId());
        item.id = "track/get?track_id=" + item.trackId;

        // The track's own album wins, and contextAlbum is only the fallback.
        Album album = track.getAlbum();
        if (album == null)
            album = contextAlbum;

        if (album != null) {
            Image image = album.getImage();

            if (image != null && image.getLarge() != null)
                item.artistName = image.getLarge();

            item.albumName = album.getTitle();
            if (!TextUtils.isEmpty(item.albumName) && album.isParentalWarning() == Boolean.TRUE)
                item.albumName += " [Explicit]";

            // This uses the same seconds-to-GMT+1 formatting as releaseTrackToItem. coverUrl2
            // feeds dc:date, and releasedAt keeps the raw seconds even when formatting throws.
            Long releaseDate = album.getReleasedAt();
            if (releaseDate != null && releaseDate > 0) {
                try {
                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    item.coverUrl2 = simpleDateFormat.format(new Date(releaseDate * 1000));
                } catch (Exception ex) {
                    Logger2.error(TAG, ex.toString());
                }

                item.releasedAt = releaseDate;
            }

            // Genre and booklet handling match releaseTrackToItem: a non-null genres list wins
            // over the single genre, and only the first .pdf goody is kept.
            if (album.getGenresList() != null) {
                for (String genre : album.getGenresList()) {
                    if (!TextUtils.isEmpty(genre))
                        item.addFile(genre);
                }
            } else if (album.getGenre() != null && !TextUtils.isEmpty(album.getGenre().getName())) {
                item.addFile(album.getGenre().getName());
            }

            List<Goody> goodies = album.getGoodies();
            if (goodies != null) {
                for (Goody goody : goodies) {
                    if (goody.getUrl() != null && goody.getUrl().toLowerCase().endsWith(".pdf")) {
                        item.label2 = goody.getUrl();
                        break;
                    }
                }
            }

            if (album.getId() != null)
                item.title = AlbumEntry.toAlbumUrl(album.getId());
        }

        // The performer's name here is a plain string and is added through addTag when present.
        if (track.getPerformer() != null && track.getPerformer().getName() != null)
            item.addTag(track.getPerformer().getName());

        item.explicit = track.isStreamable() == Boolean.TRUE;
        item.duration = orDefault(track.getDuration(), 0);
        item.year = orDefault(track.getTrackNumber(), 0);
        // Favourite and purchase times come from the track itself and are -1 when absent.
        item.favoritedAt = longOrMinusOne(track.getFavoritedAt());
        item.purchasedAt = longOrMinusOne(track.getPurchasedAt());

        if (track.isHiresStreamable() == Boolean.TRUE)
            item.sourceParam = "VELTABEX_HI_RES";

        // The metadata is built after sourceParam and year are set, so both reach the XML. Fields
        // assigned below it are left out.
        item.label = buildDidlMetadata(item);

        item.rating = track.getMaximumBitDepth();
        item.score = track.getMaximumSamplingRate();

        // trackCount takes the media number, which is 0 when absent.
        item.trackCount = orDefault(track.getMediaNumber(), 0);
        item.subtitle = track.getWork();
        People composer = track.getComposer();
        // A null composer leaves artwork null.
        item.artwork = composer != null ? composer.getName() : null;
        return item;
    }

    /**
     * Maps a playlist to a PlaylistItem. flagY is set only when both the owner id and userId are
     * known, and then to whether they match. Example: owner 42 with userId 42 sets flagY to true;
     * a null userId leaves it at its initial value. Missing created or subscribed times become 0,
     * not -1.
     */
    public static PlaylistItem playlistToItem(Playlist playlist, Integer userId) {
        if (playlist == null) {
            return null;
        }

        PlaylistItem item = new PlaylistItem(playlist.getName());

        item.playlistId = longOrMinusOne(playlist.getId());
        item.id = "playlist/get?playlist_id=" + item.playlistId;

        item.createdAt = playlist.getCreatedAt() != null ? playlist.getCreatedAt() : 0;
        item.subscribedAt = playlist.getSubscribedAt() != null ? playlist.getSubscribedAt() : 0;

        // The first entry of getImages300, when the list has any, is stored in artistName.
        if (playlist.getImages300() != null && !playlist.getImages300().isEmpty())
            item.artistName = playlist.getImages300().get(0);

        if (playlist.getOwner() != null && playlist.getOwner().getId() != null) {
            int userIdOfPlaylist = playlist.getOwner().getId();
            // The null check must come first, because comparing an int with a null Integer unboxes
            // it and throws NullPointerException.
            if (userId != null)
                item.flagY = userIdOfPlaylist == userId;
        }

        return item;
    }

    /**
     * This conversion does no sorting: passing null options applies no flags and runs no sort.
     */
    public static BrowsePage toPlaylistsResult(Playlists data) {
        return convertPlaylists(null, data);
    }

    /**
     * Maps a catalogue Album to an AlbumRequest and returns null for null input. Missing release,
     * favourite and purchase times become -1, which the album and artist comparators rank before
     * any real timestamp in ascending order. As in the track mappers, the first PDF goody becomes
     * label2.
     */
    public static AlbumRequest albumToItem(Album album) {
        if (album == null)
            return null;

        String title = album.getTitle();
        if (!TextUtils.isEmpty(title) && album.isParentalWarning() == Boolean.TRUE)
            title = title + " [Explicit]";

        AlbumRequest result = new AlbumRequest(title);

        // albumTitle holds the album id string, and id is the lookup path built from it.
        result.albumTitle = album.getId();
        result.id = "album/get?album_id=" + result.albumTitle;

        Image image = album.getImage();
        if (image != null && image.getLarge() != null)
            result.artistName = image.getLarge();

        Artist artist = album.getArtist();
        if (artist != null && artist.getName() != null)
            result.addTag(artist.getName());

        if (album.isHiresStreamable() == Boolean.TRUE)
            result.sourceParam = "VELTABEX_HI_RES";

        result.releasedAt = longOrMinusOne(album.getReleasedAt());
        result.favoritedAt = longOrMinusOne(album.getFavoritedAt());
        result.purchasedAt = longOrMinusOne(album.getPurchasedAt());

        result.rating = album.getMaximumBitDepth();
        result.score = album.getMaximumSamplingRate();
        result.albumTrackCount = orDefault(album.getMediaCount(), 0);

        List<Goody> goodies = album.getGoodies();
        if (goodies != null) {
            for (Goody goody : goodies) {
                if (goody.getUrl() != null && goody.getUrl().toLowerCase().endsWith(".pdf")) {
                    result.label2 = goody.getUrl();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds a playlist page that can be flagged and sorted. With options, flagZ starts as
     * useAddedDate. If options are disabled, flagY is cleared, so comparePlaylistEntries orders
     * every item by subscribedAt. Otherwise, when a userId is set, playlists the user does not own
     * also get flagZ. Null playlists are skipped. knownCount and offset come from the response (-1
     * when absent), and ready is set only when data is non-null.
     */
    public static BrowsePage convertPlaylists(SortOptions options, Playlists data) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            List<Playlist> trackList = data.getItems();
            // Items are added and sorted while holding the lock on result.items, so any code that
            // synchronizes on the same list never sees it half filled or half sorted.
            synchronized (result.items) {
                if (trackList != null) {
                    for (Playlist track : trackList) {
                        RequestBase item = playlistToItem(track, options != null ? options.userId : null);

                        if (item != null) {
                            if (options != null) {
                                item.flagZ = options.useAddedDate;

                                if (!options.enabled)
                                    item.flagY = false;
                                else if (options.userId != null && !item.flagY)
                                    item.flagZ = true;
                            }

                            result.items.add(item);
                        }
                    }
                }

                // Sorting runs only when both sortField and sortDirection are set; otherwise the
                // response order is kept.
                if (options != null && options.sortField != null && options.sortDirection != null)
                    Collections.sort(result.items, (a, b) -> comparePlaylistEntries(a, b, options));
            }

            result.knownCount = orMinusOne(data.getTotal());
            result.offset = orMinusOne(data.getOffset());
            result.ready = true;
        }

        return result;
    }

    /**
     * Comparator for playlist pages; null entries sort last, decided before the direction flip.
     * Under ORDER_DATE each item uses its own key, so an item with flagY is compared by createdAt
     * while one without it uses subscribedAt. A tie under that key, or ORDER_NAME, falls back to
     * the name comparison. Any other field leaves the order unchanged.
     */
    public static int comparePlaylistEntries(MediaItem a, MediaItem b, SortOptions options) {
        if (a == null && b == null) {
            return 0;
        }

        if (a == null) {
            return 1;
        }

        if (b == null) {
            return -1;
        }

        int result = 0;
        boolean compared = false;

        switch (options.sortField) {
            case ORDER_NAME:
                compared = true;
                break;
            case ORDER_DATE:
                if (a instanceof RequestBase && b instanceof RequestBase) {
                    // The sort key is createdAt when flagY is set on that item, otherwise subscribedAt.
                    // playlistToItem fills these from the created and subscribed timestamps, with
                    // 0 when missing.
                    long a2 = ((RequestBase) a).flagY ? ((RequestBase) a).createdAt : ((RequestBase) a).subscribedAt;
                    long b2 = ((RequestBase) b).flagY ? ((RequestBase) b).createdAt : ((RequestBase) b).subscribedAt;

                    result = (int) (a2 - b2);
                }
                compared = true;
                break;
            default:
                compared = false;
                break;
        }

        if (result == 0 && compared) {
            if (a.name == null)
                result = (b.name == null) ? 0 : -1;
            else if (b.name == null)
                result = 1;
            else
                result = compareStringsIgnoreCase(a.name, b.name);
        }

        if (options.sortDirection == BrowseRequest2.OrderDirection.ORDER_DESC)
            result = -result;

        return result;
    }

    /**
     * Orders strings without regard to case, then breaks ties by case-sensitive order, so two
     * distinct strings never compare equal. Example: "ABC" and "abc" tie without case, then
     * compareTo gives 65 - 97, so "ABC" sorts first. Both arguments must be non-null, which the
     * callers check before calling.
     */
    public static int compareStringsIgnoreCase(String x, String y) {
        int result = x.compareToIgnoreCase(y);
        if (result == 0) {
            result = x.compareTo(y);
        }

        return result;
    }

    /**
     * Builds the root page from a raw list of [name, typeValue] pairs. A pair is skipped if it is
     * null, does not have exactly two elements, or names a type that RequestType.fromValue does
     * not recognise. When no pair survives, including for a null or empty list, four fixed sources
     * are added instead. Here ready is set before the list is filled.
     */
    public static BrowsePage buildDefaultSources(List paths) {
        BrowsePage result = new BrowsePage();

        result.ready = true;
        synchronized (result.items) {
            if (paths != null) {
                // The raw cast is unchecked, so an element that is not a List, or a pair whose
                // entries are not Strings, throws ClassCastException during iteration.
                for (List path : (List<List>) paths) {
                    if (path == null || path.size() != 2)
                        continue;

                    BrowseRequest2.RequestType type = BrowseRequest2.RequestType.fromValue((String) path.get(1));
                    if (type == null)
                        continue;

                    result.items.add(new BrowseRequest2((String) path.get(0), type));
                }
            }

            if (result.items.isEmpty()) {
                result.items.add(new BrowseRequest2("Discover", BrowseRequest2.RequestType.FEATURED).withOffset(StringResources.discovery));
                result.items.add(new BrowseRequest2("Veltabex Playlist", BrowseRequest2.RequestType.VELTABEX_PLAYLIST).withOffset(StringResources.veltabex_playlists));
                result.items.add(new BrowseRequest2("Favorites", BrowseRequest2.RequestType.USER_FAVORITES).withOffset(StringResources.favorites));
                result.items.add(new BrowseRequest2("Purchases", BrowseRequest2.RequestType.USER_PURCHASES).withOffset(StringResources.purchases));
            }
        }

        return result;
    }

    /**
     * Parses a JSON object into a map with String values, using a new Gson on each call. Any parse
     * failure is logged and returns null, which checkToTags then stores as the tag's extras.
     */
    public static Map parseJsonMap(String value) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(value, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            return null;
        }
    }

    /**
     * Unsorted track page with no fallback album.
     */
    public static BrowsePage toTracks(Tracks data) {
        return convertSortedTracksForAlbum(null, data, null);
    }

    /**
     * Unsorted track page in which tracks without an album take contextAlbum.
     */
    public static BrowsePage convertTracksForAlbum(Tracks data, Album contextAlbum) {
        return convertSortedTracksForAlbum(null, data, contextAlbum);
    }

    /**
     * Sorted track page without a fallback album.
     */
    public static BrowsePage convertSortedTracks(SortOptions options, Tracks data) {
        return convertSortedTracksForAlbum(options, data, null);
    }

    /**
     * Shared body of the track converters. It maps each track through trackToItemWithAlbum and,
     * when options are given, copies enabled into flagY and useAddedDate into flagZ. It sorts with
     * compareTrackEntries only when both sort settings are present. Null tracks are dropped
     * because the mapper returns null for them.
     */
    public static BrowsePage convertSortedTracksForAlbum(SortOptions options, Tracks data, Album contextAlbum) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            List<Track> trackList = data.getItems();
            synchronized (result.items) {
                if (trackList != null) {
                    for (Track track : trackList) {
                        RequestBase item = trackToItemWithAlbum(track, contextAlbum);

                        if (item != null) {
                            if (options != null) {
                                item.flagY = options.enabled;
                                item.flagZ = options.useAddedDate;
                            }

                            result.items.add(item);
                        }
                    }
                }

                if (options != null && options.sortField != null && options.sortDirection != null)
                    Collections.sort(result.items, (a, b) -> compareTrackEntries(a, b, options));
            }

            // A missing total or offset becomes -1, and ready marks the page as filled.
            result.knownCount = orMinusOne(data.getTotal());
            result.offset = orMinusOne(data.getOffset());
            result.ready = true;
        }

        return result;
    }

    /**
     * Comparator for track pages, covering name, date, release date, album, length and artist
     * order. Null entries sort last, decided before the direction flip, and the name breaks any
     * tie on the chosen key. A sort field the switch does not cover leaves result at 0 with no
     * tie-break, so the stable sort keeps the original order.
     */
    public static int compareTrackEntries(MediaItem a, MediaItem b, SortOptions options) {
        if (a == null && b == null) {
            return 0;
        }

        if (a == null) {
            return 1;
        }

        if (b == null) {
            return -1;
        }

        int result = 0;
        boolean compared = false;

        switch (options.sortField) {
            case ORDER_NAME:
                compared = true;
                break;

            case ORDER_DATE:
                if (a instanceof RequestBase && b instanceof RequestBase) {
                    long a2 = options.useAddedDate ? ((RequestBase) a).favoritedAt : ((RequestBase) a).purchasedAt;
                    long b2 = options.useAddedDate ? ((RequestBase) b).favoritedAt : ((RequestBase) b).purchasedAt;

                    a2 -= b2;
                    if (a2 > 0) {
                        result = 1;
                        compared = true;
                    } else if (a2 < 0) {
                        result = -1;
                        compared = true;
                    }
                }
                compared = true;
                break;

            case ORDER_RELEASE_DATE:
                // An item that is not an AlbumEntry, or has no coverUrl2, is ranked before an
                // item that has one. Two such items compare equal.
                if (!(a instanceof AlbumEntry) || ((AlbumEntry) a).coverUrl2 == null) {
                    result = (!(b instanceof AlbumEntry) || ((AlbumEntry) b).coverUrl2 == null) ? 0 : -1;
                    compared = true;
                } else if (!(b instanceof AlbumEntry) || ((AlbumEntry) b).coverUrl2 == null) {
                    result = 1;
                    compared = true;
                } else {
                    // Each value is parsed with the full date-time pattern first and the date-only
                    // pattern second, both in GMT+1. Example: "2021-03-04" fails the first pattern
                    // and parses as midnight GMT+1 on that day.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));

                    // compared is set before parsing. An unparsable date is logged and leaves
                    // result at 0, and it still falls through to the name tie-break.
                    compared = true;
                    try {
                        Date dateA;
                        try {
                            dateA = simpleDateFormat2.parse(a.releaseDate);
                        } catch (ParseException e) {
                            dateA = simpleDateFormat.parse(a.releaseDate);
                        }

                        Date dateB;
                        try {
                            dateB = simpleDateFormat2.parse(b.releaseDate);
                        } catch (ParseException e) {
                            dateB = simpleDateFormat.parse(b.releaseDate);
                        }

                        if (dateA == null) {
                            result = dateB == null ? 0 : -1;
                        } else if (dateB == null) {
                            result = 1;
                        } else {
                            // The millisecond difference is reduced to -1, 0 or 1, so the int
                            // result cannot overflow.
                            long comparison = dateA.getTime() - dateB.getTime();
                            if (comparison > 0) {
                                result = 1;
                            } else if (comparison < 0) {
                                result = -1;
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error(TAG, e.toString());
                        result = 0;
                    }
                }
                break;

            // Album order: a null album name ranks before a non-null one, and two names go through
            // compareStringsIgnoreCase.
            case ORDER_ALBUM:
                if (a.albumName == null) {
                    result = (b.albumName == null) ? 0 : -1;
                    compared = true;
                } else if (b.albumName == null) {
                    result = 1;
                    compared = true;
                } else {
                    result = compareStringsIgnoreCase(a.albumName, b.albumName);
                    compared = true;
                }
                break;
            case ORDER_LENGTH:
                // Durations are in seconds. Example: 200 against 180 gives 20, so the longer track
                // sorts later in ascending order.
                result = a.duration - b.duration;
                compared = true;
                break;

            case ORDER_ARTIST:
                // Artist order joins each item's genres list with ", " and compares the joined
                // text; buildDidlMetadata writes this same list as upnp:artist. Example: ["A",
                // "B"] becomes "A, B". A null list ranks first.
                if (a.genres == null) {
                    result = (b.genres == null) ? 0 : -1;
                    compared = true;
                } else if (b.genres == null) {
                    result = 1;
                    compared = true;
                } else {
                    String str1 = TextUtils.join(", ", a.genres);
                    String str2 = TextUtils.join(", ", b.genres);

                    result = compareStringsIgnoreCase(str1, str2);
                    compared = true;
                }
                break;
        }

        if (result == 0 && compared) {
            if (a.name == null)
                result = (b.name == null) ? 0 : -1;
            else if (b.name == null)
                result = 1;
            else
                result = compareStringsIgnoreCase(a.name, b.name);
        }

        if (options.sortDirection == BrowseRequest2.OrderDirection.ORDER_DESC)
            result = -result;

        return result;
    }

    /**
     * Unsorted album page.
     */
    public static BrowsePage convertAlbums(Albums data) {
        return convertSortedAlbums(null, data);
    }

    /**
     * Maps albums through albumToItem and tags them with the option flags. It sorts with
     * compareAlbumEntries only when both sort settings are given.
     */
    public static BrowsePage convertSortedAlbums(SortOptions options, Albums data) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            List<Album> albumList = data.getItems();
            synchronized (result.items) {
                if (albumList != null) {
                    for (Album album : albumList) {
                        RequestBase item = albumToItem(album);

                        if (item != null) {
                            if (options != null) {
                                item.flagY = options.enabled;
                                item.flagZ = options.useAddedDate;
                            }

                            result.items.add(item);
                        }
                    }
                }

                if (options != null && options.sortField != null && options.sortDirection != null)
                    Collections.sort(result.items, (a, b) -> compareAlbumEntries(a, b, options));
            }

            result.knownCount = orMinusOne(data.getTotal());
            result.offset = orMinusOne(data.getOffset());
            result.ready = true;
        }

        return result;
    }

    /**
     * Comparator for album pages, also used by convertReleaseAlbums. Besides name and date, it
     * supports artist text, relevance and release date, and ties on any of these fall back to the
     * name. Nulls sort last, decided before the direction flip, and unlisted fields keep the
     * original order.
     */
    public static int compareAlbumEntries(MediaItem a, MediaItem b, SortOptions options) {
        if (a == null && b == null) {
            return 0;
        }

        if (a == null) {
            return 1;
        }

        if (b == null) {
            return -1;
        }

        int result = 0;
        boolean compared = false;

        switch (options.sortField) {
            case ORDER_NAME:
                compared = true;
                break;
            case ORDER_DATE:
                if (a instanceof RequestBase && b instanceof RequestBase) {
                    long a2 = options.useAddedDate ? ((RequestBase) a).favoritedAt : ((RequestBase) a).purchasedAt;
                    long b2 = options.useAddedDate ? ((RequestBase) b).favoritedAt : ((RequestBase) b).purchasedAt;

                    a2 -= b2;
                    if (a2 > 0) {
                        result = 1;
                        compared = true;
                    } else if (a2 < 0) {
                        result = -1;
                        compared = true;
                    }
                }
                compared = true;
                break;
            case ORDER_ARTIST:
                if (a.genres == null)
                    result = (b.genres == null) ? 0 : -1;
                else if (b.genres == null)
                    result = 1;
                else
                    result = compareStringsIgnoreCase(TextUtils.join(", ", a.genres), TextUtils.join(", ", b.genres));

                compared = true;
                break;
            // Relevance compares sortIndex in reverse, so a higher index sorts first in ascending
            // order. Example: 5 against 2 gives -3, placing the first item earlier.
            case ORDER_RELEVANT:
                result = b.sortIndex - a.sortIndex;
                compared = true;
                break;
            case ORDER_RELEASE_DATE:
                if (a instanceof RequestBase && b instanceof RequestBase) {
                    // releasedAt differences are reduced to -1/0/1, so large second counts cannot
                    // spill into the int result.
                    long a2 = ((RequestBase) a).releasedAt - ((RequestBase) b).releasedAt;

                    if (a2 > 0) {
                        result = 1;
                        compared = true;
                    } else if (a2 < 0) {
                        result = -1;
                        compared = true;
                    }
                }
                compared = true;
                break;
            default:
                compared = false;
                break;
        }

        if (result == 0 && compared) {
            if (a.name == null)
                result = (b.name == null) ? 0 : -1;
            else if (b.name == null)
                result = 1;
            else
                result = compareStringsIgnoreCase(a.name, b.name);
        }

        if (options.sortDirection == BrowseRequest2.OrderDirection.ORDER_DESC)
            result = -result;

        return result;
    }

    /**
     * Maps a catalogue Artist to an ArtistRequest with an id path and -1 for a missing id or
     * missing times. A picture URL is preferred, and the large image is used only when there is no
     * picture.
     */
    public static ArtistRequest artistToItem(Artist artist) {
        if (artist == null)
            return null;

        ArtistRequest result = new ArtistRequest(artist.getName());

        result.artistId = longOrMinusOne(artist.getId());
        result.id = "artist/get?artist_id=" + result.artistId;

        result.favoritedAt = longOrMinusOne(artist.getFavoritedAt());
        result.purchasedAt = longOrMinusOne(artist.getPurchasedAt());

        if (artist.getPicture() != null)
            result.artistName = artist.getPicture();
        else {
            Image image = artist.getImage();
            if (image != null && image.getLarge() != null)
                result.artistName = image.getLarge();
        }

        return result;
    }

    /**
     * Unsorted artist page.
     */
    public static BrowsePage convertArtists(Artists data) {
        return convertSortedArtists(null, data);
    }

    /**
     * A null model is passed on as null data, which yields an empty page that is not marked ready.
     */
    public static BrowsePage modelToAlbums(AlbumsModel model) {
        return convertAlbums(model != null ? model.getAlbums() : null);
    }

    /**
     * A null model yields an empty page that is not marked ready.
     */
    public static BrowsePage modelToArtists(ArtistsModel model) {
        return convertArtists(model != null ? model.getArtists() : null);
    }

    /**
     * A null model yields an empty playlist page that is not marked ready.
     */
    public static BrowsePage modelToPlaylistsResult(PlaylistsModel model) {
        return toPlaylistsResult(model != null ? model.getPlaylists() : null);
    }

    /**
     * Same shape as convertSortedAlbums, but it maps through artistToItem and sorts with
     * compareArtistEntries.
     */
    public static BrowsePage convertSortedArtists(SortOptions options, Artists data) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            List<Artist> artistList = data.getItems();
            synchronized (result.items) {
                if (artistList != null) {
                    for (Artist artist : artistList) {
                        RequestBase item = artistToItem(artist);

                        if (item != null) {
                            if (options != null) {
                                item.flagY = options.enabled;
                                item.flagZ = options.useAddedDate;
                            }

                            result.items.add(item);
                        }
                    }
                }

                if (options != null && options.sortField != null && options.sortDirection != null)
                    Collections.sort(result.items, (a, b) -> compareArtistEntries(a, b, options));
            }

            result.knownCount = orMinusOne(data.getTotal());
            result.offset = orMinusOne(data.getOffset());
            result.ready = true;
        }

        return result;
    }

    /**
     * Delegates escaping of XML text and attribute values to DisplayUtils.
     */
    public static String escapeXml(String input) {
        return DisplayUtils.escapeXml(input);
    }

    /**
     * Builds a DIDL-Lite XML description of one track from fields set by the track mappers. It
     * covers title, a fixed creator, the formatted date, artists, genres, album, cover URL, track
     * number, a res element with duration and an optional resolution, and a fixed music-track
     * class. Text values pass through escapeXml. It reads the item when called, so callers must
     * set those fields first.
     */
    public static String buildDidlMetadata(AlbumEntry item) {
        StringBuilder summary = new StringBuilder();
        summary.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:xbmc=\"urn:schemas-xbmc-org:metadata-1-0/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");

        // The <item> opening tag, with its id and parentID, is written only for a non-negative
        // trackId. A missing track id is stored as -1.
        if (item.trackId >= 0) {
            String itemId = "track/get?track_id=" + item.trackId;
            String parentId = item.title != null ? item.title : "";

            // parentID is the album URL held in title, or an empty string when there is none.
            summary.append(String.format("<item id=\"%s\"  parentID=\"%s\" restricted=\"1\">", escapeXml(itemId), escapeXml(parentId)));
        }

        if (!TextUtils.isEmpty(item.name)) {
            summary.append(String.format("<dc:title>%s</dc:title>", escapeXml(item.name)));
        }

        // dc:creator is always the literal Unknown; artist names are written as upnp:artist
        // instead.
        summary.append("<dc:creator>Unknown</dc:creator>");
        if (!TextUtils.isEmpty(item.coverUrl2)) {
            summary.append(String.format("<dc:date>%s</dc:date>", escapeXml(item.coverUrl2)));
        }

        if (item.genres != null) {
            for (String name : item.genres)
                summary.append(String.format("<upnp:artist>%s</upnp:artist>", escapeXml(name)));
        }

        if (item.files != null) {
            for (String name : item.files)
                summary.append(String.format("<upnp:genre>%s</upnp:genre>", escapeXml(name)));
        }

        if (!TextUtils.isEmpty(item.albumName)) {
            summary.append(String.format("<upnp:album>%s</upnp:album>", escapeXml(item.albumName)));
        }

        if (!TextUtils.isEmpty(item.artistName)) {
            summary.append(String.format("<upnp:albumArtURI>%s</upnp:albumArtURI>", escapeXml(item.artistName)));
        }

        // In these mappers year carries the track number; a value of 0 or less leaves out the
        // element.
        if (item.year > 0) {
            summary.append(String.format(Locale.US, "<upnp:originalTrackNumber>%d</upnp:originalTrackNumber>", item.year));
        }

        // The duration in seconds is split into h:mm:ss with the fraction fixed at .000. Example:
        // 3725 gives 1:02:05.000, and zero or a negative value gives 0:00:00.000.
        int hours = item.duration > 0 ? item.duration / 3600 : 0;
        int minutes = item.duration > 0 ? (item.duration / 60) % 60 : 0;
        int seconds = item.duration > 0 ? item.duration % 60 : 0;

        // The res start tag is left open so that the resolution and protocolInfo attributes can be
        // appended before its text and closing tag.
        summary.append(String.format(Locale.US, "<res duration=\"%d:%02d:%02d.000\"", hours, minutes, seconds));

        if (!TextUtils.isEmpty(item.sourceParam))
            summary.append(String.format(" resolution=\"%s\"", escapeXml(item.sourceParam)));

        // The & in the URL is written as &amp; because it sits in XML text. trackId is not
        // escaped, since it is a long.
        summary.append(String.format(" protocolInfo=\":::\">veltabex://track?version=2&amp;trackId=%s</res>", item.trackId));

        summary.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
        // The item element is closed under the same condition that opened it, which keeps the XML
        // balanced.
        if (item.trackId >= 0)
            summary.append("</item>");
        summary.append("</DIDL-Lite>");
        return summary.toString();
    }

    /**
     * Unboxes with -1 for null; used for page totals and offsets.
     */
    public static int orMinusOne(Integer value) {
        return orDefault(value, -1);
    }

    public static int orDefault(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Converts a release-API album page. It reads no total: when hasMore is TRUE, loaded is set
     * and pageIndex takes result.size(). The offset comes from options.offset rather than from the
     * response, and without options it keeps its initial value. Items are sorted with
     * compareAlbumEntries.
     */
    public static BrowsePage convertReleaseAlbums(SortOptions options, ReleaseAlbumsModel data) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            List<ReleaseAlbumItem> albumList = data.getItems();
            synchronized (result.items) {
                if (albumList != null) {
                    for (ReleaseAlbumItem track : albumList) {
                        RequestBase item = releaseAlbumToItem(track);

                        if (item != null) {
                            if (options != null) {
                                item.flagY = options.enabled;
                                item.flagZ = options.useAddedDate;
                            }

                            result.items.add(item);
                        }
                    }
                }

                if (options != null && options.sortField != null && options.sortDirection != null)
                    Collections.sort(result.items, (a, b) -> compareAlbumEntries(a, b, options));
            }

            result.ready = true;
            if (data.getHasMore() == Boolean.TRUE) {
                result.loaded = true;
                result.pageIndex = result.size();
            }

            if (options != null)
                result.offset = options.offset;
        }

        return result;
    }

    /**
     * Converts mixed search results, mapping each item's content as an album, track or artist by
     * its runtime type. Content of any other type, and null items, are dropped. knownCount equals
     * the number of entries kept, and offset is 0.
     */
    public static BrowsePage convertItems(List items) {
        BrowsePage result = new BrowsePage();

        if (items != null) {
            synchronized (result.items) {
                // The cast is unchecked, so each element is cast to Item as the loop reaches it.
                for (Item searchResult : (List<Item>) items) {
                    if (searchResult == null)
                        continue;

                    Content type = searchResult.getContent();
                    if (type instanceof Album)
                        result.items.add(albumToItem((Album) type));
                    else if (type instanceof Track)
                        result.items.add(trackToItem((Track) type));
                    else if (type instanceof Artist)
                        result.items.add(artistToItem((Artist) type));
                }

                result.knownCount = result.items.size();
                result.offset = 0;
                result.ready = true;
            }
        }

        return result;
    }

    /**
     * Turns tags into browse requests copied from request. Each copy takes the tag slug as
     * searchText and the parsed name JSON as extras. It then resets the offset to 0, clears
     * hasOffset, sets an empty name and drops the image. Null tags are skipped, and knownCount is
     * not set.
     */
    public static BrowsePage checkToTags(Tags data, BrowseRequest2 request) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            synchronized (result.items) {
                if (data.getTags() != null) {
                    for (Tag tag : data.getTags()) {
                        if (tag == null)
                            continue;

                        BrowseRequest2 item = new BrowseRequest2();

                        item.copyFields(request);
                        item.searchText = tag.getSlug();

                        // parseJsonMap returns null for unparsable JSON, so extras can be null.
                        item.extras = parseJsonMap(tag.getNameJson());
                        item.hasOffset = false;
                        item.offset = 0;
                        item.name = "";
                        item.artistName = null;

                        result.items.add(item);
                    }
                }

                result.offset = 0;
                result.ready = true;
            }
        }

        return result;
    }

    /**
     * Builds a large cover URL from the portrait's hash and format; for example, hash h1 and
     * format jpg end the URL with h1.jpg. It returns null when the group or the portrait is
     * missing, or when either part is null or empty.
     */
    public static String buildArtistImageUrl(ArtistV2ImageGroup images) {
        if (images == null)
            return null;

        ArtistV2Image portrait = images.getPortrait();
        if (portrait == null || TextUtils.isEmpty(portrait.getFormat()) || TextUtils.isEmpty(portrait.getHash()))
            return null;

        return "https://static.veltabex.com/images/artists/covers/large/" + portrait.getHash() + "." + portrait.getFormat();
    }

    /**
     * Options for the sorted converters. Sorting needs both sortField and sortDirection.
     * useAddedDate picks favoritedAt over purchasedAt for date order, userId drives the playlist
     * ownership check, and offset is read only by convertReleaseAlbums.
     */
    public static class SortOptions {
        /**
         * Most converters copy enabled into flagY; convertPlaylists instead uses it to decide
         * whether flagY keeps the ownership result.
         */
        public boolean enabled;
        /**
         * Most converters copy useAddedDate into flagZ, and it also selects the key for the date
         * comparators.
         */
        public boolean useAddedDate;
        /**
         * userId is compared with each playlist's owner id in playlistToItem.
         */
        public Integer userId;
        public int offset;

        public BrowseRequest2.OrderField sortField;
        public BrowseRequest2.OrderDirection sortDirection;
    }

    /**
     * Log tag passed to every Logger2.error call in this class.
     */
    public static final String TAG = "z0.f";

    /**
     * A null model is passed on as null data, which gives an empty page that is not marked ready.
     */
    public static BrowsePage modelToGenres(GenresModel model, BrowseRequest2 request) {
        return convertGenres(model != null ? model.getGenres() : null, request);
    }

    /**
     * Builds a genre page. On the first page (offset 0), an all-genres entry with id -1 leads the
     * list. knownCount is the response total plus one to count that entry, so a total of 20 gives
     * 21. Genres without an id are skipped, and a null name becomes an empty string.
     */
    public static BrowsePage convertGenres(Genres data, BrowseRequest2 request) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            synchronized (result.items) {
                // Both checks are needed, because getOffset returns an Integer and unboxing a null
                // for the == 0 test would throw.
                if (data.getOffset() != null && data.getOffset() == 0) {
                    BrowseRequest2 allGenre = new BrowseRequest2(StringResources.all_genre, -1, request);

                    result.items.add(allGenre);
                }

                List<Genre> dataList = data.getItems();
                if (dataList != null) {
                    for (Genre genre : dataList) {
                        if (genre.getId() == null)
                            continue;

                        String name = genre.getName();

                        if (name == null)
                            name = "";

                        BrowseRequest2 item = new BrowseRequest2(name, genre.getId(), request);
                        result.items.add(item);
                    }
                }
            }

            // Without a total, knownCount keeps its initial value.
            if (data.getTotal() != null)
                result.knownCount = data.getTotal() + 1;

            result.offset = orMinusOne(data.getOffset());
            result.ready = true;
        }
        return result;
    }

    /**
     * Unwraps the tracks and converts them without sorting; a null model gives an empty page.
     */
    public static BrowsePage modelToTracks(TracksModel model) {
        return toTracks(model != null ? model.getTracks() : null);
    }

    /**
     * Maps a raw list of release tracks through releaseTrackToItem and skips null results. It sets
     * no count, offset or sort, only ready.
     */
    public static BrowsePage convertReleaseTracks(List tracks) {
        BrowsePage result = new BrowsePage();

        if (tracks != null) {
            synchronized (result.items) {
                for (ReleaseTrackItem item : (List<ReleaseTrackItem>) tracks) {
                    AlbumEntry track = releaseTrackToItem(item);
                    if (track != null)
                        result.items.add(track);
                }
            }

            result.ready = true;
        }

        return result;
    }

    /**
     * Maps release artists through artistV2ToItem and skips null results; the page gets no count
     * or offset, only ready.
     */
    public static BrowsePage convertReleaseArtists(ReleaseArtistsModel data) {
        BrowsePage result = new BrowsePage();

        if (data != null) {
            List<ArtistV2> artistList = data.getItems();
            synchronized (result.items) {
                if (artistList != null) {
                    for (ArtistV2 artist : artistList) {
                        ArtistRequest item = artistV2ToItem(artist);

                        if (item != null)
                            result.items.add(item);
                    }
                }
            }

            result.ready = true;
        }

        return result;
    }

    /**
     * Maps a release-API artist to an ArtistRequest. A missing display name becomes an empty
     * string, the image URL comes from buildArtistImageUrl and may be null, and exclusive is set
     * to true for every artist.
     */
    public static ArtistRequest artistV2ToItem(ArtistV2 artist) {
        if (artist == null)
            return null;

        String name = artist.getName() != null ? artist.getName().getDisplay() : null;
        ArtistRequest item = new ArtistRequest(name != null ? name : "");

        item.artistId = longOrMinusOne(artist.getId());
        item.id = "artist/get?artist_id=" + item.artistId;

        item.artistName = buildArtistImageUrl(artist.getImages());
        item.exclusive = true;
        return item;
    }

    /**
     * Builds one DYNAMIC_TRACK_LIST request per non-null model, with the title as the name, the
     * model type in country and the large image in artistName. Items are added here without
     * locking result.items, and knownCount counts the entries added.
     */
    public static BrowsePage convertDynamicModels(List models) {
        BrowsePage result = new BrowsePage();

        if (models != null) {
            for (DynamicModel model : (List<DynamicModel>) models) {
                if (model == null)
                    continue;

                BrowseRequest2 track = new BrowseRequest2();
                track.name = model.getTitle();
                track.country = model.getType();
                track.sourceType = BrowseRequest2.RequestType.DYNAMIC_TRACK_LIST;

                Image image = model.getImages();
                if (image != null && image.getLarge() != null)
                    track.artistName = image.getLarge();

                result.items.add(track);
            }

            result.knownCount = result.items.size();
            result.ready = true;
        }

        return result;
    }

    /**
     * Unboxes ids and timestamps with -1 for null, the value that the comparators and
     * buildDidlMetadata check.
     */
    public static long longOrMinusOne(Long value) {
        return longOrDefault(value, -1L);
    }

    public static long longOrDefault(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    // Returns the date in seconds since the epoch, or 0 if it cannot be parsed
    public static long parseReleaseDate(String date) {
        // The date-time pattern is tried first, and the date-only pattern after a ParseException,
        // both in GMT+1. A string that fails both, or any other exception, is logged and yields 0.
        // Example: "2020-01-01" parses as 23:00 UTC on the previous day, which gives 1577833200.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+1"));

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("GMT+1"));

        try {
            Date parsed = null;
            try {
                parsed = simpleDateFormat2.parse(date);
            } catch (ParseException e) {
                parsed = simpleDateFormat.parse(date);
            }

            if (parsed != null) {
                // Milliseconds are divided by 1000 to give seconds, the same unit that albumToItem
                // and the track mappers store in releasedAt.
                return parsed.getTime() / 1000;
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
        return 0;
    }
}
