/*
 * Holds an optional start and end, a position given at construction, a name and an optional
 * enabling predicate. The int getters turn missing values into defaults, and the has* methods tell
 * those defaults apart from real values.
 */
package app.settings.model;

import app.model.ObjectBuilder;

public class Range {

    public Integer end;
    public Integer position;
    public Integer start;
    public ObjectBuilder enabledWhen;
    public String name;

    public int getStart() {
        // An unset start reads as 0, the same as an explicit 0; use hasStart to tell them apart.
        return start != null ? start : 0;
    }

    public int getPosition() {
        // An unset position reads as -1.
        return position == null ? -1 : position;
    }

    public int getEnd() {
        // An unset end also reads as 0; hasEnd tells it apart from a real 0.
        return ((end != null)
                ? end
                : 0);
    }

    public String getName() {
        return name;
    }

    public boolean hasStart() {
        return start != null;
    }

    public boolean hasEnd() {
        return end != null;
    }

    public boolean hasPosition() {
        return this.position != null;
    }

    public boolean isEnabled() {
        // Only a result identical to Boolean.TRUE enables the range; with no predicate it is
        // always enabled.
        return (enabledWhen == null) || (enabledWhen.build() == Boolean.TRUE);
    }

    public Range setStart(Integer start) {
        this.start = start;
        return this;
    }

    public Range setEnabledWhen(ObjectBuilder enabledWhen) {
        this.enabledWhen = enabledWhen;
        return this;
    }

    public Range setEnd(Integer end) {
        this.end = end;
        return this;
    }

    public Range(int position) {
        this.position = position;
    }
}
