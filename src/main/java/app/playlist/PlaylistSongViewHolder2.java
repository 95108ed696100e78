/*
 * Binds one playlist song row, which holds a grouped and an ungrouped sub-layout inside a single
 * root and shows only one of them per bind, chosen by presenter.groupingLive. The constructor
 * looks up the child views once into two plain holder objects. setItem casts the item and goes
 * through bindItem to the matching bind method. Both bind methods read live PlaylistViewModel
 * state (items, current index, filterVisibleLive) to set the playing marker, divider and
 * drag/remove buttons, and reinstall every listener so it captures the current position. Touch
 * listeners store screen coordinates in touchX/touchY, which the long-press handler forwards to
 * the presenter.
 */
package app.playlist;

import app.ConfigManager;
import app.browse2.InputSource;
import app.browse2.MediaItem;
import app.browse2.QueueItem;
import app.browse2.StreamService;
import app.model.ArtworkMode;
import app.playlist2.PlaylistViewModel;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.UiUtils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

public class PlaylistSongViewHolder2 extends BaseViewHolder {

    /**
     * Null-checked before resource lookups in the ungrouped bind, but handed straight to
     * GestureDetector in both binds.
     */
    public final Context context;
    /**
     * Source of all list state and target of every user action; bindItem returns early when it is
     * null, but the accessor helpers below dereference it directly.
     */
    public final PlaylistViewModel presenter;

    // Last touch position on screen, handed to the long press handler
    public int touchX;
    public int touchY;

    /**
     * May be null: the grouped bind then never shows the drag and remove buttons, while the
     * ungrouped bind still shows them in filter mode but installs no drag listener.
     */
    public final ItemTouchHelper itemTouchHelper;
    /**
     * Both holders exist for every row; bindItem switches between them by visibility instead of
     * using separate view types.
     */
    public final GroupedViewHolder groupedHolder = new GroupedViewHolder();
    public final UngroupedViewHolder ungroupedHolder = new UngroupedViewHolder();

    /**
     * layoutId must contain both v_grouped and v_ungrouped sub-layouts, since their children are
     * looked up once here and reused on every later bind.
     */
    public PlaylistSongViewHolder2( Context context, PlaylistViewModel presenter, ItemTouchHelper itemTouchHelper, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        this.context = context;
        this.presenter = presenter;
        this.itemTouchHelper = itemTouchHelper;

        bindGroupedViews(groupedHolder, rootView.findViewById(ViewIds.v_grouped));
        bindUngroupedViews(ungroupedHolder, rootView.findViewById(ViewIds.v_ungrouped));
    }

    public void bindItem(MediaItem item, int position) {
        if (presenter == null) {
            return;
        }
        // Compared by reference with Boolean.TRUE, so a null or false grouping value selects the
        // ungrouped layout.
        if (presenter.groupingLive.getValue() == Boolean.TRUE) {
            groupedHolder.root.setVisibility(View.VISIBLE);
            ungroupedHolder.root.setVisibility(View.GONE);
            bindGroupedItem(groupedHolder, item, position);
            return;
        }
        groupedHolder.root.setVisibility(View.GONE);
        ungroupedHolder.root.setVisibility(View.VISIBLE);
        bindUngroupedItem(ungroupedHolder, item, position);
    }

