/*
 * Holds one button's display data: an icon and tap and long-press actions fixed at construction,
 * plus a mutable title, an optional position, selection flags and an optional visibility
 * predicate. The predicate is evaluated again on every isVisible call, and the fluent setters
 * return the same instance so calls can be chained.
 */
package app.settings.model;

import app.model.ObjectBuilder;

public class Button2 {

    public final int icon;
    public final Runnable onLongPress;
    public final Runnable onTap;
    public String title;

    public Integer position;
    public boolean selectable = true;
    public ObjectBuilder visibleWhen;
    public boolean selected;

    public boolean isVisible() {
        // Only a build() result identical to Boolean.TRUE shows the button; a null, false or
        // non-Boolean result hides it.
        return (visibleWhen == null) || (visibleWhen.build() == Boolean.TRUE);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public Runnable getOnLongPress() {
        return onLongPress;
    }

    public Runnable getOnTap() {
        return onTap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Changing the title drops any position, so hasPosition turns false until a position is
        // assigned again.
        this.position = null;
        this.title = title == null ? "" : title;

    }


    public Button2 setVisibleWhen(ObjectBuilder predicate) {
        this.visibleWhen = predicate;
        return this;
    }

    public Button2 setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getIcon() {
        return this.icon;
    }

    public int getPosition() {
        // An unset position is reported as -1.
        return position == null ? -1 : position;
    }

    public boolean hasPosition() {
        return position != null;
    }

    public Button2(String title, Runnable onTap, int icon, Runnable onLongPress) {
        this.title = title;
        this.position = null;
        this.onTap = onTap;
        this.icon = icon;
        this.onLongPress = onLongPress;
    }
}
