/*
 * Device setting identifiers with integer codes 6 to 28; fromValue converts a received code back
 * to an id.
 */
package app.device;

public enum SettingId {
  ANALOG_AUDIO(6),
  DEEMPHASIS(7),
  DIGITAL_OUT(8),
  MAGICPLAY(9),
  INVERTPHASE(10),
  USFILTERDSD(11),
  DIGITAL_AUDIO(12),
  DSD(13),
  /**
   * PCM rate ids run from 14 for 384K down to 21 for 44.1K, so codes rise as frequency falls.
   */
  PCM_384K(14),
  PCM_352K8(15),
  PCM_192K(16),
  PCM_176K4(17),
  PCM_96K(18),
  PCM_88K2(19),
  PCM_48K(20),
  PCM_44K1(21),
  PCM_OUT_BIT(22),
  VOL_CONTROL(23),
  /**
   * DSD64 to DSD512 take codes 24 to 27, apart from the general DSD id (13);
   * SampleRateIndex.fromSetting maps only these four.
   */
  DSD64(24),
  DSD128(25),
  DSD256(26),
  DSD512(27),
  TOTAL(28);

  public int value;

  public static SettingId[] all() {
    return new SettingId[]{ANALOG_AUDIO, DEEMPHASIS, DIGITAL_OUT, MAGICPLAY, INVERTPHASE,
        USFILTERDSD, DIGITAL_AUDIO, DSD, PCM_384K, PCM_352K8, PCM_192K, PCM_176K4, PCM_96K,
        PCM_88K2, PCM_48K, PCM_44K1,
        PCM_OUT_BIT, VOL_CONTROL, DSD64, DSD128, DSD256, DSD512, TOTAL};
  }

  public static SettingId fromValue(int value) {
    SettingId[] values = values();
    for (SettingId temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Codes below 6 or above 28 give null.
    return null;
  }

  public int getValue() {
    return value;
  }

  SettingId(int value) {
    this.value = value;
  }
}
