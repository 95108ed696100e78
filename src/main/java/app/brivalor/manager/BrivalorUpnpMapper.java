/*
 * Turns Brivalor API response models into browse items and pages for a UPnP controller, and builds
 * the fixed menu pages whose labels depend on the user's territory. Each list mapper walks a
 * model's data list, converts every non-null entry with the matching item mapper, and then copies
 * the total and the offset from the model's summary and paging. toSongItem merges album data into
 * a track and finally renders it as DIDL-Lite XML through buildDidlXml. Menu labels come from
 * pickLabel, which indexes the parallel label arrays by the territory's position in territories.
 */
package app.brivalor.manager;

import android.text.TextUtils;

import com.drataro.upnpcontroller.manager.brivalor.models.Album;
import com.drataro.upnpcontroller.manager.brivalor.models.AlbumsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ArtistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.CategoriesModel;
import com.drataro.upnpcontroller.manager.brivalor.models.Category;
import com.drataro.upnpcontroller.manager.brivalor.models.ChildCategoryModel;
import com.drataro.upnpcontroller.manager.brivalor.models.ESearchType;
import com.drataro.upnpcontroller.manager.brivalor.models.Image;
import com.drataro.upnpcontroller.manager.brivalor.models.Paging;
import com.drataro.upnpcontroller.manager.brivalor.models.People;
import com.drataro.upnpcontroller.manager.brivalor.models.Playlist;
import com.drataro.upnpcontroller.manager.brivalor.models.PlaylistsModel;
import com.drataro.upnpcontroller.manager.brivalor.models.SearchModel;
import com.drataro.upnpcontroller.manager.brivalor.models.SeekTrackModel;
import com.drataro.upnpcontroller.manager.brivalor.models.Summary;
import com.drataro.upnpcontroller.manager.brivalor.models.Track;
import com.drataro.upnpcontroller.manager.brivalor.models.TracksModel;

import java.util.List;
import java.util.Locale;

import util.log.DisplayUtils;

import app.browse2.AlbumItem;
import app.browse2.ArtistItem;
import app.browse2.BaseItem;
import app.browse2.BrowsePage;
import app.browse2.ContentItem;
import app.browse2.ContentItem.ContentType;
import app.browse2.DefaultItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem2;

import brivalor.auth.BrivalorTerritory;

import static app.browse2.ContentItem.ContentType.*;

public abstract class BrivalorUpnpMapper {

    /**
     * Sets isPublic on every BaseItem in the page and returns the same page object. Items of other
     * MediaItem types are left as they are, and a null page is returned as null.
     */
    public static BrowsePage markPublic(BrowsePage page) {
        if (page != null) {
            for (MediaItem item : page.items) {
                if (item instanceof BaseItem) {
                    ((BaseItem) item).isPublic = true;
                }
            }
        }
        return page;
    }

    /**
     * Builds the seven-entry root menu, where each ContentItem's type selects the section and its
     * label is picked for the territory. knownCount is set to the item count (7) and offset to 0,
     * so the page reports itself as complete with nothing more to load.
     */
    public static BrowsePage homePage(BrivalorTerritory territory) {
        BrowsePage page = new BrowsePage();
        page.ready = true;
        synchronized (page.items) {
            page.items.add(new ContentItem(pickLabel(chartTitles, territory), CHARTS));
            page.items.add(new ContentItem(pickLabel(genreTitles, territory), CATEGORIES));
            page.items.add(new ContentItem(pickLabel(newMusicTitles, territory), NEW_PLAYLISTS));
            page.items.add(new ContentItem(pickLabel(featuredPlaylistTitles, territory), FEATURED_PLAYLISTS));
            page.items.add(new ContentItem(pickLabel(dailyDiscoveryTitles, territory), DAILY_RECOMMENDED));
            page.items.add(new ContentItem(pickLabel(dailyMixTitles, territory), RADIO));
            page.items.add(new ContentItem(pickLabel(myMusicTitles, territory), MY_MUSIC));
            page.knownCount = page.items.size();
            page.offset = 0;
            page.ready = true;
            return page;
        }
    }


