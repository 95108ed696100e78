/*
 * Describes one downloadable item by path, name, enabled flag and revision.
 */
package app.device;

import android.text.TextUtils;

public class DownloadKey {
  public String name;
  public String path;
  public boolean enabled;
  public int revision;

  public DownloadKey(String path, String name, boolean enabled, int revision) {
    this.name = name;
    this.path = path;
    this.enabled = enabled;
    this.revision = revision;
  }

  /**
   * True only when all four fields agree; TextUtils.equals treats two nulls as equal, so keys with
   * null names or paths can still match.
   */
  public boolean matches(DownloadKey key) {
    return key != null &&
        this.enabled == key.enabled &&
        this.revision == key.revision &&
        TextUtils.equals(this.name, key.name) &&
        TextUtils.equals(this.path, key.path);
  }
}
