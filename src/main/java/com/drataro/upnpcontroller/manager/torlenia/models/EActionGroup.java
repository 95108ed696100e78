/*
 * Maps action group names to constants. The lookup ignores case and returns null when no name
 * matches.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

public enum EActionGroup {
    AUTHENTICATION("authentication"),
    LIKE("like");
    private final String value;

    EActionGroup(String value) {
        this.value = value;
    }

    /**
     * Passing null returns null, because equalsIgnoreCase(null) never matches.
     */
    public static EActionGroup fromValue(String value) {
        for (EActionGroup group : values()) {
            if (group.getValue().equalsIgnoreCase(value)) {
                return group;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
