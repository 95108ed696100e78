/*
 * String labels for sample rates, declared in the same order as SampleRateIndex; fromLabel parses
 * a label, and SampleRate.fromName converts the result to a SampleRate.
 */
package app.device;

public enum SampleRateName {
  _44K1("SRATE_44K1"),
  _48K("SRATE_48K"),
  _88K2("SRATE_88K2"),
  _96K("SRATE_96K"),
  _176K4("SRATE_176K4"),
  _192K("SRATE_192K"),
  _352K8("SRATE_352K8"),
  _384K("SRATE_384K"),
  DSD("SRATE_DSD"),
  DSD128("SRATE_DSD128"),
  DSD256("SRATE_DSD256"),
  DSD512("SRATE_DSD512"),
  NIL("SRATE_NIL");

  public String label;

  public static SampleRateName[] all() {
    return new SampleRateName[]{_44K1, _48K, _88K2, _96K, _176K4, _192K, _352K8, _384K, DSD,
        DSD128, DSD256, DSD512,
        NIL};
  }

  public static SampleRateName fromLabel(String label) {
    if (label == null) {
      return null;
    }
    SampleRateName[] values = values();
    for (SampleRateName temp : values) {
      // Case-sensitive: "SRATE_96K" gives _96K, while unmatched text gives null.
      if (label.equals(temp.getLabel())) {
        return temp;
      }
    }
    return null;
  }

  public String getLabel() {
    return label;
  }

  SampleRateName(String label) {
    this.label = label;
  }
}
