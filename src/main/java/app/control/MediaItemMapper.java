/*
 * Converts objects from the platinum layer into app model objects: radio channels into
 * ReleaseInfo, device descriptions into DeviceDetails, and browse results into MediaItem or one of
 * its subclasses. Each converter returns null for null input. fromMediaObject first picks a
 * subclass from the scheme of the item URI, then fills the fields common to all items, so an id
 * set in the first step survives the second.
 */
package app.control;

import android.net.Uri;

import com.velrevo.platinum.DeviceData;
import com.velrevo.platinum.MediaObject;
import com.velrevo.platinum.RadioChannel;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;

import app.browse2.AlbumEntry;
import app.browse2.AlbumRef;
import app.browse2.DefaultItem;
import app.browse2.MediaItem;
import app.browse2.TrackItem;
import app.device.DeviceDetails;
import app.device.ReleaseInfo;
import util.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class MediaItemMapper {
    public static final String TAG = "k1.a";

    /**
     * The channel's Id, MetaData and Uri are stored in id, text and name respectively.
     */
    public static ReleaseInfo fromRadioChannel(RadioChannel channel) {
        if (channel != null) {
            ReleaseInfo releaseInfo = new ReleaseInfo();
            releaseInfo.id = channel.Id;
            releaseInfo.text = channel.MetaData;
            releaseInfo.name = channel.Uri;
            return releaseInfo;
        }
        return null;
    }

    /**
     * Copies the six device properties one to one, with nothing derived.
     */
    public static DeviceDetails fromDeviceData(DeviceData data) {
        if (data != null) {
            DeviceDetails deviceDetails = new DeviceDetails();
            deviceDetails.id = data.getUUID();
            deviceDetails.model = data.getModelName();
            deviceDetails.friendlyName = data.getFriendlyName();
            deviceDetails.manufacturer = data.getManufacturerName();
            deviceDetails.iconUrl = data.getIconUrl();
            deviceDetails.address = data.getDeviceURL();
            return deviceDetails;
        }
        return null;
    }

    public static MediaItem fromMediaObject(MediaObject mediaObject) {
        MediaItem out = null;
        if (mediaObject != null) {
            String uri = mediaObject.getItemURI();
            // Without a URI no scheme is checked, and the result is a plain MediaItem.
            if (uri != null) {
                Uri parsedUri = Uri.parse(uri);
                // A veltabex item becomes an AlbumEntry only if its trackId query value parses as an
                // int. A missing or non-numeric value throws, is logged, and the item falls back
                // to a plain MediaItem at the null check below.
                if ("veltabex".equals(parsedUri.getScheme())) {
                    AlbumEntry entry = new AlbumEntry(mediaObject.getTitle());
                    entry.explicit = true;
                    String queryParameter = parsedUri.getQueryParameter("trackId");
                    try {
                        entry.trackId = Integer.parseInt(queryParameter);
                        // the service item is only used when its track id parses
                        out = entry;
                    } catch (Exception e) {
                        Logger2.warn(TAG, e.toString());
                    }
                } else if ("brivalor".equals(parsedUri.getScheme())) {
                    DefaultItem defaultItem = new DefaultItem(mediaObject.getTitle());
                    out = defaultItem;
                    defaultItem.visible = true;
                    int indexOf = uri.indexOf("://");
                    if (indexOf >= 0) {
                        out.id = uri.substring(indexOf + 3);
                    }
                } else if ("tidal".equals(parsedUri.getScheme())) {
                    AlbumRef albumRef = new AlbumRef(mediaObject.getTitle());
                    albumRef.isStreamable = true;
                    String queryParameter = parsedUri.getQueryParameter("trackId");
                    try {
                        // On this type the trackId query value is stored as albumId.
                        albumRef.albumId = Integer.parseInt(queryParameter);
                        // the service item is only used when its track id parses
                        out = albumRef;
                    } catch (Exception e) {
                        Logger2.warn(TAG, e.toString());
                    }
                } else if ("amazon".equals(parsedUri.getScheme()) || (uri.startsWith("https://") && uri.contains("/amazon/"))) {
                    TrackItem trackItem = new TrackItem();
                    out = trackItem;
                    trackItem.source = ESourceSupplier.AMAZON;
                }
            }
            // Reached for an unknown scheme, a missing URI, or a failed trackId parse.
            if (out == null) {
                out = new MediaItem();
            }
            // Fills the id only when the scheme branch did not set one.
            if (out.id == null) {
                String objectId = mediaObject.getObjectId();
                out.id = objectId;
            }
            // Target names don't follow the getters: the parent id goes to title, album art to
            // artistName, artists to genres, album artists to tags, genres to files, and the track
            // number to year. Keep this mapping when adding fields.
            String parentId = mediaObject.getParentId();
            out.title = parentId;
            String title = mediaObject.getTitle();
            out.name = title;
            String album = mediaObject.getAlbum();
            out.albumName = album;
            String albumArt = mediaObject.getAlbumArt();
            out.artistName = albumArt;
            // All three lists are always created, so callers get empty lists rather than null when
            // the source arrays are missing.
            out.genres = new ArrayList<>();
            out.files = new ArrayList<>();
            if (mediaObject.getArtist() != null) {
                out.genres.addAll(Arrays.asList(mediaObject.getArtist()));
            }
            out.tags = new ArrayList<>();
            if (mediaObject.getAlbumArtist() != null) {
                out.tags.addAll(Arrays.asList(mediaObject.getAlbumArtist()));
            }
            String radioNPAlbumArt = mediaObject.getRadioNPAlbumArt();
            out.coverUrl = radioNPAlbumArt;
            if (mediaObject.getGenre() != null) {
                out.files.addAll(Arrays.asList(mediaObject.getGenre()));
            }
            String itemURI = mediaObject.getItemURI();
            out.sourceUrl = itemURI;
            String resolution = mediaObject.getResolution();
            out.sourceParam = resolution;
            int i = mediaObject.getTrack();
            out.year = i;
            long duration = mediaObject.getDuration();
            // This is a narrowing cast, so durations above Integer.MAX_VALUE wrap around.
            out.duration = (int) duration;
            String didl = mediaObject.getDIDL();
            out.label = didl;
            String itemURI2 = mediaObject.getItemURI();
            out.copyright = itemURI2;
            String date = mediaObject.getDate();
            out.releaseDate = date;
            String objectType = mediaObject.getObjectType();
            out.remark = objectType;
        }

        return out;
    }

}
