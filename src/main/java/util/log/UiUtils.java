/*
 * Static helpers for the UI layer: hiding and showing groups of views, reading theme attributes,
 * and formatting audio values (bit depth, bit rate, sample rate, duration) as short labels. They
 * also build titles, tab icons and order names for browse items, and attach a section-label
 * provider for fast scrolling. Several formatters read display flags from the app config through
 * ConfigManager on every call, so their output follows the current settings. The icon and color
 * helpers resolve theme attributes through getThemeResourceId. runWhenMeasured and
 * setupFastScrollIndexer do their work later, from view-tree and fast-scroll callbacks, and the
 * indexer copies the page's lists under their own locks before reading them.
 */
package util.log;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.ConfigManager;
import app.browse2.AlbumFilter;
import app.browse2.ArtistRequest;
import app.browse2.BrowsableItem;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.ContainerItem;
import app.browse2.ContentItem;
import app.browse2.CopiedItem;
import app.browse2.InputSource;
import app.browse2.LocalItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.RequestBase;
import app.browse2.StreamService;
import app.device.AudioProperties;
import app.device.DeviceDetails;
import app.model.ToggleMode;
import app.resource.ColorIds;
import app.resource.StringResources;
import app.settings.model.Button2;
import app.settings.model.Caption;
import app.settings.model.ItemGroup;
import app.settings.model.MenuItem;
import app.settings.model.ProgressBar2;
import app.settings.model.Range;
import app.settings.model.Request;
import app.settings.model.Selector;
import app.settings.model.Step;
import app.settings.model.TopProgressBar;
import app.settings.model.Track2;
import app.settings.model.ValueField;
import app.settings2.AppSettings;
import app.ui.holder.ActionCellViewHolder;
import app.ui.holder.EditHolder;
import app.ui.holder.HeaderHolder;
import app.ui.holder.PaddingHolder;
import app.ui.holder.RadioGroupViewHolder;
import app.ui.holder.SectionViewHolder;
import app.ui.holder.SliderHolder;
import app.ui.holder.SliderViewHolder;
import app.ui.holder.SwitchHolder;
import app.ui.holder.TextIconHolder;
import app.ui.holder.TextPairViewHolder;

/**
 * Abstract and holding only static members, so callers use it without creating an instance.
 */
public abstract class UiUtils {
    /**
     * Log tag passed to every Logger2 call in this class, and handed out through getTag for the
     * anonymous listener in runWhenMeasured.
     */
    public static final String TAG;

    static {
        TAG = "m1.j";
    }

