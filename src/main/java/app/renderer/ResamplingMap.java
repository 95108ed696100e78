/*
 * A HashMap filled with three SampleRateName to DsdMode entries. get returns null for any other
 * rate, and this class never reads the listener field.
 */
package app.renderer;

import app.device.DsdMode;
import app.device.SampleRateName;

import java.util.HashMap;

/** Maps sample rates to DSD output rates. */
public class ResamplingMap extends HashMap<SampleRateName, DsdMode> {
    public final ResamplingSettingsListener listener;

    public ResamplingMap(ResamplingSettingsListener listener) {
        this.listener = listener;
        put(SampleRateName._176K4, DsdMode._176K);
        put(SampleRateName._88K2, DsdMode._88K);
        put(SampleRateName._44K1, DsdMode._44K);
    }
}
