/*
 * Positive-button handler for the replace confirmation, which asks the dialog's fragment-scoped
 * view model to clear and replace the queue.
 */
package app.browse;

import android.content.DialogInterface;

public class ReplaceClickListener implements DialogInterface.OnClickListener {
    public final BrowseItemDialog dialog;

    public ReplaceClickListener(BrowseItemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Goes through the static accessor and ignores both the clicked interface and the button
        // index.
        BrowseItemDialog.getViewModel(this.dialog).clearAndReplaceQueue();
    }
}
