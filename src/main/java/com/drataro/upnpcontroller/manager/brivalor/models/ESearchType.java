/*
 * Lists the search kinds, each paired with the lowercase string used for it, and turns such a
 * string back into a constant.
 */
package com.drataro.upnpcontroller.manager.brivalor.models;

import android.text.TextUtils;

public enum ESearchType {
    TRACK("track"),
    ALBUM("album"),
    ARTIST("artist"),
    PLAYLIST("playlist");
    
    private final String value;

    private ESearchType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Checks every constant with a case-insensitive comparison, so "Album" gives ALBUM. Null, an
     * empty string or an unmatched word such as "genre" falls through to null.
     */
    public static ESearchType fromValue(String value) {
        ESearchType[] types = values();
        int length = types.length;
        for (int i = 0; i < length; i++) {
            ESearchType searchType = types[i];
            if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(searchType.getValue())) {
                return searchType;
            }
        }
        return null;
    }
}
