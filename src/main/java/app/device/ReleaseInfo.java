/*
 * Plain holder pairing a numeric id with a name and text.
 */
package app.device;

public class ReleaseInfo {
  public int id;
  public String name;
  public String text;
}
