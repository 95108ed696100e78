/*
 * Describes a request entry with a label or a label supplier, an optional priority, visibility and
 * enabling predicates, and a retry count and timeout that fall back to defaults. Each constructor
 * sets only one of label, label supplier or priority.
 */
package app.settings.model;

import app.model.ObjectBuilder;

public class Request {

    public Integer priority;
    public String label;
    public ObjectBuilder labelSupplier;

    public ObjectBuilder visibleWhen;
    public ObjectBuilder enabledWhen;

    public boolean defaultEnabled = true;

    /**
     * -1 means "not set", so getRetryCount returns its default.
     */
    public int retryCount = -1;
    public int timeoutSeconds;

    public boolean isEnabled() {
        if (enabledWhen != null) {
            // Any non-Boolean result from the predicate throws ClassCastException here.
            Boolean enabled = (Boolean) enabledWhen.build();
            if (enabled != null) {
                // A non-null result is used as is, so the predicate can return false even when
                // defaultEnabled is true.
                return enabled;
            }
        }
        // Used when there is no predicate or it returns null.
        return defaultEnabled;
    }

    public int getTimeoutSeconds() {
        // Zero or negative means unset; for example, 0 gives 30 seconds.
        return (timeoutSeconds <= 0) ? 30 : timeoutSeconds;
    }

    public int getRetryCount() {
        // Only negative values fall back to 3, so an explicit 0 means no retries.
        return (retryCount < 0) ? 3 : retryCount;
    }

    public int getPriority() {
        return (priority == null) ? -1 : priority;
    }

    public String getLabel() {
        if(null != labelSupplier) {
                // The supplier wins over the fixed label, and its result must be a String or null.
                return (String) labelSupplier.build();
            }
        return label;
    }

    public boolean hasPriority() {
        return priority != null;
    }

    public boolean isVisible() {
        return (visibleWhen == null) || (visibleWhen.build() == Boolean.TRUE);
    }

    public Request setEnabledWhen(ObjectBuilder enabledWhen) {
        this.enabledWhen = enabledWhen;
        return this;
    }

    public Request setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public Request setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public Request setVisibleWhen(ObjectBuilder visibleWhen) {
        this.visibleWhen = visibleWhen;
        return this;
    }

    public Request(ObjectBuilder labelSupplier) {
        this.labelSupplier = labelSupplier;
        this.priority = null;
    }

    public Request(String label) {
        this.label = label;
        this.priority = null;
    }

    public Request(int order) {
        this.priority = order;
    }
}
