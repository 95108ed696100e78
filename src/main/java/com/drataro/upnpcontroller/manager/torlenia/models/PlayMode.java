package com.drataro.upnpcontroller.manager.torlenia.models;

/**
 * The "playmode" object of a behaviour; no field of it is read.
 */
public class PlayMode {
}