    /**
     * Produces the four typed search entries: artist, album, playlist and track. Each copies the
     * parent's content and then overrides subType and name. A null parent yields an empty page
     * that is still marked ready.
     */
    public static BrowsePage searchPage(ContentItem parent, BrivalorTerritory territory) {
        BrowsePage page = new BrowsePage();
        page.ready = true;

        if (parent != null) {
            synchronized (page.items) {
                // Each entry is named as the search query plus a territory suffix. For the
                // territory at index 2 in territories and the query "abc", the artist entry
                // becomes "abc - Artist". A territory that is not in territories adds no suffix.
                ContentItem artist = new ContentItem(parent.name, SEARCH); artist.copyContentFrom(parent);
                artist.subType = ARTIST; artist.name = parent.searchQuery + pickLabel(artistSuffixes, territory);
                page.items.add(artist);

                ContentItem album = new ContentItem(parent.name, SEARCH); album.copyContentFrom(parent);
                album.subType = ALBUM; album.name = parent.searchQuery + pickLabel(albumSuffixes, territory);
                page.items.add(album);

                ContentItem playlist = new ContentItem(parent.name, SEARCH); playlist.copyContentFrom(parent);
                // Only the playlist and track entries clear isLocal; the artist and album entries
                // keep whatever value copyContentFrom gave them.
                playlist.subType = PLAYLIST; playlist.name = parent.searchQuery + pickLabel(playlistSuffixes, territory); playlist.isLocal = false;
                page.items.add(playlist);

                ContentItem track = new ContentItem(parent.name, SEARCH); track.copyContentFrom(parent);
                track.subType = TRACK; track.name = parent.searchQuery + pickLabel(trackSuffixes, territory); track.isLocal = false;
                page.items.add(track);
            }
        }

        return page;
    }

    /**
     * Builds the four-entry library menu in the same way as homePage, with knownCount set to 4 and
     * offset set to 0.
     */
    public static BrowsePage libraryPage(BrivalorTerritory territory) {
        BrowsePage page = new BrowsePage();
        page.ready = true;
        synchronized (page.items) {
            page.items.add(new ContentItem(pickLabel(myPlaylistsTitles, territory), MY_PLAYLIST));
            page.items.add(new ContentItem(pickLabel(collectedTracksTitles, territory), FAV_TRACKS));
            page.items.add(new ContentItem(pickLabel(collectedPlaylistsTitles, territory), COLLECTED_PLAYLISTS));
            page.items.add(new ContentItem(pickLabel(collectedAlbumsTitles, territory), COLLECTED_ALBUMS));
            page.knownCount = page.items.size();
            page.offset = 0;
            page.ready = true;
            return page;
        }
    }

    /**
     * playlist must not be null, because it is dereferenced at once; toPlaylistList skips null
     * entries before calling this. Under a MY_PLAYLIST parent the item is retyped and hidden, and
     * under a COLLECTED_PLAYLISTS parent it is marked public.
     */
    public static PlaylistItem2 toPlaylistItem(Playlist playlist, ContentItem parent) {
        PlaylistItem2 item = new PlaylistItem2(playlist.getTitle());

        if (parent != null && parent.contentType == MY_PLAYLIST) {
            item.trySetType(MY_PLAYLIST);
            item.isHidden = true;
        }
        if (parent != null && parent.contentType == COLLECTED_PLAYLISTS) {
            item.isPublic = true;
        }

        // thumbnail receives the playlist description, artistName receives the URL of the largest
        // image, and playlistId receives the updated-at value.
        item.id = playlist.getId();
        item.thumbnail = playlist.getDescription();
        item.artistName = pickImageUrl(playlist.getImages());
        item.playlistId = playlist.getUpdatedAt();

        return item;
    }

