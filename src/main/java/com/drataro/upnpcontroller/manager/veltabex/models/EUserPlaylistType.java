/*
 * Maps a playlist relation string to MY_PLAYLIST for "owner" or VELTABEX_PLAYLIST for
 * "subscriber".
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

public enum EUserPlaylistType {

    MY_PLAYLIST("owner"),
    VELTABEX_PLAYLIST("subscriber");
    
    private final String value;
    
    EUserPlaylistType(String value) {
        this.value = value;
    }
    
    /**
     * Exact, case-sensitive match; null or any other string, including "Owner", returns null.
     */
    public static EUserPlaylistType fromValue(String value) {
        if (value == null) return null;
        for (EUserPlaylistType _type : EUserPlaylistType.values()) {
            if (value.equals(_type.getValue())) {
                return _type;
            }
        }
        return null;
    }
    
    public String getValue() {
        return value;
    }
    
}
