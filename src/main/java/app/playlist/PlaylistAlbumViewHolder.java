/*
 * Album row for the Amazon playlist that reuses AlbumViewHolder's binding but sends gestures to
 * the controller's Amazon calls. Because isSelectionActive always returns false, bindAlbum treats
 * the row as not draggable: the remove and drag controls stay hidden, a click plays through
 * pressItem and a long press calls onLongPressAmazon.
 */
package app.playlist;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.playlist2.PlaylistViewModel;
import app.resource.LayoutIds;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class PlaylistAlbumViewHolder extends AlbumViewHolder {

  public PlaylistAlbumViewHolder(Context context, PlaylistViewModel controller, ItemTouchHelper touchHelper, ViewGroup parent, int rootViewId) {
    super(context, controller, touchHelper, parent, rootViewId);
  }

  /**
   * A reload never blocks dragging for these rows.
   */
  @Override public boolean isDragLocked() {
    return false;
  }

  @Override public Boolean isSelectionActive() {
    return false;
  }

  /**
   * Double tap goes to the Amazon variant rather than doubleClickItem.
   */
  @Override public void removeItem(int position) {
    controller.doubleClickAmazonItem(position);
  }

  @Override public void moveItem(int position, int offsetX, int offsetY) {
    controller.onLongPressAmazon(position, offsetX, offsetY);
  }

  @Override public void playItem(int position) {
    controller.pressItem(position);
  }

  /**
   * Remove clicks are ignored; the button stays hidden in any case, since isDraggable is false.
   */
  @Override public void showContextMenu(int position) {}

  public static class PlaylistAlbumViewHolderFactory implements SortableAdapter.ViewHolderFactory {
    public final Context context;
    public final PlaylistViewModel controller;
    public final ItemTouchHelper touchHelper;

    public PlaylistAlbumViewHolderFactory(Context context, PlaylistViewModel controller, ItemTouchHelper touchHelper) {
      this.context = context;
      this.controller = controller;
      this.touchHelper = touchHelper;
    }

    @Override public BaseViewHolder createViewHolder(ViewGroup parent) {
      return new PlaylistAlbumViewHolder(context, controller, touchHelper, parent, LayoutIds.view_holder_playlist_album);
    }
  }
}
