/*
 * Turns one settings Selector into a single row of radio-style options. It reads the option count,
 * values and current value from the selector, builds a list of labels, and shows them in a nested
 * RecyclerView whose child RadioViewHolders report back through an anonymous
 * RadioViewHolder.Listener. That listener reads the holder's selectedIndex, multiSelect and
 * pendingIndex fields at call time, so the child rows and the group share that state. A tap stores
 * the new index, redraws the children, and shortly afterwards writes the chosen option back to the
 * selector.
 */
package app.ui.holder;

import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.ItemGroup;
import app.settings.model.Selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;

public class RadioGroupViewHolder extends BaseViewHolder {
    public final Context context;
    public final RecyclerView recyclerView;
    public final View dividerView;

    /**
     * Incremented on every setItem. Each listener keeps the value from its own bind so it can tell
     * whether it is still the current one.
     */
    public int bindCount;
    public boolean multiSelect;
    /**
     * Index of the option currently held down, or -1 when none is; reset on each bind.
     */
    public int pendingIndex = -1;
    public int selectedIndex = 0;
    public ArrayList items;

    public RadioGroupViewHolder(Context context, ViewGroup parent, int layoutRes) {
        super(context, parent, layoutRes);

        this.context = context;

        this.recyclerView = rootView.findViewById(ViewIds.rv_sub_data);
        this.dividerView = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object entry, int position) {
        // Taken before any early return, so even a bind that hides the row makes listeners from
        // the previous bind stale.
        final int bindCount = ++this.bindCount;
        this.pendingIndex = -1;

        final Selector selector;
        // For a group, its first enabled selector stands for the whole row; any other entry type
        // hides the row.
        if (entry instanceof ItemGroup)
            selector = ((ItemGroup) entry).getFirstEnabled();
        else if (entry instanceof Selector)
            selector = (Selector) entry;
        else
            selector = null;

        if (selector == null || !selector.isVisible()) {
            this.recyclerView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            return;
        }


        this.multiSelect = selector.isChecked();

        // A scale supplied by the selector overrides the themed radio text size. The value reaches
        // the children as a pixel size.
        float scale = (selector.getScale() != null) ? selector.getScale() : this.context.getResources().getDimension(DimensionIds.setting_radio_text_size);
        if (selector.getCount() <= 0) {
            this.recyclerView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            return;
        }
        final int optionCount = selector.getCount();

        items = selector.getOptions(optionCount);
        // The row is hidden unless the selector returns at least optionCount options.
        if (items == null || items.size() < optionCount) {
            this.recyclerView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
            return;
        }

        Object selectedValue = selector.getValue();
        // A current value that is not among the options gives indexOf -1, which is clamped so the
        // first option shows as selected.
        this.selectedIndex = Math.max(this.items.indexOf(selectedValue), 0);
        RadioViewHolder.Listener listener = new RadioViewHolder.Listener() {

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public int getItemCount() {
                return optionCount;
            }

            @Override
            public float getTextSize() {
                return scale;
            }

            @Override
            public boolean isHighlighted() {
                return multiSelect;
            }

            @Override
            public void onItemClick(int position) {
                // Acts only for an index other than the current one, and only when this listener
                // belongs to the latest bind or the selector is in multi-select mode.
                if ((bindCount == RadioGroupViewHolder.this.bindCount || multiSelect) && position != selectedIndex) {
                    RadioGroupViewHolder.this.selectedIndex = position;
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    // The whole child list is redrawn so both the old and the new selection update
                    // their colours.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    if (position < items.size()) {
                        final Object option = items.get(position);
                        // The selector is updated 100 ms later rather than inside the click
                        // handler, and only when the index has a matching option.
                        recyclerView.postDelayed(() -> selector.applyValue(option), 100);
                    }
                }
            }

            @Override
            public boolean onItemPress(int position) {
                // only one option at a time may be held down; presses on others are blocked
                if (multiSelect && (pendingIndex == -1 || pendingIndex == position)) {
                    pendingIndex = position;
                    return true;
                }
                return false;
            }

            @Override
            public void onItemRelease(int position) {
                // Only releasing the held option clears the lock; releasing any other option
                // leaves it in place.
                if (pendingIndex == position)
                    pendingIndex = -1;
            }
        };

        // Labels come from string resources when the selector has int values and from its raw
        // strings otherwise. This local list hides the items field, which still holds the option
        // values used by applyValue.
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < optionCount; i++) {
            if (selector.hasIntValues()) {
                items.add(this.context.getString(selector.intValues[i]));
            } else {
                items.add(selector.stringValues[i]);
            }
        }

        this.recyclerView.setAdapter(new SortableAdapter<>(items, new RadioViewHolder.Factory(this.context, listener)));
        // One grid column per option places every option side by side in a single row.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, optionCount));
        this.recyclerView.setVisibility(View.VISIBLE);
        this.dividerView.setVisibility(position == optionCount - 1 ? View.GONE : View.VISIBLE);
    }


    /**
     * Creates group rows with the radio group layout.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<RadioGroupViewHolder> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public RadioGroupViewHolder createViewHolder(ViewGroup parent) {
            return new RadioGroupViewHolder(this.context, parent, LayoutIds.view_holder_radio);
        }
    }

}