    /**
     * Returns null for a null track. label is built last so that the DIDL text sees every
     * field set above it.
     */
    public static DefaultItem toSongItem(Track track, ContentItem parent) {
        if (track == null) return null;

        DefaultItem item = new DefaultItem();
        item.name = track.getName();
        item.id = track.getId();
        // The source duration is divided by 1000 and truncated, so 215999 becomes 215. A null
        // duration gives 0, which buildDidlXml writes as 0:00:00.000.
        item.duration = (int) (longOrDefault(track.getDuration(), 0L) / 1000);
        // The track number is stored in year, which buildDidlXml emits as upnp:originalTrackNumber
        // only when it is positive.
        item.year = intOrDefault(track.getTrackNumber(), 0);
        item.isExplicit = track.getExplicitness() == Boolean.TRUE;

        // The track's own album takes priority. The parent is used only when the track has no
        // album and the parent is an AlbumItem, for example when listing one album's tracks.
        AlbumItem albumItem = toAlbumItem(track.getAlbum());
        if (albumItem == null && parent instanceof AlbumItem) {
            albumItem = (AlbumItem) parent;
        }
        if (albumItem != null) {
            item.albumName = albumItem.albumName;
            // The album id goes into title, which buildDidlXml writes as the item's parentID.
            item.title = albumItem.id;
            // The album's explicit flag is used only when the track leaves its own explicitness
            // null; an explicit false from the track is kept.
            if (track.getExplicitness() == null) item.isExplicit = albumItem.isExplicit;
            item.tag = albumItem.tag;
            item.artistName = albumItem.artistName;
            item.copyGenres(albumItem);
        }
        if (parent != null && parent.contentType == FAV_TRACKS) {
            item.isPublic = true;
        }
        item.label = buildDidlXml(item);

        return item;
    }

    /**
     * Null entries are skipped. ready is set only when data is present. A missing summary or
     * paging leaves knownCount or offset at 0, and a null model returns the page untouched.
     */
    public static BrowsePage toTrackList(TracksModel trackList, ContentItem parent) {
        BrowsePage list = new BrowsePage();
        if (trackList != null) {
            List<Track> data = trackList.getData();
            if (data != null) {
                list.ready = true;
                for (Track item : data) {
                    if (item != null) {
                        list.items.add(toSongItem(item, parent));
                    }
                }
            }
            list.knownCount = totalOf(trackList.getSummary(), 0);
            list.offset = pagingOffset(trackList.getPaging(), 0);
        }
        return list;
    }

    /**
     * With no parent, tracks that have no album get no album data, and none of them are marked
     * public.
     */
    public static BrowsePage toTrackList(TracksModel trackList) {
        return toTrackList(trackList, null);
    }


    /**
     * Returns null for a null person. thumbnail takes the description and artistName takes the URL
     * of the largest image.
     */
    public static ArtistItem toArtistItem(People people) {
        if (people == null) return null;

        ArtistItem item = new ArtistItem(people.getName());
        item.id = people.getId();
        item.thumbnail = people.getDescription();
        item.artistName = pickImageUrl(people.getImages());

        return item;
    }

    /**
     * Returns null for a null album. The release date goes into tag, which later becomes dc:date.
     * artistName holds the URL of the largest image, and the artist's name is set through
     * setSingleTag.
     */
    public static AlbumItem toAlbumItem(Album album) {
        if (album == null) return null;

        AlbumItem item = new AlbumItem(album.getName());
        item.albumName = album.getName();
        item.id = album.getId();
        item.isExplicit = album.getExplicitness() == Boolean.TRUE;
        item.tag = album.getReleaseDate();
        item.artistName = pickImageUrl(album.getImages());

        People artist = album.getArtist();
        if (artist != null) {
            item.setSingleTag(artist.getName());
        }

        return item;
    }

    public static ContentItem toCategoryItem(Category cat, ContentItem parent) {
        if (cat == null) return null;

        ContentType baseType = CATEGORY;
        ContentItem item = new ContentItem(cat.getTitle(), baseType);
        item.id = cat.getId();
        item.artistName = pickImageUrl(cat.getImages());

        // A parent of type CATEGORY whose subType is CHILDREN_CATEGORIES gives
        // CHILDREN_SUB_CATEGORIES. Any other CATEGORY parent keeps CATEGORY. A parent of another
        // type passes its own type on only if that type is in browseableTypes; a null parent or
        // any other parent gives CATEGORY.
        ContentType usedType = baseType;
        if (parent != null) {
            if (parent.contentType == baseType) {
                if (parent.subType == CHILDREN_CATEGORIES) {
                    usedType = CHILDREN_SUB_CATEGORIES;
                }
            } else {
                // other browsable parents pass their own type on to the category
                if (ContentItem.browseableTypes.contains(parent.contentType))
                    usedType = parent.contentType;
            }
        }
        item.subType = usedType;

        return item;
    }

