package app.browse2;

/**
 * A titled link of a Torlenia entry (an action such as a booklet or an external page); the item
 * menu lists these.
 */
public class LinkEntry {
    public String label;
    public String url;
}
