/*
 * Holds an error reply's code, message and size. code and size are primitive longs, so a missing
 * key reads as 0 and cannot be told apart from an actual 0, unlike the boxed fields in the other
 * models.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class ErrorModel {
    @SerializedName("code")
    private long code;
    @SerializedName("message")
    private String message;
    @SerializedName("size")
    private long size;
    
    public long getCode() {
        return code;
    }
    
    public String getMessage() {
        return message;
    }
    
    public long getSize() {
        return size;
    }
    
    public void setCode(long code) {
        this.code = code;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setSize(long size) {
        this.size = size;
    }
    
}
