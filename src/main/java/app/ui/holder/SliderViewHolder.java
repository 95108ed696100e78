/*
 * Binds a ProgressBar2 setting to two stacked SeekBars: a top bar the user drags and a disabled
 * background bar that draws the value relative to zero. setItem copies min, max and the value into
 * both bars. While the user drags, a change listener keeps the labels, the background bar and the
 * progress field in step. The ProgressBar2 callbacks run in this order: the spec callback with
 * true at touch start, the secondary listener on each move during the touch, then the primary
 * listener with the final value and the spec callback with false on release.
 */
package app.ui.holder;

import app.model.BooleanCallback;
import app.model.ValueListener;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings.model.ProgressBar2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.SortableAdapter;

public class SliderViewHolder extends BaseViewHolder {

    public final Context context;
    public final SeekBar seekBar;
    public final SeekBar backgroundSeekBar;
    public final TextView textView;
    public final TextView topTextView;
    public final View dividerView;
    /**
     * Incremented on each setItem; every seek listener compares it with the id it captured, so a
     * listener left from an earlier bind does nothing.
     */
    public int bindCount;
    /**
     * Position being dragged, or -1; the secondary listener fires only while this equals position.
     */
    public int trackingPosition = -1;
    /**
     * Latest value in setting units rather than bar units, that is bar progress plus min.
     */
    public int progress;
    public int position;

    public SliderViewHolder(Context context, ViewGroup parent, int layoutRes) {
        super(context, parent, layoutRes);

        this.context = context;

        this.seekBar = rootView.findViewById(ViewIds.sb_data);
        this.backgroundSeekBar = rootView.findViewById(ViewIds.sb_data_background);

        this.textView = rootView.findViewById(ViewIds.tv_data);
        this.topTextView = rootView.findViewById(ViewIds.tv_data_top);
        this.dividerView = rootView.findViewById((ViewIds.v_divider));
    }