    /**
     * Fills the grouped layout, where songs sit under QueueItem headers and show a track number
     * instead of artwork.
     */
    public final void bindGroupedItem(GroupedViewHolder holder, MediaItem item, int position) {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        ArrayList<?> items = getItems();
        ArrayList<MediaItem> playlistItems = getPlaylistItems();

        // The current index is passed through findPlaylistPosition and compared with this row's
        // position. For example, if it maps to 5, only the row bound at position 5 gets the
        // playing icon and highlight.
        Integer reloadingIndex = getSelectedIndex();
        boolean isReloading = reloadingIndex != null && findPlaylistPosition(reloadingIndex) == position;

        // A null item clears text and hides views so a recycled row shows nothing from its
        // previous item.
        if (item == null) {
            holder.titleText.setText("");
            holder.extHeightRef.setVisibility(View.GONE);
            holder.artistText.setVisibility(View.GONE);
            holder.cellBackground.setVisibility(View.GONE);
            holder.durationText.setText("");
            holder.trackText.setText("");
            holder.playingIcon.setVisibility(View.GONE);
            if (holder.highlight != null) {
                holder.highlight.setVisibility(View.GONE);
            }
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.titleText.setText(item.name);
            // The header that precedes this row, used to suppress an artist line that repeats the
            // header's artist.
            QueueItem group = getItemAt(position);
            String artistNames = UiUtils.getArtistNames(item);
            holder.cellBackground.setVisibility(View.VISIBLE);
            // Only show the artist when it differs from the group's artist
            if (!TextUtils.isEmpty(artistNames) && !artistNames.equals(UiUtils.getArtistNames(group))) {
                holder.extHeightRef.setVisibility(View.VISIBLE);
                holder.artistText.setVisibility(View.VISIBLE);
                holder.artistText.setText(artistNames);
            } else {
                holder.extHeightRef.setVisibility(View.GONE);
                holder.artistText.setVisibility(View.GONE);
            }
            setDurationText(holder.durationText, item.duration);

            // With the track-number setting on, trackCount 7 shows "7." and 0 or less shows
            // nothing. Otherwise the number is the item's 1-based index in rawItems from indexOf
            // (first equal match), so index 0 shows "1." and an item missing from rawItems shows
            // nothing.
            if (appSettings.getPlaylistShowTrackNum()) {
                holder.trackText.setText(item.trackCount > 0 ? item.trackCount + "." : "");
            } else {
                int index = playlistItems != null ? playlistItems.indexOf(item) : -1;
                if (index >= 0) {
                    holder.trackText.setText(index + 1 + ".");
                } else {
                    holder.trackText.setText("");
                }
            }

            // On the playing row the icon replaces the track number; INVISIBLE rather than GONE
            // keeps the number's space so the layout does not shift.
            holder.playingIcon.setVisibility(isReloading ? View.VISIBLE : View.INVISIBLE);
            if (holder.highlight != null) {
                holder.highlight.setVisibility(isReloading ? View.VISIBLE : View.INVISIBLE);
            }
            holder.trackText.setVisibility(isReloading ? View.INVISIBLE : View.VISIBLE);

            // A divider is drawn only when a next row exists and is not a QueueItem header. With 4
            // items, position 3 never gets one, and position 1 gets none if item 2 is a header.
            boolean hasNextSong = items != null
                    && position < items.size() - 1
                    && !(items.get(position + 1) instanceof QueueItem);
            holder.divider.setVisibility(hasNextSong ? View.VISIBLE : View.INVISIBLE);
        }

        // Drag mode needs both a touch helper and filterVisibleLive set to TRUE.
        boolean isDragMode = itemTouchHelper != null && getFlagValue() == Boolean.TRUE;
        holder.removeButton.setVisibility(isDragMode ? View.VISIBLE : View.GONE);
        holder.dragButton.setVisibility(isDragMode ? View.VISIBLE : View.GONE);

        // On finger down a drag starts unless isDragging reports one already running;
        // presenter.detached is set before startDrag. Returning false lets the event reach the
        // view's other handlers.
        holder.dragButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isDragging()) {
                    presenter.detached = true;
                    itemTouchHelper.startDrag(PlaylistSongViewHolder2.this);
                }
            }
            return false;
        });

        // The position is captured at bind time, which is why every listener is reinstalled on
        // each bind.
        holder.removeButton.setOnClickListener(v -> onRemoveClick(position));

        // In double-tap mode the click listener is removed and a new GestureDetector built per
        // bind handles taps. The click sound is played by hand; an exception from it is printed
        // and the double tap is still delivered.
        if (appSettings.getDoubleTapPlaylist()) {
            rootView.setOnClickListener(null);
            GestureDetector doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        rootView.playSoundEffect(SoundEffectConstants.CLICK);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    onItemDoubleTap(position);
                    return true;
                }
            });
            // Screen coordinates are the view origin plus the event offset, e.g. origin (0, 400)
            // and touch (120, 30) give (120, 430). The detector's result decides whether the
            // view's own handling also sees the event.
            rootView.setOnTouchListener((v, event) -> {
                Point p = UiUtils.getLocationOnScreen(v);
                touchX = p.x + (int) event.getX();
                touchY = p.y + (int) event.getY();
                return doubleTapDetector.onTouchEvent(event);
            });
        } else {
            // In drag mode no click listener is set, so tapping a row does nothing while
            // reordering.
            rootView.setOnClickListener(isDragMode ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            // Returns false so the normal click and long click still run after the coordinates are
            // stored.
            rootView.setOnTouchListener((v, event) -> {
                Point p = UiUtils.getLocationOnScreen(v);
                touchX = p.x + (int) event.getX();
                touchY = p.y + (int) event.getY();
                return false;
            });
        }

        // Uses the touchX/touchY most recently stored by the touch listener. The flag is checked
        // again at press time because it can change after bind; returning false leaves the event
        // unconsumed.
        rootView.setOnLongClickListener(isDragMode ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getFlagValue() == Boolean.TRUE) {
                    return false;
                }
                onItemLongPress(position, touchX, touchY);
                return true;
            }
        });
    }

    /**
     * Fills the ungrouped layout: cover art and an optional stream-service icon, with no track
     * number.
     */
    public final void bindUngroupedItem(UngroupedViewHolder holder, MediaItem item, int position) {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        ArrayList<?> items = getItems();
        getPlaylistItems();

        Integer reloadingIndex = getSelectedIndex();
        boolean isReloading = reloadingIndex != null && findPlaylistPosition(reloadingIndex) == position;

        // Icons and cover art are hidden and moved up by one playlist_item_height.
        if (item == null) {
            holder.titleIcon.setVisibility(View.GONE);
            holder.titleText.setText("");
            holder.artistText.setText("");
            holder.durationText.setText("");
            holder.playingIcon.setVisibility(View.GONE);
            if (holder.highlight != null) {
                holder.highlight.setVisibility(View.GONE);
            }
            holder.divider.setVisibility(View.INVISIBLE);
            holder.coverArt.setVisibility(View.INVISIBLE);
            holder.mqaCover.setVisibility(View.INVISIBLE);
            if(context != null) {
                holder.titleIcon.setTranslationY(-context.getResources().getDimension(DimensionIds.playlist_item_height));
                holder.coverArt.setTranslationY(-context.getResources().getDimension(DimensionIds.playlist_item_height));
                holder.mqaCover.setTranslationY(-context.getResources().getDimension(DimensionIds.playlist_item_height));
            }
        } else {
            // Translation is reset to 0 because a recycled row may still carry the negative offset
            // from a null-item or no-icon bind.
            holder.coverArt.setVisibility(View.VISIBLE);
            holder.coverArt.setTranslationY(0);
            InputSource inputSource = UiUtils.getSource(item);
            if (context != null) {
                // The placeholder passed to the artwork loader depends on the shadow setting.
                int resId = appSettings.showArtworkShadow()
                    ? UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_with_shadow)
                    : UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_150x150);
                ArtworkLoader.loadArtworkDefault(context, holder.coverArt, inputSource, resId);
            }

            holder.titleText.setText(item.name);
            // If the setting equals ArtworkMode.TITLE, the service logo goes beside the title; if
            // it equals ALBUM_ART, the service tab icon goes on mqaCover. Any other value hides
            // both. Both also need a resolved service other than None and a non-null context.
            int showSourceIcon = appSettings.getSteamIconLocation();
            StreamService source = resolveSource(item.sourceUrl, item.sourceParam);
            if (showSourceIcon == ArtworkMode.TITLE.getCode() && source != StreamService.None && context != null) {
                holder.titleIcon.setImageResource(source.getLogo(context));
                holder.titleIcon.setVisibility(View.VISIBLE);
                holder.titleIcon.setTranslationY(0);
            } else {
                holder.titleIcon.setVisibility(View.GONE);
                if(context != null) {
                    holder.titleIcon.setTranslationY(-context.getResources().getDimension(DimensionIds.playlist_item_height));
                }
            }
            if (showSourceIcon == ArtworkMode.ALBUM_ART.getCode() && source != StreamService.None && context != null) {
                holder.mqaCover.setImageResource(source.getTabIcon(context));
                holder.mqaCover.setVisibility(View.VISIBLE);
                holder.mqaCover.setTranslationY(0);
            } else {
                holder.mqaCover.setVisibility(View.INVISIBLE);
                if(context != null) {
                    holder.mqaCover.setTranslationY(-context.getResources().getDimension(DimensionIds.playlist_item_height));
                }
            }

            String artistNames = UiUtils.getArtistNames(item);
            holder.artistText.setText(artistNames);
            setDurationText(holder.durationText, item.duration);

            // Unlike the grouped bind, the playing icon uses GONE, so it takes no space when
            // hidden.
            holder.playingIcon.setVisibility(isReloading ? View.VISIBLE : View.GONE);
            if (holder.highlight != null) {
                holder.highlight.setVisibility(isReloading ? View.VISIBLE : View.GONE);
            }

            // Every row except the last gets a divider, with no check on the next item's type;
            // with 4 items, positions 0 to 2 show it.
            boolean invalidNextItem = items != null
                    && position < items.size() - 1;
            holder.divider.setVisibility(invalidNextItem ? View.VISIBLE : View.INVISIBLE);
        }

        // No touch-helper check here, so the buttons appear whenever filterVisibleLive is TRUE.
        boolean isDragMode = getFlagValue() == Boolean.TRUE;
        holder.removeButton.setVisibility(isDragMode ? View.VISIBLE : View.GONE);
        holder.dragButton.setVisibility(isDragMode ? View.VISIBLE : View.GONE);

        if (itemTouchHelper != null) {
            holder.dragButton.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isDragging()) {
                        presenter.detached = true;
                        itemTouchHelper.startDrag(PlaylistSongViewHolder2.this);
                    }
                }
                return false;
            });
        }

        holder.removeButton.setOnClickListener(v -> onRemoveClick(position));

        // Same listener setup as the grouped bind: double-tap detection or plain click, coordinate
        // capture, and long press.
        if (appSettings.getDoubleTapPlaylist()) {
            rootView.setOnClickListener(null);
            GestureDetector doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        rootView.playSoundEffect(SoundEffectConstants.CLICK);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    onItemDoubleTap(position);
                    return true;
                }
            });
            rootView.setOnTouchListener((v, event) -> {
                Point p = UiUtils.getLocationOnScreen(v);
                touchX = p.x + (int) event.getX();
                touchY = p.y + (int) event.getY();
                return doubleTapDetector.onTouchEvent(event);
            });
        } else {
            rootView.setOnClickListener(isDragMode ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            rootView.setOnTouchListener((v, event) -> {
                Point p = UiUtils.getLocationOnScreen(v);
                touchX = p.x + (int) event.getX();
                touchY = p.y + (int) event.getY();
                return false;
            });
        }

        rootView.setOnLongClickListener(isDragMode ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getFlagValue() == Boolean.TRUE) {
                    return false;
                }
                onItemLongPress(position, touchX, touchY);
                return true;
            }
        });
    }

    /**
     * Maps the URL and parameter to a StreamService and reports Amazon as None, so no service icon
     * is drawn for it.
     */
    private StreamService resolveSource(String count, String index) {
        StreamService source = StreamService.fromUrl(count, index);
        return source == StreamService.Amazon ? StreamService.None : source;
    }

    @Override
    public void setItem(Object item, int position) {
        bindItem((MediaItem) item, position);
    }

    /**
     * Maps a presenter index to an adapter position through the presenter's cache.
     */
    public int findPlaylistPosition(int listPosition) {
        return presenter.cachedIndexFor(listPosition);
    }

    public void onItemDoubleTap(int listPosition) {
        presenter.doubleClickItem(listPosition);
    }

    public final void bindGroupedViews(GroupedViewHolder holder, View root) {
        holder.root = root;
        holder.extHeightRef = root.findViewById(ViewIds.v_ext_height_ref);
        holder.removeButton = root.findViewById(ViewIds.iv_remove);
        holder.dragButton = root.findViewById(ViewIds.iv_drag);
        holder.titleText = root.findViewById(ViewIds.tv_title);
        holder.artistText = root.findViewById(ViewIds.tv_artist);
        holder.durationText = root.findViewById(ViewIds.tv_duration);
        holder.playingIcon = root.findViewById(ViewIds.iv_playing);
        holder.trackText = root.findViewById(ViewIds.tv_track);
        holder.cellBackground = root.findViewById(ViewIds.v_cell_bk);
        holder.divider = root.findViewById(ViewIds.v_divider);
        holder.highlight = root.findViewById(ViewIds.v_highlight);
    }

    public final void bindUngroupedViews(UngroupedViewHolder holder, View root) {
        holder.root = root;
        holder.removeButton = root.findViewById(ViewIds.iv_remove);
        holder.dragButton = root.findViewById(ViewIds.iv_drag);
        holder.titleIcon = root.findViewById(ViewIds.iv_title_icon);
        holder.titleText = root.findViewById(ViewIds.tv_title);
        holder.artistText = root.findViewById(ViewIds.tv_artist);
        holder.durationText = root.findViewById(ViewIds.tv_duration);
        holder.playingIcon = root.findViewById(ViewIds.iv_playing);
        holder.divider = root.findViewById(ViewIds.v_divider);
        holder.coverArt = root.findViewById(ViewIds.iv_cover_art);
        holder.mqaCover = root.findViewById(ViewIds.iv_cover_mqa);
        holder.highlight = root.findViewById(ViewIds.v_highlight);
    }

    /**
     * May hold QueueItem headers as well as songs, which is why the grouped divider check tests
     * instanceof.
     */
    public ArrayList<?> getItems() {
        return presenter.itemsLive.getValue();
    }

    /**
     * The presenter's list itself, searched with indexOf for track numbers.
     */
    public ArrayList<MediaItem> getPlaylistItems() {
        return presenter.rawItems;
    }

    public Integer getSelectedIndex() {
        return presenter.currentIndexLive.getValue();
    }

    /**
     * filterVisibleLive TRUE puts rows in drag mode and blocks click and long press.
     */
    public Boolean getFlagValue() {
        return presenter.filterVisibleLive.getValue();
    }

    public void setDurationText(TextView textView, int duration) {
        textView.setText(UiUtils.formatDuration(duration));
    }

    /**
     * Header found by searching back from the given position.
     */
    public QueueItem getItemAt(int listPosition) {
        return presenter.findGroupBefore(listPosition);
    }

    /**
     * Guards against starting a second drag while the presenter reports it is reloading.
     */
    public boolean isDragging() {
        return presenter.isReloading();
    }

    public void onItemLongPress(int listPosition, int x, int y) {
        presenter.onLongPressItem(listPosition, x, y);
    }

    public void onItemClick(int listPosition) {
        presenter.pressSongAt(listPosition);
    }

    public void onRemoveClick(int listPosition) {
        presenter.removeItem(listPosition);
    }

    /**
     * Every holder it creates shares one context, presenter and touch helper and uses
     * view_holder_playlist_song, which must contain both sub-layouts.
     */
    public static class GroupedViewHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;
        public final PlaylistViewModel presenter;
        public final ItemTouchHelper itemTouchHelper;

        public GroupedViewHolderFactory(Context context, PlaylistViewModel presenter, ItemTouchHelper itemTouchHelper) {
            this.context = context;
            this.presenter = presenter;
            this.itemTouchHelper = itemTouchHelper;
        }

        @Override
        public BaseViewHolder createViewHolder(ViewGroup parent) {
            return new PlaylistSongViewHolder2(context, presenter, itemTouchHelper, parent, LayoutIds.view_holder_playlist_song);
        }
    }

    /**
     * View bag filled by bindGroupedViews; highlight may be missing from the layout, so it is
     * null-checked before use.
     */
    public static class GroupedViewHolder {
        public View root;
        public View extHeightRef;
        public View removeButton;
        public View dragButton;
        public TextView titleText;
        public TextView artistText;
        public TextView durationText;
        public View playingIcon;
        public TextView trackText;
        public View cellBackground;
        public View divider;
        public View highlight;
    }

    /**
     * View bag filled by bindUngroupedViews; highlight is null-checked the same way.
     */
    public static class UngroupedViewHolder {
        public View root;
        public View removeButton;
        public View dragButton;
        public ImageView titleIcon;
        public TextView titleText;
        public TextView artistText;
        public TextView durationText;
        public View playingIcon;
        public View divider;
        public ImageView coverArt;
        public ImageView mqaCover;
        public View highlight;
    }
}
