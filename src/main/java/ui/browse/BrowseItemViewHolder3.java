/*
 * Binds one row of a media browse list to the view model. On each bind the holder drops the
 * previous artwork request and sets the selection colours. It then fills the text, cover and error
 * views through the first binder that matches the item's type, and installs fresh gesture,
 * long-click and touch listeners. The touch listener brackets each press with startItemTouch on
 * DOWN and endItemTouch on UP, CANCEL or OUTSIDE, and onDetached closes a press left open. A cover
 * overlay is shown while a press is accepted and hidden either at once or later through one
 * reusable Runnable. The nested factory gives every holder the same context, view model and sort,
 * and picks one of two row layouts by that sort.
 */
package ui.browse;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.LuminFastScrollRecyclerView;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.Arrays;
import java.util.Locale;

import util.log.Logger2;

import app.browse2.AlbumEntry;
import app.browse2.AlbumRef;
import app.browse2.TorleniaEntry;
import app.browse2.BrowsableItem;
import app.browse2.BrowsePage;
import app.browse2.DefaultItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;
import app.browse2.TrackItem;

import app.amazon.AmazonSource;
import app.settings2.AppSettings;
import app.ConfigManager;
import util.log.ArtworkLoader;
import util.log.UiUtils;

import app.browse3.BrowseViewModel3;

import com.bumptech.glide.request.target.Target;

/**
 * One instance serves many rows as the list recycles it. The final view fields are looked up once
 * in the constructor, while the mutable fields hold per-bind and per-press state that later binds
 * and touches overwrite.
 */
public class BrowseItemViewHolder3 extends BaseViewHolder {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    public static final String TAG = "p1.m";

    public final Context context;
    public final BrowseViewModel3 controller;
    /**
     * Fixed for the holder's lifetime; it picks the layout in the factory, steers the binding
     * branches and visibilities, and is passed to every controller call about touches, play,
     * select and menus.
     */
    public final EBrowseSort sort;

    public final View rowContainer;
    public final ImageView coverImage;
    public final TextView indexText;
    public final TextView titleText;
    public final TextView durationText;
    public final TextView albumText;
    public final TextView artistText;
    public final TextView yearText;
    public final TextView genreText;
    /**
     * The three error views are null-checked before every use, so a row layout can leave them out.
     */
    public final View errorLayout;
    public final TextView errorTitleText;
    public final TextView errorMessageText;
    /**
     * Overlay shown while a press is accepted; null-checked in setCoverVisible and in
     * hideCoverTask.
     */
    public final View coverView;

    /**
     * Artwork target from the last song bind; the next bindItem clears it through Glide so an
     * image still loading for an old item is not drawn into the reused row.
     */
    public Target coverRequest;
    /**
     * Screen coordinates of the last DOWN that startItemTouch accepted: the row's on-screen
     * location plus the event offset inside it. The long-click listener passes them on so the menu
     * appears where the finger is.
     */
    public int touchX;
    public int touchY;

