package app.browse2;

public abstract class RequestBase extends MediaItem
{
  public int offset;
  public boolean hasOffset;
  public String label2;
  public int revision;
  public long firstSeen;
  public long lastSeen;
  public long expiresAt;
  public int priority;
  public boolean flagY;
  public boolean flagZ;
  public boolean flagA;
  
  public RequestBase ()
  {
    super();
  }

  /**
   * Copies request fields only when the source is a RequestBase. Any other source gets only the
   * MediaItem copy.
   */
  @Override
  public void copyFrom (MediaItem source)
  {
    super.copyFrom(source);
    if (source instanceof RequestBase)
    {
      RequestBase o2 = (RequestBase)source;
      flagY = o2.flagY;
      flagZ = o2.flagZ;
      offset = o2.offset;
      hasOffset = o2.hasOffset;
      label2 = o2.label2;
      revision = o2.revision;
      firstSeen = o2.firstSeen;
      lastSeen = o2.lastSeen;
      expiresAt = o2.expiresAt;
      priority = o2.priority;
      flagA = o2.flagA;
    }
  }
}
