package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * A page of Album items.
 */
public class Albums extends PagedList<Album> {
}
