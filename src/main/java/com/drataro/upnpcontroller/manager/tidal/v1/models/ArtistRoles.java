package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * One entry of an artist's "artistRoles" list; no field of it is read.
 */
public class ArtistRoles {
}
