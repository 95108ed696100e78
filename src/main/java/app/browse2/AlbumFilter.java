/*
 * Describes an album to search for by title, track count and album artist, with setters that
 * return the same object so calls can be chained.
 */
package app.browse2;

import android.text.TextUtils;

import java.util.ArrayList;

public class AlbumFilter extends AlbumRequest
{
  public ArrayList tracks = new ArrayList();
  public String genre;
  public String albumArtistName;
  
  public AlbumFilter (String title, int trackCount)
  {
    super(title);
    this.trackCount = trackCount;
  }
  
  public boolean matches (AlbumEntry entry)
  {
    // A null entry never matches; TextUtils.equals treats two nulls as equal, so a filter with no
    // artist name matches only entries whose subtitle is null.
    return entry != null && trackCount == entry.trackCount && TextUtils.equals(albumArtistName, entry.subtitle);
  }
  
  public AlbumFilter withGenre (String newGenre)
  {
    genre = newGenre;
    return this;
  }
  
  public AlbumFilter withArtistName (String newName)
  {
    albumArtistName = newName;
    return this;
  }
}