    /**
     * Maps a value onto a bar covering min to max so that the filled part starts at zero when the
     * range crosses zero. Primary and secondary progress trade roles depending on which side of
     * zero the value lies.
     */
    public final void updateSeekBar(SeekBar seekBar, int progress, int max, int min) {
        if (seekBar == null)
            return;

        // An empty or inverted range shows an empty bar out of 100 instead of using a zero or
        // negative max.
        if (max <= min) {
            seekBar.setMax(100);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            return;
        }

        seekBar.setMax(max - min);

        // Clamps into min to max, then shifts to bar units: with min -10 and max 10, the value 5
        // becomes 15 out of 20.
        progress = Math.min(Math.max(min, progress), max) - min;
        // When the range crosses zero and the value is above it, the zero point (-min) becomes
        // secondary and the value primary. In the example, secondary is 10 and progress is 15.
        if (max >= 0 && min <= 0 && progress > -min) {
            seekBar.setSecondaryProgress(-min);
            seekBar.setProgress(progress);
        } else {
            // At or below zero the roles swap: the value -5 becomes 5, giving progress 10 (the
            // zero point) and secondary 5.
            if (max >= 0 && min <= 0) {
                seekBar.setProgress(-min);
                seekBar.setSecondaryProgress(progress);
            } else {
                // A range entirely on one side of zero fills from the start with no secondary
                // part: for 20 to 80 with value 50, progress is 30.
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void setItem(Object entry, int position) {
        this.position = position;
        final int bindId = ++this.bindCount;
        if (entry instanceof ProgressBar2) {
            final ProgressBar2 progressBar = (ProgressBar2) entry;
            final int min = progressBar.getMin();
            final int max = progressBar.getMax();
            int progress = progressBar.getValue();
            final boolean isEnabled = progressBar.isShowProgress();
            final String progressLabel = progressBar.formatProgress(progress);
            this.progress = progress;

            this.textView.setText(progressLabel);
            this.topTextView.setText(progressLabel);
            // The background bar never takes input; it only mirrors the value.
            this.backgroundSeekBar.setEnabled(false);
            this.updateSeekBar(this.backgroundSeekBar, progress, max, min);

            // The top bar is set directly, with max at least 1 so that an empty range still gives
            // a valid bar. It is disabled when max is not above min or when progress display is
            // off.
            this.seekBar.setMax(Math.max(1, max - min));
            this.seekBar.setProgress(Math.max(0, progress - min));
            this.seekBar.setEnabled(isEnabled && max > min);

            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves for the current bind and position count; changes made in
                    // code and stale listeners are ignored.
                    if (fromUser && position == SliderViewHolder.this.position && bindId == SliderViewHolder.this.bindCount) {
                        ValueListener listener = progressBar.getSecondary();
                        SliderViewHolder.this.progress = progress + min;
                        updateSeekBar(backgroundSeekBar, SliderViewHolder.this.progress, max, min);
                        // The secondary listener receives live values only during a touch that
                        // started on this row.
                        if (listener != null && trackingPosition == SliderViewHolder.this.position) {
                            listener.onValue(SliderViewHolder.this.progress);
                        }

                        SliderViewHolder.this.textView.setText(progressBar.formatProgress(SliderViewHolder.this.progress));
                        SliderViewHolder.this.topTextView.setText(progressBar.formatProgress(SliderViewHolder.this.progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (position == SliderViewHolder.this.position && bindId == SliderViewHolder.this.bindCount) {
                        // Marks the drag so that onProgressChanged may notify the secondary
                        // listener.
                        SliderViewHolder.this.trackingPosition = SliderViewHolder.this.position;

                        BooleanCallback callback = progressBar.getSpec();
                        if (callback != null)
                            callback.onResult(true);
                    }

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (position == SliderViewHolder.this.position && bindId == SliderViewHolder.this.bindCount) {
                        // The drag ends here, and the primary listener receives the last value
                        // once.
                        SliderViewHolder.this.trackingPosition = -1;

                        ValueListener listener = progressBar.getPrimary();
                        if (listener != null)
                            listener.onValue(SliderViewHolder.this.progress);

                        BooleanCallback callback = progressBar.getSpec();
                        if (callback != null)
                            callback.onResult(false);
                    }

                }
            });

            this.seekBar.setVisibility(View.VISIBLE);
            this.backgroundSeekBar.setVisibility(View.VISIBLE);
            // Only one of the two labels is shown, chosen by the bar's progress position.
            if (progressBar.getProgressPosition() == ProgressBar2.ProgressPosition.SHOW_PROGRESS_ON_TOP) {
                this.topTextView.setVisibility(View.VISIBLE);
                this.textView.setVisibility(View.GONE);
            } else {
                this.textView.setVisibility(View.VISIBLE);
                this.topTextView.setVisibility(View.GONE);
            }

            // The divider is hidden only on the last row and stays visible when there is no parent
            // adapter (count -1).
            int count = this.parentAdapter != null? this.parentAdapter.getItemCount() : -1;
            this.dividerView.setVisibility(count <= 0 || position != count-1 ? View.VISIBLE : View.GONE);
        } else {
            // Other entry types hide every part. The old seek listener stays attached, but its
            // bindId no longer matches, so it does nothing.
            this.seekBar.setVisibility(View.GONE);
            this.backgroundSeekBar.setVisibility(View.GONE);
            this.textView.setVisibility(View.GONE);
            this.topTextView.setVisibility(View.GONE);
            this.dividerView.setVisibility(View.GONE);
        }
    }


    /**
     * Creates slider rows with the two-side slider layout.
     */
    public static class Factory implements SortableAdapter.ViewHolderFactory<SliderViewHolder> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public SliderViewHolder createViewHolder(ViewGroup parent) {
            return new SliderViewHolder(this.context, parent, LayoutIds.view_holder_two_side_slider_bar);
        }
    }

}
