/*
 * Maps action names to constants. The lookup ignores case and returns null for unknown text.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

public enum EAction {
    LOGIN("login"),
    LOGOUT("logout");
    private final String value;

    EAction(String value) {
        this.value = value;
    }

    /**
     * A null argument matches nothing, because equalsIgnoreCase(null) is false, so the method
     * returns null.
     */
    public static EAction fromValue(String value) {
        for (EAction action : values()) {
            if (action.getValue().equalsIgnoreCase(value)) {
                return action;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
