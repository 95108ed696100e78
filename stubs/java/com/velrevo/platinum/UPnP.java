package com.velrevo.platinum;

/**
 * Stand-in for the UPnP stack class of the player's native library ("platinum-jni"), which is not
 * available. The stack's work (discovery, device state) is done behind the native methods of
 * com.velvenia.LuminController, so starting and stopping here has nothing of its own to do.
 */
public class UPnP {
    public UPnP() {
    }

    public void addCtrlPoint(long ctrlPoint) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void startNetwork() {
    }

    public void stopNetwork() {
    }
}
