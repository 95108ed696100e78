/*
 * Bit-depth modes using the same codes as BitDepth; fromValue turns a raw integer back into a
 * constant by scanning all constants.
 */
package app.device;

public enum BitDepthMode {

  _16(0),
  _24(1),
  UNCHANGE(2);

  public int value;

  public static BitDepthMode[] all() {
    return new BitDepthMode[]{_16, _24, UNCHANGE};
  }

  public static BitDepthMode fromValue(int value) {
    BitDepthMode[] values = values();
    for (BitDepthMode temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Any code other than 0, 1 or 2, such as 3, falls through to null.
    return null;
  }

  public int getValue() {
    return value;
  }

  BitDepthMode(int value) {
    this.value = value;
  }
}