    /**
     * Reset to false on each DOWN that is not on the scrollbar; a handled gesture, a long click or
     * a cancel sets it back to true. On UP it chooses between hiding the cover at once (true) and
     * after 300 ms (false).
     */
    public boolean pressAccepted = true;
    /**
     * Position of the press in progress, or -1 when there is none; onDetached uses it to end a
     * press that never received UP or CANCEL.
     */
    public int pressedPosition = -1;
    /**
     * Counts bindItem calls on this holder.
     */
    public int bindCount;
    /**
     * A single instance, so removeCallbacks can cancel a pending delayed hide before a new one is
     * posted or before the visibility is set directly.
     */
    public final Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            if(coverView != null) {
                coverView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The casts throw ClassCastException if a layout maps one of these ids to a view of another
     * kind; an id absent from the layout leaves its field null.
     */
    public BrowseItemViewHolder3(Context context, BrowseViewModel3 controller, EBrowseSort sort, ViewGroup parent, int viewHolderLayoutId) {
        super(context, parent, viewHolderLayoutId);
        this.context = context;
        this.controller = controller;
        this.sort = sort;

        rowContainer = rootView.findViewById(ViewIds.cl_root);

        coverImage = (ImageView) rootView.findViewById(ViewIds.iv_data);

        indexText = (TextView) rootView.findViewById(ViewIds.tv_song_index);
        titleText = (TextView) rootView.findViewById(ViewIds.tv_song_title);
        durationText = (TextView) rootView.findViewById(ViewIds.tv_song_duration);
        albumText = (TextView) rootView.findViewById(ViewIds.tv_song_album);
        artistText = (TextView) rootView.findViewById(ViewIds.tv_song_artist);
        yearText = (TextView) rootView.findViewById(ViewIds.tv_song_year);
        genreText = (TextView) rootView.findViewById(ViewIds.tv_song_genre);
        errorLayout = rootView.findViewById(ViewIds.cl_error_msg);
        errorTitleText = (TextView) rootView.findViewById(ViewIds.tv_error_title);
        errorMessageText = (TextView) rootView.findViewById(ViewIds.tv_error_msg);
        coverView = rootView.findViewById(ViewIds.v_cover);
    }

    /**
     * Yields null when the parent adapter is absent or is not a SortableAdapter; the touch
     * listener then skips the scrollbar check.
     */
    private RecyclerView getRecyclerView() {
        return parentAdapter instanceof SortableAdapter ? ((SortableAdapter) parentAdapter).getRecyclerView() : null;
    }

    /**
     * Failures are printed and swallowed so a sound problem cannot stop the tap from being
     * handled.
     */
    private void playSoundEffect() {
        try {
            rootView.playSoundEffect(android.view.SoundEffectConstants.CLICK);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same swallow-and-print handling as the click sound, used only for long presses.
     */
    private void performHaptic() {
        try {
            rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any delayed hide first, so a hide posted by an earlier UP cannot hide a cover shown
     * by a newer press.
     */
    private void setCoverVisible(boolean visible) {
        if(coverView != null) {
            try {
                coverView.removeCallbacks(hideCoverTask);
            }catch (Exception ex) {
                Logger2.error(TAG, ex.toString());
            }
            coverView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A delay above zero posts the hide, and zero or less hides at once. Either way any earlier
     * pending hide is dropped first, so only the latest request takes effect.
     */
    private void scheduleCoverHide(long delayMillis) {
        try {
            coverView.removeCallbacks(hideCoverTask);
        }catch (Exception ex) {
            Logger2.error(TAG, ex.toString());
        }
        if(delayMillis > 0 ) {
            coverView.postDelayed(hideCoverTask, delayMillis);
        } else {
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Blanks every text, including the error texts, but leaves visibility and colours as the
     * previous bind set them.
     */
    public final void clearTexts() {
        indexText.setText("");
        titleText.setText("");
        durationText.setText("");
        albumText.setText("");
        artistText.setText("");
        yearText.setText("");
        genreText.setText("");
        errorMessageText.setText("");
        errorTitleText.setText("");
    }

    /**
     * The row is enabled when the track has a stream URL; for the one sort checked below,
     * controller.isPlayable decides instead. Disabled rows use the theme's disabled colour for
     * both the title and the secondary texts.
     */
    public final void bindAlbumItem(TrackItem item) {
        coverImage.setVisibility(View.GONE);

        boolean enabled = null != item.streamUrl;
        if(EBrowseSort.AMAZON == sort) {
            enabled = controller.isPlayable(item);
        }
        int activeColor = enabled ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor) : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int titleColor;
        if(enabled) {
            titleColor = UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor);
        }else {
            titleColor = UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        }

        // A trackCount of 3 shows "3."; zero or negative shows nothing.
        indexText.setText(item.trackCount > 0 ? item.trackCount + "." : "");
        indexText.setTextColor(activeColor);
        indexText.setVisibility(View.VISIBLE);

        titleText.setText(UiUtils.getDisplayTitle(context, item));
        titleText.setTextColor(titleColor);
        titleText.setVisibility(View.VISIBLE);

        // Seconds to m:ss with minutes unbounded: 125 gives "2:05" and 3725 gives "62:05".
        durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
        durationText.setTextColor(activeColor);
        durationText.setVisibility(View.VISIBLE);

        // The album text is blanked when the current sort item is a TorleniaEntry that the source
        // singleton reports as an album or playlist and whose name contains the track's album
        // name. The view is set GONE just below in either case.
        MediaItem albumItem = controller.getSortItem(EBrowseSort.AMAZON);
        if(albumItem instanceof TorleniaEntry && (AmazonSource.getInstance().isAlbum(albumItem) || AmazonSource.getInstance().isPlaylist(albumItem))) {
            if(null != albumItem.name && albumItem.name.contains(item.albumName)) {
                albumText.setText("");
            }else {
                albumText.setText(item.albumName);
            }
        }else {
            albumText.setText(item.albumName);
        }
        albumText.setTextColor(titleColor);
        albumText.setVisibility(View.GONE);

        artistText.setText(null == item.genres ? "" : TextUtils.join(", ", item.genres));
        artistText.setTextColor(titleColor);
        artistText.setVisibility(View.VISIBLE);

        yearText.setText("");
        yearText.setTextColor(activeColor);
        yearText.setVisibility(View.GONE);

        genreText.setText("");
        genreText.setTextColor(activeColor);
        genreText.setVisibility(View.GONE);

        // The error area shows licenseKey as its title and playbackUrl as its message. Each part
        // is hidden when empty, and the whole layout is hidden only when both are empty.
        boolean isTitleEmpty = TextUtils.isEmpty(item.licenseKey);
        boolean isMessageEmpty = TextUtils.isEmpty(item.playbackUrl);

        if (null != errorTitleText) {
            errorTitleText.setText(item.licenseKey);
            errorTitleText.setVisibility(isTitleEmpty ? View.GONE : View.VISIBLE);
        }
        if (null != errorMessageText) {
            errorMessageText.setText(item.playbackUrl);
            errorMessageText.setVisibility(isMessageEmpty ? View.GONE : View.VISIBLE);
        }
        if (null != errorLayout) {
            errorLayout.setVisibility(isTitleEmpty && isMessageEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Details are requested before anything is read. Only the SONG sort shows a cover; for it, a
     * missing artistName may be copied from the page's cached item. Artwork is then requested if
     * the name is still empty, and the cover load starts. Texts are filled only for local items,
     * and the error views are always hidden.
     */
    public final void bindSongItem(BrowsableItem item) {
        controller.requestDetails(item);
        boolean shouldHideCover = EBrowseSort.SONG != sort;
        boolean shouldHideIndex = shouldHideCover;
        if(shouldHideCover) {
            coverImage.setVisibility(View.GONE);
        }else {
            coverImage.setVisibility(View.VISIBLE);

            // take the missing value from the page's copy of this item
            if(null == item.artistName) {
                // The page may not be posted yet, in which case no copy is attempted.
                BrowsePage browsePage = controller.browsePage.getValue();
                if(null != browsePage) {
                    boolean tracked;
                    // The pending set and the item list are each read under their own lock, one
                    // after the other, and neither lock is held while the other is taken.
                    synchronized (browsePage.pending) {
                        tracked = browsePage.pending.contains(item);
                    }
                    if(tracked) {
                        MediaItem cachedItem;
                        synchronized (browsePage.items) {
                            int index = item.sortIndex;
                            // A sortIndex of -1 or one at or past the list size yields no cached
                            // item, so artistName stays null and artwork is requested below.
                            if(index >= 0 && index < browsePage.items.size()) {
                                cachedItem = browsePage.items.get(item.sortIndex);
                            }else {
                                cachedItem = null;
                            }
                        }
                        if(null != cachedItem) {
                            // A PlaylistRecord goes through requestDetails before its artistName is
                            // read, as the item itself does at the start of this method.
                            if(cachedItem instanceof PlaylistRecord) {
                                controller.requestDetails((PlaylistRecord)cachedItem);
                            }
                            item.artistName = cachedItem.artistName;
                        }
                    }
                }
            }
            if(TextUtils.isEmpty(item.artistName)) {
                controller.requestArtwork(item);
            }

            // The two theme resource ids are the blank cover images handed to the loader; the
            // returned target is kept so the next bind can clear it.
            coverRequest = ArtworkLoader.loadAlbumArt(context, coverImage, item.artUrl, item.artistName, UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150), UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow));
        }
        // Non-local items only get their texts blanked, and visibilities stay as left by the last
        // bind.
        if(item.isLocal) {
            indexText.setText(item.trackCount > 0 ? item.trackCount + "." : "");
            indexText.setVisibility(shouldHideIndex ? View.VISIBLE : View.GONE);

            titleText.setText(UiUtils.getDisplayTitle(context, item));

            durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
            albumText.setText(item.albumName);
            albumText.setVisibility(shouldHideCover ? View.GONE : View.VISIBLE);

            artistText.setText(null == item.genres ? "" : TextUtils.join(", ", item.genres));
            artistText.setVisibility(EBrowseSort.ARTIST == sort || EBrowseSort.ALBUM_ARTIST == sort ? View.GONE : View.VISIBLE);

            // The year is the part of releaseDate before its first dash: "1999-05-01" gives
            // "1999", and a value with no dash is used whole. A null date gives a null text, which
            // the isEmpty check turns into "", as it does the placeholder "----".
            int pos = null != item.releaseDate ? item.releaseDate.indexOf("-") : -1;
            String text = pos < 0 ? item.releaseDate : item.releaseDate.substring(0, pos);
            if(TextUtils.isEmpty(text) || "----".equals(text)) {
                text = "";
            }
            yearText.setText(text);
            yearText.setVisibility(EBrowseSort.YEAR == sort || EBrowseSort.LAST_MOD == sort ? View.GONE : View.VISIBLE);

            genreText.setText(null == item.files ? "" : TextUtils.join(", ", item.files));
            genreText.setVisibility(EBrowseSort.GENRE == sort ? View.GONE : View.VISIBLE);
        }else {
            clearTexts();
        }

        // Song rows never show the error area, whatever an earlier bind of this holder displayed.
        if (null != errorMessageText) {
            errorMessageText.setVisibility(View.GONE);
        }
        if (null != errorTitleText) {
            errorTitleText.setVisibility(View.GONE);
        }
        if (null != errorLayout) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout rules as the track binder, but enabled state comes from item.visible and the
     * error area is always hidden.
     */
    public final void bindArtistItem(DefaultItem item) {
        coverImage.setVisibility(View.GONE);

        int activeColor = item.visible ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor) : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int titleColor;
        if(item.visible) {
            titleColor = UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor);
        }else {
            titleColor = UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        }

        indexText.setText(item.trackCount > 0 ? item.trackCount + "." : "");
        indexText.setTextColor(activeColor);
        indexText.setVisibility(View.VISIBLE);

        titleText.setText(UiUtils.getDisplayTitle(context, item));
        titleText.setTextColor(titleColor);
        titleText.setVisibility(View.VISIBLE);

        durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
        durationText.setTextColor(activeColor);
        durationText.setVisibility(View.VISIBLE);

        albumText.setText(item.albumName);
        albumText.setTextColor(titleColor);
        albumText.setVisibility(View.GONE);

        artistText.setText(null == item.genres ? "" : TextUtils.join(", ", item.genres));
        artistText.setTextColor(titleColor);
        artistText.setVisibility(View.VISIBLE);

        // Only the first 10 characters of remark are shown: a 15-character remark loses its last
        // five, and null shows nothing.
        yearText.setText(null == item.remark ? "" : item.remark.length() > 10 ? item.remark.substring(0, 10) : item.remark);
        yearText.setTextColor(activeColor);
        yearText.setVisibility(View.VISIBLE);

        genreText.setText(null == item.files ? "" : TextUtils.join(", ", item.files));
        genreText.setTextColor(activeColor);
        genreText.setVisibility(View.VISIBLE);

        if (null != errorMessageText) {
            errorMessageText.setVisibility(View.GONE);
        }
        if (null != errorTitleText) {
            errorTitleText.setVisibility(View.GONE);
        }
        if (null != errorLayout) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled state comes from item.explicit; otherwise the same colour and visibility rules as
     * the other non-song binders apply.
     */
    public final void bindPlaylistItem(AlbumEntry item) {
        coverImage.setVisibility(View.GONE);

        int activeColor = item.explicit ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor) : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int titleColor;
        if(item.explicit) {
            titleColor = UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor);
        }else {
            titleColor = UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        }

        indexText.setText(item.trackCount > 0 ? item.trackCount + "." : "");
        indexText.setTextColor(activeColor);
        indexText.setVisibility(View.VISIBLE);

        titleText.setText(UiUtils.getDisplayTitle(context, item));
        titleText.setTextColor(titleColor);
        titleText.setVisibility(View.VISIBLE);

        durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
        durationText.setTextColor(activeColor);
        durationText.setVisibility(View.VISIBLE);

        albumText.setText(item.albumName);
        albumText.setTextColor(titleColor);
        albumText.setVisibility(View.GONE);

        artistText.setText(null == item.genres ? "" : TextUtils.join(", ", item.genres));
        artistText.setTextColor(titleColor);
        artistText.setVisibility(View.VISIBLE);

        // coverUrl2 is cut to its first 10 characters, and null gives an empty text.
        yearText.setText(null == item.coverUrl2 ? "" : item.coverUrl2.length() > 10 ? item.coverUrl2.substring(0, 10) : item.coverUrl2);
        yearText.setTextColor(activeColor);
        yearText.setVisibility(View.VISIBLE);

        genreText.setText(null == item.files ? "" : TextUtils.join(", ", item.files));
        genreText.setTextColor(activeColor);
        genreText.setVisibility(View.VISIBLE);

        if (null != errorMessageText) {
            errorMessageText.setVisibility(View.GONE);
        }
        if (null != errorTitleText) {
            errorTitleText.setVisibility(View.GONE);
        }
        if (null != errorLayout) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled state comes from item.isStreamable, and artistName3 fills the year text with the
     * same 10-character cut.
     */
    public final void bindFolderItem(AlbumRef item) {
        coverImage.setVisibility(View.GONE);

        int activeColor = item.isStreamable ? UiUtils.getThemeInt(context, ColorIds.allSongCellFontFontColor) : UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        int titleColor;
        if(item.isStreamable) {
            titleColor = UiUtils.getThemeInt(context, ColorIds.allSongCellTitleFontColor);
        }else {
            titleColor = UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
        }

        indexText.setText(item.trackCount > 0 ? item.trackCount + "." : "");
        indexText.setTextColor(activeColor);
        indexText.setVisibility(View.VISIBLE);

        titleText.setText(UiUtils.getDisplayTitle(context, item));
        titleText.setTextColor(titleColor);
        titleText.setVisibility(View.VISIBLE);

        durationText.setText(String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
        durationText.setTextColor(activeColor);
        durationText.setVisibility(View.VISIBLE);

        albumText.setText(item.albumName);
        albumText.setTextColor(titleColor);
        albumText.setVisibility(View.GONE);

        artistText.setText(null == item.genres ? "" : TextUtils.join(", ", item.genres));
        artistText.setTextColor(titleColor);
        artistText.setVisibility(View.VISIBLE);

        yearText.setText(null == item.artistName3 ? "" : item.artistName3.length() > 10 ? item.artistName3.substring(0, 10) : item.artistName3);
        yearText.setTextColor(activeColor);
        yearText.setVisibility(View.VISIBLE);

        genreText.setText(null == item.files ? "" : TextUtils.join(", ", item.files));
        genreText.setTextColor(activeColor);
        genreText.setVisibility(View.VISIBLE);

        if (null != errorMessageText) {
            errorMessageText.setVisibility(View.GONE);
        }
        if (null != errorTitleText) {
            errorTitleText.setVisibility(View.GONE);
        }
        if (null != errorLayout) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A row detached in the middle of a press never sees its UP or CANCEL. Ending the touch here
     * keeps the controller's start and end calls paired, and the reset to -1 stops a second detach
     * from ending it again.
     */
    @Override
    public void onDetached() {
        if (pressedPosition >= 0) {
            Logger2.debug(TAG, "Special handle clear when detached");
            controller.endItemTouch(sort, pressedPosition);
            pressedPosition = -1;
        }
    }

    /**
     * Order matters. The old artwork request is cleared and the cover hidden before anything else,
     * and the selection colours are set before the per-type binder runs. The listeners are rebuilt
     * last so they capture this bind's item, position and key.
     */
    public void bindItem(MediaItem item, final int position) {
        bindCount++;

        // Read on every bind, so a change to the direct-play setting applies to rows bound
        // afterwards.
        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        if (null != coverRequest) {
            try {
                Glide.with(context).clear(coverRequest);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            coverRequest = null;
        }
        setCoverVisible(false);

        //check selected status
        String itemLabel = null != item ? item.label : "";
        boolean unlocked = controller.getSelectedLabels(sort).contains(itemLabel);

        // A row counts as selected if either its label is in the sort's selected set or the
        // controller reports the item itself as selected.
        unlocked |= controller.isSelected(item);

        rowContainer.setBackgroundColor(unlocked ? UiUtils.getThemeInt(context, ColorIds.selectedCellColor) : UiUtils.getThemeInt(context, ColorIds.allSongCellColor));
        // The highlight colours are applied only when the theme flag is set. The non-song binders
        // then set their own text colours and override them, while song rows keep these.
        if(UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
            UiUtils.applyThemeTextColor(context, Arrays.<View>asList(
                    titleText, albumText, artistText
            ), unlocked ? ColorIds.general_high_light_text_color : ColorIds.allSongCellTitleFontColor);

            UiUtils.applyThemeTextColor(context, Arrays.<View>asList(
                    indexText, durationText, yearText, genreText
            ), unlocked ? ColorIds.general_high_light_text_color : ColorIds.allSongCellFontFontColor);
        }

        // BrowsableItem is tested first, and among the rest the first matching instanceof wins.
        // Every known type sets the flag to the inverse of direct play; an unknown type leaves it
        // false and is shown blank.
        boolean needSinglePlay = false;
        if(!(item instanceof BrowsableItem)) {
            if(item instanceof AlbumEntry) {
                needSinglePlay = !appConfig.getDirectPlay();
                bindPlaylistItem((AlbumEntry) item);
            }else if(item instanceof AlbumRef) {
                needSinglePlay = !appConfig.getDirectPlay();
                bindFolderItem((AlbumRef)item);
            }else if(item instanceof DefaultItem) {
                needSinglePlay = !appConfig.getDirectPlay();
                bindArtistItem((DefaultItem) item);
            }else if(item instanceof TrackItem) {
                needSinglePlay = !appConfig.getDirectPlay();
                bindAlbumItem((TrackItem) item);
            }else {
                coverImage.setVisibility(View.INVISIBLE);
                clearTexts();
            }
        }else {
            needSinglePlay = !appConfig.getDirectPlay();
            bindSongItem((BrowsableItem)item);
        }

        // needSinglePlay is reassigned above, so it cannot be captured by the anonymous listener;
        // this final copy can.
        final boolean a = needSinglePlay;
        // A song under its album's header is selected by a key apart from the albums' page indices
        // (BrowseItemViewHolder2, Select all): its position in this list would select another album.
        final int key = item instanceof BrowsableItem && EBrowseSort.SONG != sort ? -1 - position : position;
        // With direct play on, a single tap plays at once from onSingleTapUp. With it off, a
        // confirmed single tap selects and a double tap plays. The detector reports the confirmed
        // tap only after the double-tap timeout has passed.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if(!a) {
                    playSoundEffect();
                    controller.playItem(sort, key, item);

                    pressAccepted = true;
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if(a) {
                    playSoundEffect();
                    controller.selectItem(sort, key, item);
                    setCoverVisible(false);

                    pressAccepted = true;
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if(a) {
                    playSoundEffect();
                    controller.playItem(sort, key, item);

                    pressAccepted = true;
                    return true;
                }else {
                    return false;
                }
            }

        });

        // The menu uses the raw position rather than the key. Marking the press accepted makes the
        // following UP hide the cover at once.
        rootView.setOnLongClickListener((view) -> {
            performHaptic();
            controller.showItemMenu(sort, position, item, touchX, touchY);

            setCoverVisible(false);
            pressAccepted = true;
            return true;
        });

        // Apart from a scrollbar DOWN and a DOWN the controller refuses, this returns false so the
        // view's own touch handling still runs; that handling is what fires the long-click
        // listener.
        rootView.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                RecyclerView rv = getRecyclerView();
                if (rv instanceof LuminFastScrollRecyclerView) {
                    // Scrollbar touches are consumed at once, before any press state or gesture
                    // detection, so dragging the scrollbar never starts a row press.
                    if (((LuminFastScrollRecyclerView) rv).isTouchOnScrollbar(v, event)) return true;
                }
                // Reset before the detector sees this DOWN, so a double tap handled on it stays
                // handled.
                pressAccepted = false;
            }
            // The detector sees every event, including a DOWN the controller is about to refuse.
            gestureDetector.onTouchEvent(event);

            if(MotionEvent.ACTION_DOWN == event.getAction()) {
                // The position is recorded before the controller is asked, so onDetached ends the
                // press even when startItemTouch refused it.
                pressedPosition = position;
                if(controller.startItemTouch(sort, position)) {
                    Point locationOnScreen = UiUtils.getLocationOnScreen(v);
                    touchX = locationOnScreen.x + (int) event.getX();
                    touchY = locationOnScreen.y + (int) event.getY();

                    setCoverVisible(true);
                }else {
                    // A refused press hides the cover and consumes the DOWN, so the view's own
                    // handling, including the long click, does not start for it.
                    setCoverVisible(false);
                    return true;
                }

            }else if(MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                // CANCEL arrives when a parent such as the scrolling list takes over the gesture;
                // the press ends and the cover is hidden at once.
                pressedPosition = -1;
                controller.endItemTouch(sort, position);

                setCoverVisible(false);
                pressAccepted = true;
            }else if(MotionEvent.ACTION_UP == event.getAction()) {

                // With direct play on, onSingleTapUp has already run inside the detector and set
                // pressAccepted, so the hide is immediate. With it off, nothing is accepted yet
                // and a 300 ms hide is posted; a later confirmed tap then cancels it through
                // setCoverVisible(false).
                pressedPosition = -1;
                controller.endItemTouch(sort, position);

                scheduleCoverHide(pressAccepted ? 0 : 300);
            }

            // Returning false keeps the view's own handling running for everything except the
            // consumed DOWN cases above.
            return false;
        });

    }

    @Override
    public void setItem(Object item, int position) {
        // An object that is not a MediaItem makes the cast throw ClassCastException, while null
        // passes through to bindItem.
        bindItem((MediaItem) item, position);
    }

    /**
     * Holds the settings shared by every holder it creates for one list.
     */
    public static class ViewHolderFactory implements SortableAdapter.ViewHolderFactory {

        public final Context context;
        public final BrowseViewModel3 controller;
        public final EBrowseSort sort;

        public ViewHolderFactory(Context context, BrowseViewModel3 controller, EBrowseSort sort) {
            this.context = context;
            this.controller = controller;
            this.sort = sort;
        }

        @Override
        public BrowseItemViewHolder3 createViewHolder(ViewGroup parent) {

            // The SONG sort gets its own row layout, and every other sort shares the second one.
            if(EBrowseSort.SONG == sort) {
                return new BrowseItemViewHolder3(context, controller, sort, parent, LayoutIds.view_holder_browse_all_song_item);
            }else {
                return new BrowseItemViewHolder3(context, controller, sort, parent, LayoutIds.view_holder_browse_all_song_song_item);
            }

        }
    }

}
