/*
 * Turns an image button into a press-to-record control: a quick tap reports a click, while holding
 * past 500 ms reports a long press and starts recording through the shared AudioManager instance.
 * Release or cancel stops the recording. Touch events schedule or cancel messages on
 * messageHandler, and its callback does the long-press and click work, so those callbacks run on
 * the Looper of the thread that built the view, after onTouchEvent returns. recordState is shared
 * by the touch path, the handler and stopRecording, so a recording cannot start twice or be
 * stopped when idle.
 */
package com.jieli.aimate.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.jieli.component.audio.AudioManager;

import java.util.Calendar;

public class RecordImageButton extends ImageButton {
    public RecordButtonListener recordListener;
    /**
     * 0 means idle and 1 means recording; only the long-press message sets it to 1, and
     * stopRecording or a failed start sets it back to 0.
     */
    public int recordState = 0;
    public AudioManager recordManager;

    /**
     * When true, long presses and releases still reach the listener, but no recording is started,
     * stopped or reported.
     */
    public boolean notNeedRecord = false;
    /**
     * Set on ACTION_DOWN and compared with the release or cancel time to tell a click from a long
     * press.
     */
    public long touchDownTime;
    public float touchDownY;
    public boolean isTouchHandled = false;

    public RecordImageButton(Context context) {
        super(context);
        // Each constructor binds the recorder, so recordManager is set before any touch arrives.
        initRecordManager();
    }

    public RecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecordManager();
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecordManager();
    }

    public void setNotNeedRecord(boolean notNeedRecord) {
        this.notNeedRecord = notNeedRecord;
    }

    public boolean isNotNeedRecord() {
        return notNeedRecord;
    }

    public void setRecordButtonListener(RecordButtonListener l) {
        recordListener = l;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, null included, keeps the gesture on this view so
        // ACTION_UP arrives here, or ACTION_CANCEL when a parent takes the gesture over.
        if (event == null) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                long touchUpTime = Calendar.getInstance().getTimeInMillis();
                // Example: down at 1000 ms and up at 1700 ms gives 700 > 500, a long press; up at
                // 1400 ms gives 400, which goes to the click branch.
                if (touchUpTime - touchDownTime > 500L) {//长按
                    if (messageHandler != null) {
                        // Drops any pending long-press or click message, so nothing fires after
                        // the release.
                        messageHandler.removeCallbacksAndMessages(null);
                    }
                    if (recordListener != null) {
                        recordListener.onLongClickFinish();

                    }
                    if (notNeedRecord) return true;
                    if (recordState == 1) {//正在录音
                        stopRecording();
                        // recording time excludes the long-press delay
                        if (touchUpTime - touchDownTime - 500L < 1000L) {
                            // Example: down at 0 and up at 1400 ms leaves 900 ms of recording,
                            // under 1000, so an error goes out instead of onRecordEnd.
                            if (recordListener != null) {
                                recordListener.onRecordError(4124, "录音时间过短");
                            }
                        } else {
                            if (recordListener != null && recordManager != null) {
                                recordListener.onRecordEnd(recordManager.getOutFilePath());
                            }
                        }
                    }

                } else {
                    if (messageHandler != null) {
                        // short press: cancel the long-press timer and report a click
                        messageHandler.removeMessages(1234);
                        messageHandler.sendEmptyMessage(2333);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (messageHandler != null) {
                    messageHandler.removeCallbacksAndMessages(null);
                }
                // onLongClickFinish goes out only when the hold passed 500 ms, as in ACTION_UP;
                // stopRecording does nothing if no recording is running.
                if (Calendar.getInstance().getTimeInMillis() - touchDownTime > 500L && recordListener != null) {
                    recordListener.onLongClickFinish();
                }
                stopRecording();
                break;
            case MotionEvent.ACTION_DOWN:
                // A new press during a recording is ignored, so touchDownTime keeps the time of
                // the press that started it.
                if (recordState != 1) {
                    touchDownY = event.getY();
                    if (messageHandler != null) {
                        touchDownTime = Calendar.getInstance().getTimeInMillis();
                        // treated as a long press if still held after the delay
                        messageHandler.sendEmptyMessageDelayed(1234, 500L);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The callback returns false, so after it runs the Handler's own handleMessage is also called.
     */
    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) return false;
            switch (msg.what) {
                case 1234: // long press
                    if (recordListener != null) {
                        recordListener.onLongClick();
                    }
                    if (notNeedRecord) return false;
                    // This check stops a second start if a long-press message arrives while
                    // already recording.
                    if (recordState == 0) {
                        recordState = 1;
                        if (recordManager != null) {
                            int result = recordManager.startRecordAndFile();
                            // Only a result of 1 counts as a start. Any other value resets the
                            // state and goes to onRecordError with AudioManager's message for that
                            // code.
                            if (result == 1) {
                                if (recordListener != null) {
                                    recordListener.onRecordStart();
                                }
                            } else {
                                recordState = 0;
                                if (recordListener != null) {
                                    recordListener.onRecordError(result, AudioManager.getErrorMessage(result));
                                }
                            }
                        }
                    }
                    break;
                case 2333: // click
                    if (recordListener != null) {
                        recordListener.onClick();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public void stopRecording() {
        // State goes back to 0 before the recorder is stopped, so a repeat call finds state 0 and
        // does not stop the recorder again.
        if (recordState == 1) {
            recordState = 0;
            if (recordManager != null) recordManager.stopRecordAndFile();
        }
    }

    /**
     * final, so no subclass can override what the constructors call.
     */
    public final void initRecordManager() {
        recordManager = AudioManager.getInstance();
    }

    /**
     * onClick, onLongClick, onRecordStart and start errors come from messageHandler;
     * onLongClickFinish, onRecordEnd and the short-recording error come from onTouchEvent.
     */
    public interface RecordButtonListener {
        void onClick();

        void onLongClick();

        void onLongClickFinish();

        void onRecordStart();

        void onRecordEnd(String filePath);

        void onRecordError(int error, String errorMsg);

    }
}
