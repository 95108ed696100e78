/*
 * Maps entry type strings, such as "track" or "album", to constants.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

public enum EEntryType {
    TRACK("track"),
    SERVICE("service"),
    DIRECTORY("directory"),
    PLAYLIST("playlist"),
    ALBUM("album"),
    ARTIST("artist"),
    MIX("mix");
    private final String value;

    EEntryType(String value) {
        this.value = value;
    }

    /**
     * The match ignores case, so "Album" returns ALBUM. Unknown or null input returns null, not a
     * default.
     */
    public static EEntryType fromValue(String value) {
        for (EEntryType type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
