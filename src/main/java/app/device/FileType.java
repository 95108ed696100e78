/*
 * File type codes 0 to 4; fromName converts a FileTypeName through that enum's typeMap, returning
 * null for a null name.
 */
package app.device;

public enum FileType {
  LOSSLESS(0),
  SPDIF(1),
  USB(2),
  DSD_PCM(3),
  NIL(4);

  public int value;

  public static FileType[] all() {
    return new FileType[]{LOSSLESS, SPDIF, USB, DSD_PCM, NIL};
  }

  public static FileType fromName(FileTypeName name) {
    if (name == null) {
      return null;
    }
    return FileTypeName.typeMap.get(name);
  }

  public int getValue() {
    return value;
  }

  FileType(int value) {
    this.value = value;
  }
}
