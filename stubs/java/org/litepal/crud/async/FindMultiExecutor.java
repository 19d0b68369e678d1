// Stand-in for the ORM library's async query (LitePal 3.x org.litepal.crud.async.FindMultiExecutor): listen() runs
// the query on a worker thread and hands the rows to the callback on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor<T> {
    private final Callable<List<T>> query;

    public FindMultiExecutor(Callable<List<T>> query) {
        this.query = query;
    }

    public void listen(final FindMultiCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> rows;
                try {
                    rows = query.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(rows);
                        }
                    });
                }
            }
        }, "LitePal-find").start();
    }
}
