/*
 * Idle timeout choices coded from 0 (never) to 2 (after one hour); fromCode maps a code back to
 * its constant, and all lists them in code order.
 */
package app.model;

public enum IdleTimeout {
    NEVER(0),
    AFTER_15_MIN(1),
    AFTER_1_HOUR(2);

    public int code;

    IdleTimeout(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static IdleTimeout fromCode(int code) {
        for (IdleTimeout idleTimeout: values()) {
            if (code == idleTimeout.getCode()) {
                return idleTimeout;
            }
        }
        // Codes outside 0 to 2 return null instead of falling back to NEVER.
        return null;
    }

    public static IdleTimeout[] all() {
        return new IdleTimeout[] {
            NEVER, AFTER_15_MIN, AFTER_1_HOUR,
        };
    }
}
