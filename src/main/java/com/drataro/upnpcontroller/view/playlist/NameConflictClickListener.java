/*
 * Positive-button handler for the duplicate-name prompt: on click it asks the owning dialog's view
 * model to create the playlist under the name stored at construction.
 */
package com.drataro.upnpcontroller.view.playlist;

import android.content.DialogInterface;

public class NameConflictClickListener implements DialogInterface.OnClickListener{
    public final PlaylistSaveDialog dialog;
    public final String name;

    public NameConflictClickListener(PlaylistSaveDialog dialog, String name) {
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaylistSaveDialog.getViewModel(this.dialog).createPlaylist(name);
    }
}