    /**
     * Uses the same null and paging rules as toTrackList. Every category is typed by
     * toCategoryItem against the same parent.
     */
    public static BrowsePage toCategoryList(CategoriesModel model, ContentItem parent) {
        BrowsePage list = new BrowsePage();
        if (model != null) {
            List<Category> data = model.getData();
            if (data != null) {
                list.ready = true;
                for (Category item : data) {
                    if (item != null) {
                        list.items.add(toCategoryItem(item, parent));
                    }
                }
            }
            list.knownCount = totalOf(model.getSummary(), 0);
            list.offset = pagingOffset(model.getPaging(), 0);
        }
        return list;
    }

    /**
     * Identical to toCategoryList, except that the entries are read from getSubcategories instead
     * of getData.
     */
    public static BrowsePage toSubCategoryList(ChildCategoryModel model, ContentItem parent) {
        BrowsePage list = new BrowsePage();
        if (model != null) {
            List<Category> data = model.getSubcategories();
            if (data != null) {
                list.ready = true;
                for (Category item : data) {
                    if (item != null) {
                        list.items.add(toCategoryItem(item, parent));
                    }
                }
            }
            list.knownCount = totalOf(model.getSummary(), 0);
            list.offset = pagingOffset(model.getPaging(), 0);
        }
        return list;
    }

    /**
     * Returns null for a null result, for a null type, or for any type other than the four listed.
     * After mapping the matching section, knownCount and offset are overwritten with the search
     * result's top-level summary and paging, replacing whatever the section model held.
     */
    public static BrowsePage toSearchResult(SearchModel searchResult, ESearchType type) {
        if (searchResult == null) {
            return null;
        }
        if (type == null) {
            return null;
        }
        BrowsePage list = null;
        switch (type) {
            case ALBUM: list = toAlbumList(searchResult.getAlbums()); break;
            case PLAYLIST: list = toPlaylistList(searchResult.getPlaylists(), null); break;
            case ARTIST: list = toArtistList(searchResult.getArtists()); break;
            case TRACK: list = toTrackList(searchResult.getTracks()); break;
        }
        if (list != null) {
            list.knownCount = totalOf(searchResult.getSummary(), 0);
            list.offset = pagingOffset(searchResult.getPaging(), 0);
        }
        return list;
    }

    /**
     * knownCount is the number of tracks actually mapped, ignoring any summary total, and offset
     * is 0. An empty BrowsePage is returned in place of null when the model or its tracks are
     * missing.
     */
    public static BrowsePage toSeekTrackResult(SeekTrackModel trackList) {
        BrowsePage list = null;
        if (trackList != null) {
            TracksModel tracks = trackList.getTracks();
            if (tracks != null) {
                list = toTrackList(tracks);
                list.knownCount = list.items.size();
                list.offset = 0;
            }
        }
        return list == null? new BrowsePage() : list;
    }
    /**
     * Follows the toTrackList pattern for albums, with ready set only when a data list is present.
     */
    public static BrowsePage toAlbumList(AlbumsModel albumList) {
        BrowsePage list = new BrowsePage();
        if (albumList != null) {
            List<Album> data = albumList.getData();
            if (data != null) {
                list.ready = true;
                for (Album item : data) {
                    if (item != null) {
                        list.items.add(toAlbumItem(item));
                    }
                }
            }
            list.knownCount = totalOf(albumList.getSummary(), 0);
            list.offset = pagingOffset(albumList.getPaging(), 0);
        }
        return list;
    }

    /**
     * Follows the toTrackList pattern; parent is passed on so that toPlaylistItem can apply its
     * MY_PLAYLIST and COLLECTED_PLAYLISTS rules.
     */
    public static BrowsePage toPlaylistList(PlaylistsModel playlistList, ContentItem parent) {
        BrowsePage list = new BrowsePage();
        if (playlistList != null) {
            List<Playlist> data = playlistList.getData();
            if (data != null) {
                list.ready = true;
                for (Playlist item : data) {
                    if (item != null) {
                        list.items.add(toPlaylistItem(item, parent));
                    }
                }
            }
            list.knownCount = totalOf(playlistList.getSummary(), 0);
            list.offset = pagingOffset(playlistList.getPaging(), 0);
        }
        return list;
    }

