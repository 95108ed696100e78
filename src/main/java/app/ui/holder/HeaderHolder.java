/*
 * Binds a section header row to a Range item, showing its position text or its name with an
 * optional background resource and text colour; any other item, null or a disabled Range hides the
 * title and divider.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.Range;

import util.log.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class HeaderHolder extends BaseViewHolder {
    public final Context context;
    public final TextView titleText;
    public final View divider;

    public HeaderHolder(Context context, ViewGroup group, int layoutResId) {
        super(context, group, layoutResId);
        this.context = context;
        titleText = rootView.findViewById(ViewIds.tv_data);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object object, int position) {
        // Anything that is not a Range becomes null here, so one check covers both a wrong type
        // and a disabled range.
        Range range = object instanceof Range ? (Range) object : null;
        if (range == null || !range.isEnabled()) {
            titleText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        if (range.hasPosition()) {
            titleText.setText(range.getPosition());
        } else {
            titleText.setText(range.getName());
        }
        titleText.setVisibility(View.VISIBLE);
        // Both branches set a background, so a reused holder carries none over from its earlier
        // item.
        if (range.hasStart()) {
            rootView.setBackgroundResource(range.getStart());
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        // getEnd is used as a colour resource; without one the colour comes from a theme
        // attribute, again set in both branches.
        if (range.hasEnd()) {
            int textColor = ContextCompat.getColor(context, range.getEnd());
            titleText.setTextColor(textColor);
        } else {
            int textColor = UiUtils.getThemeInt(context, ColorIds.settingSectionTitleFontColor);
            titleText.setTextColor(textColor);
        }
        // Divider hidden only for the last row; with no parent adapter count is -1 and it stays
        // visible.
        int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(count > 0 && position == count - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates HeaderHolders with the header layout.
     */
    public static class HeaderHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;

        public HeaderHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public HeaderHolder createViewHolder(ViewGroup group) {
            return new HeaderHolder(context, group, LayoutIds.view_holder_header);
        }
    }
}
