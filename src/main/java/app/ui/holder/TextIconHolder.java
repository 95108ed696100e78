/*
 * Binds a tappable text row to a Button2 item, taking the title from getPosition or getTitle, and
 * shows an icon only for selectable items, tinted for selected ones. A tap on the row runs the
 * item's getOnTap runnable, and a click on the icon runs its getOnLongPress runnable. A
 * non-Button2 or invisible item hides the row and clears its click and touch listeners.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.Button2;

import util.log.UiUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class TextIconHolder extends BaseViewHolder {
    public final Context context;
    public final TextView titleText;
    public final ImageView iconView;
    public final View divider;

    public TextIconHolder(Context context, ViewGroup group, int layoutResId) {
        super(context, group, layoutResId);
        this.context = context;
        titleText = rootView.findViewById(ViewIds.tv_data);
        iconView = rootView.findViewById(ViewIds.iv_icon);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object object, int position) {
        Button2 button = object instanceof Button2 ? (Button2) object : null;
        if (button == null || !button.isVisible()) {
            titleText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnTouchListener(null);
            rootView.setClickable(false);
            return;
        }

        if (button.hasPosition()) {
            titleText.setText(button.getPosition());
        } else {
            titleText.setText(button.getTitle());
        }
        iconView.setImageResource(button.getIcon());
        // Selected items tint the icon from a theme colour state list; otherwise the tint is
        // cleared, so a reused row keeps no earlier item's tint.
        if (button.isSelected()) {
            ImageViewCompat.setImageTintList(iconView, UiUtils.getThemeColorStateList(context, ColorIds.settingCellTextColor));
        } else {
            ImageViewCompat.setImageTintList(iconView, null);
        }
        // The icon image is set even when the icon ends up hidden.
        iconView.setVisibility(button.isSelectable() ? View.VISIBLE : View.GONE);
        titleText.setVisibility(View.VISIBLE);
        Runnable onTap = button.getOnTap();
        // Each listener is replaced or cleared on every bind, so a reused row does not keep an
        // earlier item's runnable.
        if (onTap != null) {
            rootView.setOnClickListener(v -> onTap.run());
        } else {
            rootView.setOnClickListener(null);
        }
        Runnable onLongPress = button.getOnLongPress();
        // getOnLongPress is wired to an ordinary click on the icon, not to a long click.
        if (onLongPress != null) {
            iconView.setOnClickListener(v -> onLongPress.run());
        } else {
            iconView.setOnClickListener(null);
        }
        // Divider hidden only for the last row; with no parent adapter count is -1 and it shows.
        int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(count > 0 && position == count - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates TextIconHolders with the text-and-icon layout.
     */
    public static class TextIconHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;

        public TextIconHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public TextIconHolder createViewHolder(ViewGroup group) {
            return new TextIconHolder(context, group, LayoutIds.view_holder_text_icon);
        }
    }
}
