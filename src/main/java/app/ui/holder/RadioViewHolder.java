/*
 * Draws one option inside a radio group row and reports taps and presses to a Listener, which owns
 * the selected index, the item count, the text size and the highlight flag. bindText reads those
 * values on each bind to colour the selected option and hide the last divider, then installs click
 * and touch handlers tied to that bind. The touch handler lets the listener refuse a press, so a
 * group can stop other options from being pressed while one is held.
 */
package app.ui.holder;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import util.log.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class RadioViewHolder extends BaseViewHolder {
    public final Context context;
    public final View dividerView;
    public final TextView textView;
    public final Listener listener;
    /**
     * Bumped on every bind; a click handler acts only if the token it captured is still the
     * latest.
     */
    public int clickToken;

    public RadioViewHolder(Context context, Listener listener, ViewGroup parent, int layoutRes) {
        super(context, parent, layoutRes);

        this.context = context;
        this.listener = listener;
        this.dividerView = rootView.findViewById(ViewIds.v_divider);
        this.textView = rootView.findViewById(ViewIds.tv_data);
    }

    public void bindText(String title, int position) {
        this.textView.setText(title);

        final int token = ++this.clickToken;
        // Without a listener only the text changes; styling and handlers stay as they were.
        if (this.listener != null) {

            // An AutoResizeTextView treats the size as an upper bound; a plain TextView gets it as
            // a fixed pixel size.
            if (this.textView instanceof AutoResizeTextView)
                ((AutoResizeTextView) this.textView).setMaxTextSizePx(this.listener.getTextSize());
            else
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.listener.getTextSize());
            if (position == this.listener.getSelectedIndex()) {
                // The selected option is highlighted only when the listener says so; otherwise it
                // looks the same as the others.
                if (this.listener.isHighlighted()) {
                    this.textView.setTextColor(UiUtils.getThemeColorStateList(this.context, ColorIds.settingRadioTextFontColor));
                    this.textView.setBackgroundColor(UiUtils.getThemeInt(this.context, ColorIds.settingSelectedCellColor));
                } else {
                    this.textView.setTextColor(UiUtils.getThemeColorStateList(this.context, ColorIds.radioCellTextColor));
                    this.textView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                this.textView.setTextColor(UiUtils.getThemeColorStateList(this.context, ColorIds.radioCellTextColor));
                this.textView.setBackgroundColor(Color.TRANSPARENT);
            }


            this.rootView.setOnClickListener((view) -> {
                if (token == this.clickToken)
                    this.listener.onItemClick(position);
            });

            this.rootView.setOnTouchListener((view, motionEvent) -> {
                // Returning true on ACTION_DOWN consumes the press so no click follows. That
                // happens when the listener refuses the press; when it accepts, false is returned
                // and normal click handling goes on.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    return !this.listener.onItemPress(position);
                else if (MotionEvent.ACTION_UP == motionEvent.getAction() ||
                        MotionEvent.ACTION_CANCEL == motionEvent.getAction() ||
                        4 == motionEvent.getAction())
                    this.listener.onItemRelease(position);
                // All other events are left unconsumed, so the view's own handling still runs.
                return false;
            });

            // Hides the divider on the last option: with 3 options, only position 2 has none.
            this.dividerView.setVisibility(position == this.listener.getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setItem(Object item, int position) {
        // Items must be Strings, because any other type makes this cast throw.
        bindText((String) item, position);

    }

    /**
     * onItemPress returns whether a press may start. onItemRelease is called on up, on cancel and
     * on one further action code.
     */
    public interface Listener {
        boolean isHighlighted();

        float getTextSize();

        int getItemCount();

        int getSelectedIndex();

        void onItemClick(int position);

        boolean onItemPress(int position);

        void onItemRelease(int position);
    }

    /**
     * Gives one listener to every option of a group.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<RadioViewHolder> {
        public final Context context;
        public final Listener listener;

        public Factory(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public RadioViewHolder createViewHolder(ViewGroup parent) {
            return new RadioViewHolder(this.context, this.listener, parent, LayoutIds.view_holder_radio_item);
        }
    }
}
