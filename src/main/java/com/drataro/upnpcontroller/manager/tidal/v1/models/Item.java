/*
 * Pairs a type string with a Content value. Both reading and writing go through ItemAdapter, which
 * the @JsonAdapter annotation installs.
 */
package com.drataro.upnpcontroller.manager.tidal.v1.models;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

@JsonAdapter(ItemAdapter.class)
public class Item {


    @SerializedName("type")
    private String type;

    /**
     * Declared as Content. ItemAdapter picks the concrete subclass from the type string when
     * reading.
     */
    @SerializedName("value")
    private Content value;

    public Item() {
    }

    public String getType() {
        return type;
    }

    public Content getValue() {
        return value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Content value) {
        this.value = value;
    }
}
