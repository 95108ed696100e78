package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of Album items.
 */
public class Albums extends PagedList<Album> {
}
