/*
 * Upgrade keys identified by text labels; fromLabel parses text and returns Unknown instead of
 * null.
 */
package app.device;

public enum UpgradeKey {
  Unknown(""),
  Protocol("Protocol"),
  CurrentVersion("Current"),
  CheckNewVersion("CheckNew"),
  Download("Download"),
  Progress("Progress"),
  Upgrade("Upgrade"),
  LastCheckNew("LastCheckNew"),
  DownloadUpgrade("DownloadUpgrade");

  public String label;

  public static UpgradeKey[] all() {
    return new UpgradeKey[]{Unknown, Protocol, CurrentVersion, CheckNewVersion, Download, Progress,
        Upgrade,
        LastCheckNew, DownloadUpgrade};
  }

  /**
   * The null check sits inside the loop, so a null label matches nothing; matching ignores case,
   * and unmatched text such as "status" falls back to Unknown.
   */
  public static UpgradeKey fromLabel(String label) {
    UpgradeKey[] values = values();
    for (UpgradeKey temp : values) {
      if (label != null && label.equalsIgnoreCase(temp.getLabel())) {
        return temp;
      }
    }
    return Unknown;
  }

  public String getLabel() {
    return label;
  }

  UpgradeKey(String label) {
    this.label = label;
  }
}
