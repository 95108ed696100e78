/*
 * Bit-depth options identified by string labels; fromLabel parses a label into a constant, and
 * bitDepthMap links each constant to its BitDepth counterpart for BitDepth.fromSetting.
 */
package app.device;

import java.util.HashMap;
import java.util.Map;

public enum BitDepthSetting {
  _16("BITDEPTH_16"),
  _24("BITDEPTH_24"),
  UNCHANGE("BITDEPTH_UNCHANGE");

  /**
   * Built as an anonymous HashMap subclass whose initializer block puts one entry per constant;
   * only the reference is final, so the map itself can still be changed.
   */
  public static final Map<BitDepthSetting, BitDepth> bitDepthMap =
      new HashMap<BitDepthSetting, BitDepth>() {
        {
          put(_16, BitDepth._16);
          put(_24, BitDepth._24);
          put(UNCHANGE, BitDepth.UNCHANGE);
        }
      };
  public String label;

  public static BitDepthSetting[] all() {
    return new BitDepthSetting[]{_16, _24, UNCHANGE};
  }

  public static BitDepthSetting fromLabel(String label) {
    if (label == null) {
      return null;
    }
    BitDepthSetting[] values = values();
    for (BitDepthSetting temp : values) {
      // Exact, case-sensitive match: "BITDEPTH_24" gives _24, while "bitdepth_24" gives null.
      if (label.equals(temp.getLabel())) {
        return temp;
      }
    }
    return null;
  }

  public String getLabel() {
    return label;
  }

  BitDepthSetting(String label) {
    this.label = label;
  }
}
