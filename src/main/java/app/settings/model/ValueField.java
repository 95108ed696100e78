/*
 * Holds an int value with a label, a spec callback and an enabled state that comes either from a
 * fixed flag or from a predicate. Each constructor sets one of the two.
 */
package app.settings.model;

import app.model.BooleanCallback;
import app.model.ObjectBuilder;

public class ValueField {

    public String label;
    public BooleanCallback spec;

    public Integer value;
    public boolean enabled;
    public ObjectBuilder enabledWhen;

    public BooleanCallback getSpec() {
        return spec;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        // A missing value reads as -1, although both constructors set one.
        return value != null ? value : -1;
    }

    public boolean isEnabled() {
        // When a predicate is present it overrides the flag, so setEnabled has no effect; only a
        // result identical to Boolean.TRUE enables the field.
        if (enabledWhen != null) {
            return enabledWhen.build() == Boolean.TRUE;
        } else {
            return enabled;
        }
    }

    public boolean hasValue() {
        return this.value != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ValueField(int value, ObjectBuilder enabledWhen, BooleanCallback spec) {
        this.value = value;
        this.spec = spec;
        this.enabledWhen = enabledWhen;
    }

    public ValueField(int value, boolean enabled, BooleanCallback spec) {
        this.value = value;
        this.spec = spec;
        this.enabled = enabled;
    }
}
