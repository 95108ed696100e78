/*
 * Binds a spacer row to a Step item, setting a view's height from the step's value; any other item
 * and disabled steps hide the spacer and divider.
 */
package app.ui.holder;

import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.Step;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class PaddingHolder extends BaseViewHolder {
    public final Context context;
    public final View dataView;
    public final View divider;

    public PaddingHolder(Context context, ViewGroup group, int layoutResId) {
        super(context, group, layoutResId);
        this.context = context;
        dataView = rootView.findViewById(ViewIds.v_data);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object object, int position) {
        Step step = object instanceof Step ? (Step) object : null;
        if (step == null || !step.isEnabled()) {
            dataView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        // Height is the value times the pixel size of the one_dp dimension, truncated by the cast:
        // value 5 with a 2.75 px dimension gives 13.75, so 13 px.
        int value = (int) (step.getValue() * context.getResources().getDimension(DimensionIds.one_dp));
        // The height is written into the existing layout params, which are then set back on the
        // view so the new size is applied.
        ViewGroup.LayoutParams params = dataView.getLayoutParams();
        params.height = value;
        dataView.setLayoutParams(params);
        dataView.setVisibility(View.VISIBLE);
        // Divider shown on every row but the last; without a parent adapter count is -1 and it
        // shows.
        int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(count > 0 && position == count - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates PaddingHolders with the padding layout.
     */
    public static class PaddingHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;

        public PaddingHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public PaddingHolder createViewHolder(ViewGroup group) {
            return new PaddingHolder(context, group, LayoutIds.view_holder_padding);
        }
    }
}
