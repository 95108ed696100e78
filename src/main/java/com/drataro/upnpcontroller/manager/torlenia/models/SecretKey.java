package com.drataro.upnpcontroller.manager.torlenia.models;

/**
 * The three base64 parts of the client's signing key, held by the app's native library
 * (libupnpcontroller, loaded by MainActivity).
 */
public class SecretKey {
    public native String getNativeKey1();

    public native String getNativeKey2();

    public native String getNativeKey3();
}
