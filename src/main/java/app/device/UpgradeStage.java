/*
 * Upgrade stages coded 0 to 6; fromValue maps a reported code back to a stage.
 */
package app.device;

public enum UpgradeStage {
  kIdle(0),
  kChecking(1),
  kDownloading(2),
  kUpgrading(3),
  kCheckDone(4),
  kCancelUpgrade(5),
  kDownloadingAndUpgrade(6);

  public int value;

  public static UpgradeStage[] all() {
    return new UpgradeStage[]{kIdle, kChecking, kDownloading, kUpgrading, kCheckDone,
        kCancelUpgrade, kDownloadingAndUpgrade};
  }

  public static UpgradeStage fromValue(int value) {
    UpgradeStage[] values = values();
    for (UpgradeStage temp : values) {
      if (temp.getValue() == value) {
        return temp;
      }
    }
    // Codes outside 0 to 6 return null rather than kIdle.
    return null;
  }

  public int getValue() {
    return value;
  }

  UpgradeStage(int value) {
    this.value = value;
  }
}
