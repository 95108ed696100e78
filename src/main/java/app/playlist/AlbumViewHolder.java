/*
 * Binds one album row of a grouped playlist in a RecyclerView and turns the row's gestures into
 * calls on a PlaylistViewModel. bindAlbum shows the album views only when the controller's
 * groupingLive value is true. It fills in the title, artist, cover art and a stream-service icon
 * chosen by the settings, then installs click, double-tap, long-press, drag and remove handlers.
 * Those handlers go through the overridable methods removeItem, moveItem, playItem,
 * showContextMenu, isSelectionActive and isDragLocked, which subclasses replace to reach other
 * controller calls. The touch listeners save the last touch point in touchOffsetX/touchOffsetY,
 * and the long-press handler reads it afterwards.
 */
package app.playlist;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.ConfigManager;
import app.browse2.InputSource;
import app.browse2.MediaItem;
import app.browse2.QueueItem;
import app.browse2.StreamService;
import app.model.ArtworkMode;
import app.playlist2.PlaylistViewModel;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.Arrays;
import java.util.List;

import util.log.ArtworkLoader;
import util.log.UiUtils;

public class AlbumViewHolder extends BaseViewHolder<MediaItem> {

  public final String TAG = AlbumViewHolder.class.getSimpleName();

  public final Context context;
  public final ItemTouchHelper touchHelper;
  public final PlaylistViewModel controller;

  public final View removeButton;
  public final View dragHandle;
  public final ImageView coverArt;
  public final ImageView mqaIcon;
  public final ImageView albumTitleIcon;
  public final TextView albumTitle;
  public final TextView albumArtist;

  /**
   * Views that bindAlbum shows or hides together through UiUtils.setVisibleGoneExcept; the first
   * entry is the v_height_ref view, which has no field of its own.
   */
  public final List views;

  /**
   * Last touch point in screen coordinates, written by the row's touch listener and read when a
   * long press calls moveItem.
   */
  public int touchOffsetX;
  public int touchOffsetY;

  public AlbumViewHolder(Context context, PlaylistViewModel controller, ItemTouchHelper touchHelper, ViewGroup parent, int rootViewId) {
    super(context, parent, rootViewId);
    this.context = context;
    this.controller = controller;
    this.touchHelper = touchHelper;

    removeButton = rootView.findViewById(ViewIds.iv_remove);
    dragHandle = rootView.findViewById(ViewIds.iv_drag);
    coverArt = (ImageView) rootView.findViewById(ViewIds.iv_cover_art);
    mqaIcon = (ImageView) rootView.findViewById(ViewIds.iv_cover_mqa);
    albumTitleIcon = (ImageView) rootView.findViewById(ViewIds.iv_album_title_icon);
    albumTitle = (TextView) rootView.findViewById(ViewIds.tv_album_title);
    albumArtist = (TextView) rootView.findViewById(ViewIds.tv_album_artist);

    views = Arrays.asList(rootView.findViewById(ViewIds.v_height_ref), coverArt, mqaIcon, albumTitleIcon, albumTitle, albumArtist);
  }

  /**
   * Target of a double tap when double-tap playlist is enabled; forwards the position to
   * controller.doubleClickItem.
   */
  public void removeItem(int position) {
    this.controller.doubleClickItem(position);
  }

  /**
   * Reads controller.filterVisibleLive, which may be null; bindAlbum compares the result with
   * Boolean.TRUE, so null counts as not active.
   */
  public Boolean isSelectionActive() {
    return controller.filterVisibleLive.getValue();
  }

  /**
   * Maps the item's source URL and parameter to a StreamService but reports Amazon as None, so
   * Amazon albums get no stream icon.
   */
  public final StreamService resolveSource(String s, String s2) {
    StreamService streamService = StreamService.fromUrl(s, s2);
    if (streamService == StreamService.Amazon) {
      return StreamService.None;
    }
    return streamService;
  }

