/*
 * Conversion modes, each with a readable label; fromLabel maps that text back to a mode.
 */
package app.device;

public enum ConversionMode {
  DSD2PCM("DSD to PCM"),
  DSD2DOP("DSD to DoP"),
  PCM2DSD("PCM to DSD"),
  PCM2DOP("PCM to DoP"),
  QRONO("QRONO d2a");

  public final String label;

  public static ConversionMode[] all() {
    return new ConversionMode[]{DSD2PCM, DSD2DOP, PCM2DSD, PCM2DOP, QRONO};
  }

  public static ConversionMode fromLabel(String label) {
    if (label == null) {
      return null;
    }
    ConversionMode[] values = values();
    for (ConversionMode temp : values) {
      // Comparison ignores case, so "dsd to pcm" returns DSD2PCM; unmatched text returns null.
      if (label.equalsIgnoreCase(temp.getLabel())) {
        return temp;
      }
    }
    return null;
  }

  public String getLabel() {
    return label;
  }

  ConversionMode(String label) {
    this.label = label;
  }
}
