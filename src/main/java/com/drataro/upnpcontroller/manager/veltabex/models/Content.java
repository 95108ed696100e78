package com.drataro.upnpcontroller.manager.veltabex.models;

/**
 * Common base of Album, Artist and Track, the content types an Item holds. It maps no fields itself.
 */
public class Content {
}
