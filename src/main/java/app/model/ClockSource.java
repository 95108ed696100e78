/*
 * Clock source choices, each labeled with a string equal to its own name; fromLabel finds the
 * constant by exact, case-sensitive label match, and all lists the three in declaration order.
 */
package app.model;

public enum ClockSource {
    DISCRETE("DISCRETE"),
    OCXO("OCXO"),
    EXTERNAL("EXTERNAL");

    public String label;

    ClockSource(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static ClockSource fromLabel(String label) {
        for (ClockSource clockSource: values()) {
            // Because equals is called on the constant's label, a null argument just fails every
            // match, and lowercase "ocxo" does not match OCXO.
            if (clockSource.getLabel().equals(label)) {
                return clockSource;
            }
        }
        // Reached when no label matched, including null input.
        return null;
    }

    public static ClockSource[] all() {
        return new ClockSource[] {
                DISCRETE, OCXO, EXTERNAL,
        };
    }
}
