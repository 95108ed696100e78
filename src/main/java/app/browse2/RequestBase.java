/*
 * Adds a paging offset, timestamps and flags to MediaItem, and extends copyFrom to carry them over
 * when the source is itself a RequestBase.
 */
package app.browse2;

public abstract class RequestBase extends MediaItem
{
  public int offset;
  public boolean hasOffset;
  public String label2;
  public int createdAt;
  public long releasedAt;
  public long favoritedAt;
  public long purchasedAt;
  public int subscribedAt;
  public boolean flagY;
  public boolean flagZ;
  public boolean flagA;
  
  public RequestBase ()
  {
    super();
  }

  @Override
  public void copyFrom (MediaItem source)
  {
    super.copyFrom(source);
    // For a plain MediaItem source, only the base fields are copied and these fields keep their
    // current values.
    if (source instanceof RequestBase)
    {
      RequestBase o2 = (RequestBase)source;
      flagY = o2.flagY;
      flagZ = o2.flagZ;
      offset = o2.offset;
      hasOffset = o2.hasOffset;
      label2 = o2.label2;
      createdAt = o2.createdAt;
      releasedAt = o2.releasedAt;
      favoritedAt = o2.favoritedAt;
      purchasedAt = o2.purchasedAt;
      subscribedAt = o2.subscribedAt;
      flagA = o2.flagA;
    }
  }
}
