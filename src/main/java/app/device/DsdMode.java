/*
 * Mode codes packed into one integer: the low four bits hold DISABLE, ENABLE or DOP, and the next
 * four hold a rate choice.
 */
package app.device;

public enum DsdMode {
  ENABLE_MASK(15),
  DISABLE(0),
  ENABLE(1),
  DOP(2),

  /**
   * 240 covers bits 4 to 7, where _176K is 16, _88K is 32 and _44K is 48.
   */
  ADV_MASK(240),
  _176K(1 << 4),
  _88K(1 << 5),
  _44K(3 << 4);

  public int value;

  public static DsdMode[] all() {
    return new DsdMode[]{ENABLE_MASK, DISABLE, ENABLE, DOP, ADV_MASK, _176K, _88K, _44K};
  }

  public static DsdMode fromValue(int value) {
    DsdMode[] values = values();
    for (DsdMode temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Only exact codes match, so a combined value such as ENABLE plus _176K (17) returns null.
    return null;
  }

  public int getValue() {
    return value;
  }

  DsdMode(int value) {
    this.value = value;
  }
}
