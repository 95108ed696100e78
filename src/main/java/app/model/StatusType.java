/*
 * Status categories labeled with their own names; fromLabel matches case-insensitively and never
 * returns null. all lists the seven in declaration order.
 */
package app.model;

import android.text.TextUtils;

public enum StatusType {
    UNKNOWN("UNKNOWN"),
    NORMAL("NORMAL"),
    ERROR("ERROR"),
    NO_LOGIN("NO_LOGIN"),
    INFO("INFO"),
    WARNING("WARNING"),
    NOTICE("NOTICE");

    public final String label;

    StatusType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static StatusType fromLabel(String from) {
        for (StatusType statusType: values()) {
            // The isEmpty guard makes null or empty input skip every constant; "warning" matches
            // WARNING.
            if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase(statusType.getLabel())) {
                return statusType;
            }
        }
        // Unmatched, null or empty input all fall back to UNKNOWN.
        return UNKNOWN;
    }

    public static StatusType[] all() {
        return new StatusType[] {
                UNKNOWN, NORMAL, ERROR, NO_LOGIN, INFO, WARNING, NOTICE,
        };
    }
}
