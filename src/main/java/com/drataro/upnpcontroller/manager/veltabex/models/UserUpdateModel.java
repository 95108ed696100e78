/*
 * Wraps the updated user that Gson reads from the "user" key; only its id is mapped.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of user/update.
 */
public class UserUpdateModel {
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
