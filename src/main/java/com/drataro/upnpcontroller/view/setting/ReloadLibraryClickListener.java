/*
 * Positive-button handler for the reload-library dialog: a tap asks the view model of the owning
 * observer's fragment to reload the library, and does nothing else.
 */
package com.drataro.upnpcontroller.view.setting;

import android.content.DialogInterface;

public class ReloadLibraryClickListener implements DialogInterface.OnClickListener {
    final public ReloadLibraryObserver observer;

    public ReloadLibraryClickListener(ReloadLibraryObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        observer.fragment.viewModel.reloadLibrary();
    }
}
