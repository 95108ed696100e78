/*
 * Describes one browse request: the kind of listing it asks for, the paging offset and limit,
 * search text, locale and featured type. Nested enums pair order fields, directions and request
 * types with the strings they carry, and each can be looked up by that string. Static tables give
 * the order fields offered for each request type and the default direction of each field. The
 * paging and search constructors start from a copy of a previous request and then reset the name
 * and artist name, so a follow-up request keeps the earlier settings.
 */
package app.browse2;

import com.drataro.upnpcontroller.manager.veltabex.models.EFeaturedType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseRequest2 extends RequestBase
{
  /**
   * Boxed, so it stays null until a limit is given.
   */
  public Integer limit;
  public EFeaturedType featuredType;
  public String country;
  public String locale;
  public boolean explicitOnly;
  public String searchText;
  public RequestType type;
  /**
   * Only the title constructors set this; isUnfiltered treats a request whose sourceType is null
   * as unfiltered.
   */
  public RequestType sourceType;
  
  public enum OrderField
  {
      ORDER_DATE("DATE"),
      ORDER_NAME("NAME"),
      ORDER_ARTIST("ARTIST"),
      ORDER_RELEASE_DATE("RELEASE_DATE"),
      ORDER_ALBUM("ALBUM"),
      ORDER_LENGTH("LENGTH"),
      ORDER_RELEVANT("RELEVANT"),
      /**
       * Unlike the others, its string is lowercase, so fromValue finds it only with exactly
       * "position".
       */
      ORDER_DEFAULT("position");

      public final String value;

      OrderField(String value)
      {
          this.value = value;
      }

      /**
       * @return string value of OrderField
       */
      public String getValue()
      {
          return value;
      }

      /**
       * Returns the corresponding OrderField value by string.
       * 
       * @param v string value
       * @return OrderField value
       */
      public static OrderField fromValue(String v)
      {
          // A linear scan using equals, so the match is case-sensitive; null or unknown input
          // returns null.
          for (OrderField orderField : values())
          {
              if (orderField.getValue().equals(v))
              {
                  return orderField;
              }
          }
          return null;
      }

      /**
       * @return OrderField's all values
       */
      public static OrderField[] allFields()
      {
          // Holds the same constants as values(), in declaration order, in a new array on each
          // call.
          return new OrderField[] {ORDER_DATE, ORDER_NAME, ORDER_ARTIST, ORDER_RELEASE_DATE, ORDER_ALBUM, ORDER_LENGTH,
              ORDER_RELEVANT, ORDER_DEFAULT};
      }
  }

  public enum OrderDirection
  {
      ORDER_ASC("ASC"),
      ORDER_DESC("DESC");

      public final String value;

      OrderDirection(String value)
      {
          this.value = value;
      }

      /**
       * @return string value of OrderDirection
       */
      public String getValue()
      {
          return value;
      }

      /**
       * Returns the corresponding OrderDirection value by string.
       * 
       * @param v string value
       * @return OrderDirection value
       */
      public static OrderDirection fromValue(String v)
      {
          // Null or unknown input returns null, just as in OrderField.fromValue.
          for (OrderDirection orderDirection : values())
          {
              if (orderDirection.getValue().equals(v))
              {
                  return orderDirection;
              }
          }
          return null;
      }

      /**
       * @return all values
       */
      public static OrderDirection[] allDirections()
      {
          return new OrderDirection[] {ORDER_ASC, ORDER_DESC};
      }
  }

  public enum RequestType
  {
      /**
       * Each constant carries the string a request of that type uses; the ARTIST_ constants are
       * the extra types that ArtistRequest.setType accepts besides TRACK and ARTIST.
       */
      ALBUM("album/get"),
      ARTIST("artist/get"),
      PLAYLIST("playlist/get"),
      TRACK("track"),
      SEARCH("search"),
      FEATURED("album/getFeatured"),
      USER_PLAYLIST("playlist/getUserPlaylists"),
      USER_PURCHASES("purchase/getUserPurchases"),
      USER_FAVORITES("favorite/getUserFavorites"),
      DYNAMIC_LIST("dynamic-list"),
      DYNAMIC_TRACK_LIST("dynamic-tracks"),
      VELTABEX_PLAYLIST("veltabex_playlist"),
      ARTIST_ALL("all"),
      ARTIST_ALBUM("album"),
      ARTIST_LIVE("live"),
      ARTIST_COMPILATION("compilation"),
      ARTIST_EPSINGLE("epSingle"),
      ARTIST_OTHER("other"),
      ARTIST_DOWNLOAD("download");

      public final String value;

      RequestType(String value)
      {
          this.value = value;
      }

      /**
       * @return string value of RequestType
       */
      public String getValue()
      {
          return value;
      }

      /**
       * Returns the corresponding RequestType value by string.
       * 
       * @param v string value
       * @return RequestType value
       */
      public static RequestType fromValue(String v)
      {
          for (RequestType requestType : values())
          {
              if (requestType.getValue().equals(v))
              {
                  return requestType;
              }
          }
          return null;
      }

      /**
       * @return all request types
       */
      public static RequestType[] allTypes()
      {
          // Holds the same constants as values(), in declaration order.
          return new RequestType[] {ALBUM, ARTIST, PLAYLIST, TRACK, SEARCH, FEATURED, USER_PLAYLIST, USER_PURCHASES,
              USER_FAVORITES, DYNAMIC_LIST, DYNAMIC_TRACK_LIST, VELTABEX_PLAYLIST, ARTIST_ALL, ARTIST_ALBUM, ARTIST_LIVE,
              ARTIST_COMPILATION, ARTIST_EPSINGLE, ARTIST_OTHER, ARTIST_DOWNLOAD};
      }
  }

  /**
   * Filled in by the initializer of an anonymous HashMap subclass; any type not listed here, such
   * as PLAYLIST, makes get return null.
   */
  @SuppressWarnings("serial")
  public static final Map<RequestType, List<OrderField>> orderingsByType = new HashMap<RequestType, List<OrderField>>()
  {{
    put(RequestType.ARTIST, Arrays.asList(OrderField.ORDER_DATE, OrderField.ORDER_NAME));
    put(RequestType.ALBUM, Arrays.asList(OrderField.ORDER_DATE, OrderField.ORDER_NAME, OrderField.ORDER_ARTIST,
        OrderField.ORDER_RELEASE_DATE));
    put(RequestType.TRACK, Arrays.asList(OrderField.ORDER_DATE, OrderField.ORDER_NAME, OrderField.ORDER_ALBUM,
        OrderField.ORDER_ARTIST, OrderField.ORDER_LENGTH));
    put(RequestType.USER_PLAYLIST, Arrays.asList(OrderField.ORDER_DATE, OrderField.ORDER_NAME));
    // HashMap allows a null key; this entry supplies the orderings when no filter type is given.
    put(null, Arrays.asList(OrderField.ORDER_DATE, OrderField.ORDER_NAME));
  }};

  /**
   * The type is checked first. ARTIST and USER_PLAYLIST get fixed lists whatever filterType is.
   * Any other type looks up filterType in orderingsByType: (ALBUM, TRACK) gives the five TRACK
   * fields, (ALBUM, null) gives DATE and NAME, and (ALBUM, SEARCH) gives null. The map's ARTIST
   * entry is reached only when ARTIST is the filterType of some other type.
   */
  public static List<OrderField> orderingsFor(RequestType type, RequestType filterType)
  {
    if (type == RequestType.ARTIST)
    {
      return Arrays.asList(OrderField.ORDER_RELEVANT, OrderField.ORDER_RELEASE_DATE);
    }
    else if (type == RequestType.USER_PLAYLIST)
    {
      return Arrays.asList(OrderField.ORDER_DATE, OrderField.ORDER_NAME);
    }
    else
    {
      List<OrderField> fields = orderingsByType.get(filterType);
      return fields;
    }
  }

  /**
   * The date fields, length, relevance and ORDER_DEFAULT sort descending; name, artist and album
   * sort ascending.
   */
  @SuppressWarnings("serial")
  public static final Map<OrderField, OrderDirection> defaultDirection = new HashMap<OrderField, OrderDirection>()
  {{
    put(OrderField.ORDER_DATE, OrderDirection.ORDER_DESC);
    put(OrderField.ORDER_NAME, OrderDirection.ORDER_ASC);
    put(OrderField.ORDER_ARTIST, OrderDirection.ORDER_ASC);
    put(OrderField.ORDER_RELEASE_DATE, OrderDirection.ORDER_DESC);
    put(OrderField.ORDER_ALBUM, OrderDirection.ORDER_ASC);
    put(OrderField.ORDER_LENGTH, OrderDirection.ORDER_DESC);
    put(OrderField.ORDER_RELEVANT, OrderDirection.ORDER_DESC);
    put(OrderField.ORDER_DEFAULT, OrderDirection.ORDER_DESC);
  }};
  
  public BrowseRequest2 ()
  {
    
  }

  public static boolean isUnfiltered (MediaItem item)
  {
    // && binds tighter than ||, so this is true for null or for a BrowseRequest2 with a null
    // sourceType; any other MediaItem gives false.
    return item == null || item instanceof BrowseRequest2 && ((BrowseRequest2)item).sourceType == null;
  }
  
  public void copyFields (BrowseRequest2 source)
  {
    // offset, hasOffset and the other RequestBase fields come across through copyFrom, before the
    // request-level fields below.
    super.copyFrom(source);
    sourceType = source.sourceType;
    limit = source.limit;
    featuredType = source.featuredType;
    searchText = source.searchText;
    type = source.type;
    locale = source.locale;
    country = source.country;
    explicitOnly = source.explicitOnly;
  }
  
  public BrowseRequest2 withOffset (int offset)
  {
    this.offset = offset;
    // Setting hasOffset lets an offset of 0 still count as given.
    hasOffset = true;
    return this;
  }
  
  /**
   * Leaves type null; the three-argument constructor sets it.
   */
  public BrowseRequest2 (String title, RequestType sourceType)
  {
    super();
    name = title;
    this.sourceType = sourceType;
  }

  public BrowseRequest2 (String title, RequestType sourceType, RequestType type)
  {
    super();
    name = title;
    this.sourceType = sourceType;
    this.type = type;
  }

  /**
   * When previous is given, its fields are copied first. Then name and artistName are cleared and
   * the new offset and featured type are applied, so the page keeps the earlier limit, locale,
   * type and search text.
   */
  public BrowseRequest2 (int offset, EFeaturedType type, BrowseRequest2 previous)
  {
    super();
    if (previous != null)
    {
      copyFields(previous);
    }
    name = null;
    this.offset = offset;
    hasOffset = true;
    featuredType = type;
    artistName = null;
  }

  /**
   * Same as the featured-type form, but replaces type and keeps the copied featuredType.
   */
  public BrowseRequest2 (int offset, RequestType type, BrowseRequest2 previous)
  {
    super();
    if (previous != null)
    {
      copyFields(previous);
    }
    name = null;
    this.offset = offset;
    hasOffset = true;
    this.type = type;
    artistName = null;
  }

  /**
   * The query becomes the name and maxResults the limit. hasOffset is cleared, so the offset
   * copied from previous stays in the field but no longer counts as given.
   */
  public BrowseRequest2 (String query, int maxResults, BrowseRequest2 previous)
  {
    super();
    if (previous != null)
    {
      copyFields(previous);
    }
    name = query;
    hasOffset = false;
    limit = maxResults;
    artistName = null;
  }

  /**
   * The id argument is written to limit; otherwise this works like the offset constructors above.
   */
  public BrowseRequest2 (int offset, int id, BrowseRequest2 previous)
  {
    super();
    if (previous != null)
    {
      copyFields(previous);
    }
    name = null;
    this.offset = offset;
    hasOffset = true;
    limit = id;
    artistName = null;
  }
}
