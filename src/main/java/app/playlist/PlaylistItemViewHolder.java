/*
 * Binds one String entry as a text row and forwards its taps, with the text and position, to a
 * LocalPlaylistViewModel. A row click calls playWithConfirm, the edit icon calls requestRename and
 * the delete icon calls requestEdit. The divider under the row is hidden only for the adapter's
 * last row.
 */
package app.playlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.playlist2.LocalPlaylistViewModel;
import app.resource.LayoutIds;
import app.resource.ViewIds;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class PlaylistItemViewHolder extends BaseViewHolder<String> {

  public final Context context;
  public final LocalPlaylistViewModel listener;

  public final TextView dataText;
  public final ImageView deleteIcon;
  public final ImageView editIcon;
  public final View divider;

  public PlaylistItemViewHolder(Context context, LocalPlaylistViewModel listener, ViewGroup parent, int rootViewId) {
    super(context, parent, rootViewId);
    this.context = context;
    this.listener = listener;

    dataText = (TextView) rootView.findViewById(ViewIds.tv_data);
    deleteIcon = (ImageView) rootView.findViewById(ViewIds.iv_del);
    editIcon = (ImageView) rootView.findViewById(ViewIds.iv_edit);
    divider = rootView.findViewById(ViewIds.v_divider);
  }

  @Override public void setItem(String item, int position) {
    bindText(item, position);
  }

  public void bindText(final String text, int position) {
    dataText.setText(text);
    // With a null listener the row shows only its text, and this method attaches no click
    // handlers.
    if (listener != null) {
      rootView.setOnClickListener(v -> {
        listener.playWithConfirm(text, position);
      });
      editIcon.setOnClickListener(v -> {
        listener.requestRename(text, position);
      });
      deleteIcon.setOnClickListener(v -> {
        listener.requestEdit(text, position);
      });
    }

    // itemCount is -1 when there is no parent adapter, which keeps the divider visible; with 5
    // items, position 4 hides the divider while positions 0 to 3 show it.
    final int itemCount = parentAdapter != null ? parentAdapter.getItemCount() : -1;
    divider.setVisibility(itemCount > 0 && position == itemCount - 1 ? View.GONE : View.VISIBLE);
  }

  public static class PlaylistItemViewHolderFactory implements SortableAdapter.ViewHolderFactory {
    public final Context context;
    public final LocalPlaylistViewModel listener;

    public PlaylistItemViewHolderFactory(Context context, LocalPlaylistViewModel listener) {
      this.context = context;
      this.listener = listener;
    }

    /**
     * Each row uses the view_holder_playlist_load_item layout and shares the factory's listener.
     */
    @Override public PlaylistItemViewHolder createViewHolder(ViewGroup parent) {
      return new PlaylistItemViewHolder(context, listener, parent, LayoutIds.view_holder_playlist_load_item);
    }
  }

}
