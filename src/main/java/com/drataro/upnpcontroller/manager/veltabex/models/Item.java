package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

// Il campo "content" non può essere deserializzato in modo uniforme, dipende dal
// campo "type" dell'oggetto: per questo la lettura del content è affidata
// alla classe ItemAdapter.
@JsonAdapter(ItemAdapter.class)
public class Item {
    @SerializedName("type")
    private String type;
    /**
     * Holds a Track, Album or Artist when type is tracks, albums or artists, in any letter case.
     * Any other type gets a plain Content.
     */
    @SerializedName("content")
    private Content content;

    public Content getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setType(String type) {
        this.type = type;
    }
}
