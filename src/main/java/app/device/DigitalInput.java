/*
 * Digital input connectors, each with an integer code from 0 to 3 that equals its declaration
 * order.
 */
package app.device;

public enum DigitalInput {
  BNC(0),
  COAXIAL(1),
  AES(2),
  OPTICAL(3);

  public int value;

  public static DigitalInput[] all() {
    return new DigitalInput[]{BNC, COAXIAL, AES, OPTICAL};
  }

  public int getValue() {
    return value;
  }

  DigitalInput(int value) {
    this.value = value;
  }
}
