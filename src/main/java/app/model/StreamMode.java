/*
 * Three stream modes, each labeled with its own name; fromLabel does an exact, case-sensitive
 * match, and all lists them in declaration order.
 */
package app.model;

public enum StreamMode {
    DISABLE("DISABLE"),
    INTERNAL("INTERNAL"),
    EXTERNAL("EXTERNAL");

    public String label;

    StreamMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static StreamMode fromLabel(String label) {
        for (StreamMode mode: values()) {
            // A null argument fails equals on each label, so it returns null like any unknown
            // label such as "internal".
            if (mode.getLabel().equals(label)) {
                return mode;
            }
        }
        return null;
    }

    public static StreamMode[] all() {
        return new StreamMode[] { DISABLE, INTERNAL, EXTERNAL, };
    }
}
