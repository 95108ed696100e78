package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of Playlist items.
 */
public class Playlists extends PagedList<Playlist> {
}
