/*
 * Maps search content categories to their lowercase strings and back.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

public enum ESearchContent {
    ANY("any"),
    ARTIST("artist"),
    ALBUM("album"),
    TRACK("track"),
    PLAYLIST("playlist");
    private final String value;

    ESearchContent(String value) {
        this.value = value;
    }

    /**
     * The match ignores case. Unrecognised or null input returns null, not ANY.
     */
    public static ESearchContent fromValue(String value) {
        for (ESearchContent content : values()) {
            if (content.getValue().equalsIgnoreCase(value)) {
                return content;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
