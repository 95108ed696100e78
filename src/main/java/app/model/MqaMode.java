package app.model;

/**
 * The renderer's MQA decoding setting as stored per renderer (AUDIO_PROPERTY_MQA_MODE, 0 when
 * unset) and sent to the player. FORCE is ANALOG_OUT with the force flag set.
 */
public enum MqaMode {
    OFF(0),
    PASSTHROUGH(1),
    DIGITAL_OUT(2),
    ANALOG_OUT(3),
    FORCE(4);

    public final int code;

    MqaMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
