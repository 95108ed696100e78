/*
 * Quality levels whose declaration order, from LOW to HIGHRES, defines their ranking.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

public enum EQuality {
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH"),
    LOSSLESS("LOSSLESS"),
    HIGHRES("HIGHRES");
    private final String value;

    EQuality(String value) {
        this.value = value;
    }

    /**
     * The result follows declaration order, and null ranks below every level. compare(LOW, HIGH)
     * meets LOW first and returns -1. compare(HIGHRES, MEDIUM) meets MEDIUM, the second argument,
     * first and returns 1. Equal values, including two nulls, return 0.
     */
    public static int compare(EQuality first, EQuality second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        for (EQuality quality : values()) {
            if (quality == first) {
                return -1;
            }
            if (quality == second) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The match ignores case, so "lossless" returns LOSSLESS. Unknown or null input returns null.
     */
    public static EQuality fromValue(String value) {
        for (EQuality quality : values()) {
            if (quality.getValue().equalsIgnoreCase(value)) {
                return quality;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
