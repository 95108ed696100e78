package app.model;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Holds a value that has a limited lifetime; once that time has passed since creation, the value is
 * considered stale and is not to be used.
 */
public class TimedValue {
    /**
     * Milliseconds on elapsedRealtime, which keeps counting through sleep and ignores wall-clock
     * changes.
     */
    public final long lifetime = 10_000;

    public long timestamp = SystemClock.elapsedRealtime();
    public String key;
    public String value;

    public TimedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * A null or empty value is never fresh. A value created at 5,000 ms stays fresh up to 15,000
     * ms inclusive.
     */
    public boolean isFresh() {
        return (timestamp != 0) && !TextUtils.isEmpty(value) &&
                ((SystemClock.elapsedRealtime() - timestamp) <= lifetime);
    }

    public boolean matchesKey(String key) {
        return (key != null) && key.equals(this.key) && isFresh();
    }
}
