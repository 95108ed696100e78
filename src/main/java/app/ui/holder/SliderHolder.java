/*
 * Binds a seek-bar row to a ProgressBar2 item, mapping the item's min..max range onto the bar's
 * 0-based progress and showing the formatted value above or beside the bar. A drag reports through
 * three hooks of the item: getSpec's callback gets true at touch start and false at the end,
 * getSecondary gets each value during the drag, and getPrimary gets the final value on release.
 * Listeners capture the bound position and a binding token and act only while both match the
 * holder.
 */
package app.ui.holder;

import app.model.BooleanCallback;
import app.model.ValueListener;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.ProgressBar2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import util.log.UiUtils;

public class SliderHolder extends BaseViewHolder {
    public final Context context;
    public final SeekBar seekBar;
    public final TextView valueText;
    public final TextView topValueText;
    public final View divider;
    /**
     * Adapter position of the current binding, read by the listeners through getPosition.
     */
    public int position;
    /**
     * Latest value in item units, set at bind and by each user move, then passed to the primary
     * listener on release.
     */
    public int currentValue;
    public int bindToken;
    /**
     * Holds the holder's position while a drag is under way and -1 otherwise; secondary updates
     * pass only while it equals the position.
     */
    public int pendingValue = -1;

    public SliderHolder(Context context, ViewGroup group, int layoutResId) {
        super(context, group, layoutResId);
        this.context = context;
        seekBar = rootView.findViewById(ViewIds.sb_data);
        valueText = rootView.findViewById(ViewIds.tv_data);
        topValueText = rootView.findViewById(ViewIds.tv_data_top);
        divider = rootView.findViewById(ViewIds.v_divider);
    }

    @Override
    public void setItem(Object object, int position) {
        this.position = position;
        // Listeners of an older binding check this token and ignore their events
        final int token = ++bindToken;
        // Non-ProgressBar2 items hide every view; the token has already changed, so older
        // listeners ignore later events.
        if (!(object instanceof ProgressBar2)) {
            seekBar.setVisibility(View.GONE);
            valueText.setVisibility(View.GONE);
            topValueText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        ProgressBar2 model = (ProgressBar2) object;
        final int minValue = model.getMin();
        final int maxValue = model.getMax();
        final int currentValue = model.getValue();
        final boolean valid = model.isShowProgress();
        String valueString = model.formatProgress(currentValue);
        this.currentValue = currentValue;
        valueText.setText(valueString);
        topValueText.setText(valueString);
        // With a valid range, the drawable comes from a getStart theme attribute resolved to a
        // resource, or else from getEnd. If neither gives a non-negative id, the bar keeps its
        // current drawable.
        if (model.isRangeValid()) {
            seekBar.setAlpha(1.0f);
            int progressResId = -1;
            int startResId = model.getStart(valid);
            if (startResId >= 0) {
                progressResId = UiUtils.getThemeResourceId(context, startResId);
            }

            if (progressResId < 0) {
                progressResId = model.getEnd(valid);
            }

            Drawable drawable = progressResId >= 0 ? ResourcesCompat.getDrawable(context.getResources(), progressResId, context.getTheme()) : null;
            if (drawable != null) {
                seekBar.setProgressDrawable(drawable);
            }
        } else {
            // An invalid range dims the bar to 30% when isShowProgress is false and keeps full
            // opacity otherwise.
            if (!valid) {
                seekBar.setAlpha(0.3f);
            } else {
                seekBar.setAlpha(1.0f);
            }
        }

        // Progress is offset by minValue: min 10, max 60 and value 35 give max 50 and progress 25.
        // A value below min clamps to 0, and max equal to min gives max 1 with the bar disabled.
        seekBar.setMax(Math.max(1, maxValue - minValue));
        seekBar.setProgress(Math.max(0, currentValue - minValue));
        seekBar.setEnabled(valid && maxValue > minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves count, so setProgress during binding triggers no callbacks;
                // progress 30 with min 10 reports 40.
                if (fromUser && getPosition(SliderHolder.this) == position && getBindToken(SliderHolder.this) == token) {
                    ValueListener secondary = model.getSecondary();
                    int value = progress + minValue;
                    SliderHolder.this.currentValue = value;
                    // Secondary gets live values only during a drag started through this holder's
                    // onStartTrackingTouch.
                    if (secondary != null && getPendingValue(SliderHolder.this) == getPosition(SliderHolder.this)) {
                        secondary.onValue(value);
                    }
                    getValueText(SliderHolder.this).setText(model.formatProgress(value));
                    getTopValueText(SliderHolder.this).setText(model.formatProgress(value));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (getPosition(SliderHolder.this) == position && getBindToken(SliderHolder.this) == token) {
                    pendingValue = getPosition(SliderHolder.this);
                    BooleanCallback booleanCallback = model.getSpec();
                    if (booleanCallback != null) {
                        booleanCallback.onResult(true);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (getPosition(SliderHolder.this) == position && getBindToken(SliderHolder.this) == token) {
                    // pendingValue is cleared before the callbacks, so no further secondary
                    // updates pass; then primary gets the last value and the spec callback gets
                    // false.
                    pendingValue = -1;
                    ValueListener primary = model.getPrimary();
                    if (primary != null) {
                        primary.onValue(getCurrentValue(SliderHolder.this));
                    }
                    BooleanCallback booleanCallback = model.getSpec();
                    if (booleanCallback != null) {
                        booleanCallback.onResult(false);
                    }
                }

            }
        });
        seekBar.setVisibility(View.VISIBLE);
        if (model.getProgressPosition() == ProgressBar2.ProgressPosition.SHOW_PROGRESS_ON_TOP) {
            topValueText.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.GONE);
        } else {
            valueText.setVisibility(View.VISIBLE);
            topValueText.setVisibility(View.GONE);
        }

        int count = parentAdapter != null ? parentAdapter.getItemCount() : -1;
        divider.setVisibility(count > 0 && position == count - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Static accessors let the anonymous listener read the holder's current state; the setters
     * write a field and return the value written.
     */
    public static int getPosition(SliderHolder holder) {
        return holder.position;
    }

    public static int getBindToken(SliderHolder holder) {
        return holder.bindToken;
    }

    public static int getPendingValue(SliderHolder holder) {
        return holder.pendingValue;
    }

    public static int setPendingValue(SliderHolder holder, int value) {
        holder.pendingValue = value;
        return value;
    }

    public static int getCurrentValue(SliderHolder holder) {
        return holder.currentValue;
    }

    public static int setCurrentValue(SliderHolder holder, int value) {
        holder.currentValue = value;
        return value;
    }

    public static TextView getValueText(SliderHolder holder) {
        return holder.valueText;
    }

    public static TextView getTopValueText(SliderHolder holder) {
        return holder.topValueText;
    }

    /**
     * Creates SliderHolders with the slider layout.
     */
    public static class SliderHolderFactory implements SortableAdapter.ViewHolderFactory {
        public final Context context;

        public SliderHolderFactory(Context context) {
            this.context = context;
        }

        @Override
        public SliderHolder createViewHolder(ViewGroup group) {
            return new SliderHolder(context, group, LayoutIds.view_holder_slider_bar);
        }
    }
}
