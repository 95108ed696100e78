/*
 * Output setting with codes 0 to 2; fromValue converts a raw code back to a constant.
 */
package app.device;

public enum OutputMode {
  OFF(0),
  ON(1),
  DAC(2);

  public int value;

  public static OutputMode[] all() {
    return new OutputMode[]{OFF, ON, DAC};
  }

  public static OutputMode fromValue(int value) {
    OutputMode[] values = values();
    for (OutputMode temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Codes outside 0 to 2 yield null.
    return null;
  }

  public int getValue() {
    return value;
  }

  OutputMode(int value) {
    this.value = value;
  }
}
