/*
 * Keeps a list of selectors and a parallel list of optional conditions with matching indexes, and
 * picks the first selector whose condition allows it.
 */
package app.settings.model;

import app.model.ObjectBuilder;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ItemGroup {

    public final ArrayList items = new ArrayList();
    public final ArrayList conditions = new ArrayList();

    /**
     * @param item Selector
     */
    public void addItem(Selector item) {
        addItemWhen(item, null);
    }

    /**
     * @param item      Selector
     * @param condition ObjectBuilder
     */
    public void addItemWhen(Selector item, ObjectBuilder condition) {
        // The new item's index; the conditions list is padded with nulls up to it so both lists
        // stay aligned and a missing condition means "always enabled".
        int index = items.size();
        items.add(item);
        while (conditions.size() <= index) {
            conditions.add(null);
        }
        if (null != condition) {
            conditions.set(index, condition);
        }
    }

    /**
     * @return Selector
     */
    public Selector getFirstEnabled() {
        if (items.isEmpty()) {
            return null;
        }
        int index;
        // skip items whose condition is set and not currently true
        for (index = 0; (index < conditions.size()) && (conditions.get(index) != null) && (((ObjectBuilder) conditions.get(index)).build() != Boolean.TRUE); index++) {
        }
        // If every item has a condition that is not TRUE, index equals items.size() and null is
        // returned; for example, conditions [false, none] yield the second item.
        return (index < items.size()) ? (Selector) items.get(index) : null;
    }
}