  /**
   * True while the controller is reloading; the drag handle then does not start a drag.
   */
  public boolean isDragLocked() {
    return controller.isReloading();
  }

  public void moveItem(int position, int x, int y) {
    controller.onLongPressItem(position, x, y);
  }

  public void playItem(int position) {
    controller.pressSongAt(position);
  }

  /**
   * Target of the remove button; forwards the position to controller.removeItem.
   */
  public void showContextMenu(int position) {
    controller.removeItem(position);
  }


  @Override public void setItem(MediaItem item, int position) {
    bindAlbum(item, position);
  }

  public void bindAlbum(MediaItem item, int position) {
    // Comparing with Boolean.TRUE makes a null grouping value count as off, which takes the branch
    // that hides everything.
    if (this.controller.groupingLive.getValue() == Boolean.TRUE) {
      UiUtils.setVisibleGoneExcept(views, views);

      // The remove and drag controls appear only when a touch helper exists and selection is
      // active; isDraggable also removes the click and long-click handlers installed below.
      final boolean isDraggable = this.touchHelper != null && isSelectionActive() == Boolean.TRUE;
      removeButton.setVisibility((isDraggable ? View.VISIBLE : View.GONE));
      dragHandle.setVisibility((isDraggable ? View.VISIBLE : View.GONE));

      // Bind item data...
      if (item instanceof QueueItem && !((QueueItem) item).isEmpty()) {
        // Reached only for a non-empty QueueItem; any other item falls through to the placeholder
        // branch.
        albumArtist.setText(UiUtils.getArtistNames(item));
        coverArt.setVisibility(View.VISIBLE);

        AppSettings appConfig = ConfigManager.getInstance().getAppConfig();
        InputSource source = UiUtils.getSource(item);
        if (this.context != null) {
          // Blank cover drawable passed to loadArtworkDefault: the shadowed one when
          // showArtworkShadow is on, otherwise the plain 150x150 one, both resolved through the
          // current theme.
          int drawableId = appConfig.showArtworkShadow() ? UiUtils
                  .getThemeResourceId(context, ((ColorIds) null).cover_art_blank_with_shadow) : UiUtils
                  .getThemeResourceId(context, ((ColorIds) null).cover_art_blank_150x150);
          ArtworkLoader.loadArtworkDefault(this.context, coverArt, source, drawableId);
        }

        // With double-tap playlist on, the click handler is cleared and every touch goes to a
        // GestureDetector whose double tap calls removeItem; the touch listener returns the
        // detector's result.
        if (appConfig.getDoubleTapPlaylist()) {
          this.rootView.setOnClickListener(null);
          final GestureDetector gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDoubleTap(MotionEvent e) {
              // If playing the click sound throws, the error is printed and ignored, so the double
              // tap still reaches removeItem.
              try {
                AlbumViewHolder.this.rootView.playSoundEffect(SoundEffectConstants.CLICK);
              } catch (Exception e2) {
                e2.printStackTrace();
              }
              AlbumViewHolder.this.removeItem(position);
              return true;
            }
          });
          this.rootView.setOnTouchListener((v, event) -> {
            // Event coordinates are relative to the row, so the row's screen location is added: a
            // touch at (40, 20) in a row at (0, 300) stores (40, 320).
            Point loc = UiUtils.getLocationOnScreen(v);
            touchOffsetX = (int) event.getX() + loc.x;
            touchOffsetY = (int) event.getY() + loc.y;
            return gestureDetector.onTouchEvent(event);
          });
        } else {
          // Without double tap, a click plays the item unless the row is draggable; this touch
          // listener only records the point and returns false, so click and long-click still fire.
          this.rootView.setOnClickListener(isDraggable ? null : v -> AlbumViewHolder.this.playItem(position));
          this.rootView.setOnTouchListener((view, motionEvent) -> {
            Point loc = UiUtils.getLocationOnScreen(view);
            this.touchOffsetX = (int) motionEvent.getX() + loc.x;
            this.touchOffsetY = (int) motionEvent.getY() + loc.y;
            return false;
          });
        }

        // A long press moves the item to the last recorded touch point. It is not installed when
        // the row is draggable, and it returns false if selection has become active since the
        // bind.
        this.rootView.setOnLongClickListener(isDraggable ? null : new View.OnLongClickListener() {
          public boolean onLongClick(View view) {
            if (isSelectionActive() == Boolean.TRUE) {
              return false;
            }
            AlbumViewHolder.this.moveItem(position, touchOffsetX, touchOffsetY);
            return true;
          }
        });

        this.albumTitle.setText(item.name);
        // Settings value compared with ArtworkMode codes: TITLE shows the service logo beside the
        // title, ALBUM_ART shows the service tab icon in mqaIcon over the cover, and any other
        // value hides both.
        final int location = appConfig.getSteamIconLocation();
        final StreamService streamService = resolveSource(item.sourceUrl, item.sourceParam);

        if (location == ArtworkMode.TITLE.getCode() && streamService != StreamService.None && this.context != null) {
          this.albumTitleIcon.setImageResource(streamService.getLogo(context));
          albumTitleIcon.setVisibility(View.VISIBLE);
        } else {
          albumTitleIcon.setVisibility(View.GONE);
        }

        if (location == ArtworkMode.ALBUM_ART.getCode() && streamService != StreamService.None && this.context != null) {
          this.mqaIcon.setImageResource(streamService.getTabIcon(context));
          this.mqaIcon.setVisibility(View.VISIBLE);
        } else {
          this.mqaIcon.setVisibility(View.GONE);
        }
      } else {
        // Placeholder row: the text is reset and every row listener is removed, so a reused holder
        // keeps no handler from a previous item.
        this.albumTitleIcon.setVisibility(View.GONE);
        this.albumTitle.setText(((StringResources) null).unknown);
        this.albumArtist.setText("");
        this.coverArt.setVisibility(View.GONE);
        this.mqaIcon.setVisibility(View.GONE);
        this.rootView.setOnLongClickListener(null);
        this.rootView.setOnClickListener(null);
        this.rootView.setOnTouchListener(null);
      }

