/*
 * An artist request that copies its fields from another artist request and accepts only a fixed
 * set of request types.
 */
package app.browse2;

import java.util.Arrays;
import java.util.List;

public class ArtistRequest extends BrowseRequest2
{
  public final List allowedTypes = Arrays.asList(RequestType.TRACK, RequestType.ARTIST,
      RequestType.ARTIST_ALL, RequestType.ARTIST_ALBUM, RequestType.ARTIST_LIVE, RequestType.ARTIST_COMPILATION,
      RequestType.ARTIST_EPSINGLE, RequestType.ARTIST_OTHER, RequestType.ARTIST_DOWNLOAD);
  public long artistId;
  public boolean exclusive;
  
  public ArtistRequest (String title)
  {
    super(title, RequestType.ARTIST);
    explicitOnly = true;
  }
  
  public void copyArtistFields (ArtistRequest source)
  {
    // Base request fields are copied first, then the two artist-only fields.
    super.copyFields(source);
    artistId = source.artistId;
    exclusive = source.exclusive;
  }
  
  public boolean isTrack ()
  {
    return type == RequestType.TRACK;
  }
  
  public boolean setType (RequestType newType)
  {
    // Null is accepted and clears the type; any type outside allowedTypes, such as ALBUM, is
    // refused, leaves type unchanged and returns false.
    if (newType == null || allowedTypes.contains(newType))
    {
      type = newType;
      return true;
    }
    return false;
  }
}
