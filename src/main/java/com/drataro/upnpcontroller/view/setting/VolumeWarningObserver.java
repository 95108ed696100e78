package com.drataro.upnpcontroller.view.setting;

import app.resource.ColorIds;
import app.resource.StringResources;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import util.log.UiUtils;

/**
 * 音量警告觀察者類別，用於監控並管理音量警告對話框的顯示與隱藏狀態。<br>
 * Observer class that monitors and manages the volume warning dialog visibility state.
 */
public class VolumeWarningObserver implements Observer<Boolean> {

    /**
     * SettingFragment 實例引用 / Reference to the SettingFragment instance<br>
     */
    private final SettingFragment fragment;

    /**
     * 建構子，初始化音量警告觀察者並關聯SettingFragment實例<br>
     * Constructor that initializes the volume warning observer and associates it with the SettingFragment instance.
     *
     * @param fragment SettingFragment實例 / SettingFragment instance<br>
     */
    public VolumeWarningObserver(@NonNull final SettingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 更新警告對話框的顯示狀態<br>
     * Updates the display state of the warning dialog.
     *
     * @param show 是否顯示警告對話框 / Whether to show the warning dialog<br>
     */
    public void updateWarningDialog(@Nullable final Boolean show) {
        final Context context = fragment.getContext();
        if (context != null) {
            // Reference comparison with Boolean.TRUE: an autoboxed true and Boolean.valueOf(true)
            // are that same instance. False and null both take the dismiss branch.
            if (Boolean.TRUE == show) {
                // Only one dialog at a time; a repeated true while it is showing is ignored.
                if (fragment.warningDialog == null) {
                    @StyleRes final int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                    builder.setTitle(StringResources.warning);
                    builder.setMessage(StringResources.disable_volume_control_warning);
                    // Not cancelable, so only the OK button or a dismiss from code closes it.
                    builder.setCancelable(false);
                    // And add button
                    builder.setPositiveButton(StringResources.ok, null);
                    fragment.warningDialog = builder.create();
                    fragment.warningDialog.setOnDismissListener(given -> {
                        fragment.warningDialog = null;
                        // Clearing the field allows the next warning. Posting null consumes the
                        // event so it isn't replayed on resume, and that null returns to
                        // onChanged, which finds no dialog.
                        fragment.viewModel.volumeReset.postValue(null);
                    });
                    fragment.warningDialog.show();
                }
            } else {
                if (null != fragment.warningDialog) {
                    // dismiss runs the listener above, which clears the field and resets
                    // volumeReset.
                    fragment.warningDialog.dismiss();
                }
            }
        }
    }

    /**
     * 當音量警告狀態發生變化時被調用<br>
     * Called when the volume warning state changes.
     *
     * @param show 是否顯示警告對話框 / Whether to show the warning dialog<br>
     */
    @Override
    public void onChanged(@Nullable final Boolean show) {
        updateWarningDialog(show);
    }
}
