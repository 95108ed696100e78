/*
 * Holds a selectable setting: its possible values as int or string arrays, optional choice
 * objects, a supplier for the current value and a listener that receives a chosen value. Each
 * constructor infers valueType from the first choice, or from the supplier's current value when
 * there are no choices, and getOptions uses that type to build options when no choices exist.
 * Predicates for checked state and visibility are evaluated on each call.
 */
package app.settings.model;

import app.model.Callback2;
import app.model.ObjectBuilder;
import util.log.Logger2;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unchecked")
public class Selector {

    /**
     * Tag passed to the logger when applying a value fails.
     */
    public static final String TAG = "t1.e";

    public ObjectBuilder checkedWhen;
    public boolean defaultChecked = true;

    public Callback2 listener;
    public int[] intValues;
    public Object[] choices;
    public String[] stringValues;

    public ObjectBuilder valueSupplier;

    public Float scale;

    public Class valueType;
    public ObjectBuilder visibleWhen;

    public Object getValue() {
        // With no supplier the current value is null.
        return null == valueSupplier ? null : valueSupplier.build();
    }



    public int getCount() {
        // Int values take precedence over string values; with neither, the count is 0.
        return (null != this.intValues) ? intValues.length : (null != this.stringValues) ? stringValues.length : 0;
    }

    public boolean isChecked() {
        if (null != checkedWhen) {
            Boolean checkState = (Boolean) checkedWhen.build();
            // A null predicate result falls back to defaultChecked, as does having no predicate.
            return (null != checkState) ? checkState : defaultChecked;
        } else {
            return defaultChecked;
        }
    }

    /**
     * @param max int
     * @return ArrayList
     */
    public ArrayList getOptions(int max) {
        ArrayList options = new ArrayList();
        // Without explicit choices, options are generated from valueType: Boolean gives [false,
        // true] and Integer gives 0 up to max-1, so max 3 gives [0, 1, 2].
        if (null == this.choices) {
            if (valueType == Boolean.class) {
                options.addAll(Arrays.asList(new Boolean[]{false, true}));
            } else if (valueType == Integer.class) {
                for (int index = 0; index < max; index++) {
                    options.add(index);
                }
            } else {
                // Any other type, including a null valueType, yields null rather than an empty
                // list.
                return null;
            }
        } else {
            // The choices are copied into a new list, so changing the returned list leaves the
            // array unchanged.
            options.addAll(Arrays.asList(this.choices));
        }
        return options;
    }

    public Float getScale() {
        return scale;
    }

    public boolean hasIntValues() {
        return null != intValues;
    }

    public boolean isVisible() {
        // Only a result identical to Boolean.TRUE makes the selector visible.
        return (null == visibleWhen) || (visibleWhen.build() == Boolean.TRUE);
    }

    public void applyValue(Object value) {
        try {
            // Any Exception from the listener, including a NullPointerException when no listener
            // is set, is logged with the value type instead of being thrown to the caller.
            listener.onResult(value);
        } catch (Exception ex) {
            Logger2.error(TAG, "(" + valueType + ")" + ex.toString());
        }
    }



    public Selector setCheckedWhen(ObjectBuilder predicate) {
        this.checkedWhen = predicate;
        return this;
    }



    public Selector setVisibleWhen(ObjectBuilder predicate) {
        this.visibleWhen = predicate;
        return this;
    }

    public Selector setScale(Float scale) {
        this.scale = scale;
        return this;
    }

    public Selector(int[] intValues, ObjectBuilder valueSupplier, Callback2 listener) {
        this.intValues = intValues;
        this.listener = listener;
        this.valueSupplier = valueSupplier;
        this.choices = null;
        // The supplier is called here, so it must be non-null; a null value leaves valueType null.
        Object value = valueSupplier.build();
        if (null != value) {
            valueType = value.getClass();
        }
    }

    public Selector(int[] intValues, Object[] choices, ObjectBuilder valueSupplier, Callback2 listener) {
        this.intValues = intValues;
        this.listener = listener;
        this.valueSupplier = valueSupplier;
        this.choices = choices;
        // choices must be non-null; the first choice fixes the type, and only an empty array falls
        // back to the supplier's current value.
        Object value = (choices.length > 0) ? choices[0] : valueSupplier.build();
        if (null != value) {
            valueType = value.getClass();
        }
    }

    public Selector(String[] values, Object[] choices, ObjectBuilder valueSupplier, Callback2 listener) {
        this.stringValues = values;
        this.listener = listener;
        this.valueSupplier = valueSupplier;
        this.choices = choices;
        Object value = (choices.length > 0) ? choices[0] : valueSupplier.build();
        if (null != value) {
            valueType = value.getClass();
        }
    }
}
