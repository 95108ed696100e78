/*
 * Server states running from not supported (-1) through preparing, reading and several database
 * steps to idle (6), each with a fixed final code. all returns them in code order, from -1 to 6.
 */
package app.model;

public enum  LuminServerState {
    /**
     * Because -1 sits before the 0-based sequence, each constant's code is one less than its
     * ordinal(), so the two cannot be used interchangeably.
     */
    LUMIN_SERVER_NOT_SUPPORT(-1),
    LUMIN_SERVER_PREPARING(0),
    LUMIN_SERVER_READING_INFO(1),
    LUMIN_SERVER_CLEANING_UP_DB(2),
    LUMIN_SERVER_COMPRESSING_DB(3),
    LUMIN_SERVER_PREPARE_CTRLR_DB(4),
    LUMIN_SERVER_COMPRESSING_CTRLR_DB(5),
    LUMIN_SERVER_IDLE(6);

    public final int code;

    LuminServerState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static LuminServerState[] all() {
        return new LuminServerState[] {
                LUMIN_SERVER_NOT_SUPPORT,
                LUMIN_SERVER_PREPARING,
                LUMIN_SERVER_READING_INFO,
                LUMIN_SERVER_CLEANING_UP_DB,
                LUMIN_SERVER_COMPRESSING_DB,
                LUMIN_SERVER_PREPARE_CTRLR_DB,
                LUMIN_SERVER_COMPRESSING_CTRLR_DB,
                LUMIN_SERVER_IDLE,
        };
    }
}
