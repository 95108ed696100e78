package n0;

/**
 * Kind of firmware check that a RendererJobService job runs; the code travels in the job's
 * extras under KEY.
 */
public enum FirmwareUpdateType {
    CHECK_RENDERER_FW_UPDATE(1),
    CHECK_SERVER_FW_UPDATE(2);

    public static final String KEY = "FirmwareUpdateType";

    public final int code;

    FirmwareUpdateType(int code) {
        this.code = code;
    }

    /**
     * @return the type with this code, or null for an unknown code
     */
    public static FirmwareUpdateType fromCode(int code) {
        for (FirmwareUpdateType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
