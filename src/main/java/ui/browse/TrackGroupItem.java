package ui.browse;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import app.browse3.BrowseViewModel2;
import app.menu.MenuItem;
import app.resource.LayoutIds;
import app.resource.ViewIds;

/**
 * One row of the item menu (BrowseItemDialog): its title, or the string resource held in count
 * when there is no title. A tap runs the row's action; an album, song or artist row without one
 * searches allmusic, and a long press opens last.fm.
 */
public class TrackGroupItem extends BaseViewHolder<MenuItem> {

    public final Context context;
    public final BrowseViewModel2 viewModel;
    public final TextView titleText;

    public TrackGroupItem(Context context, BrowseViewModel2 viewModel, ViewGroup parent) {
        super(context, parent, LayoutIds.view_holder_browse_item_item);
        this.context = context;
        this.viewModel = viewModel;
        this.titleText = rootView.findViewById(ViewIds.tv_title);
    }

    @Override
    public void setItem(MenuItem item, int position) {
        titleText.setText(item.title != null ? item.title : item.hasCount() ? context.getString(item.getCount()) : "");
        rootView.setOnClickListener(v -> {
            if (item.action != null) {
                item.action.run();
            } else {
                viewModel.openAllmusic(item.kind, item.title);
            }
        });
        rootView.setOnLongClickListener(v -> {
            if (item.action != null) return false;
            viewModel.openLastFm(item.kind, item.title);
            return true;
        });
    }

    public static class Context2 implements SortableAdapter.ViewHolderFactory<TrackGroupItem> {
        public final Context context;
        public final BrowseViewModel2 viewModel;

        public Context2(Context context, BrowseViewModel2 viewModel) {
            this.context = context;
            this.viewModel = viewModel;
        }

        @Override
        public TrackGroupItem createViewHolder(ViewGroup parent) {
            return new TrackGroupItem(context, viewModel, parent);
        }
    }
}
