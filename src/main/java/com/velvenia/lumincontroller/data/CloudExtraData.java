/*
 * Holds extra metadata for a cloud item and converts it to and from JSON with Gson. The metadata
 * is an original name with an update time, plus an undo-delete time. Both conversions log failures
 * and return null instead of throwing.
 */
package com.velvenia.lumincontroller.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import util.log.Logger2;

public class CloudExtraData {
    private static final String TAG = CloudExtraData.class.getCanonicalName();
    @SerializedName("originalName")
    public String originalName;
    @SerializedName("updateTime")
    public Long updateTime;
    @SerializedName("undoDeleteTime")
    public Long undoDeleteTime;

    /**
     * Returns null for null input or for JSON that Gson cannot parse into this class.
     */
    public static CloudExtraData fromJson(String json) {
        try {
            if (null != json) {
                Gson gson = new Gson();
                return gson.fromJson(json, CloudExtraData.class);
            }
        } catch (Exception ex) {
            Logger2.error(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Both setters return this so calls can be chained.
     */
    public CloudExtraData setRenameData(String orginalName, long time) {
        this.originalName = orginalName;
        updateTime = time;
        return this;
    }

    public CloudExtraData setUndoDelData(long time) {
        this.undoDeleteTime = time;
        return this;
    }

    public String toJson() {
        try {
            Gson gson = new Gson();
            return gson.toJson(this);
        } catch (Exception ex) {
            Logger2.error(TAG, ex.toString());
        }
        return null;
    }
}
