/*
 * Drives the factory-reset confirmation dialog from a Boolean LiveData: TRUE opens a single dialog
 * kept in the fragment's resetDialog, and any other value closes it. The dismiss listener clears
 * that field and posts null, so each way of closing the dialog returns the state to idle.
 */
package com.drataro.upnpcontroller.view.setting;

import app.resource.ColorIds;
import app.resource.StringResources;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import util.log.UiUtils;

public class FactoryResetObserver implements Observer<Boolean> {
    public final AboutFragment fragment;

    public FactoryResetObserver(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean show) {
        showResetDialog(show);
    }

    public void showResetDialog(Boolean show) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        // Compared by identity with Boolean.TRUE. Null, the value posted on dismiss, takes the
        // else branch; there resetDialog is already null, so nothing happens.
        if (show == Boolean.TRUE) {
            if (fragment.resetDialog == null) {
                int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                builder.setTitle(StringResources.warning);
                builder.setMessage(StringResources.reset_instruction);
                builder.setCancelable(true);
                builder.setNegativeButton(StringResources.no, null);
                builder.setPositiveButton(StringResources.yes, new ResetConfirmListener(this));
                fragment.resetDialog = builder.create();
                // Runs on Yes, on No and on cancel alike, because AlertDialog buttons dismiss the
                // dialog and the dialog is cancelable.
                fragment.resetDialog.setOnDismissListener(dialog -> {
                    fragment.resetDialog = null;
                    fragment.viewModel.currentRendererLive.postValue(null);
                });
                fragment.resetDialog.show();
            }
        } else {
            if (fragment.resetDialog != null) {
                fragment.resetDialog.dismiss();
            }
        }
    }
}
