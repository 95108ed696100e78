/*
 * Two fingerprint modes, play time and volume, each carrying a fixed final code, 0 and 1, listed
 * in that order.
 */
package app.model;

public enum FingerprintMode {
    FPMODE_PLAYTIME(0),
    FPMODE_VOLUME(1);

    public final int code;

    FingerprintMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static FingerprintMode[] all() {
        return new FingerprintMode[]{FPMODE_PLAYTIME, FPMODE_VOLUME};
    }
}
