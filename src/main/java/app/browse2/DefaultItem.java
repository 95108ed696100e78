/*
 * An item that starts visible, with an optional title stored as its name.
 */
package app.browse2;

public class DefaultItem extends BaseItem
{
  public boolean visible;

  public DefaultItem ()
  {
    visible = true;
  }
  
  public DefaultItem (String title)
  {
    name = title;
    visible = true;
  }
}
