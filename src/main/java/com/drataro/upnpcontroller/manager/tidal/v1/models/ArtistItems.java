package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * A page of ArtistModel items.
 */
public class ArtistItems extends PagedList<ArtistModel> {
}
