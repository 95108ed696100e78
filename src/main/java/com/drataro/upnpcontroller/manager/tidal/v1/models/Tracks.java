package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of Track items.
 */
public class Tracks extends PagedList<Track> {
}
