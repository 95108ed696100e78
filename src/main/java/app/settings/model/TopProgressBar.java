package app.settings.model;

import app.model.IntBuilder;

/**
 * Progress bar that shows its progress on top.
 */
public class TopProgressBar extends ProgressBar2 {

    public TopProgressBar(int min, int max, IntBuilder valueSource, LabelFormatter formatter) {
        super(min, max, valueSource, formatter);
        // Replaces the right-hand position that the superclass constructor set.
        setProgressPosition(ProgressPosition.SHOW_PROGRESS_ON_TOP);
    }
}
