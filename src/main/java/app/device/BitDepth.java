/*
 * Bit-depth choices, each carrying an integer code (0, 1, 2); fromSetting turns a BitDepthSetting
 * into its matching constant through that enum's lookup map and returns null for null input.
 */
package app.device;

public enum BitDepth {
  _16(0),
  _24(1),
  UNCHANGE(2);

  public int value;

  public static BitDepth[] all() {
    return new BitDepth[]{_16, _24, UNCHANGE};
  }

  public static BitDepth fromSetting(BitDepthSetting setting) {
    if (setting == null) {
      return null;
    }
    return BitDepthSetting.bitDepthMap.get(setting);
  }

  public int getValue() {
    return value;
  }

  BitDepth(int value) {
    this.value = value;
  }
}
