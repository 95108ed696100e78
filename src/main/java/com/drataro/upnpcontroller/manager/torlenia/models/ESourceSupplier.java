/*
 * Maps source supplier strings to constants.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

public enum ESourceSupplier {
    UNKNOWN("UNKNOWN"),
    AMAZON("AMAZON");
    private final String value;

    ESourceSupplier(String value) {
        this.value = value;
    }

    /**
     * Unrecognised input returns null rather than UNKNOWN. UNKNOWN comes back only when the text
     * equals "unknown", ignoring case.
     */
    public static ESourceSupplier fromValue(String value) {
        for (ESourceSupplier supplier : values()) {
            if (supplier.getValue().equalsIgnoreCase(value)) {
                return supplier;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
