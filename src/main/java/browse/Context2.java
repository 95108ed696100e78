/*
 * Binds one sort tab of the browse sort bar. setItem looks up the sort's themed icon in tabIcons,
 * colours the row by comparing the sort with the Callback's selected sort, and wires a tap to
 * Callback.onSortSelected. Factory carries the context and callback, so an adapter can build
 * holders from only a parent view.
 */
package browse;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.HashMap;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import util.log.UiUtils;

/**
 * One tab of BrowseSortBar: the sort's icon on a background that marks the selected sort. A tap
 * selects the sort through the bar's Callback.
 */
public class Context2 extends BaseViewHolder<EBrowseSort> {

    /** The bar's side of a tab: which sort is selected, and a tap on one. */
    public interface Callback {
        EBrowseSort getSelectedSort();

        void onSortSelected(EBrowseSort sort, int position);
    }

    /**
     * The values are theme attribute ids, not drawables; setItem resolves them through
     * UiUtils.getThemeResourceId. ARTIST and ALBUM_ARTIST share one icon.
     */
    public static final HashMap<EBrowseSort, Integer> tabIcons = new HashMap<EBrowseSort, Integer>() {
        {
            put(EBrowseSort.SONG, ColorIds.tab_icon_song);
            put(EBrowseSort.ALBUM, ColorIds.tab_icon_album);
            put(EBrowseSort.YEAR, ColorIds.tab_icon_year);
            put(EBrowseSort.GENRE, ColorIds.tab_icon_genre);
            put(EBrowseSort.ARTIST, ColorIds.tab_icon_artist);
            put(EBrowseSort.ALBUM_ARTIST, ColorIds.tab_icon_artist);
            put(EBrowseSort.COMPOSER, ColorIds.tab_icon_composer);
            put(EBrowseSort.LAST_MOD, ColorIds.tab_icon_latest_added);
            put(EBrowseSort.UPNP, ColorIds.tab_icon_folder);
            put(EBrowseSort.RADIO, ColorIds.tab_icon_radio);
            put(EBrowseSort.TIDAL, ColorIds.tab_icon_tidal);
            put(EBrowseSort.VELTABEX, ColorIds.tab_icon_veltabex);
            put(EBrowseSort.BRIVALOR, ColorIds.tab_icon_brivalor);
            put(EBrowseSort.AMAZON, ColorIds.tab_icon_amazon);
            put(EBrowseSort.SPOTIFY, ColorIds.tab_icon_spotify);
        }
    };

    public final Context context;
    public final Callback callback;
    public final ImageView iconView;

    public Context2(Context context, Callback callback, ViewGroup parent) {
        super(context, parent, LayoutIds.view_holder_browse_sort_item);
        this.context = context;
        this.callback = callback;
        // The icon view is looked up once here and reused on every later bind.
        this.iconView = rootView.findViewById(ViewIds.iv_data);
    }

    @Override
    public void setItem(EBrowseSort sort, int position) {
        Integer icon = tabIcons.get(sort);
        // A sort absent from tabIcons leaves the image view as it was.
        if (icon != null) iconView.setImageResource(UiUtils.getThemeResourceId(context, icon));
        // The selection is asked of the callback on each bind, so rebinding the items is what
        // refreshes the highlight after the selection changes.
        boolean selected = sort == callback.getSelectedSort();
        rootView.setBackgroundColor(UiUtils.getThemeInt(context,
                selected ? ColorIds.selectedCellColor : ColorIds.browseBackgroundColor));
        // The listener is replaced on every bind, so a tap reports the sort and position of the
        // latest bind.
        rootView.setOnClickListener(v -> callback.onSortSelected(sort, position));
    }

    /**
     * Holds only the context and callback handed to each new holder; the adapter supplies the
     * parent.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<Context2> {
        public final Context context;
        public final Callback callback;

        public Factory(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Context2 createViewHolder(ViewGroup parent) {
            return new Context2(context, callback, parent);
        }
    }
}
