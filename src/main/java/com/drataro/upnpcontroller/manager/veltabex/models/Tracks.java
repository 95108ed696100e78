package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * A page of Track items.
 */
public class Tracks extends PagedList<Track> {
}
