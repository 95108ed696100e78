/*
 * Sample-rate constants whose integer codes are not in frequency order, with helpers that turn a
 * SampleRateName into a constant and a constant into its frequency in hertz. fromValue reverses
 * the code, and SampleRateIndex maps these constants onto its own rising order.
 */
package app.device;

public enum SampleRate {
  DSD128(0),
  DSD64(1),
  PCM_352K8(2),
  PCM_176K4(3),
  PCM_88K2(4),
  PCM_44K1(5),
  PCM_384K(6),
  PCM_192K(7),
  PCM_96K(8),
  PCM_48K(9),
  /**
   * TOTAL (10) sits among the rates and INVALID is -1, so the codes are not a contiguous list of
   * rates.
   */
  TOTAL(10),
  DSD512(11),
  DSD256(12),
  INVALID(-1);

  public int value;

  public static SampleRate[] all() {
    return new SampleRate[]{DSD128, DSD64, PCM_352K8, PCM_176K4, PCM_88K2, PCM_44K1, PCM_384K,
        PCM_192K, PCM_96K, PCM_48K, TOTAL, DSD512, DSD256, INVALID};
  }

  public static SampleRate fromName(SampleRateName name) {
    switch (name) {
      case DSD128: {
        return DSD128;
      }

      // The plain DSD name maps to DSD64; NIL and any name without a case fall to INVALID below.
      case DSD: {
        return DSD64;
      }
      case _384K: {
        return PCM_384K;
      }

      case _192K: {
        return PCM_192K;
      }

      case _96K: {
        return PCM_96K;
      }

      case _48K: {
        return PCM_48K;
      }

      case _352K8: {
        return PCM_352K8;
      }

      case _176K4: {
        return PCM_176K4;
      }

      case _88K2: {
        return PCM_88K2;
      }

      case _44K1: {
        return PCM_44K1;
      }

      case DSD512: {
        return DSD512;
      }

      case DSD256: {
        return DSD256;
      }

      case NIL:
      default: {
        return INVALID;
      }
    }
  }

  public static SampleRate fromValue(int value) {
    SampleRate[] values = values();
    for (SampleRate temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Codes without a constant, such as 13, give null, while -1 gives INVALID.
    return null;
  }

  /**
   * Gives hertz for the PCM rates and the DSD64 and DSD128 rates; DSD256, DSD512, TOTAL, INVALID
   * and null all give -1.
   */
  public static int frequencyOf(SampleRate sampleRate) {
    if (sampleRate == null) {
      return -1;
    }

    switch (sampleRate) {
      case PCM_44K1: {
        return 44100;
      }
      case PCM_48K: {
        return 48000;
      }
      case PCM_88K2: {
        return 88200;
      }
      case PCM_96K: {
        return 96000;
      }
      case PCM_176K4: {
        return 176400;
      }
      case PCM_192K: {
        return 192000;
      }
      case PCM_352K8: {
        return 352800;
      }
      case PCM_384K: {
        return 384000;
      }
      case DSD64: {
        // DSD64 is 64 × 44100 = 2822400, and DSD128 doubles it to 5644800.
        return 2822400;
      }
      case DSD128: {
        return 5644800;
      }
      default: {
        return -1;
      }
    }
  }

  public int getValue() {
    return value;
  }

  SampleRate(int value) {
    this.value = value;
  }
}
