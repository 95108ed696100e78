package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * The "graphics" object of a dynamic list; no field of it is read.
 */
public class Graphic {
}
