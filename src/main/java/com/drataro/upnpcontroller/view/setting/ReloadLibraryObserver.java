/*
 * Shows a yes/no confirmation about reloading the music library when the observed value is true,
 * and dismisses it otherwise. Yes runs ReloadLibraryClickListener, which reloads through the
 * fragment's view model, and No only closes the dialog. The open dialog is kept in the fragment's
 * reloadLibraryDialog field, which blocks a second copy, and dismissal clears that field and
 * resets rescanEvent.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.ColorIds;
import app.resource.StringResources;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import util.log.UiUtils;

public class ReloadLibraryObserver implements Observer<Boolean> {
    final public ServerSettingFragment fragment;
    public ReloadLibraryObserver(ServerSettingFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onChanged(Boolean event) {
        // Null and false both take the dismiss path.
        showReloadLibraryDialog(event == Boolean.TRUE);
    }

    private void showReloadLibraryDialog(boolean show) {
        Context context = fragment.getContext();
        if (context == null) return;
        if (show) {
            if (fragment.reloadLibraryDialog == null) {
                final int themeId = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
                builder.setMessage(StringResources.reload_music_library_q);
                builder.setNegativeButton(StringResources.no, null);
                builder.setPositiveButton(StringResources.yes, new ReloadLibraryClickListener(this));
                fragment.reloadLibraryDialog = builder.create();
                fragment.reloadLibraryDialog.setOnDismissListener(dialog -> {
                    fragment.reloadLibraryDialog = null;
                    // Posting null resets the event, so LiveData does not hand the stale true back
                    // on the next resume and reopen the dialog.
                    fragment.viewModel.rescanEvent.postValue(null);
                });
                fragment.reloadLibraryDialog.show();
            }
        } else {
            if (fragment.reloadLibraryDialog != null) fragment.reloadLibraryDialog.dismiss();
        }
    }
}
