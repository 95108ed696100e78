package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of Video items.
 */
public class Videos extends PagedList<Video> {
}
