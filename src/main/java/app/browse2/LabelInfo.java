/*
 * Plain holder for a label, its value and whether it is enabled.
 */
package app.browse2;

public class LabelInfo {
    public boolean enabled;
    public String label;
    public String value;
}
