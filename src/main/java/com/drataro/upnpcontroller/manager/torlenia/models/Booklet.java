package com.drataro.upnpcontroller.manager.torlenia.models;

/**
 * The "booklet" object of a node; no field of it is read.
 */
public class Booklet {
}
