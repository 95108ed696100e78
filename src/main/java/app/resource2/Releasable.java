/*
 * Redeclares close without throws IOException, so callers need no checked-exception handling.
 */
package app.resource2;

import java.io.Closeable;

public interface Releasable extends Closeable {
    @Override
    void close();
}
