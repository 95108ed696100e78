/*
 * Binds a list row showing one string, with optional selection colouring and a press overlay, all
 * driven by one listener object. The factory gives the same OnItemClickListener to every holder.
 * bindText checks at runtime whether that object also implements SelectionChecker or
 * TouchActionListener and turns those features on only then. The divider hides on the last row by
 * asking the parent adapter for its item count.
 */
package app.playlist;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import util.log.UiUtils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class StringViewHolder extends BaseViewHolder {

    public final Context context;
    public final OnItemClickListener listener;
    public final TextView textView;
    public final View divider;
    public final View cover;

    public StringViewHolder(Context context, OnItemClickListener listener, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        this.context = context;
        this.listener = listener;

        textView = rootView.findViewById(ViewIds.tv_data);
        divider = rootView.findViewById(ViewIds.v_divider);
        cover = rootView.findViewById(ViewIds.v_cover);
    }

    public void bindText(String data, int position) {
        textView.setText(data);
        rootView.setOnClickListener(v -> {
            // The listener is null-checked at click time, so a holder without one ignores taps.
            if (listener != null) listener.onItemClick(data, position);
        });
        // The background switches between selected and normal cell colours. The text colour
        // changes only if the theme flag allows highlight text; otherwise it is left as it was.
        if (listener instanceof SelectionChecker) {
            SelectionChecker checker = (SelectionChecker) listener;
            boolean selected = checker.isSelected(data, position);
            textView.setBackgroundResource(UiUtils.getThemeResourceId(context, selected ? ColorIds.selectedCellColor : ColorIds.itemCellColorBk));
            if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                textView.setTextColor(UiUtils.getThemeColorStateList(context, selected ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor));
            }
        }
        if (listener instanceof TouchActionListener) {
            TouchActionListener touchListener = (TouchActionListener) listener;
            rootView.setOnTouchListener((v, event) -> {
                // If isPressed is true, the overlay appears and false lets the click proceed.
                // Otherwise the overlay hides and true consumes the down event, so the view's own
                // click handling never starts for this gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchListener.isPressed(position)) {
                        cover.setVisibility(View.VISIBLE);
                        return false;
                    }
                    cover.setVisibility(View.GONE);
                    return true;
                }
                // Up, cancel and outside all release the row and hide the overlay.
                if (MotionEvent.ACTION_UP == event.getAction()
                        || MotionEvent.ACTION_CANCEL == event.getAction()
                        || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    touchListener.release(position);
                    cover.setVisibility(View.GONE);
                    return false;
                }
                return false;
            });
        }
        // With no adapter the count is -1, and an empty adapter gives 0; either way the divider
        // stays visible. Otherwise it hides only on the last position, e.g. a count of 5 hides it
        // at position 4.
        int totalCount = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(((totalCount > 0) && (position == --totalCount)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setItem(Object data, int position) {
        bindText((String) data, position);
    }

    public static class StringViewHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;
        public final OnItemClickListener listener;

        public StringViewHolderFactory(Context context, OnItemClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public StringViewHolder createViewHolder(ViewGroup parent) {
            return new StringViewHolder(context, listener, parent, LayoutIds.view_holder_string);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String data, int position);
    }

    public interface SelectionChecker {
        boolean isSelected(String data, int position);
    }

    public interface TouchActionListener {
        boolean isPressed(int position);

        void release(int position);
    }
}
