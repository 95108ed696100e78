/*
 * An album request, built with its title and the ALBUM source type.
 */
package app.browse2;

public class AlbumRequest extends BrowseRequest2
{
  public int albumTrackCount;
  public String albumTitle;
  
  public AlbumRequest (String title)
  {
    super(title, RequestType.ALBUM);
  }
}
