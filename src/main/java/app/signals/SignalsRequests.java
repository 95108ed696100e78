/*
 * Creates an UpdateSignalsRequest builder for the given Uri, leaving its other settings to the
 * caller.
 */
package app.signals;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

public abstract class SignalsRequests {

  public static UpdateSignalsRequest.Builder newBuilder(Uri uri) {
    return new UpdateSignalsRequest.Builder(uri);
  }
}
