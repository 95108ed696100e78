/*
 * Holds two named integer values for fonts, read as static fields.
 */
package app.resource;

public abstract class FontIds {
  public static int helv_condensed_regular = 2131296256;
  public static int helvetica_condensed_bold = 2131296257;
}
