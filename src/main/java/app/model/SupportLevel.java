/*
 * Three support levels coded 0 to 2; fromCode maps a received code back to its constant, and all
 * lists them in code order.
 */
package app.model;

public enum SupportLevel {
    NOT_SUPPORT(0),
    SUPPORT(1),
    SUPPORT_QRONO(2);

    public final int code;
    SupportLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SupportLevel fromCode(int code) {
        for (SupportLevel item : SupportLevel.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        // Codes outside 0 to 2 give null rather than NOT_SUPPORT.
        return null;
    }

    public static SupportLevel[] all() {
        return new SupportLevel[] {
                NOT_SUPPORT, SUPPORT, SUPPORT_QRONO,
        };
    }
}
