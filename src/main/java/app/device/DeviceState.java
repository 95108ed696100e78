/*
 * Device activity states with integer codes; fromValue converts a received code back to a state.
 */
package app.device;

public enum DeviceState {
  STATE_ANALYZING(0),
  STATE_DELETING(1),
  STATE_DOWNLOADING(2),
  STATE_EXTRACTING(3),
  STATE_LOADINGALBUMS(4),
  STATE_IDLE(5),
  STATE_FAIL(6),
  STATE_COMPLETE(7),
  /**
   * Codes jump from 7 to 100 here, so values differ from ordinals: STATE_LOADING has ordinal 8 but
   * value 100.
   */
  STATE_LOADING(100),
  STATE_LOAD_SERVER(101);

  public int value;

  public static DeviceState[] all() {
    return new DeviceState[]{STATE_ANALYZING, STATE_DELETING, STATE_DOWNLOADING, STATE_EXTRACTING,
        STATE_LOADINGALBUMS, STATE_IDLE, STATE_FAIL, STATE_COMPLETE, STATE_LOADING,
        STATE_LOAD_SERVER};
  }

  public static DeviceState fromValue(int value) {
    DeviceState[] values = values();
    for (DeviceState temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Codes with no constant, such as 8 or 99, give null.
    return null;
  }

  public int getValue() {
    return value;
  }

  DeviceState(int value) {
    this.value = value;
  }
}
