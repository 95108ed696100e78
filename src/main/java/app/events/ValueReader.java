/*
 * Declares a reader resolving a Target to a Cursor2 and reading Objects from a Source.
 */
package app.events;

import app.core.Target;
import app.data.Source;

public interface ValueReader {
  Cursor2 resolve(Target target);

  boolean isReady();

  int count();

  /**
   * As Void, its only possible return value is null.
   */
  Void fetchNull();

  String getName();

  Object read(Source stream);

  long getLength();

  boolean isEmpty();

  double getRatio();
}
