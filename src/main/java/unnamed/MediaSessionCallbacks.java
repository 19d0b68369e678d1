/*
 * Bridges a play-from-URI event to a PlayFromUriCallback: createCallback wraps the callback in
 * CallbackWrapper, whose onPlayFromUri prepares the extras bundle and then forwards the URI and
 * extras.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

public class MediaSessionCallbacks {

    /**
     * Adds the play-from-URI entry point on top of the base compat callback interface.
     */
    public interface PlayFromUriCallback extends MediaSessionCallbackCompat.MediaSessionCallbackCompatApi {
        void playFromUri(Uri uri, Bundle extras);
    }

    static class CallbackWrapper<T extends PlayFromUriCallback> extends MediaSessionCallbackCompat.MediaSessionCallbackCompatImpl<T> {

        public CallbackWrapper(T callbackCompatApi) {
            super(callbackCompatApi);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            // extras go through MediaSessionCompat.ensureClassLoader before the callback sees them.
            MediaSessionCompat.ensureClassLoader(extras);
            callback.playFromUri(uri, extras);
        }
    }

    /**
     * Returns the wrapper typed as Object, so callers can pass it on without depending on
     * CallbackWrapper.
     */
    public static Object createCallback(PlayFromUriCallback callback) {
        return new CallbackWrapper<>(callback);
    }
}
