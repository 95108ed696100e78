package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of PlaylistModel items.
 */
public class PlaylistItems extends PagedList<PlaylistModel> {
}
