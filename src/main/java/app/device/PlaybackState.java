/*
 * Playback states coded 0 to 4; fromValue maps a reported integer to its state by scanning all
 * constants.
 */
package app.device;

public enum PlaybackState {
  LUMIN_PLAYING(0),
  LUMIN_PAUSED(1),
  LUMIN_STOPPED(2),
  LUMIN_BUFFERING(3),
  LUMIN_START(4);

  public int value;

  public static PlaybackState[] all() {
    return new PlaybackState[]{LUMIN_PLAYING, LUMIN_PAUSED, LUMIN_STOPPED, LUMIN_BUFFERING,
        LUMIN_START};
  }

  public static PlaybackState fromValue(int value) {
    PlaybackState[] values = values();
    for (PlaybackState temp : values) {
      if (value == temp.getValue()) {
        return temp;
      }
    }
    // Unknown codes, such as 5 or -1, return null rather than a default state.
    return null;
  }

  public int getValue() {
    return value;
  }

  PlaybackState(int value) {
    this.value = value;
  }
}
