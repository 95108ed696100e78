/*
 * Maps an authentication status string to a constant by case-insensitive label. A four-character
 * string that matches no label counts as a code, and anything else unmatched becomes PLEX_UNKNOWN.
 */
package app.model;

import android.text.TextUtils;

public enum PlexAuthStatus {
    PLEX_AUTHENTICATING("AUTHENTICATING"),
    PLEX_4CHAR_CODE(""),
    PLEX_SUCCESS("SUCCESS"),
    PLEX_FAIL("FAILURE"),
    PLEX_UNKNOWN("");

    public final String label;

    PlexAuthStatus(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static PlexAuthStatus fromLabel(String label) {
        for (PlexAuthStatus status: values()) {
            // The isEmpty guard means the empty-labeled PLEX_4CHAR_CODE and PLEX_UNKNOWN are never
            // matched here; "success" matches PLEX_SUCCESS.
            if (!TextUtils.isEmpty(label) && label.equalsIgnoreCase(status.getLabel())) {
                return status;
            }
        }
        // Reached only when no label matched, so "ABCD" or "FAIL" yields PLEX_4CHAR_CODE, while
        // null, empty or "ABC" fall through to PLEX_UNKNOWN.
        if ((label != null) && (label.length() == 4)) {
            return PLEX_4CHAR_CODE;
        }
        return PLEX_UNKNOWN;
    }

    public static PlexAuthStatus[] all() {
        return new PlexAuthStatus[] {
                PLEX_AUTHENTICATING, PLEX_4CHAR_CODE, PLEX_SUCCESS, PLEX_FAIL, PLEX_UNKNOWN,
        };
    }
}
