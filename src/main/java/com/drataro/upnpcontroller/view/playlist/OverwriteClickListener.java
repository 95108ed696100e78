/*
 * Positive-button handler for the overwrite confirmation: on click it calls createPlaylist on the
 * owning dialog's view model with the name captured when the prompt was built.
 */
package com.drataro.upnpcontroller.view.playlist;

import android.content.DialogInterface;

public class OverwriteClickListener implements DialogInterface.OnClickListener{
    public final PlaylistSaveDialog dialog;
    public final String name;

    public OverwriteClickListener(PlaylistSaveDialog dialog, String name) {
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaylistSaveDialog.getViewModel(this.dialog).createPlaylist(name);
    }
}
