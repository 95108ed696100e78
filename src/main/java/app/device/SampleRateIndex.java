/*
 * Sample-rate positions ordered by rising frequency, PCM at 0 to 7 and DSD at 8 to 11, with NIL
 * (12) meaning no rate. fromSampleRate and fromSetting translate SampleRate and SettingId
 * constants into this order, each returning NIL for null input or a constant with no case.
 */
package app.device;

public enum SampleRateIndex {
  _44K1(0),
  _48K(1),
  _88K2(2),
  _96K(3),
  _176K4(4),
  _192K(5),
  _352K8(6),
  _384K(7),
  DSD(8),
  DSD128(9),
  DSD256(10),
  DSD512(11),
  NIL(12);

  public int value;

  public static SampleRateIndex[] all() {
    return new SampleRateIndex[]{_44K1, _48K, _88K2, _96K, _176K4, _192K, _352K8, _384K, DSD,
        DSD128, DSD256, DSD512, NIL};
  }

  /**
   * Example: SampleRate.PCM_44K1 (code 5) becomes _44K1 (0), and DSD64 becomes DSD; INVALID and
   * TOTAL fall to NIL.
   */
  public static SampleRateIndex fromSampleRate(SampleRate sampleRate) {
    if (sampleRate == null) {
      return NIL;
    }
    switch (sampleRate) {
      case DSD64: {
        return DSD;
      }

      case PCM_192K: {
        return _192K;
      }

      case PCM_176K4: {
        return _176K4;
      }

      case PCM_352K8: {
        return _352K8;
      }

      case DSD256: {
        return DSD256;
      }

      case PCM_48K: {
        return _48K;
      }

      case DSD512: {
        return DSD512;
      }

      case DSD128: {
        return DSD128;
      }

      case PCM_96K: {
        return _96K;
      }

      case PCM_88K2: {
        return _88K2;
      }

      case PCM_384K: {
        return _384K;
      }

      case PCM_44K1: {
        return _44K1;
      }

      case INVALID:
      default: {
        return NIL;
      }
    }
  }

  /**
   * Same mapping keyed by SettingId; constants without a case, such as SettingId.DSD or
   * VOL_CONTROL, leave the switch and return NIL.
   */
  public static SampleRateIndex fromSetting(SettingId settingId) {
    if (settingId == null) {
      return NIL;
    }
    switch (settingId) {
      case DSD64: {
        return DSD;
      }

      case PCM_192K: {
        return _192K;
      }

      case PCM_176K4: {
        return _176K4;
      }

      case PCM_352K8: {
        return _352K8;
      }

      case DSD256: {
        return DSD256;
      }

      case PCM_48K: {
        return _48K;
      }

      case DSD512: {
        return DSD512;
      }

      case DSD128: {
        return DSD128;
      }

      case PCM_96K: {
        return _96K;
      }

      case PCM_88K2: {
        return _88K2;
      }

      case PCM_384K: {
        return _384K;
      }

      case PCM_44K1: {
        return _44K1;
      }
    }
    return NIL;
  }

  public int getValue() {
    return value;
  }

  SampleRateIndex(int value) {
    this.value = value;
  }
}
