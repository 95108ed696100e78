/*
 * Replaces the playlist delete confirmation so that, when a Google account is stored in the Lumin
 * config, the message also carries a Google Drive warning. A non-null index opens at most one
 * dialog, and null closes it.
 */
package com.velvenia.lumincontroller.view.playlist;

import app.ConfigManager;
import app.resource.ColorIds;
import app.resource.StringResources;
import util.log.UiUtils;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.velvenia.lumincontroller.manager.LuminAppConfig;
import com.drataro.upnpcontroller.view.playlist.PlaylistEditDialog;

import app.settings2.AppSettings;

public class LuminPlaylistLoadDialog extends PlaylistEditDialog {

    @Override
    public void showDeleteConfirmPopUp (Integer showIndex) {

        if(showIndex != null){

            Context context = getContext();

            // At most one confirmation is open at a time. A null context means the fragment is
            // detached, so nothing is shown.
            if (deleteConfirmDialog != null || context == null)
                return;

            int resourceId = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, resourceId);
            String warning = String.format(getString(StringResources.are_you_sure_you_want_to_permenantly_delete_s_q), vmLoad.getPlaylistName(showIndex));

            AppSettings appSetting = ConfigManager.getInstance().getAppConfig();

            // The warning is added only when the app config is a LuminAppConfig holding a
            // non-empty Google account.
            if(appSetting instanceof LuminAppConfig && !TextUtils.isEmpty(((LuminAppConfig) appSetting).getGoogleAccount())){
                warning = warning + "\n\n" + getString(StringResources.google_drive_delete_warning);
            }

            dialogBuilder.setMessage(warning);
            dialogBuilder.setPositiveButton(StringResources.yes, (dialog, id) -> {

                vmLoad.requestDelete(showIndex);
            });

            dialogBuilder.setNegativeButton(StringResources.cancel, null);

            deleteConfirmDialog = dialogBuilder.create();
            // Dismissing by any button clears the field and posts null to pendingEditIndex, so a
            // new index can open the next dialog.
            deleteConfirmDialog.setOnDismissListener(dialog -> {
                deleteConfirmDialog = null;
                vmLoad.pendingEditIndex.postValue(null);
            });

            deleteConfirmDialog.show();

        }else if (deleteConfirmDialog != null){
            deleteConfirmDialog.dismiss();
        }
    }
}
