package standin.platinum;

import com.velrevo.platinum.MediaObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, under Robolectric, for the native DIDL reader of com.velrevo.platinum.MediaObject (the
 * player's native library "platinum-jni", which is not available).
 */
@Implements(className = "com.velrevo.platinum.MediaObject", isInAndroidSdk = false)
public class ShadowMediaObject {
    @Implementation
    protected static MediaObject _getMediaItemFromDIDL(String didl) {
        return MediaServer.parse(didl);
    }
}
