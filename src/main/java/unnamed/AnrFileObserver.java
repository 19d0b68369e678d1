/*
 * Watches a path and, for each event that names a file, prefixes the name with /data/anr/; only
 * names containing "trace" reach the callback, and the rest are logged and dropped.
 */
package unnamed;

import android.os.FileObserver;

public final class AnrFileObserver extends FileObserver {

    public AnrCallback callback;

    public AnrFileObserver(AnrCallback callback, String file, int mask) {
        super(file, mask);
        this.callback = callback;
    }

    @Override
    public final void onEvent(int event, String file) {
        if (file == null) return;
        file = "/data/anr/" + file;
        if (!file.contains("trace")) {
            Logger2.d("not anr file %s", file);
            return;
        }

        callback.onAnr(file);
    }
}
