/*
 * Modes keyed by the text labels "false", "true" and a studio label; fromLabel parses that text
 * back into a mode.
 */
package app.device;

public enum MqaMode {
  OFF("false"),
  MQA("true"),
  MQA_STUDIO("MQAStudio");

  public String label;

  public static MqaMode[] all() {
    return new MqaMode[]{OFF, MQA, MQA_STUDIO};
  }

  public static MqaMode fromLabel(String label) {
    if (label == null) {
      return null;
    }
    MqaMode[] values = values();
    for (MqaMode temp : values) {
      // Comparison ignores case, so "TRUE" returns the constant labelled "true"; other text gives
      // null.
      if (label.equalsIgnoreCase(temp.getLabel())) {
        return temp;
      }
    }
    return null;
  }

  public String getLabel() {
    return label;
  }

  MqaMode(String label) {
    this.label = label;
  }
}
