/*
 * Song row for the Amazon playlist. It overrides PlaylistSongViewHolder2's data and event methods
 * so that items, groups, positions and the selected index come from the presenter's Amazon fields
 * and from the app config's amazonCurrentPlaylistIndex. Taps go to the presenter's Amazon calls.
 * The flag and drag queries both answer false, and remove clicks do nothing.
 */
package app.playlist;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.ConfigManager;
import app.browse2.MediaItem;
import app.browse2.QueueItem;
import app.playlist2.PlaylistViewModel;
import app.resource.LayoutIds;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

import util.log.UiUtils;

public class PlaylistSongViewHolder extends PlaylistSongViewHolder2 {

  public PlaylistSongViewHolder(Context context, PlaylistViewModel controller, ItemTouchHelper touchHelper, ViewGroup parent, int rootViewId) {
    super(context, controller, touchHelper, parent, rootViewId);
  }

  /**
   * The group item comes from presenter.findAmazonGroupBefore, not from the general playlist.
   */
  @Override public QueueItem getItemAt(int index) {
    return presenter.findAmazonGroupBefore(index);
  }

  /**
   * A row index becomes a position through presenter.amazonDisplayIndex.
   */
  @Override public int findPlaylistPosition(int index) {
    return presenter.amazonDisplayIndex(index);
  }

  /**
   * Current value of amazonItemsLive, which is null until the LiveData has been given a value.
   */
  @Override public ArrayList<QueueItem> getItems() {
    return presenter.amazonItemsLive.getValue();
  }

  /**
   * The selected index is read from the app settings, not from the presenter.
   */
  @Override public Integer getSelectedIndex() {
    return ConfigManager.getInstance().getAppConfig().amazonCurrentPlaylistIndex.getValue();
  }

  @Override public Boolean getFlagValue() {
    return false;
  }

  @Override public ArrayList<MediaItem> getPlaylistItems() {
    return presenter.amazonItems;
  }

  @Override public boolean isDragging() {
    return false;
  }

  @Override public void onItemClick(int index) {
    presenter.pressItem(index);
  }

  @Override public void onItemDoubleTap(int index) {
    presenter.doubleClickAmazonItem(index);
  }

  @Override public void onItemLongPress(int x, int y, int index) {
    presenter.onLongPressAmazon(x, y, index);
  }

  @Override public void onRemoveClick(int index) {

  }

  /**
   * Zero or negative durations show empty text instead of a formatted time.
   */
  @Override public void setDurationText(TextView durationText, int duration) {
    if (duration <= 0) {
      durationText.setText("");
    } else {
      durationText.setText(UiUtils.formatDuration(duration));
    }
  }

  public static class PlaylistSongViewHolderFactory implements SortableAdapter.ViewHolderFactory {
    public final Context context;
    public final PlaylistViewModel controller;
    public final ItemTouchHelper touchHelper;

    public PlaylistSongViewHolderFactory(Context context, PlaylistViewModel controller, ItemTouchHelper touchHelper) {
      this.context = context;
      this.controller = controller;
      this.touchHelper = touchHelper;
    }

    /**
     * Each row uses the view_holder_playlist_song layout.
     */
    @Override public BaseViewHolder createViewHolder(ViewGroup parent) {
      return new PlaylistSongViewHolder(context, controller, touchHelper, parent, LayoutIds.view_holder_playlist_song);
    }
  }

}
