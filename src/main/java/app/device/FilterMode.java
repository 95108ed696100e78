/*
 * Two-state filter setting whose codes, 0 and 1, equal declaration order.
 */
package app.device;

public enum FilterMode {
  OFF(0),
  ADVANCE(1);

  public int value;

  public static FilterMode[] all() {
    return new FilterMode[]{OFF, ADVANCE};
  }

  public int getValue() {
    return value;
  }

  FilterMode(int value) {
    this.value = value;
  }
}
