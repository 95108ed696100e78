/*
 * Describes a text caption: a title and optional description, an optional predicate that decides
 * whether it is active, a numeric flag and formatter callbacks. The getters turn null text into
 * empty strings, and the fluent setters return the same instance for chaining.
 */
package app.settings.model;

import app.model.Callback2;
import app.model.ObjectBuilder;

public class Caption {

    public String description;
    public String title;

    public ObjectBuilder activeWhen;

    public boolean numeric;
    public boolean focused;
    public boolean parentDetached;

    public Callback2 formatter;
    public Callback2 doneFormatter;
    public Callback2 nextFormatter;

    public String getDescription() {
        // A caption built with the one-argument constructor has a null description, which is read
        // back as "".
        return null == description ? "" : description;
    }

    public String getTitle() {
        return null == title ? "" : title;
    }

    public boolean isActive() {
        // With no predicate the caption is always active; otherwise only a result identical to
        // Boolean.TRUE counts.
        return (null == activeWhen) || (activeWhen.build() == Boolean.TRUE);
    }

    public Caption setNumeric() {
        this.numeric = true;
        return this;
    }

    public Caption setActiveWhen(ObjectBuilder activeWhen) {
        this.activeWhen = activeWhen;
        return this;
    }

    public Caption setFormatter(Callback2 formatter) {
        this.formatter = formatter;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Caption(String title) {
        this(title, null);
    }

    public Caption(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
