package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * One entry of a release's "artists" list; no field of it is read.
 */
public class ArtistsItem {
}
