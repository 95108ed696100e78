/*
 * Gson model of an account entry that derives an account id and a validity check from its parsed
 * fields.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Account {
    @SerializedName("created")
    private String created;
    @SerializedName("id")
    private ArrayList<String> id;
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("updated")
    private String updated;
    @SerializedName("user")
    private User user;

    /**
     * The id list must hold at least three strings, and the first two must match "amazon" and
     * "account" ignoring case. For example, ["Amazon","account","X"] gives "X", while
     * ["amazon","user","X"], a two-element list or a null list gives null.
     */
    public String getAccountId() {
        ArrayList<String> id = getId();
        if ((id != null) && (id.size() >= 3)) {
            if ("amazon".equalsIgnoreCase(id.get(0)) && "account".equalsIgnoreCase(id.get(1))) {
                return id.get(2);
            }
        }
        return null;
    }

    public String getCreated() {
        return created;
    }

    public ArrayList<String> getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated() {
        return updated;
    }

    public User getUser() {
        return user;
    }

    /**
     * A non-null user is enough to pass. Without one, getAccountId must return a non-empty string,
     * because TextUtils.isEmpty treats both null and "" as empty.
     */
    public boolean isAccountValid() {
        if (getUser() != null) {
            return true;
        }

        return !TextUtils.isEmpty(getAccountId());
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
