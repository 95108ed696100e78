package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * A page of Artist items.
 */
public class Artists extends PagedList<Artist> {
}
