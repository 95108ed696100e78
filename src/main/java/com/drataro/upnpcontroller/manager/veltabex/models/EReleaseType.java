/*
 * Names release types by string, with UNKNOWN as the fallback for any unmatched text.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

public enum EReleaseType {

    UNKNOWN(""),
    ALBUM("album");
    
    private final String value;
    
    EReleaseType(String value) {
        this.value = value;
    }
    
    /**
     * Exact, case-sensitive match: "album" gives ALBUM, "Album" or "single" gives UNKNOWN, and
     * null gives null.
     */
    public static EReleaseType fromValue(String value) {
        if (value == null) return null;
        for (EReleaseType _type : EReleaseType.values()) {
            if (value.equals(_type.getValue())) {
                return _type;
            }
        }
        return UNKNOWN;
    }
    
    public String getValue() {
        return value;
    }
    
}