      // Setup drag + remove buttons...
      if (touchHelper != null) {
        // Pressing the drag handle starts a drag unless isDragLocked, setting controller.detached
        // first; returning false leaves the event to other handlers.
        dragHandle.setOnTouchListener((view, motionEvent) -> {
          if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !AlbumViewHolder.this.isDragLocked()) {
            controller.detached = true;
            AlbumViewHolder.this.touchHelper.startDrag(AlbumViewHolder.this);
          }
          return false;
        });
      }
      // Installed whether or not the button is visible, and bound to the position of this bind.
      removeButton.setOnClickListener(v -> showContextMenu(position));
    } else {
      // Grouping is off: hide the album views...
      UiUtils.setVisibleGoneExcept(views, null);
      // With grouping off, the album views and both controls are hidden.
      removeButton.setVisibility(View.GONE);
      dragHandle.setVisibility(View.GONE);
    }
  }

  /**
   * Creates AlbumViewHolder rows with the view_holder_playlist_album layout, passing the same
   * context, controller and touch helper to each.
   */
  public static class AlbumViewHolderFactory implements SortableAdapter.ViewHolderFactory {
    public final Context context;
    public final PlaylistViewModel controller;
    public final ItemTouchHelper touchHelper;

    public AlbumViewHolderFactory(Context context, PlaylistViewModel controller, ItemTouchHelper touchHelper) {
      this.context = context;
      this.controller = controller;
      this.touchHelper = touchHelper;
    }

    @Override public BaseViewHolder createViewHolder(ViewGroup parent) {
      return new AlbumViewHolder(context, controller, touchHelper, parent, LayoutIds.view_holder_playlist_album);
    }
  }

}
