/*
 * Logger that hands every call to an MPushLog and also appends the formatted text to an on-screen
 * EditText. The d, w, i and e methods each do both; enable changes only the MPushLog, so the
 * on-screen text is appended either way.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import android.app.Activity;
import android.widget.EditText;

import com.jieli.ai.deepbrain.mpush.android.MPushLog;
import com.mpush.api.Constants;
import com.mpush.api.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * 日志
 */
public class MyLog implements Logger {
    public EditText logView;
    public Activity activity;
    public MPushLog pushLog;

    public MyLog(Activity activity, EditText logView) {
        this.activity = activity;
        this.logView = logView;
        this.pushLog = new MPushLog();
    }

    @Override
    public void d(String format, Object... args) {
        pushLog.d(format,args);
        appendLog((Throwable) null, format, args);
    }

    @Override
    public void w(String format, Object... args) {
        pushLog.w(format,args);
        appendLog((Throwable) null, format, args);
    }

    @Override
    public void i(String format, Object... args) {
        pushLog.i(format,args);
        appendLog((Throwable) null, format, args);
    }

    @Override
    public void e(Throwable e, String format, Object... args) {
        pushLog.e(e,format,args);
        appendLog(e, format, args);
    }

    @Override
    public void enable(boolean enable) {
        pushLog.enable(enable);
    }

    /**
     * Editing a view must happen on the UI thread, so the append is posted there; logView is
     * checked inside the runnable, so a null view appends nothing. Each message is followed by two
     * line breaks, and a throwable's stack trace follows as UTF-8 text.
     */
    public final void appendLog(final Throwable tx, final String format, final Object... args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (logView == null) {
                    return;
                }
                logView.getText().append(String.format(format, args)).append('\n').append('\n');
                if (tx != null) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    tx.printStackTrace(new PrintStream(buf));
                    logView.getText().append(new String(buf.toByteArray(), Constants.UTF_8));
                }
            }
        });

    }

}
