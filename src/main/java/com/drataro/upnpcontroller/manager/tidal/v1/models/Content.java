/*
 * Empty base type that Album, Artist and Playlist extend, so an Item can hold any of them as its
 * value.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

public class Content {
    public Content() {
    }
}
