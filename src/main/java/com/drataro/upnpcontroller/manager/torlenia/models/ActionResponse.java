/*
 * Gson model of a reply to an action. It carries an id list, a raw status string, an optional
 * Entry as content and an optional dialog-style message.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActionResponse {
    @SerializedName("content")
    private Entry content;
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("message")
    private TorleniaDialogEvent message;
    /**
     * The status is kept as a plain string. No enum conversion happens here, so callers compare
     * the text themselves.
     */
    @SerializedName("status")
    private String status;

    public Entry getContent() {
        return this.content;
    }

    public ArrayList<String> getId() {
        return this.id;
    }

    public TorleniaDialogEvent getMessage() {
        return this.message;
    }

    public String getStatus() {
        return this.status;
    }

    public void setContent(Entry content) {
        this.content = content;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setMessage(TorleniaDialogEvent message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
