/*
 * Holds download, original and stream dates as three raw strings, the nested form of the three
 * release date strings that Album keeps flat. Nothing parses or validates them, so comparing them
 * as dates needs a parse by the caller.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class Dates {

    @SerializedName("download")
    private String download;
    @SerializedName("original")
    private String original;
    @SerializedName("stream")
    private String stream;
    
    public String getDownload() {
        return download;
    }
    
    public String getOriginal() {
        return original;
    }
    
    public String getStream() {
        return stream;
    }
    
    public void setDownload(String download) {
        this.download = download;
    }
    
    public void setOriginal(String original) {
        this.original = original;
    }
    
    public void setStream(String stream) {
        this.stream = stream;
    }
    
}
