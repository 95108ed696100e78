package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of AlbumModel items.
 */
public class AlbumItems extends PagedList<AlbumModel> {
}
