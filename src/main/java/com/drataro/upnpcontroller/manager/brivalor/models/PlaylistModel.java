package com.drataro.upnpcontroller.manager.brivalor.models;

/**
 * A single playlist (GET/POST/PATCH of one playlist).
 */
public class PlaylistModel extends Playlist {
}
