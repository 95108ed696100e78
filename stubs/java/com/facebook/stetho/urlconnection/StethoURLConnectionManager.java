package com.facebook.stetho.urlconnection;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for Stetho's HttpURLConnection reporter (com.facebook.stetho:stetho-urlconnection, which no
 * registry serves): debug builds call it around a connection; it reports nothing.
 */
public class StethoURLConnectionManager {
    public StethoURLConnectionManager(String friendlyName) {
    }

    public void preConnect(HttpURLConnection connection, Object requestEntity) {
    }

    public void postConnect() {
    }

    public void httpExchangeFailed(IOException ex) {
    }
}