    /**
     * Follows the toTrackList pattern for artists.
     */
    public static BrowsePage toArtistList(ArtistsModel artistList) {
        BrowsePage list = new BrowsePage();
        if (artistList != null) {
            List<People> data = artistList.getData();
            if (data != null) {
                list.ready = true;
                for (People item : data) {
                    if (item != null) {
                        list.items.add(toArtistItem(item));
                    }
                }
            }
            list.knownCount = totalOf(artistList.getSummary(), 0);
            list.offset = pagingOffset(artistList.getPaging(), 0);
        }
        return list;
    }

    /**
     * Writes one DIDL-Lite item. id becomes the item id, and title becomes parentID, or "" when
     * null. genres are written as upnp:artist and files as upnp:genre, while artistName becomes
     * upnp:albumArtURI. Every inserted string goes through escapeXml, and empty text fields are
     * omitted.
     */
    public static String buildDidlXml(DefaultItem song) {
        StringBuilder sb = new StringBuilder();

        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:xbmc=\"urn:schemas-xbmc-org:metadata-1-0/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">");
        if (song.id != null) {
            sb.append(String.format("<item id=\"%s\"  parentID=\"%s\" restricted=\"1\">", escapeXml(song.id), escapeXml(song.title != null ? song.title : "")));
        } else {
            sb.append(String.format("<item id=\"\"  parentID=\"%s\" restricted=\"1\">", escapeXml(song.title != null ? song.title : "")));
        }

        if (!TextUtils.isEmpty(song.name)) sb.append(String.format("<dc:title>%s</dc:title>", escapeXml(song.name)));
        sb.append("<dc:creator>Unknown</dc:creator>");


        if (!TextUtils.isEmpty(song.tag)) sb.append(String.format("<dc:date>%s</dc:date>", escapeXml(song.tag)));
        if (song.genres != null) {
            for (String type : song.genres) {
                sb.append(String.format("<upnp:artist>%s</upnp:artist>", escapeXml(type)));
            }
        }
        if (song.files != null) {
            for (String type : song.files) {
                sb.append(String.format("<upnp:genre>%s</upnp:genre>", escapeXml(type)));
            }
        }

        if (!TextUtils.isEmpty(song.albumName)) sb.append(String.format("<upnp:album>%s</upnp:album>", escapeXml(song.albumName)));
        if (!TextUtils.isEmpty(song.artistName)) sb.append(String.format("<upnp:albumArtURI>%s</upnp:albumArtURI>", escapeXml(song.artistName)));
        // Locale.US keeps the digits ASCII whatever the device locale is; the same holds for the
        // duration format below.
        if (song.year > 0) sb.append(String.format(Locale.US, "<upnp:originalTrackNumber>%d</upnp:originalTrackNumber>", song.year));

        // For 3725 seconds: 3725/3600 = 1, (3725/60)%60 = 2 and 3725%60 = 5, giving 1:02:05.000. A
        // zero or negative duration gives 0:00:00.000.
        int dh = song.duration > 0? song.duration / (60 * 60) : 0;
        int dm = song.duration > 0? (song.duration / 60) % 60 : 0;
        int ds = song.duration > 0? song.duration % 60 : 0;
        sb.append(String.format(Locale.US, "<res duration=\"%d:%02d:%02d.000\"", dh, dm, ds));
        if (!TextUtils.isEmpty(song.sourceParam)) sb.append(String.format(" resolution=\"%s\"", escapeXml(song.sourceParam)));
        sb.append(String.format(" protocolInfo=\":::\">%s</res>", escapeXml(song.id != null ? "brivalor://" + song.id : "brivalor://dummy")));
        sb.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>");

        return sb.toString();
    }

    public static int intOrDefault(Integer value, int defaultValue) {
        return value == null? defaultValue : value;
    }

    public static long longOrDefault(Long value, long defaultValue) {
        return value == null? defaultValue : value;
    }

