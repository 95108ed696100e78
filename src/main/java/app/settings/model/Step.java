/*
 * Wraps an int value with an optional predicate that decides whether the step is enabled.
 */
package app.settings.model;

import app.model.ObjectBuilder;

public class Step {

    public ObjectBuilder enabledWhen;
    public int value;

    public int getValue() {
        return value;
    }

    public boolean isEnabled() {
        // Only a result identical to Boolean.TRUE enables the step; no predicate means always
        // enabled.
        return (null == enabledWhen) || (enabledWhen.build() == Boolean.TRUE);
    }

    public Step setEnabledWhen(ObjectBuilder enabledWhen) {
        this.enabledWhen = enabledWhen;
        return this;
    }

    public Step(int value) {
        this.value = value;
    }
}
