/*
 * Five output modes coded 0 to 4, in order analog out, off, digital out, passthrough and force,
 * which all returns in code order.
 */
package app.model;

public enum OutputMode {
    ANALOG_OUT(0),
    OFF(1),
    DIGITAL_OUT(2),
    PASSTHROUGH(3),
    FORCE(4);

    public int code;

    OutputMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static OutputMode[] all() {
        return new OutputMode[] {
                ANALOG_OUT,
                OFF,
                DIGITAL_OUT,
                PASSTHROUGH,
                FORCE,
        };
    }
}
