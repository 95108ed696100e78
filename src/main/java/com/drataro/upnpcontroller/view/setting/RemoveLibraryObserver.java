/*
 * Shows a yes/no confirmation about removing the music library when the observed value is true,
 * and dismisses it otherwise. Yes runs RemoveLibraryClickListener, which clears the server through
 * the fragment's view model, and No only closes the dialog. The open dialog is kept in the
 * fragment's removeLibraryDialog field, which blocks a second copy, and dismissal clears that
 * field again.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.ColorIds;
import app.resource.StringResources;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import util.log.UiUtils;

public class RemoveLibraryObserver implements Observer<Boolean> {
    final public ServerSettingFragment fragment;
    public RemoveLibraryObserver(ServerSettingFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onChanged(Boolean event) {
        // Null and false both take the dismiss path.
        showRemoveLibraryDialog(event == Boolean.TRUE);
    }

    private void showRemoveLibraryDialog(boolean show) {
        Context context = fragment.getContext();
        if (context == null) return;
        if (show) {
            if (fragment.removeLibraryDialog == null) {
                final int themeId = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
                builder.setMessage(StringResources.remove_music_library_q);
                builder.setNegativeButton(StringResources.no, null);
                builder.setPositiveButton(StringResources.yes, new RemoveLibraryClickListener(this));
                fragment.removeLibraryDialog = builder.create();
                fragment.removeLibraryDialog.setOnDismissListener(dialog -> {
                    fragment.removeLibraryDialog = null;
                    // firmwareCheckEvent is the LiveData the fragment binds to this observer, so
                    // resetting it to null stops the stale true from reopening the dialog on the
                    // next resume.
                    fragment.viewModel.firmwareCheckEvent.postValue(null);
                });
                fragment.removeLibraryDialog.show();
            }
        } else {
            if (fragment.removeLibraryDialog != null) fragment.removeLibraryDialog.dismiss();
        }
    }
}
