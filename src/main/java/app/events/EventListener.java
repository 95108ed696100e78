/*
 * Declares callbacks, each given a Target, for a start, sizes, labels, attached or detached
 * Element2 values and timestamps.
 */
package app.events;

import app.core.Target;
import app.data.Element2;

public interface EventListener {
  void onStart(Target stats);

  boolean shouldSkip(Target stats, int size);

  void onSize(Target stats, int length, int index);

  void onLabel(Target stats, int length, String key);

  void onAttach(Target stats, int index, Element2 ratio, Object value);

  void onDetach(Target stats, int index, Element2 ratio, Object value);

  void onTimestamp(Target stats, int length, long total);
}
