package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of TrackModel items.
 */
public class TrackItems extends PagedList<TrackModel> {
}
