/*
 * Describes an audio input, either by name and key or by a resolved resource id taken from a fixed
 * name table. fromName maps an input name to such an id. The name-and-key constructor stamps each
 * source with an elapsed time that feeds getCacheKey, and two static fields remember the last key
 * and its time across all instances.
 */
package app.browse2;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import app.resource.ColorIds;

import com.bumptech.glide.signature.ObjectKey;

public class InputSource {
    public Integer inputId;
    /**
     * Exact names are looked up here first; HDMI names not listed fall back in fromName to the
     * generic HDMI id.
     */
    public static final Map inputsByName = new HashMap() {
        {
            put("HDMI ARC", Integer.valueOf(ColorIds.input_hdmi_arc));
            put("USB", Integer.valueOf(ColorIds.input_digital_usb));
            put("SPDIF", Integer.valueOf(ColorIds.input_digital_rca));
            put("Toslink", Integer.valueOf(ColorIds.input_digital_optical));
            put("HDMI 1", Integer.valueOf(ColorIds.input_digital_hdmi1));
            put("HDMI 2", Integer.valueOf(ColorIds.input_digital_hdmi2));
            put("HDMI 3", Integer.valueOf(ColorIds.input_digital_hdmi3));
            put("HDMI 4", Integer.valueOf(ColorIds.input_digital_hdmi4));
            put("HDMI", Integer.valueOf(ColorIds.input_digital_hdmi));
            put("AES", Integer.valueOf(ColorIds.input_digital_aes));
            put("Analog XLR", Integer.valueOf(ColorIds.input_analog_balanced));
            put("Analog", Integer.valueOf(ColorIds.input_analog_rca));
        }
    };
    public String key;
    public String name;
    public boolean resolved;
    /**
     * Shared by every instance and written only by the name-and-key constructor.
     */
    public static long lastElapsedTime;
    public static String lastSourceName;
    public long timestamp;
    public HashMap extras;
    public int type;

    public InputSource(String str) {
        this.name = str;
        this.resolved = false;
    }

    public InputSource(int type) {
        this.type = type;
        this.resolved = true;
    }

    public String getKey() {
        return this.key;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Joins timestamp and key, so key "USB" stamped at 1000 gives "1000USB"; a new timestamp for
     * the same source gives a new cache key.
     */
    public ObjectKey getCacheKey() {
        return new ObjectKey(String.valueOf(this.timestamp) + getKey());
    }

    public Integer getInputId() {
        return this.inputId;
    }

    public HashMap getExtras() {
        return this.extras;
    }

    public String getName() {
        return this.name;
    }

    public boolean isResolved() {
        return this.resolved;
    }

    /**
     * The Analog check comes before the table so a disabled analog input gets its own id. Unknown
     * names starting with HDMI, such as "HDMI 5", get the generic HDMI id; other unknown names,
     * and null, give null.
     */
    public static InputSource fromName(String inputName, boolean analogEnabled) {
        if (inputName != null) {
            if (!analogEnabled && inputName.equals("Analog")) {
                return new InputSource(ColorIds.input_analog_rca_disabled);
            }
            Integer num = (Integer) inputsByName.get(inputName);
            if (num != null) {
                return new InputSource(num.intValue());
            }
            if (inputName.startsWith("HDMI")) {
                return new InputSource(ColorIds.input_digital_hdmi);
            }
        }
        return null;
    }

    public InputSource setInputId(int inputId2) {
        this.inputId = Integer.valueOf(inputId2);
        return this;
    }

    /**
     * Stores a copy of the map, so later changes to the caller's map do not show here; null clears
     * the extras.
     */
    public InputSource setExtras(HashMap hashMap) {
        if (hashMap != null) {
            HashMap hashMap2 = new HashMap();
            this.extras = hashMap2;
            hashMap2.putAll(hashMap);
        } else {
            this.extras = null;
        }
        return this;
    }

    public InputSource(String str, String key) {
        this.name = str;
        this.key = key;
        this.resolved = false;
        // A null key leaves timestamp at 0 and changes no shared state.
        if (key != null) {
            // Same key as the last source keeps its timestamp, so the cache key stays stable
            if (key.equals(lastSourceName)) {
                this.timestamp = lastElapsedTime;
                return;
            }
            // A new key takes the current elapsed time and becomes the remembered key for the next
            // source.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            this.timestamp = elapsedRealtime;
            lastElapsedTime = elapsedRealtime;
            lastSourceName = key;
        }
    }
}
