/*
 * Positive-button handler for the load confirmation built by PlaylistEditDialog; a click asks the
 * owner's vmLoad to play the playlist whose name was captured here.
 */
package com.drataro.upnpcontroller.view.playlist;

import android.content.DialogInterface;

public class ConfirmLoadClickListener implements DialogInterface.OnClickListener {
    private final String playlistName;
    private final PlaylistEditDialog owner;

    /**
     * The name is fixed when the confirmation is built, and the button index is not checked.
     */
    public ConfirmLoadClickListener(PlaylistEditDialog owner, String playlistName){
        this.owner = owner;
        this.playlistName = playlistName;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //replace the current playlist with the chosen one
        owner.vmLoad.playPlaylist(playlistName);

    }
}
