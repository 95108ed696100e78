/*
 * Maps a JSON body whose error key holds the error details; getError returns null when that key is
 * absent.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import com.google.gson.annotations.SerializedName;

public class ErrorModel {
    @SerializedName("error")
    private ErrorObject error;

    public ErrorObject getError() {
        return this.error;
    }

    public void setError(ErrorObject error) {
        this.error = error;
    }
}
