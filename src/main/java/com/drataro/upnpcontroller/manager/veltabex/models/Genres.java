package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * A page of Genre items.
 */
public class Genres extends PagedList<Genre> {
}
