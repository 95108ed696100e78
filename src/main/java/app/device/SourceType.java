/*
 * Source kinds with integer codes from -1 to 9, where -1 marks an unsupported source and 0 an
 * unknown one. Unlike most enums here it has no lookup from a code, so only all() and the value
 * field are offered.
 */
package app.device;

public enum SourceType {
  SOURCE_TYPE_UNSUPPORT(-1),
  SOURCE_TYPE_UNKNOWN(0),
  SOURCE_TYPE_PLAYLIST(1),
  SOURCE_TYPE_UPNPAV(2),
  SOURCE_TYPE_NETAUX(3),
  SOURCE_TYPE_QUEUE(4),
  SOURCE_TYPE_RADIO(5),
  SOURCE_TYPE_SPOTIFY(6),
  SOURCE_TYPE_SONGCAST(7),
  SOURCE_TYPE_INPUT(8),
  SOURCE_TYPE_AMAZON_MUSIC(9);

  public int value;

  SourceType(int value) {
    this.value = value;
  }

  public static SourceType[] all() {
    return new SourceType[]{SOURCE_TYPE_UNSUPPORT, SOURCE_TYPE_UNKNOWN, SOURCE_TYPE_PLAYLIST,
        SOURCE_TYPE_UPNPAV, SOURCE_TYPE_NETAUX, SOURCE_TYPE_QUEUE, SOURCE_TYPE_RADIO,
        SOURCE_TYPE_SPOTIFY, SOURCE_TYPE_SONGCAST, SOURCE_TYPE_INPUT, SOURCE_TYPE_AMAZON_MUSIC};
  }
}
