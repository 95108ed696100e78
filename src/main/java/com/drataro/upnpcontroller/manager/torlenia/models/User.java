/*
 * Gson model of an account's user. id is a list of strings rather than one string, and it stays
 * null when absent.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "user" object of an account.
 */
public class User {
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("title")
    private String title;

    public ArrayList<String> getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }
}
