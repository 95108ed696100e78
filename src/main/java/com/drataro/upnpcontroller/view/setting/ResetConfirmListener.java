/*
 * Handles the Yes button of the factory-reset dialog: it reaches the fragment's view model through
 * the observer and calls restartRenderer, ignoring the dialog and button arguments.
 */
package com.drataro.upnpcontroller.view.setting;

import android.content.DialogInterface;

public class ResetConfirmListener implements DialogInterface.OnClickListener {
    public final FactoryResetObserver observer;

    public ResetConfirmListener(FactoryResetObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        observer.fragment.viewModel.restartRenderer();
    }
}
