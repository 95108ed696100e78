package com.drataro.upnpcontroller.manager.tidal.v1.models;

/**
 * The "creator" object of a playlist; no field of it is read.
 */
public class People {
}
