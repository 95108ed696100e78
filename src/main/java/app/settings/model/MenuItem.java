/*
 * Models one menu entry identified either by a text label or by a numeric index, with checked,
 * selected and expanded flags, an optional visibility predicate and two runnables. One constructor
 * family sets the label and the other the index; setLabel clears the index and setAction clears
 * the callback, so each item keeps only one of each pair.
 */
package app.settings.model;

import app.model.ObjectBuilder;

public class MenuItem {

    public String label;
    public ObjectBuilder visibleWhen;

    public boolean checked;
    public boolean selected;

    public Integer index;
    public Runnable callback;
    public Runnable action;

    public boolean expanded;

    public MenuItem setSelected() {
        this.selected = true;
        return this;
    }

    public Runnable getCallback() {
        return callback;
    }

    public String getLabel() {
        return label;
    }

    public Runnable getAction() {
        return action;
    }

    public int getIndex() {
        // An item built from a label has no index and reports -1.
        return index == null ? -1 : index;
    }

    public MenuItem setChecked() {
        this.checked = true;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean hasIndex() {
        return index != null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVisible() {
        // Only a result identical to Boolean.TRUE counts as visible; a null predicate means always
        // visible.
        return (visibleWhen == null) || (visibleWhen.build() == Boolean.TRUE);
    }

    public void setLabel(String label) {
        // Assigning a label discards a numeric index so the item is identified by its label alone;
        // null becomes "".
        this.index = null;
        this.label = (null == label) ? "" : label;
    }

    public MenuItem setAction(Runnable action) {
        this.action = action;
        // Setting an action removes the constructor's callback, leaving the action as the only
        // runnable.
        this.callback = null;
        return this;
    }

    public MenuItem setVisibleWhen(ObjectBuilder predicate) {
        visibleWhen = predicate;
        return this;
    }

    public MenuItem(String label) {
        this(label, null);
    }

    public MenuItem(String label, Runnable callback) {
        this(label, false, callback);
    }

    public MenuItem(String label, boolean expanded, Runnable callback) {
        this.label = label;
        this.index = null;
        this.callback = callback;
        this.expanded = expanded;
    }

    public MenuItem(int index) {
        this(index, null);
    }

    public MenuItem(int index, Runnable callback) {
        this(index, false, callback);
    }

    /**
     * The label stays null on this path, so getLabel returns null for index-based items.
     */
    public MenuItem(int index, boolean expanded, Runnable callback) {
        this.index = index;
        this.callback = callback;
        this.expanded = expanded;
    }
}
