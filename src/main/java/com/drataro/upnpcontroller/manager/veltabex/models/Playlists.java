package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * A page of Playlist items.
 */
public class Playlists extends PagedList<Playlist> {
}
