/*
 * Maps button or action type strings to constants, with a non-null fallback.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import androidx.annotation.NonNull;

public enum EActionType {
    POSITIVE("positive"),
    NEUTRAL("neutral"),
    NEGATIVE("negative"),
    UNKNOWN("");
    private final String value;

    EActionType(String value) {
        this.value = value;
    }

    /**
     * Unmatched text and null both return UNKNOWN. The empty string also maps to UNKNOWN, because
     * UNKNOWN's value is "" and "" matches it.
     */
    @NonNull
    public static EActionType fromValue(String value) {
        for (EActionType type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return this.value;
    }
}