    /** Returns the URL of the largest image by area, or the first one when none is larger. */
    public static String pickImageUrl(List<Image> images) {
        String url = null; long maxArea = 0;
        if (images != null) {
            for (Image image : images) {
                if (image != null) {
                    // The long cast keeps width times height from overflowing int, and a missing
                    // dimension counts as 0. For 640x640 followed by 1000x1000, the second image
                    // wins; an equal area keeps the earlier URL.
                    long area = (long) intOrDefault(image.getWidth(), 0)
                            * intOrDefault(image.getHeight(), 0);
                    if (url == null || area > maxArea) {
                        url = image.getUrl();
                        maxArea = area;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Returns the summary's total, or the default when either the summary or its total is null.
     */
    public static int totalOf(Summary summary, int defaultValue) {
        return summary != null? intOrDefault(summary.getTotal(), defaultValue) : defaultValue;
    }

    /**
     * Returns the paging offset, or the default when either the paging or its offset is null.
     */
    public static int pagingOffset(Paging paging, int defaultValue) {
        return paging != null? intOrDefault(paging.getOffset(), defaultValue) : defaultValue;
    }


    public static String escapeXml(String source) {return DisplayUtils.escapeXml(source);}


    /**
     * The order of this array fixes the index used by every label array below. Each array lists
     * its five labels in this same territory order.
     */
    public static final BrivalorTerritory[] territories = {BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_TW, BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_HK, BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_SG, BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_MY, BrivalorTerritory.BRIVALOR_USER_INFO_TERRITORY_JP};
    public static final String[] chartTitles = new String[] {"排行榜", "排行榜", "Chart", "Chart", "ランキング"};
    public static final String[] genreTitles = new String[] {"曲風", "曲風", "Genre", "Genre", "カテゴリー"};
    public static final String[] newMusicTitles = new String[] {"新發行", "新發行", "New Music", "New Music", "新着"};
    public static final String[] featuredPlaylistTitles = new String[] {"焦點歌單", "焦點歌單", "Featured Playlists", "Featured Playlists", "ピックアップ"};

    public static final String[] myMusicTitles = new String[] {"我的音樂", "我的音樂", "My Music", "My Music", "フォー・ユー"};

    public static final String[] dailyDiscoveryTitles = new String[] {"每日新發現", "每日新發現", "Daily Discovery", "Daily Discovery", "Something New"};
    public static final String[] dailyMixTitles = new String[] {"每日精選", "每日精選", "Daily Mix", "Daily Mix", "あなたのDaily Picks"};

    public static final String[] myPlaylistsTitles = new String[] {"我的歌單", "我的歌單", "My Playlists", "My Playlists", "私のプレイリスト"};
    public static final String[] collectedTracksTitles = new String[] {"收藏的歌曲", "收藏的歌曲", "Collected Tracks", "Collected Tracks", "収集されたトラック"};
    public static final String[] collectedPlaylistsTitles = new String[] {"收藏的歌單", "收藏的歌單", "Collected Playlists", "Collected Playlists", "収集されたプレイリスト"};
    public static final String[] collectedAlbumsTitles = new String[] {"收藏的專輯", "收藏的專輯", "Collected Albums", "Collected Albums", "収集されたアルバム"};

    public static final String[] albumSuffixes = new String[] {" - 專輯", " - 專輯", " - Album", " - Album", " - アルバム"};
    public static final String[] artistSuffixes = new String[] {" - 歌手", " - 歌手", " - Artist", " - Artist", " - アーティスト"};
    public static final String[] playlistSuffixes = new String[] {" - 歌單", " - 歌單", " - Playlist", " - Playlist", " - プレイリスト"};
    public static final String[] trackSuffixes = new String[] {" - 歌曲", " - 歌曲", " - Track", " - Track", " - トラック"};

    /** Picks the label at the territory's index in {@link #territories}, or "" if there is none. */
    public static String pickLabel(String[] labels, BrivalorTerritory territory) {
        String result = null;
        if (labels != null) {
            // When the territory is not found, including a null territory, index ends at
            // territories.length and the range check fails. Index is also checked against
            // labels.length, so a shorter array yields "" and does not throw.
            int index = 0;
            for (; index < territories.length; ++index)
                if (territories[index] == territory) break;

            if (index < territories.length && index < labels.length) {
                result = labels[index];
            }
        }
        return result == null? "" : result;
    }

}