    /**
     * Colors only the entries that are TextViews, including any subclass; other views in the list
     * are left alone. The whole call is skipped when the list is null or when the theme attribute
     * yields no color state list, so a bad attribute leaves the existing colors unchanged.
     */
    public static void applyThemeTextColor(Context context, List<View> views, int attrId) {
        if (views != null) {
            ColorStateList colorStateList = getThemeColorStateList(context, attrId);
            if (colorStateList != null) {
                for (View view : views) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(colorStateList);
                    }
                }
            }
        }
    }

    /**
     * Shows every non-null view in visibleViews and sets GONE on each remaining view of views. The
     * remaining views are found by copying views and calling removeAll, which compares by equals;
     * for View that is identity. For example, views [a, b, c] with visibleViews [b] gives b
     * VISIBLE and a and c GONE. A null visibleViews hides all of views, and null entries are
     * skipped throughout.
     */
    public static void setVisibleGoneExcept(List<View> views, List<View> visibleViews) {
        if (visibleViews != null) {
            for (View view : visibleViews) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            if (views != null) {
                // Works on a copy so that the caller's list is never changed by removeAll.
                List<View> goneViews = new ArrayList<>(views);
                goneViews.removeAll(visibleViews);
                for (View view : goneViews) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } else if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same shape as setVisibleGoneExcept, but the states are swapped: every view in visibleViews
     * becomes INVISIBLE and each other view in views becomes VISIBLE. With a null visibleViews,
     * every view in views is made VISIBLE. INVISIBLE keeps the layout space, unlike GONE.
     */
    public static void setVisibleInvisibleExcept(List<View> views, List<View> visibleViews) {
        if (visibleViews != null) {
            for (View view : visibleViews) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
            if (views != null) {
                List<View> goneViews = new ArrayList<>(views);
                goneViews.removeAll(visibleViews);
                for (View view : goneViews) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Like setVisibleGoneExcept, but views left out of visibleViews become INVISIBLE rather than
     * GONE, so they keep their place in the layout. With a null visibleViews, every view in views
     * is made INVISIBLE.
     */
    public static void setVisibleInvisibleExceptHidden(List<View> views, List<View> visibleViews) {
        if (visibleViews != null) {
            for (View view : visibleViews) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            if (views != null) {
                List<View> goneViews = new ArrayList<>(views);
                goneViews.removeAll(visibleViews);
                for (View view : goneViews) {
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Zero gives an empty string, so an unknown depth shows nothing. Any other value is printed as
     * is, negatives included, with the app-config flag choosing between "24 bit" and "24bit".
     * Locale.US keeps the digits ASCII.
     */
    public static String formatBitDepth(long j) {
        if (j == 0) {
            return "";
        }
        if (ConfigManager.getInstance().getAppConfig().displayBitDepthWithSpace()) {
            return String.format(Locale.US, "%d bit", j);
        }
        return String.format(Locale.US, "%dbit", j);
    }

    /**
     * Divides by 1000 at most twice while the value stays above 1000, counting the steps, so i
     * picks bps, kbps or Mbps. "%.4g" then keeps four significant digits, and one trailing zero
     * pattern is removed. For example, 320000 becomes 320.0, printed as "320.0", trimmed to "320
     * kbps"; 1411200 becomes 1.4112, giving "1.411 Mbps"; 44100 gives "44.10 kbps", because ".10"
     * matches none of the suffixes. Zero or negative input gives an empty string.
     */
    public static String formatBitRate(long j) {
        if (j <= 0) {
            return "";
        }
        double d = (double) j;
        int i = 0;
        // Strictly greater than 1000, so exactly 1000 stays in the lower unit: 1000 gives "1000
        // bps".
        while (d > 1000.0d && i < 2) {
            d /= 1000.0d;
            i++;
        }
        String format = String.format(Locale.US, "%.4g", Double.valueOf(d));
        // The longest suffix is checked first; testing ".0" first would leave "1.00" unchanged,
        // since it doesn't end in ".0".
        if (format.endsWith(".000")) {
            format = format.substring(0, format.length() - 4);
        } else if (format.endsWith(".00")) {
            format = format.substring(0, format.length() - 3);
        } else if (format.endsWith(".0")) {
            format = format.substring(0, format.length() - 2);
        }
        if (i == 0) {
            return format + " bps";
        } else if (i == 1) {
            return format + " kbps";
        } else if (i != 2) {
            return format;
        } else {
            return format + " Mbps";
        }
    }

    /**
     * Sample rates go through formatFrequency with a width of 4, so a fractional value shows at
     * most five characters; the app config decides whether a space comes before the unit.
     */
    public static String formatSampleRate(long j) {
        return formatFrequency(j, 4, ConfigManager.getInstance().getAppConfig().displaySampleRateWithSpace());
    }

    /**
     * Scales j by 1000 at most twice while it stays above 1000, choosing Hz, kHz or MHz. A whole
     * result is printed as an integer, for example 48000 gives "48kHz". A fractional result is cut
     * to i+1 characters by a generated "%.<i+1>s" pattern applied to the double. With i = 4,
     * 2822400 becomes 2.8224, is cut to "2.822" and gives "2.822MHz". z adds a space before the
     * unit. Zero or negative input gives an empty string.
     */
    public static String formatFrequency(long j, int i, boolean z) {
        String format;
        String str = "";
        if (j <= 0) {
            return str;
        }
        double d = (double) j;
        int i2 = 0;
        while (d > 1000.0d && i2 < 2) {
            d /= 1000.0d;
            i2++;
        }
        // If the scaled value has no fractional part, the cast keeps it whole, as in 44.0 giving
        // "44".
        long j2 = (long) d;
        if (d == ((double) j2)) {
            format = String.format(Locale.US, "%d%s", Long.valueOf(j2), z ? " " : str);
        } else {
            // Builds the pattern first, for example "%.5s" when i is 4, then uses it to cut the
            // double's string form to that many characters.
            String format2 = String.format(String.format(Locale.US, "%%.%ds", Integer.valueOf(i + 1)), Double.valueOf(d));
            // Cutting can end on the decimal point, for example 5000.123 cut to "5000."; the dot
            // is removed so that "5000" remains.
            if (format2.endsWith(".")) {
                format2 = format2.substring(0, format2.length() - 1);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(format2);
            if (z) {
                str = " ";
            }
            sb.append(str);
            format = sb.toString();
        }
        if (i2 == 0) {
            return format + "Hz";
        } else if (i2 == 1) {
            return format + "kHz";
        } else if (i2 != 2) {
            return format;
        } else {
            return format + "MHz";
        }
    }

    /**
     * Reads j as seconds and prints minutes and zero-padded seconds, for example 125 gives "2:05".
     * Values of 60000 or more are first capped to 59999, which prints "999:59", so the minutes
     * never exceed three digits. Only negative input gives "---".
     */
    public static String formatDuration(long j) {
        if (j >= 60000) {
            j = 59999;
        }
        if (j < 0) {
            return "---";
        }
        return String.format(Locale.US, "%d:%02d", Long.valueOf(j / 60), Long.valueOf(j % 60));
    }

    /**
     * Picks the input source from the first check that matches, in order. A CopiedItem uses its
     * artist name and label. A LocalItem uses its path and folder flag. Otherwise a non-empty
     * cover URL is used, then a non-empty artist name. When none of these apply, the result is
     * null.
     */
    public static InputSource getSource(MediaItem mediaItem) {
        // CopiedItem is tested before LocalItem, so an item that is both takes the CopiedItem
        // branch.
        if (mediaItem instanceof CopiedItem) {
            return new InputSource(mediaItem.artistName, mediaItem.label);
        }
        if (mediaItem instanceof LocalItem) {
            LocalItem localItem = (LocalItem) mediaItem;
            return InputSource.fromName(localItem.path, localItem.isFolder);
        } else if (!TextUtils.isEmpty(mediaItem.coverUrl)) {
            return new InputSource(mediaItem.coverUrl);
        } else {
            if (!TextUtils.isEmpty(mediaItem.artistName)) {
                InputSource inputSource = new InputSource(mediaItem.artistName);
                // Only when the source URL maps to no stream service are the connected server IPs
                // attached as extras.
                if (StreamService.fromUrl(mediaItem.sourceUrl, mediaItem.sourceParam) == StreamService.None) {
                    AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
                    // The shared map is locked while it is passed to setExtras, so other holders
                    // of this lock can't change it during the call.
                    synchronized (appConfig.connectedServerIPMap) {
                        inputSource.setExtras(appConfig.connectedServerIPMap);
                    }
                }
                return inputSource;
            }
            return null;
        }
    }

    /**
     * Returns one label, chosen by priority. Invert phase together with de-emphasis comes first.
     * Invert phase alone is then refined by DoP or DSD output, and de-emphasis alone comes next.
     * After that the source kind decides. A null context or null properties gives an empty string,
     * as does any combination that matches no branch.
     */
    public static String getAudioFormatLabel(Context context, AudioProperties audioProperties) {
        if (context == null || audioProperties == null) {
            return "";
        }
        if (audioProperties.invertPhase && audioProperties.deEmphasis) {
            return context.getString(StringResources.de_emp_and_inv_ph);
        }
        if (audioProperties.invertPhase) {
            if (audioProperties.dopOutput) {
                return context.getString(StringResources.dop__and__inv_ph);
            }
            if (audioProperties.dsdOutput) {
                return context.getString(StringResources.dsd__and__inv_ph);
            }
            return context.getString(StringResources.invert_phase);
        } else if (audioProperties.deEmphasis) {
            return context.getString(StringResources.de_emphasis);
        } else {
            // A DSD source gets the DSD/DoP label only with DoP output. A source that is neither
            // DSD nor PCM gets the qrono label when its flag is set. A PCM source gets the DSD/DoP
            // label for DoP output, or the PCM-to-DSD label for DSD output.
            if (audioProperties.dsdSource) {
                if (audioProperties.dopOutput) {
                    return context.getString(StringResources.dsd_dop);
                }
            } else if (!audioProperties.pcmSource) {
                return audioProperties.qrono ? context.getString(StringResources.qrono) : "";
            } else if (audioProperties.dopOutput) {
                return context.getString(StringResources.dsd_dop);
            } else {
                if (audioProperties.dsdOutput) {
                    return context.getString(StringResources.pcm_to_dsd);
                }
            }
            return "";
        }
    }

    /**
     * The resolve result is ignored. A fresh TypedValue holds data 0, so an attribute that doesn't
     * resolve reads as false.
     */
    public static boolean getThemeBoolean(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data != 0;
    }

    /**
     * Returns the raw data field after resolving references; if the attribute doesn't resolve, it
     * returns 0, the TypedValue default.
     */
    public static int getThemeInt(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    /**
     * Follows references to the final resource and returns its id, or 0 when the attribute doesn't
     * resolve. Every icon lookup below depends on this.
     */
    public static int getThemeResourceId(Context context, int attrId) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(attrId, tv, true);
        return tv.resourceId;
    }

    /**
     * Resolves the attribute to a resource id first, then loads it as a color state list through
     * ContextCompat.
     */
    public static ColorStateList getThemeColorStateList(Context context, int attrId) {
        return ContextCompat.getColorStateList(context, getThemeResourceId(context, attrId));
    }

    /**
     * The result is built from genres joined with ", ", and falls back to tags only when genres is
     * null or joins to an empty string. A null item gives an empty string.
     */
    public static String getArtistNames(MediaItem mediaItem) {
        if (mediaItem == null) {
            return "";
        }
        String artistNames = "";
        if (mediaItem.genres != null) {
            artistNames = TextUtils.join(", ", mediaItem.genres);
        }
        if (artistNames.length() == 0 && mediaItem.tags != null) {
            artistNames = TextUtils.join(", ", mediaItem.tags);
        }
        return artistNames;
    }

    /**
     * Maps each settings model class to the factory for its view holder. LinkedHashMap keeps the
     * order of insertion and allows the null key. Selector and ItemGroup each get a separate
     * RadioGroupViewHolder factory instance. The null key is mapped to an action cell factory like
     * MenuItem's. A new set of factories, each bound to context, is built on every call.
     */
    public static LinkedHashMap createAdapterFactoryMap(Context context) {
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(Range.class, new HeaderHolder.HeaderHolderFactory(context));
        linkedHashMap.put(MenuItem.class, new ActionCellViewHolder.ActionCellViewHolderFactory(context));
        linkedHashMap.put(Request.class, new SectionViewHolder.SectionViewHolderFactory(context));
        linkedHashMap.put(Selector.class, new RadioGroupViewHolder.Factory(context));
        linkedHashMap.put(ItemGroup.class, new RadioGroupViewHolder.Factory(context));
        linkedHashMap.put(Track2.class, new TextPairViewHolder.Factory(context));
        linkedHashMap.put(ValueField.class, new SwitchHolder.SwitchHolderFactory(context));
        linkedHashMap.put(Caption.class, new EditHolder.EditHolderFactory(context));
        linkedHashMap.put(Step.class, new PaddingHolder.PaddingHolderFactory(context));
        linkedHashMap.put(TopProgressBar.class, new SliderViewHolder.Factory(context));
        linkedHashMap.put(ProgressBar2.class, new SliderHolder.SliderHolderFactory(context));
        linkedHashMap.put(Button2.class, new TextIconHolder.TextIconHolderFactory(context));
        linkedHashMap.put(null, new ActionCellViewHolder.ActionCellViewHolderFactory(context));
        return linkedHashMap;
    }

    /**
     * The order field wins when it has an icon case. ORDER_RELEVANT shares the artist icon, and
     * release date and length share the year icon. A null field, or one with no case such as
     * ORDER_DEFAULT, falls through to the request type: album gives the album icon, artist gives
     * the artist icon, and anything else gives the song icon.
     */
    public static int getOrderTabIcon(Context context, BrowseRequest2.OrderField orderField, BrowseRequest2.RequestType requestType) {
        if (orderField != null) {
            switch (orderField) {
                case ORDER_DATE:
                    return getThemeResourceId(context, ColorIds.tab_icon_latest_added);
                case ORDER_RELEVANT:
                case ORDER_ARTIST:
                    return getThemeResourceId(context, ColorIds.tab_icon_artist);
                case ORDER_ALBUM:
                    return getThemeResourceId(context, ColorIds.tab_icon_album);
                case ORDER_RELEASE_DATE:
                case ORDER_LENGTH:
                    return getThemeResourceId(context, ColorIds.tab_icon_year);
                default:
                    break;
            }
        }
        if (requestType == BrowseRequest2.RequestType.ALBUM) {
            return getThemeResourceId(context, ColorIds.tab_icon_album);
        }
        return requestType == BrowseRequest2.RequestType.ARTIST ? getThemeResourceId(context, ColorIds.tab_icon_artist) : getThemeResourceId(context, ColorIds.tab_icon_song);
    }

    /**
     * Follows the same plan as getOrderTabIcon for the older sort keys, except that ORDER_NULL has
     * its own icon. Keys with no case, and a null key, fall back to the item type.
     */
    public static int getSortTabIcon(Context context, BrowseRequest.SortKey sortKey, BrowseRequest.ItemType itemType) {
        if (sortKey != null) {
            switch (sortKey) {
                case ORDER_DATE:
                    return getThemeResourceId(context, ColorIds.tab_icon_latest_added);
                case ORDER_ARTIST:
                    return getThemeResourceId(context, ColorIds.tab_icon_artist);
                case ORDER_ALBUM:
                    return getThemeResourceId(context, ColorIds.tab_icon_album);
                case ORDER_RELEASE_DATE:
                case ORDER_LENGTH:
                    return getThemeResourceId(context, ColorIds.tab_icon_year);
                case ORDER_NULL:
                    return getThemeResourceId(context, ColorIds.tab_icon_tidal);
                default:
                    break;
            }
        }
        if (itemType == BrowseRequest.ItemType.ALBUM) {
            return getThemeResourceId(context, ColorIds.tab_icon_album);
        }
        return itemType == BrowseRequest.ItemType.ARTIST ? getThemeResourceId(context, ColorIds.tab_icon_artist) : getThemeResourceId(context, ColorIds.tab_icon_song);
    }

    /**
     * Every named order field has its own title, and ORDER_DEFAULT uses the default title. A null
     * field, or one with no case, falls back to "name" for artist requests and "title" for all
     * others.
     */
    public static String getOrderTitle(Context context, BrowseRequest2.OrderField orderField, BrowseRequest2.RequestType requestType) {
        if (orderField != null) {
            switch (orderField) {
                case ORDER_DATE:
                    return context.getString(StringResources.order_date_added);
                case ORDER_RELEVANT:
                    return context.getString(StringResources.order_popular);
                case ORDER_ARTIST:
                    return context.getString(StringResources.order_artist);
                case ORDER_ALBUM:
                    return context.getString(StringResources.order_album);
                case ORDER_RELEASE_DATE:
                    return context.getString(StringResources.order_release_date);
                case ORDER_LENGTH:
                    return context.getString(StringResources.order_track_length);
                case ORDER_DEFAULT:
                    return context.getString(StringResources.default_title);
                default:
                    break;
            }
        }
        return requestType == BrowseRequest2.RequestType.ARTIST ? context.getString(StringResources.order_name) : context.getString(StringResources.order_title);
    }

    /**
     * Same mapping as getOrderTitle for the older sort keys. ORDER_NULL takes the default title,
     * and there is no popular order here.
     */
    public static String getSortTitle(Context context, BrowseRequest.SortKey sortKey, BrowseRequest.ItemType itemType) {
        if (sortKey != null) {
            switch (sortKey) {
                case ORDER_DATE:
                    return context.getString(StringResources.order_date_added);
                case ORDER_ARTIST:
                    return context.getString(StringResources.order_artist);
                case ORDER_ALBUM:
                    return context.getString(StringResources.order_album);
                case ORDER_RELEASE_DATE:
                    return context.getString(StringResources.order_release_date);
                case ORDER_LENGTH:
                    return context.getString(StringResources.order_track_length);
                case ORDER_NULL:
                    return context.getString(StringResources.default_title);
                default:
                    break;
            }
        }
        return itemType == BrowseRequest.ItemType.ARTIST ? context.getString(StringResources.order_name) : context.getString(StringResources.order_title);
    }

    /**
     * Tries each item kind in turn and returns from the first branch that yields a title. Unnamed
     * containers and album filters become "Disc N". Related or suggested requests and content
     * items are labelled with a resource string, plus the name in brackets when one exists. Items
     * flagged to use a resource are formatted from that resource. Everything else returns a
     * localized title from extras, or else the plain name. A null item gives null.
     */
    public static String getDisplayTitle(Context context, MediaItem mediaItem) {
        if (mediaItem == null) {
            return null;
        }
        if ((mediaItem instanceof ContainerItem) && TextUtils.isEmpty(mediaItem.name)) {
            // The number after "Disc" is taken from trackCount.
            return context.getString(StringResources.disc) + " " + mediaItem.trackCount;
        }
        if (mediaItem instanceof AlbumFilter) {
            if (TextUtils.isEmpty(mediaItem.name)) {
                return context.getString(StringResources.disc) + " " + mediaItem.trackCount;
            }
            // For example, name "Live" and genre "Rock" give "Live (Rock)"; an empty genre leaves
            // the bare name.
            String str3 = ((AlbumFilter) mediaItem).genre;
            if (TextUtils.isEmpty(str3)) {
                return mediaItem.name;
            }
            return mediaItem.name + " (" + str3 + ")";
        }
        if (mediaItem instanceof BrowseRequest) {
            BrowseRequest browseRequest = (BrowseRequest) mediaItem;
            // Only RELATED browse requests are titled here; other BrowseRequests go on to the
            // later checks.
            if (browseRequest.browseType == BrowseRequest.BrowseType.RELATED) {
                if (context == null) {
                    return null;
                }
                String str;
                if (browseRequest.itemType == BrowseRequest.ItemType.ALBUM) {
                    str = context.getString(StringResources.related_albums);
                } else if (browseRequest.itemType == BrowseRequest.ItemType.ARTIST) {
                    str = context.getString(StringResources.related_artists);
                } else {
                    str = context.getString(StringResources.suggested_tracks);
                }
                return mediaItem.name != null ? str + " (" + mediaItem.name + ")" : str;
            }
        }
        if (mediaItem instanceof ArtistRequest) {
            ArtistRequest artistRequest = (ArtistRequest) mediaItem;
            String string;
            if (artistRequest.type == BrowseRequest2.RequestType.ARTIST) {
                string = context.getString(StringResources.related_artists);
            } else {
                // A track request that isn't of artist type returns its plain name. Other
                // non-artist requests leave string null and go on to the later checks.
                if (artistRequest.isTrack()) {
                    return mediaItem.name;
                }
                string = null;
            }
            if (string != null) {
                if (mediaItem.name != null) {
                    return string + " (" + mediaItem.name + ")";
                }
                return string;
            }
        }
        if (mediaItem instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) mediaItem;
            String str;
            if (contentItem.contentType == ContentItem.ContentType.ARTIST) {
                // For an artist, the subtype picks related artists or top tracks; any other
                // subtype leaves str null, so the item goes on to the resource and name logic
                // below.
                if (contentItem.subType == ContentItem.ContentType.ARTIST) {
                    str = context.getString(StringResources.related_artists);
                } else if (contentItem.subType == ContentItem.ContentType.TRACK) {
                    str = context.getString(StringResources.top_tracks);
                } else {
                    str = null;
                }
            } else if (contentItem.contentType == ContentItem.ContentType.SUGGESTED_TRACK) {
                if (context == null) {
                    return null;
                }
                str = context.getString(StringResources.suggested_tracks);
            } else {
                str = null;
            }
            if (str != null) {
                if (mediaItem.name != null) {
                    return str + " (" + mediaItem.name + ")";
                }
                return str;
            }
        }
        // Some items take their title from a string resource instead of their name
        boolean useResource;
        int resId;
        // RequestBase reads its flag from hasOffset and its resource id from offset, and
        // MediaContainer reads them from isPinned and position. All other types never use a
        // resource.
        if (mediaItem instanceof RequestBase) {
            RequestBase requestBase = (RequestBase) mediaItem;
            useResource = requestBase.hasOffset;
            resId = requestBase.offset;
        } else if (mediaItem instanceof MediaContainer) {
            MediaContainer mediaContainer = (MediaContainer) mediaItem;
            useResource = mediaContainer.isPinned;
            resId = mediaContainer.position;
        } else {
            resId = 0;
            useResource = false;
        }
        if (!useResource) {
            // The extras map is keyed by language. Chinese is split by country into "hk", "tw" or
            // "cn". For example, zh-TW looks up "tw", then "en", and then falls back to the item's
            // name.
            if (mediaItem.extras != null && !mediaItem.extras.isEmpty()) {
                String language = Locale.getDefault().getLanguage();
                if (language.equals("zh")) {
                    String country = Locale.getDefault().getCountry();
                    // The country code is lowercased first, so "HK" and "hk" both match.
                    if (country.toLowerCase().startsWith("hk")) {
                        language = "hk";
                    } else if (country.toLowerCase().startsWith("tw")) {
                        language = "tw";
                    } else {
                        language = "cn";
                    }
                }
                String str2 = (String) mediaItem.extras.get(language);
                if (str2 == null) {
                    str2 = (String) mediaItem.extras.get("en");
                }
                if (str2 != null) {
                    return str2;
                }
            }
            return mediaItem.name;
        }
        if (context == null) {
            return null;
        }
        try {
            // A resource id that can't be loaded, or a format string that doesn't match its
            // argument, throws. The catch logs it and returns null, so no title appears.
            String string2 = context.getString(resId);
            // Search requests use the resource as a format pattern. BrowseRequest2 fills it with
            // its locale field and BrowseRequest with its filter; all other items use the string
            // unchanged.
            if ((mediaItem instanceof BrowseRequest2) && ((BrowseRequest2) mediaItem).sourceType == BrowseRequest2.RequestType.SEARCH) {
                string2 = String.format(string2, ((BrowseRequest2) mediaItem).locale);
            }
            return (!(mediaItem instanceof BrowseRequest) || ((BrowseRequest) mediaItem).browseType != BrowseRequest.BrowseType.SEARCH) ? string2 : String.format(string2, ((BrowseRequest) mediaItem).filter);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
            return null;
        }
    }

    /**
     * A null view gives (0, 0) rather than null, so callers can always read x and y.
     */
    public static Point getLocationOnScreen(View view) {
        if (view == null) {
            return new Point(0, 0);
        }
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        return new Point(iArr[0], iArr[1]);
    }

    /**
     * True as soon as any fragment in the activity's support manager is a DialogFragment; nested
     * child managers aren't searched.
     */
    public static boolean hasDialogFragment(FragmentActivity fragmentActivity) {
        List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks screen coordinates against the view's measured bounds, with both edges included. For
     * example, a view at (100, 200) that is 50 by 20 accepts x from 100 to 150 and y from 200 to
     * 220. It uses measured size, so an unmeasured view covers only its corner point. A null view,
     * or an exception, gives false.
     */
    public static boolean isPointInView(View view, int i, int i2) {
        if (view != null) {
            try {
                int[] iArr = new int[2];
                view.getLocationOnScreen(iArr);
                int i3 = iArr[0];
                int i4 = iArr[1];
                int i5 = i3 + view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                if (i < i3 || i > i5 || i2 < i4 || i2 > measuredHeight + i4) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * If a saved server device exists and its host differs from the host in str, the first match
     * of str's host is replaced by the server's host. Otherwise str comes back unchanged,
     * including when either host can't be extracted.
     */
    public static String replaceWithServerAddress(String str) {
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        DeviceDetails loadServerDevice = appConfig.loadServerDevice(appConfig.getServerUUID());
        if (loadServerDevice != null) {
            String serverHost = DisplayUtils.extractHost(loadServerDevice.address);
            String host = DisplayUtils.extractHost(str);
            if (serverHost != null && host != null && !serverHost.equals(host)) {
                str = str.replaceFirst(host, serverHost);
            }
        }
        return str;
    }

    /**
     * Runs the task at once when the view already has a measured width. Otherwise it waits for the
     * next global layout and runs the task once. Null view or runnable does nothing.
     */
    public static void runWhenMeasured(View view, Runnable runnable) {
        if (view != null && runnable != null) {
            if (view.getMeasuredWidth() != 0) {
                runnable.run();
            } else {
                // A one-element flag list that the anonymous listener can reach; once true is
                // added, any later layout callback returns at once.
                final ArrayList arrayList = new ArrayList();
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (arrayList.contains(true)) {
                            return;
                        }
                        try {
                            // The listener is removed before running, so a task that causes
                            // another layout won't trigger itself again.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            runnable.run();
                            arrayList.add(true);
                        } catch (Exception e) {
                            Logger2.error(UiUtils.getTag(), e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns on fast scrolling, hides the standard scrollbar, and installs a section-name provider,
     * but only for a FastScrollRecyclerView whose adapter is a SortableAdapter. z chooses the list
     * used to read item positions: pending items when true, loaded items when false. z2 must be
     * true for any label to appear.
     */
    public static void setupFastScrollIndexer(RecyclerView recyclerView, final BrowsePage browsePage, final boolean z, final boolean z2) {
        if (recyclerView instanceof FastScrollRecyclerView) {
            FastScrollRecyclerView fastScrollRecyclerView = (FastScrollRecyclerView) recyclerView;
            fastScrollRecyclerView.setFastScrollEnabled(true);
            fastScrollRecyclerView.setVerticalScrollBarEnabled(false);
            RecyclerView.Adapter adapter = fastScrollRecyclerView.getAdapter();
            if (adapter instanceof SortableAdapter) {
                // Maps an adapter position to the label shown by the fast-scroll index
                FastScrollRecyclerView.SectionedAdapter sectionNameProvider = i -> {
                    // A label is only produced when z2 is set and the page is ready; every
                    // other case falls through to the empty string.
                    if (z2 && browsePage != null && browsePage.ready) {
                        ArrayList arrayList;
                        // Each list is copied under its own lock, so the lookup below works on a
                        // stable snapshot while other threads change the page.
                        synchronized (browsePage.pending) {
                            arrayList = new ArrayList(browsePage.pending);
                        }
                        ArrayList arrayList2;
                        synchronized (browsePage.items) {
                            arrayList2 = new ArrayList(browsePage.items);
                        }
                        // The app-config index bar setting is read on every call, so turning it
                        // OFF blanks the labels at once.
                        if (ConfigManager.getInstance().getAppConfig().getIndexBar() == ToggleMode.OFF.getCode()) {
                            return "";
                        }
                        ArrayList arrayList4 = browsePage.sections;
                        ArrayList arrayList5 = browsePage.alternates;
                        String str = null;
                        // When both section names and start positions are set, this path finds the
                        // last section whose start is no greater than the position. For example,
                        // sections [A, B, C] starting at [0, 10, 25] give "B" for position 12. The
                        // loop stops at the first larger start, so the starts must be ascending.
                        if (arrayList4 != null && arrayList5 != null) {
                            // The index must be valid for whichever list z selected; otherwise the
                            // label is empty.
                            if (i >= 0 && (!z || i < arrayList.size()) && (z || i < arrayList2.size())) {
                                int sectionPosition;
                                if (z) {
                                    MediaItem mediaItem2 = (MediaItem) arrayList.get(i);
                                    if (!(mediaItem2 instanceof BrowsableItem)) {
                                        return "";
                                    }
                                    // With z set, the section lookup uses the item's year2 value
                                    // rather than its list index, and items that aren't
                                    // BrowsableItem get an empty label.
                                    sectionPosition = ((BrowsableItem) mediaItem2).year2;
                                } else {
                                    sectionPosition = i;
                                }
                                int i2 = -1;
                                for (int i3 = 0; i3 < arrayList4.size() && i3 < arrayList5.size(); i3++) {
                                    Integer num = (Integer) arrayList5.get(i3);
                                    // A null start anywhere up to the match makes the whole label
                                    // empty.
                                    if (num == null) {
                                        return "";
                                    }
                                    if (sectionPosition < num.intValue()) {
                                        break;
                                    }
                                    i2 = i3;
                                }
                                // A position before the first section start leaves i2 at -1 and
                                // gives an empty label.
                                if (i2 >= 0) {
                                    str = (String) arrayList4.get(i2);
                                }
                                Logger2.debug(TAG, i + ":" + str);
                                return str != null ? str : "";
                            }
                            return "";
                        }
                        // Without section data, a label is made from the item's first character
                        // only when visibleOnly is set; otherwise the label is empty.
                        if (browsePage.visibleOnly) {
                            MediaItem mediaItem = null;
                            if (z) {
                                if (i >= 0 && i < arrayList.size()) {
                                    mediaItem = (MediaItem) arrayList.get(i);
                                }
                            } else if (i >= 0 && i < arrayList2.size()) {
                                mediaItem = (MediaItem) arrayList2.get(i);
                            }
                            if (mediaItem != null) {
                                str = mediaItem.name;
                            }
                            if (str != null && !str.isEmpty()) {
                                // Buckets the first character by ASCII range: anything below '0'
                                // gives "!", digits and letters show themselves (lowercase is
                                // kept), characters between '9' and 'A' give "9", characters
                                // between 'Z' and 'a' give "Z", and anything above 'z', such as an
                                // accented capital, gives "#".
                                char c = str.charAt(0);
                                if (c < '0') {
                                    return "!";
                                }
                                if (c <= '9') {
                                    return String.valueOf(c);
                                }
                                if (c < 'A') {
                                    return "9";
                                }
                                if (c <= 'Z') {
                                    return String.valueOf(c);
                                }
                                if (c < 'a') {
                                    return "Z";
                                }
                                if (c <= 'z') {
                                    return String.valueOf(c);
                                }
                                return "#";
                            }
                        }
                        return "";
                    }
                    return "";
                };
                ((SortableAdapter) adapter).setSectionNameProvider(sectionNameProvider);
            }
        }
    }
}
