package com.drataro.upnpcontroller.manager.torlenia.models;

/**
 * One entry of a listing, with the same fields as a response node.
 */
public class Entry extends TorleniaDataModel {
}
