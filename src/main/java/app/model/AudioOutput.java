/*
 * Audio output choices coded 0 to 2; fromCode scans the constants for a matching code, and all
 * lists them in code order.
 */
package app.model;

public enum AudioOutput {
    ANALOG(0),
    SPDIF(1),
    USB(2);

    public int code;

    AudioOutput(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AudioOutput fromCode(int code) {
        for (AudioOutput output : values()) {
            if (output.getCode() == code) {
                return output;
            }
        }
        // An unknown code such as 3 or -1 returns null rather than a default output.
        return null;
    }

    public static AudioOutput[] all() {
        return new AudioOutput[] {ANALOG, SPDIF, USB,};
    }
}
