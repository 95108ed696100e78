/*
 * Binds one browse-list entry to a row view and wires that row's touches to the BrowseViewModel3
 * controller. The adapter calls setItem, which hands off to bindEntry. bindEntry releases the
 * previous artwork load and resets colors and icons. It then picks a bind helper by the item's
 * runtime type, and that helper fills either the header/detail pair or the song-metadata views and
 * stores its new Glide target in coverTarget. Next it installs fresh gesture, long-click and touch
 * listeners that report selects, plays, menus and touch start/end to the controller. It also shows
 * the cover overlay on an accepted press and hides it on release, at once or after a delay. The
 * nested factory builds these holders with one fixed layout.
 */
package ui.browse;

import app.amazon.AmazonSource;
import app.ConfigManager;
import com.bumptech.glide.request.target.Target;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumEntry;
import app.browse2.AlbumFilter;
import app.browse2.AlbumRef;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.ContainerItem;
import app.browse2.ContentItem;
import app.browse2.DefaultItem;
import app.browse2.IndexedEntry;
import app.browse2.InputSource;
import app.browse2.LocalItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;
import app.browse2.RequestBase;
import app.browse2.StreamService;
import app.browse2.TrackItem;
import app.model.ArtworkMode;
import app.model.UpnpClass;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import app.browse3.BrowseViewModel3;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.LuminFastScrollRecyclerView;
import com.drataro.upnpcontroller.widget.SortableAdapter;
import com.drataro.upnpcontroller.widget.SwipeTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

/**
 * View holder for one row of a browse list.
 */
