package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of Artist items.
 */
public class Artists extends PagedList<Artist> {
}
