/*
 * Describes a bounded progress bar: a min and max, a source for the current value, an optional
 * label formatter, optional on and off start and end points, listeners and a flag or predicate
 * that controls whether progress is shown. The constructor marks all four points as unset with -1
 * and places the progress on the right.
 */
package app.settings.model;

import app.model.BooleanCallback;
import app.model.IntBuilder;
import app.model.ObjectBuilder;
import app.model.ValueListener;

public class ProgressBar2 {

    public static enum ProgressPosition {
        SHOW_PROGRESS_ON_RIGHT,
        SHOW_PROGRESS_ON_TOP;

        private ProgressPosition() {
        }

        /**
         * Returns a new array of both positions on each call.
         */
        public static ProgressPosition[] all() {
            return new ProgressPosition[]{SHOW_PROGRESS_ON_RIGHT, SHOW_PROGRESS_ON_TOP};
        }
    }

    public interface LabelFormatter {

        String format(int progress, ProgressBar2 progressBar);
    }

    public int endOff;
    public int endOn;
    public int startOff;
    public int startOn;

    public int max;
    public int min;

    public ValueListener primary;
    public ValueListener secondary;

    public LabelFormatter formatter;

    public ProgressPosition progressPosition;

    public ObjectBuilder enabledWhen;
    public BooleanCallback spec;
    public IntBuilder valueSource;
    public boolean showProgress;

    public String formatProgress(int value) {
        // Without a formatter the value is printed as a plain decimal number.
        return this.formatter != null ? this.formatter.format(value, this) : Integer.toString(value);
    }

    public boolean isShowProgress() {
        // A predicate takes precedence over the showProgress flag; only a result identical to
        // Boolean.TRUE shows progress.
        if (enabledWhen != null) {
            return enabledWhen.build() == Boolean.TRUE;
        } else {
            return showProgress;
        }
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public ProgressPosition getProgressPosition() {
        return this.progressPosition;
    }

    public int getValue() {
        // The value is clamped to [min, max]: with min 0 and max 100, a source value of 130 gives
        // 100 and -5 gives 0; with no source, min is returned.
        return valueSource != null ? Math.min(max, Math.max(min, valueSource.build())) : min;
    }

    public ValueListener getSecondary() {
        return secondary;
    }

    public int getStart(boolean enabled) {
        // Returns -1 unless both start points are set; otherwise the enabled state picks startOn
        // or startOff. getEnd follows the same rule for the end points.
        return ((startOn < 0) || (startOff < 0)
                ? -1
                : enabled
                ? startOn
                : startOff);
    }

    public int getEnd(boolean enabled) {
        return ((endOn < 0) || (endOff < 0)
                ? -1
                : enabled
                ? endOn
                : endOff);
    }

    public BooleanCallback getSpec() {
        return spec;
    }

    public ValueListener getPrimary() {
        return primary;
    }

    public boolean isRangeValid() {
        // With no predicate and showProgress true the range is reported as invalid, which is the
        // state a newly constructed bar is in.
        if ((null == enabledWhen) && showProgress) {
            return false;
        } else if ((startOn >= 0) && (startOff >= 0)) {
            return true;
        }
        // Otherwise the range is valid when both start points or both end points are non-negative.
        return (endOn >= 0) && (endOff >= 0);
    }

    public ProgressBar2 setEnabledWhen(ObjectBuilder predicate) {
        this.enabledWhen = predicate;
        return this;
    }

    public ProgressBar2 setProgressPosition(ProgressPosition position) {
        this.progressPosition = position;
        return this;
    }

    public ProgressBar2 setSecondary(ValueListener secondary) {
        this.secondary = secondary;
        return this;
    }

    public ProgressBar2 setSpec(BooleanCallback spec) {
        this.spec = spec;
        return this;
    }

    public ProgressBar2 setPrimary(ValueListener primary) {
        this.primary = primary;
        return this;
    }

    public ProgressBar2(int min, int max, IntBuilder valueSource) {
        this(min, max, valueSource, null);
    }

    public ProgressBar2(int min, int max, IntBuilder valueSource, LabelFormatter formatter) {
        this.progressPosition = ProgressPosition.SHOW_PROGRESS_ON_RIGHT;
        showProgress = true;
        // -1 marks each start and end point as unset for getStart, getEnd and isRangeValid.
        endOn = startOff = startOn = endOff = -1;
        this.min = min;
        this.max = max;
        this.valueSource = valueSource;
        this.formatter = formatter;
    }
}