public class BrowseItemViewHolder4 extends BaseViewHolder {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    public static final String TAG = "p1.z";
    /**
     * Absolute screen coordinates, computed as the row's on-screen location plus the touch offset
     * inside it; written only by the touch listener.
     */
    public int lastTouchX;
    public int lastTouchY;
    public int bindCount;
    /**
     * Glide target of the artwork request started by the latest bind; bindEntry clears it before
     * binding again so a recycled row stops the earlier item's load.
     */
    public Target coverTarget;
    /**
     * False from a down until a gesture callback, the long click, or a cancel sets it true. On
     * ACTION_UP it picks the overlay hide delay: true hides at once, false waits 300 ms.
     */
    public boolean tapAllowed = true;
    /**
     * Adapter position whose touch was reported to the controller and not yet ended by up or
     * cancel; -1 means none. onDetached uses it to end a touch the row never finished.
     */
    public int pendingPosition = -1;
    /**
     * One shared instance, so removeCallbacks in setCoverVisibility and hideCoverAfter can cancel
     * a hide that is still posted.
     */
    public final Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // findViewById returns null when the layout has no v_cover view, so the overlay is
            // optional here.
            if (coverOverlay != null) {
                coverOverlay.setVisibility(View.INVISIBLE);
            }
        }
    };
    public final Context context;
    public final BrowseViewModel3 controller;
    /**
     * Passed with every controller call to name the list this row belongs to; it also switches the
     * playable rule for AMAZON rows and the UPNP fallback in bindEntry.
     */
    public final EBrowseSort sortMode;

    public final View containerView;
    public final ImageView coverImage;
    public final ImageView typeIcon;
    public final android.widget.ImageView mqaIcon;
    public final ImageView headerIcon;
    public final TextView headerText;
    public final TextView detailText;
    public final android.widget.TextView indexText;
    public final ImageView titleIcon;
    public final android.widget.TextView songTitleText;
    public final android.widget.TextView durationText;
    public final android.widget.TextView albumText;
    public final android.widget.TextView artistText;
    public final android.widget.TextView yearText;
    public final android.widget.TextView genreText;
    public final android.view.View errorContainer;
    public final android.widget.TextView errorTitleText;
    public final android.widget.TextView errorMsgText;
    public final android.view.View coverOverlay;
    public final java.util.List<View> textViews;
    public final java.util.List<View> headerViews;
    public final java.util.List<View> errorViews;
    public final java.util.List<TextView> songMetaViews;

    /**
     * rootView comes from BaseViewHolder after the super call, so every lookup must follow it; the
     * views are found once here and reused by each bind.
     */
    public BrowseItemViewHolder4(Context context, BrowseViewModel3 controller, EBrowseSort sortMode, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        this.context = context;
        this.controller = controller;
        this.sortMode = sortMode;
        containerView = rootView.findViewById(ViewIds.cl_root);
        coverImage = (ImageView) rootView.findViewById(ViewIds.iv_data);
        typeIcon = (ImageView) rootView.findViewById(ViewIds.iv_upnp_type);
        mqaIcon = (ImageView) rootView.findViewById(ViewIds.iv_mqa_icon);
        headerIcon = (ImageView) rootView.findViewById(ViewIds.iv_header_icon);
        headerText = (TextView) rootView.findViewById(ViewIds.tv_header);
        detailText = (TextView) rootView.findViewById(ViewIds.tv_detail);
        indexText = (TextView) rootView.findViewById(ViewIds.tv_song_index);
        titleIcon = (ImageView) rootView.findViewById(ViewIds.iv_song_title_icon);
        songTitleText = (TextView) rootView.findViewById(ViewIds.tv_song_title);
        durationText = (TextView) rootView.findViewById(ViewIds.tv_song_duration);
        albumText = (TextView) rootView.findViewById(ViewIds.tv_song_album);
        artistText = (TextView) rootView.findViewById(ViewIds.tv_song_artist);
        yearText = (TextView) rootView.findViewById(ViewIds.tv_song_year);
        genreText = (TextView) rootView.findViewById(ViewIds.tv_song_genre);
        errorContainer = rootView.findViewById(ViewIds.cl_error_msg);
        errorTitleText = (TextView) rootView.findViewById(ViewIds.tv_error_title);
        errorMsgText = (TextView) rootView.findViewById(ViewIds.tv_error_msg);
        coverOverlay = rootView.findViewById(ViewIds.v_cover);
        // Every text view of both row shapes; the UiUtils visibility helpers receive this full
        // list together with headerViews as the subset to treat differently. Arrays.asList gives
        // fixed-size lists, so they cannot grow or shrink.
        textViews = Arrays.asList(new View[]{headerText, detailText, indexText, songTitleText, durationText,
                albumText, artistText, yearText, genreText});
        headerViews = Arrays.asList(new View[]{headerText, detailText});
        // Passed with bindEntry's errorTargets to setVisibleGoneExcept once type binding is done.
        errorViews = Arrays.asList(new View[]{errorContainer, errorMsgText, errorTitleText});
        songMetaViews = Arrays.asList(new TextView[]{albumText, artistText, yearText, genreText});
    }

    /**
     * Cancels any posted hideCoverRunnable before changing visibility. Without that, an earlier
     * delayed hide could blank the overlay right after a new press showed it. A failure in
     * removeCallbacks is only logged.
     */
    private void setCoverVisibility(final boolean show) {
        final View overlay = coverOverlay;
        if (overlay == null) return;
        try {
            overlay.removeCallbacks(hideCoverRunnable);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
        overlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Replaces any pending hide with a new one. For example, 300 posts the runnable so the overlay
     * goes invisible 300 ms later unless another call removes it first. Zero or a negative value
     * hides it immediately.
     */
    private void hideCoverAfter(final long delayMillis) {
        try {
            coverOverlay.removeCallbacks(hideCoverRunnable);
        } catch (Exception e) {
            Logger2.error(TAG, e.toString());
        }
        if (delayMillis > 0L) {
            coverOverlay.postDelayed(hideCoverRunnable, delayMillis);
        } else {
            coverOverlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * parentAdapter is inherited; the result is null unless that adapter is a SortableAdapter, and
     * the only caller tests it with instanceof, so null simply skips the scrollbar check.
     */
    private RecyclerView getParentRecyclerView() {
        if (parentAdapter instanceof SortableAdapter) {
            return ((SortableAdapter) parentAdapter).getRecyclerView();
        }
        return null;
    }

    /**
     * Any exception from the view is printed and swallowed, so the select or play that follows
     * still runs.
     */
    private void playClickSound() {
        try {
            rootView.playSoundEffect(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as playClickSound: a failing feedback call cannot stop the menu from opening.
     */
    private void performHapticClick() {
        try {
            rootView.performHapticFeedback(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a header-style row for a PlaylistRecord. When artistName is null and the record is in
     * the page's pending set, it borrows artistName from the page item at index year2 and requests
     * details for that item too. It then asks for artwork if the value is still empty, starts the
     * cover load and picks the detail line by the record's sort.
     */
    private void bindAlbum(PlaylistRecord album) {
        controller.requestDetails(album);
        if (album.artistName == null) {
            BrowsePage page = controller.browsePage.getValue();
            if (page != null) {
                boolean pendingContains;
                // pending and items are each read under their own monitor, and the two locks are
                // never held at once.
                synchronized (page.pending) {
                    pendingContains = page.pending.contains(album);
                }
                if (pendingContains) {
                    MediaItem match = null;
                    synchronized (page.items) {
                        // year2 must index page.items; for example year2 = 5 with 3 items leaves
                        // match null, and artistName stays unset.
                        int idx = album.year2;
                        if (idx >= 0 && idx < page.items.size()) {
                            match = page.items.get(album.year2);
                        }
                    }
                    if (match != null) {
                        if (match instanceof PlaylistRecord) {
                            controller.requestDetails((PlaylistRecord) match);
                        }
                        album.artistName = match.artistName;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(album.artistName)) {
            controller.requestArtwork(album);
        }
        coverTarget = ArtworkLoader.loadAlbumArt(context, coverImage, album.artUrl, album.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        headerText.setText(album.title3);
        EBrowseSort sort = album.sort;
        // A null sort is treated as UNSORTED, which no case names, so it reaches default and gets
        // an empty detail line.
        if (sort == null) sort = EBrowseSort.UNSORTED;
        switch (sort) {
            case ALBUM:
                detailText.setText(UiUtils.getArtistNames(album));
                return;
            case SONG: {
                // Track count with the plural suffix unless the count is exactly 1; 12 gives "12 "
                // + song + suffix, 1 gives "1 " + song, and 0 also takes the suffix.
                String suffix = album.trackNumber == 1 ? "" : context.getString(StringResources.plural);
                detailText.setText(album.trackNumber + " " + context.getString(StringResources.song) + suffix);
                return;
            }
            case YEAR:
                // An empty year title or the text "0" is shown as the unknown string; break then
                // falls through to the album-count line below.
                if (TextUtils.isEmpty(album.title3) || album.title3.equals("0")) {
                    headerText.setText(StringResources.unknown);
                }
                break;
            // These sorts, and YEAR after its header check, leave the switch and show trackNumber
            // as a count of albums, with the same singular/plural rule as SONG.
            case ALBUM_ARTIST:
            case ARTIST:
            case COMPOSER:
            case GENRE:
            case LAST_MOD:
                break;
            default:
                detailText.setText("");
                return;
        }
        String suffix = album.trackNumber == 1 ? "" : context.getString(StringResources.plural);
        detailText.setText(album.trackNumber + " " + context.getString(StringResources.album) + suffix);
    }

    /**
     * Only entries with flagA get an icon. AlbumEntry gets the song icon, and BrowseRequest2 gets
     * album, artist or folder by sourceType. Any other RequestBase leaves tabIcon null, so the
     * icon is GONE.
     */
    private void setTabIcon(RequestBase entry) {
        Integer tabIcon = null;
        if (entry.flagA) {
            if (entry instanceof AlbumEntry) {
                tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_song);
            } else if (entry instanceof BrowseRequest2) {
                BrowseRequest2.RequestType type = ((BrowseRequest2) entry).sourceType;
                if (type == BrowseRequest2.RequestType.ALBUM) {
                    tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_album);
                } else if (type == BrowseRequest2.RequestType.ARTIST) {
                    tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_artist);
                } else {
                    tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_folder);
                }
            }
        }
        if (tabIcon != null) {
            typeIcon.setImageResource(tabIcon);
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as setTabIcon, keyed on isHidden and choosing between AlbumRef and
     * BrowseRequest.browseType.
     */
    private void setTabIconForEntry(MediaContainer entry) {
        Integer tabIcon = null;
        if (entry.isHidden) {
            if (entry instanceof AlbumRef) {
                tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_song);
            } else if (entry instanceof BrowseRequest) {
                BrowseRequest.BrowseType type = ((BrowseRequest) entry).browseType;
                if (type == BrowseRequest.BrowseType.ALBUM) {
                    tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_album);
                } else if (type == BrowseRequest.BrowseType.ARTIST) {
                    tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_artist);
                } else {
                    tabIcon = UiUtils.getThemeResourceId(context, ColorIds.tab_icon_folder);
                }
            }
        }
        if (tabIcon != null) {
            typeIcon.setImageResource(tabIcon);
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
    }

    public final void onBindComplete() {
    }

    /**
     * Keeps the index column only when every item on the page has the same non-empty artistName.
     * The answer is cached in page.sortAscending, so each page is scanned at most once.
     */
    public final void hideIndexUnlessUnique() {
        // Does nothing unless the visibility helper already made the index VISIBLE, which is why
        // callers run it after that helper.
        if (indexText == null || indexText.getVisibility() != View.VISIBLE) return;
        BrowsePage page = controller.browsePage.getValue();
        boolean unique = false;
        if (page != null && page.items != null) {
            synchronized (page.items) {
                // A cached value wins; with no cache and zero or one item, unique stays false, the
                // index is hidden and nothing is cached.
                if (page.sortAscending != null) {
                    unique = page.sortAscending;
                } else if (page.items.size() > 1) {
                    String last = null;
                    unique = true;
                    for (MediaItem item : page.items) {
                        // For example, [a, a, a] stays true; [a, b] fails at b; [a, ""] fails on
                        // the empty name.
                        if (!TextUtils.isEmpty(item.artistName) && (last == null || TextUtils.equals(last, item.artistName))) {
                            last = item.artistName;
                            continue;
                        }
                        unique = false;
                        break;
                    }
                    page.sortAscending = unique;
                }
            }
        }
        if (!unique) {
            indexText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the song-metadata views for a TrackItem. It decides playability, colors the row
     * disabled when the track is not playable, and highlights the row only when it is selected,
     * the theme supports it and the track is playable.
     */
    public final void bindTrackRow(TrackItem track, boolean selected) {
        coverTarget = ArtworkLoader.loadImage(context, coverImage, track.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        boolean playable = track.streamUrl != null;
        // In the AMAZON list the controller decides playability; elsewhere any non-null streamUrl
        // counts.
        if (sortMode == EBrowseSort.AMAZON) {
            playable = controller.isPlayable(track);
        }
        int primary = playable
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int secondary = primary;
        if (selected && UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color) && playable) {
            primary = UiUtils.getThemeInt(context, ColorIds.general_high_light_text_color);
            secondary = primary;
        }
        // The index reads "n." from year, for example 3 gives "3."; zero or negative leaves it
        // blank.
        indexText.setText(track.year > 0 ? track.year + "." : "");
        indexText.setTextColor(primary);
        songTitleText.setText(UiUtils.getDisplayTitle(context, track));
        songTitleText.setTextColor(primary);
        // Seconds become m:ss, for example 245 gives "4:05"; Locale.US keeps the digits the same
        // on every device locale.
        durationText.setText(String.format(Locale.US, "%d:%02d", track.duration / 60, track.duration % 60));
        durationText.setTextColor(primary);
        // Hide the album name when the open Amazon page already names it.
        MediaItem current = controller.getSortItem(EBrowseSort.AMAZON);
        if (current instanceof TorleniaEntry && (AmazonSource.getInstance().isAlbum(current)
                || AmazonSource.getInstance().isPlaylist(current))) {
            String currentName = current.name;
            if (currentName != null && currentName.contains(track.albumName)) {
                albumText.setText("");
            } else {
                albumText.setText(track.albumName);
            }
        } else {
            albumText.setText(track.albumName);
        }
        albumText.setTextColor(secondary);
        // artistText shows track.genres joined with ", ", or nothing when genres is null.
        artistText.setText(track.genres != null ? TextUtils.join(", ", track.genres) : "");
        artistText.setTextColor(secondary);
        // Both error texts are always set; whether they show is decided in bindEntry from the same
        // two fields.
        errorTitleText.setText(track.licenseKey);
        errorMsgText.setText(track.playbackUrl);

        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // Only VELTABEX_HI_RES, compared ignoring case, gets a service icon in track rows.
        StreamService service = "VELTABEX_HI_RES".equalsIgnoreCase(track.sourceParam)
                ? StreamService.HiRes : StreamService.None;
        // TITLE puts the service logo beside the title and ALBUM_ART puts the tab icon over the
        // cover. Any other code, or no service, shows nothing; bindEntry hid both icons
        // beforehand, so they only need to be made visible here.
        int steamLocation = settings.getSteamIconLocation();
        if (steamLocation == ArtworkMode.TITLE.getCode() && service != StreamService.None) {
            titleIcon.setImageResource(service.getLogo(context));
            titleIcon.setVisibility(View.VISIBLE);
        } else if (steamLocation == ArtworkMode.ALBUM_ART.getCode() && service != StreamService.None) {
            mqaIcon.setImageResource(service.getTabIcon(context));
            mqaIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetached() {
        // A row that leaves the window between down and up or cancel would otherwise leave that
        // position's touch open in the controller.
        if (pendingPosition >= 0) {
            Logger2.debug(TAG, "Special handle clear when detached");
            controller.endItemTouch(sortMode, pendingPosition);
            pendingPosition = -1;
        }
    }

    /**
     * Casts to LocalItem without a check; bindEntry calls it only from its LocalItem branch. The
     * artwork source is built from the item's path and folder flag.
     */
    public final void bindMixItem(MediaItem item) {
        headerText.setText(UiUtils.getDisplayTitle(context, item));
        detailText.setText("");
        coverTarget = ArtworkLoader.loadArtworkDefault(context, coverImage,
                InputSource.fromName(((LocalItem) item).path, ((LocalItem) item).isFolder),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150));
    }

    /**
     * Recycles this row for item at position: clear old state, bind by type, then install
     * listeners bound to this item and position. The listeners are replaced on every call, so
     * callbacks never see an earlier bind's position or item.
     */
    public void bindEntry(MediaItem item, int position) {
        bindCount++;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // Cancels the previous artwork load so it cannot land in this reused row; errors are
        // printed and ignored, and the field is nulled so the same target is not cleared twice.
        if (coverTarget != null) {
            try {
                Glide.with(context).clear(coverTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
            coverTarget = null;
        }
        // Decides tap behavior. When false, a single tap plays at once through onSingleTapUp. When
        // true, a confirmed single tap selects and a double tap plays. Branches set it to
        // !getDirectPlay(), so direct play makes single taps play.
        boolean allowClick = false;
        // A recycled row may still show the overlay from an earlier press.
        setCoverVisibility(false);

        // Non-short-circuit |, so both controller queries always run; a null item looks up the
        // label "".
        boolean isSelected = controller.getSelectedLabels(sortMode).contains(item != null ? item.label : "")
                | controller.isPositionSelected(position);
        containerView.setBackgroundColor(UiUtils.getThemeInt(context,
                isSelected ? ColorIds.selectedCellColor : ColorIds.allSongCellColor));
        if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
            UiUtils.applyThemeTextColor(context, textViews,
                    isSelected ? ColorIds.general_high_light_text_color : ColorIds.albumViewAlbumLabelColor);
        }

        // Each bind helper only ever turns icons on, so all four start hidden and a recycled row
        // never keeps the previous item's icon.
        typeIcon.setVisibility(View.GONE);
        mqaIcon.setVisibility(View.GONE);
        headerIcon.setVisibility(View.GONE);
        titleIcon.setVisibility(View.GONE);

        // Filled only in the TrackItem branch; errorContainer is added twice when both fields are
        // set.
        ArrayList<View> errorTargets = new ArrayList<>();
        // First match wins. IndexedEntry, LocalItem and PlaylistRecord come first and use header
        // rows. Song-like types come next, then everything else goes to bindCommonFields.
        if (item instanceof IndexedEntry) {
            bindRadioItem(item);
            UiUtils.setVisibleInvisibleExceptHidden(textViews, headerViews);
            allowClick = !settings.getDirectPlay();
        } else if (item instanceof LocalItem) {
            bindMixItem(item);
            UiUtils.setVisibleInvisibleExceptHidden(textViews, headerViews);
            allowClick = !settings.getDirectPlay();
        } else if (item instanceof PlaylistRecord) {
            bindAlbum((PlaylistRecord) item);
            UiUtils.setVisibleInvisibleExceptHidden(textViews, headerViews);
        } else if (!(item instanceof BrowseRequest2) && !(item instanceof BrowseRequest) && !(item instanceof ContentItem) && (!(item instanceof TorleniaEntry) || ((TorleniaEntry) item).entryType == EEntryType.TRACK)) {
            if (item instanceof AlbumEntry) {
                bindSongRow((AlbumEntry) item, isSelected);
                UiUtils.setVisibleInvisibleExcept(textViews, headerViews);
                allowClick = !settings.getDirectPlay();
                // Must follow the visibility helper, because hideIndexUnlessUnique returns early
                // unless the index view is VISIBLE.
                hideIndexUnlessUnique();
            } else if (item instanceof TrackItem) {
                TrackItem track = (TrackItem) item;
                bindTrackRow(track, isSelected);
                UiUtils.setVisibleInvisibleExcept(textViews, headerViews);
                if (track.licenseKey != null) {
                    errorTargets.add(errorContainer);
                    errorTargets.add(errorTitleText);
                }
                if (track.playbackUrl != null) {
                    errorTargets.add(errorContainer);
                    errorTargets.add(errorMsgText);
                }
                allowClick = !settings.getDirectPlay();
                // Track rows never show the index column.
                indexText.setVisibility(View.GONE);
            } else if (item instanceof AlbumRef) {
                bindStreamRow((AlbumRef) item, isSelected);
                UiUtils.setVisibleInvisibleExcept(textViews, headerViews);
                allowClick = !settings.getDirectPlay();
                hideIndexUnlessUnique();
            } else if (item instanceof DefaultItem) {
                bindSongItem((DefaultItem) item, isSelected);
                UiUtils.setVisibleInvisibleExcept(textViews, headerViews);
                allowClick = !settings.getDirectPlay();
                hideIndexUnlessUnique();
            } else if (item == null || sortMode != EBrowseSort.UPNP) {
                UiUtils.setVisibleInvisibleExceptHidden(textViews, headerViews);
                headerText.setText("");
                detailText.setText("");
                coverImage.setVisibility(View.INVISIBLE);
            } else {
                // In the UPNP list the type is read from item.remark; only audio items get the
                // song layout and direct-play tap rules.
                UpnpClass clazz = bindTorleniaItem(item, isSelected);
                if (clazz == UpnpClass.AUDIO_ITEM) {
                    UiUtils.setVisibleInvisibleExcept(textViews, headerViews);
                    allowClick = !settings.getDirectPlay();
                    hideIndexUnlessUnique();
                } else {
                    UiUtils.setVisibleInvisibleExceptHidden(textViews, headerViews);
                }
            }
        } else {
            bindCommonFields(item);
            // ContainerItem and AlbumFilter rows with a non-empty albumName show "title -
            // albumName" in the header, replacing what bindCommonFields wrote.
            if (item instanceof ContainerItem && !TextUtils.isEmpty(item.albumName)) {
                headerText.setText(UiUtils.getDisplayTitle(context, item) + " - " + item.albumName);
            }
            if (item instanceof AlbumFilter && !TextUtils.isEmpty(item.albumName)) {
                headerText.setText(UiUtils.getDisplayTitle(context, item) + " - " + item.albumName);
            }
            UiUtils.setVisibleInvisibleExceptHidden(textViews, headerViews);
            // Only MIX entries take their tap rule from direct play here; other rows in this
            // branch keep allowClick false, so a single tap plays.
            if (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType == EEntryType.MIX) {
                allowClick = !settings.getDirectPlay();
            }
        }

        onBindComplete();
        UiUtils.setVisibleGoneExcept(errorViews, errorTargets);

        // Tablet UI only: flings go through the swipe listener to swipeLeft or swipeRight;
        // otherwise onFling falls back to the default behavior.
        SwipeTouchListener swipeListener = settings.showTabletUI() ? new SwipeTouchListener(context, null) {
            @Override
            public void onSwipeLeft() {
                controller.swipeLeft();
            }

            @Override
            public void onSwipeRight() {
                controller.swipeRight();
            }
        } : null;
        // Copied into a final local so the anonymous listener can capture it.
        final boolean finalAllowClick = allowClick;
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
                return swipeListener != null ?
                        swipeListener.handleFling(e1, e2, velocityX, velocityY) :
                        super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so with
                // allowClick true a single tap selects and a double tap can still play.
                if (!finalAllowClick) {
                    return false;
                }
                playClickSound();
                controller.selectItem(sortMode, position, item);
                setCoverVisibility(false);
                tapAllowed = true;
                return true;
            }

            @Override
            public boolean onSingleTapUp(android.view.MotionEvent e) {
                if (finalAllowClick) {
                    return false;
                }
                playClickSound();
                controller.playItem(sortMode, position, item);
                tapAllowed = true;
                return true;
            }

            @Override
            public boolean onDoubleTap(android.view.MotionEvent e) {
                if (finalAllowClick) {
                    playClickSound();
                    controller.playItem(sortMode, position, item);
                    tapAllowed = true;
                    return true;
                }
                return false;
            }
        });
        // The menu opens at the coordinates recorded on the last accepted down. A down that
        // startItemTouch refused does not update them.
        rootView.setOnLongClickListener(v -> {
            // Sets tapAllowed so the release that ends the long press hides the overlay with no
            // delay.
            performHapticClick();
            controller.showItemMenu(sortMode, position, item, lastTouchX, lastTouchY);
            setCoverVisibility(false);
            tapAllowed = true;
            return true;
        });
        rootView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down on the fast scroller's bar is consumed before the detector and controller
                // see it, so dragging the bar neither starts an item touch nor shows the overlay.
                RecyclerView recycler = getParentRecyclerView();
                if (recycler instanceof LuminFastScrollRecyclerView &&
                        ((LuminFastScrollRecyclerView) recycler).isTouchOnScrollbar(v, event)) {
                    return true;
                }
                // Reset before the detector sees this down, so a double tap handled on it stays
                // handled.
                tapAllowed = false;
            }
            // Every event except a scrollbar down reaches the detector, including the down that
            // follows the reset above.
            detector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Set whether or not startItemTouch accepts the touch, so onDetached ends it in
                // either case.
                pendingPosition = position;
                // Returning false after a touch the controller accepted leaves the event to the
                // view's own handling, which the long-click listener depends on. Returning true
                // when startItemTouch refuses consumes the down, so no long-press menu follows from
                // it.
                if (controller.startItemTouch(sortMode, position)) {
                    // For example, a row at screen (0, 400) touched at (120, 30) records (120,
                    // 430).
                    Point location = UiUtils.getLocationOnScreen(v);
                    lastTouchX = location.x + (int) event.getX();
                    lastTouchY = location.y + (int) event.getY();
                    setCoverVisibility(true);
                    return false;
                }
                setCoverVisibility(false);
                return true;
            }
            // ACTION_CANCEL and ACTION_OUTSIDE both end the touch without a tap, so the
            // controller's touch state is released and the overlay is hidden at once.
            if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                pendingPosition = -1;
                controller.endItemTouch(sortMode, position);
                setCoverVisibility(false);
                tapAllowed = true;
                return false;
            }
            // If a handler claimed the gesture the overlay hides at once; otherwise it stays for
            // 300 ms after release.
            if (MotionEvent.ACTION_UP == event.getAction()) {
                pendingPosition = -1;
                controller.endItemTouch(sortMode, position);
                hideCoverAfter(tapAllowed ? 0L : 300L);
            }
            return false;
        });

        // Binding the last row, for example position 49 of 50 items, asks the controller for the
        // next page; each rebind of that row asks again.
        if (position + 1 == parentAdapter.getItemCount()) {
            controller.loadMore(sortMode);
        }
    }

    /** Binds title, artist names, cover and service icon of a browsable entry. */
    public final void bindCommonFields(MediaItem item) {
        // An TorleniaEntry without an entryId is drawn in the disabled colors. Every other item is
        // enabled.
        boolean enabled = !(item instanceof TorleniaEntry) || ((TorleniaEntry) item).entryId != null;
        // primary colors the artist line and title colors the header; a disabled entry uses the
        // disable color for both.
        int primary = enabled
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int title = enabled
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        headerText.setText(UiUtils.getDisplayTitle(context, item));
        headerText.setTextColor(title);
        detailText.setText(UiUtils.getArtistNames(item));
        detailText.setTextColor(primary);
        // The artwork request runs when artistName is empty, but the cover load below still starts
        // with the current value.
        if (TextUtils.isEmpty(item.artistName)) {
            controller.requestArtwork(item);
        }
        coverTarget = ArtworkLoader.loadImage(context, coverImage, item.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        StreamService service;
        // Three sourceParam values map to a service here, compared ignoring case; any other value,
        // or null, gives None.
        if ("VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
            service = StreamService.HiRes;
        } else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(item.sourceParam)) {
            service = StreamService.TidalMax;
        } else if ("MQA_HI_RES".equalsIgnoreCase(item.sourceParam)) {
            service = StreamService.MQA;
        } else {
            service = StreamService.None;
        }
        int steamLocation = settings.getSteamIconLocation();
        if (steamLocation == ArtworkMode.TITLE.getCode() && service != StreamService.None) {
            headerIcon.setImageResource(service.getLogo(context));
            headerIcon.setVisibility(View.VISIBLE);
        } else if (steamLocation == ArtworkMode.ALBUM_ART.getCode() && service != StreamService.None) {
            mqaIcon.setImageResource(service.getTabIcon(context));
            mqaIcon.setVisibility(View.VISIBLE);
        }
        // RequestBase is tested first, so an item that is both a RequestBase and a MediaContainer
        // gets its icon from setTabIcon.
        if (item instanceof RequestBase) {
            setTabIcon((RequestBase) item);
        } else if (item instanceof MediaContainer) {
            setTabIconForEntry((MediaContainer) item);
        }
    }

    /**
     * The adapter entry point. A non-MediaItem throws ClassCastException, while null passes the
     * cast and bindEntry draws it as a blank row.
     */
    @Override
    public void setItem(Object item, int position) {
        bindEntry((MediaItem) item, position);
    }

    /**
     * Song-metadata layout for a DefaultItem. The visible flag picks enabled or disabled colors
     * and gates the selection highlight, and only VELTABEX_HI_RES gets a service icon.
     */
    public final void bindSongItem(DefaultItem song, boolean selected) {
        coverTarget = ArtworkLoader.loadImage(context, coverImage, song.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        int primary = song.visible
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int secondary = song.visible
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        if (selected && UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color) && song.visible) {
            primary = UiUtils.getThemeInt(context, ColorIds.general_high_light_text_color);
            secondary = primary;
        }
        indexText.setText(song.year > 0 ? song.year + "." : "");
        indexText.setTextColor(primary);
        songTitleText.setText(UiUtils.getDisplayTitle(context, song));
        songTitleText.setTextColor(secondary);
        durationText.setText(String.format(Locale.US, "%d:%02d", song.duration / 60, song.duration % 60));
        durationText.setTextColor(primary);
        albumText.setText(song.albumName);
        albumText.setTextColor(secondary);
        artistText.setText(song.genres == null ? "" : TextUtils.join(", ", song.genres));
        artistText.setTextColor(secondary);
        // Text longer than 10 characters is cut to its first 10; null shows nothing.
        yearText.setText(song.releaseDate == null ? "" : song.releaseDate.length() > 10 ? song.releaseDate.substring(0, 10) : song.releaseDate);
        yearText.setTextColor(primary);
        // genreText shows the files list joined with ", ".
        genreText.setText(song.files == null ? "" : TextUtils.join(", ", song.files));
        genreText.setTextColor(primary);

        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        StreamService service = "VELTABEX_HI_RES".equalsIgnoreCase(song.sourceParam)
                ? StreamService.HiRes : StreamService.None;
        int steamLocation = settings.getSteamIconLocation();
        if (steamLocation == ArtworkMode.TITLE.getCode() && service != StreamService.None) {
            titleIcon.setImageResource(service.getLogo(context));
            titleIcon.setVisibility(View.VISIBLE);
        } else if (steamLocation == ArtworkMode.ALBUM_ART.getCode() && service != StreamService.None) {
            mqaIcon.setImageResource(service.getTabIcon(context));
            mqaIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout as bindSongItem, but explicit gates the colors and yearText is taken from
     * coverUrl2. It finishes with setTabIcon, which gives the song icon when flagA is set.
     */
    public final void bindSongRow(AlbumEntry song, boolean selected) {
        coverTarget = ArtworkLoader.loadImage(context, coverImage, song.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        int primary = song.explicit
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int secondary = song.explicit
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        if (selected && UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color) && song.explicit) {
            primary = UiUtils.getThemeInt(context, ColorIds.general_high_light_text_color);
            secondary = primary;
        }
        indexText.setText(song.year > 0 ? song.year + "." : "");
        indexText.setTextColor(primary);
        songTitleText.setText(UiUtils.getDisplayTitle(context, song));
        songTitleText.setTextColor(secondary);
        durationText.setText(String.format(Locale.US, "%d:%02d", song.duration / 60, song.duration % 60));
        durationText.setTextColor(primary);
        albumText.setText(song.albumName);
        albumText.setTextColor(secondary);
        artistText.setText(song.genres == null ? "" : TextUtils.join(", ", song.genres));
        artistText.setTextColor(secondary);
        // Cut to at most 10 characters; null shows nothing.
        yearText.setText(song.coverUrl2 == null ? "" : song.coverUrl2.length() > 10 ? song.coverUrl2.substring(0, 10) : song.coverUrl2);
        yearText.setTextColor(primary);
        genreText.setText(song.files == null ? "" : TextUtils.join(", ", song.files));
        genreText.setTextColor(primary);

        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        StreamService service = "VELTABEX_HI_RES".equalsIgnoreCase(song.sourceParam)
                ? StreamService.HiRes : StreamService.None;
        int steamLocation = settings.getSteamIconLocation();
        if (steamLocation == ArtworkMode.TITLE.getCode() && service != StreamService.None) {
            titleIcon.setImageResource(service.getLogo(context));
            titleIcon.setVisibility(View.VISIBLE);
        } else if (steamLocation == ArtworkMode.ALBUM_ART.getCode() && service != StreamService.None) {
            mqaIcon.setImageResource(service.getTabIcon(context));
            mqaIcon.setVisibility(View.VISIBLE);
        }
        setTabIcon(song);
    }

    /**
     * Header row with an empty detail line and radio placeholders while the artwork loads.
     */
    public final void bindRadioItem(MediaItem item) {
        headerText.setText(UiUtils.getDisplayTitle(context, item));
        detailText.setText("");
        coverTarget = ArtworkLoader.loadImage(context, coverImage, item.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_with_shadow));
    }

    /**
     * Song-metadata layout for an AlbumRef. isStreamable gates the colors and the highlight,
     * yearText comes from artistName3 cut to 10 characters, and setTabIconForEntry adds the type
     * icon when isHidden is set.
     */
    public final void bindStreamRow(AlbumRef track, boolean selected) {
        coverTarget = ArtworkLoader.loadImage(context, coverImage, track.artistName,
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        int primary = track.isStreamable
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int secondary = track.isStreamable
                ? UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor)
                : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        if (selected && UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color) && track.isStreamable) {
            primary = UiUtils.getThemeInt(context, ColorIds.general_high_light_text_color);
            secondary = primary;
        }
        indexText.setText(track.year > 0 ? track.year + "." : "");
        indexText.setTextColor(primary);
        songTitleText.setText(UiUtils.getDisplayTitle(context, track));
        songTitleText.setTextColor(secondary);
        durationText.setText(String.format(Locale.US, "%d:%02d", track.duration / 60, track.duration % 60));
        durationText.setTextColor(primary);
        albumText.setText(track.albumName);
        albumText.setTextColor(secondary);
        artistText.setText(track.genres == null ? "" : TextUtils.join(", ", track.genres));
        artistText.setTextColor(secondary);
        yearText.setText(track.artistName3 == null ? "" : track.artistName3.length() > 10 ? track.artistName3.substring(0, 10) : track.artistName3);
        yearText.setTextColor(primary);
        genreText.setText(track.files == null ? "" : TextUtils.join(", ", track.files));
        genreText.setTextColor(primary);

        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        StreamService service;
        // Stream rows map only MQA_HI_RES and TIDAL_HI_RES_LOSSLESS to a service icon.
        // VELTABEX_HI_RES shows none here.
        if ("MQA_HI_RES".equalsIgnoreCase(track.sourceParam)) {
            service = StreamService.MQA;
        } else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(track.sourceParam)) {
            service = StreamService.TidalMax;
        } else {
            service = StreamService.None;
        }
        int steamLocation = settings.getSteamIconLocation();
        if (steamLocation == ArtworkMode.TITLE.getCode() && service != StreamService.None) {
            titleIcon.setImageResource(service.getLogo(context));
            titleIcon.setVisibility(View.VISIBLE);
        } else if (steamLocation == ArtworkMode.ALBUM_ART.getCode() && service != StreamService.None) {
            mqaIcon.setImageResource(service.getTabIcon(context));
            mqaIcon.setVisibility(View.VISIBLE);
        }
        setTabIconForEntry(track);
    }

    /**
     * UPNP row keyed on the class parsed from item.remark. Audio items fill the song views and get
     * no type icon. Anything else, including a null class, fills header and detail and uses folder
     * placeholders. Returns the class so bindEntry can choose the layout and tap rule.
     */
    public final UpnpClass bindTorleniaItem(MediaItem item, boolean selected) {
        UpnpClass clazz = UpnpClass.fromLabel(item.remark);
        boolean showTypeIcon = clazz != UpnpClass.AUDIO_ITEM;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        if (clazz == UpnpClass.AUDIO_ITEM) {
            int primary = UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor);
            int secondary = UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor);
            if (selected && UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                primary = UiUtils.getThemeInt(context, ColorIds.general_high_light_text_color);
                secondary = primary;
            }
            indexText.setText(item.year > 0 ? item.year + "." : "");
            indexText.setTextColor(primary);
            songTitleText.setText(UiUtils.getDisplayTitle(context, item));
            songTitleText.setTextColor(secondary);
            durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
            durationText.setTextColor(primary);
            albumText.setText(item.albumName);
            albumText.setTextColor(secondary);
            artistText.setText(item.genres == null ? "" : TextUtils.join(", ", item.genres));
            artistText.setTextColor(secondary);
            yearText.setText(item.releaseDate == null ? "" : item.releaseDate.length() > 10 ? item.releaseDate.substring(0, 10) : item.releaseDate);
            yearText.setTextColor(primary);
            genreText.setText(item.files == null ? "" : TextUtils.join(", ", item.files));
            genreText.setTextColor(primary);
        } else {
            headerText.setText(item.name);
            detailText.setText(UiUtils.getArtistNames(item));
        }
        // A null class, or an audio item, leaves the type icon GONE; unknown classes show a
        // visible icon with no image.
        if (clazz != null && showTypeIcon) {
            switch (clazz) {
                case AUDIO_ITEM:
                    typeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.tab_icon_song));
                    break;
                case AUDIO_ALBUM:
                    typeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.tab_icon_album));
                    break;
                case PERSON:
                    typeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.tab_icon_artist));
                    break;
                case GENRE:
                    typeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.tab_icon_genre));
                    break;
                case FOLDER:
                case CONTAINER:
                    typeIcon.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.tab_icon_folder));
                    break;
                default:
                    typeIcon.setImageDrawable(null);
                    break;
            }
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(item.artistName)) {
            controller.requestArtwork(item);
        }
        int defaultCover = clazz == UpnpClass.AUDIO_ITEM
                ? UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150)
                : UiUtils.getThemeResourceId(context, ColorIds.cover_art_folder_150x150);
        int shadowCover = UiUtils.getThemeResourceId(context, clazz == UpnpClass.AUDIO_ITEM
                ? ColorIds.cover_art_blank_150_with_shadow
                : ColorIds.cover_art_folder_150_with_shadow);
        // The cover request combines the configured server UUID with the item's artistName.
        coverTarget = ArtworkLoader.loadAlbumArt(context, coverImage, settings.getServerUUID(),
                item.artistName, defaultCover, shadowCover);
        return clazz;
    }

    /**
     * Holds the three constructor arguments so the adapter can create holders from a parent alone;
     * each holder uses view_holder_browse_header_item, which must contain every view the
     * constructor looks up, since the bind methods use them without null checks.
     */
    public static class BrowseItemViewHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;
        public final BrowseViewModel3 controller;
        public final EBrowseSort sortMode;

        public BrowseItemViewHolderFactory(Context context, BrowseViewModel3 controller, EBrowseSort sortMode) {
            this.context = context;
            this.controller = controller;
            this.sortMode = sortMode;
        }

        @Override
        public BrowseItemViewHolder4 createViewHolder(ViewGroup parent) {
            return new BrowseItemViewHolder4(context, controller, sortMode, parent, LayoutIds.view_holder_browse_header_item);
        }
    }
}
