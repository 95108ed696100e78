/*
 * Three charging states coded 0 to 2; fromCode turns a stored or received code back into its
 * constant, and all lists them in code order.
 */
package app.model;

public enum ChargingState {
    OFF(0),
    PLAYING(1),
    CHARGING(2);

    public int code;
    ChargingState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ChargingState fromCode(int code) {
        for (ChargingState state: values()) {
            if (state.getCode() == code) {
                return state;
            }
        }
        // Codes outside 0 to 2 give null, so callers need a null check.
        return null;
    }

    public static ChargingState[] all() {
        return new ChargingState[] {OFF, PLAYING, CHARGING,};
    }
}
