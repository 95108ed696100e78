/*
 * Positive-button handler for the remove-library dialog: a tap asks the view model of the owning
 * observer's fragment to clear the server, and does nothing else.
 */
package com.drataro.upnpcontroller.view.setting;

import android.content.DialogInterface;

public class RemoveLibraryClickListener implements DialogInterface.OnClickListener {
    final public RemoveLibraryObserver observer;

    public RemoveLibraryClickListener(RemoveLibraryObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        observer.fragment.viewModel.clearServer();
    }
}
