package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Dialog model with title, description and buttons. It is also reused as the message of responses
 * and as the oauth block of TorleniaLoginModel. Every field may be null.
 */
public class TorleniaDialogEvent {
    @SerializedName("buttons")
    private ArrayList<Button> buttons;
    @SerializedName("description")
    private String description;
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;

    public ArrayList<Button> getButtons() {
        return this.buttons;
    }

    public String getDescription() {
        return this.description;
    }

    public ArrayList<String> getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public void setButtons(ArrayList<Button> buttons) {
        this.buttons = buttons;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
