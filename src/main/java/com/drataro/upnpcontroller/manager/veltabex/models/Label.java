package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * The "label" object of an album; no field of it is read.
 */
public class Label {
}
