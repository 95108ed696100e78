/*
 * Holds two integer values read from the upper-case JSON keys named in the annotations; either
 * stays null when its key is absent.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class ArticleId {
    
    @SerializedName("LLS")
    private Integer LLS;
    @SerializedName("SMR")
    private Integer SMR;
    
    public Integer getLLS() {
        return LLS;
    }
    
    public Integer getSMR() {
        return SMR;
    }
    
    public void setLLS(Integer LLS) {
        this.LLS = LLS;
    }
    
    public void setSMR(Integer SMR) {
        this.SMR = SMR;
    }
    
}
