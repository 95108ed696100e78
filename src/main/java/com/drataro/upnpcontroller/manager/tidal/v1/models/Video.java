/*
 * Declares no fields, so Gson decoding into it ignores every JSON key.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

public class Video {
}
