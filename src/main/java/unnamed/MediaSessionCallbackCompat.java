/*
 * Wraps an app-side callback object in a MediaSession.Callback subclass, and subclasses reach that
 * object through the protected field.
 */
package unnamed;

import android.media.session.MediaSession;

public class MediaSessionCallbackCompat {

    /**
     * An empty marker type that bounds the generic type of the wrapped callback.
     */
    public interface MediaSessionCallbackCompatApi {
    }

    /**
     * A framework session callback that holds the app's callback.
     */
    public static class MediaSessionCallbackCompatImpl<T extends MediaSessionCallbackCompatApi> extends MediaSession.Callback {
        protected final T callback;

        public MediaSessionCallbackCompatImpl(T callback) {
            this.callback = callback;
        }
    }
}
