/*
 * Shows a single OK-only warning about an invalid port input when the observed value is true, and
 * dismisses it otherwise. The open dialog is kept in the fragment's invalidPortDialog field, which
 * also serves as the "already showing" flag. Closing it by any route clears that field, posts null
 * back to the view model's invalidPortEvent, and calls updatePortItem to reset the port row to the
 * view model's port.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.ColorIds;
import app.resource.StringResources;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import util.log.UiUtils;

public class InvalidPortObserver implements Observer<Boolean> {
    final public ServerSettingFragment fragment;
    public InvalidPortObserver(ServerSettingFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onChanged(Boolean invalid) {
        // Null and false both take the dismiss path.
        showInvalidPortDialog(invalid == Boolean.TRUE);
    }

    private void showInvalidPortDialog(boolean show) {
        Context context = fragment.getContext();
        // Without an attached context, neither showing nor dismissing happens.
        if (context == null) return;
        if (show) {
            // A repeated true while the dialog is open does not add a second dialog.
            if (fragment.invalidPortDialog == null) {
                final int themeId = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
                builder.setMessage(StringResources.invalid_input_port);
                builder.setPositiveButton(StringResources.ok, null);
                fragment.invalidPortDialog = builder.create();
                fragment.invalidPortDialog.setOnDismissListener(dialog -> {
                    fragment.invalidPortDialog = null;
                    fragment.viewModel.invalidPortEvent.postValue(null);
                    //restore invalid port value to previous valid value
                    fragment.updatePortItem();
                });
                fragment.invalidPortDialog.show();
            }
        } else {
            if (fragment.invalidPortDialog != null) fragment.invalidPortDialog.dismiss();
        }
    }
}
