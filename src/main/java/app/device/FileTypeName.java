/*
 * File types named by string labels; fromLabel parses a label, and typeMap links each name to its
 * FileType for FileType.fromName.
 */
package app.device;

import java.util.HashMap;
import java.util.Map;

public enum FileTypeName {
  LOSSLESS("FILETYPE_LOSSLESS"),
  SPDIF("FILETYPE_SPDIF"),
  USB("FILETYPE_USB"),
  DSD_PCM("FILETYPE_DSD_PCM"),
  NIL("FILETYPE_NIL");

  /**
   * Double-brace HashMap holding one entry per constant; only the reference is final, so entries
   * can still be changed.
   */
  public static final Map<FileTypeName, FileType> typeMap = new HashMap<FileTypeName, FileType>() {
    {
      put(LOSSLESS, FileType.LOSSLESS);
      put(SPDIF, FileType.SPDIF);
      put(USB, FileType.USB);
      put(DSD_PCM, FileType.DSD_PCM);
      put(NIL, FileType.NIL);
    }
  };
  public String label;

  public static FileTypeName[] all() {
    return new FileTypeName[]{LOSSLESS, SPDIF, USB, DSD_PCM, NIL};
  }

  public static FileTypeName fromLabel(String label) {
    if (label == null) {
      return null;
    }
    FileTypeName[] values = values();
    for (FileTypeName temp : values) {
      // Case-sensitive: "FILETYPE_USB" gives USB, while any other spelling or casing gives null.
      if (label.equals(temp.getLabel())) {
        return temp;
      }
    }
    return null;
  }

  public String getLabel() {
    return label;
  }

  FileTypeName(String label) {
    this.label = label;
  }
}
