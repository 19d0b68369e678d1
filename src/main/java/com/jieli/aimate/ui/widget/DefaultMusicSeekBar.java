/*
 * Draws a flat horizontal seek bar made of a grey background strip and a themed progress strip,
 * both thumbWidth tall, plus a full-height thumb block at the progress point. Progress is kept as
 * progress over max. onDraw recomputes the strip and thumb rectangles from these values on every
 * draw, while setProgress and setMax only store values and request a redraw. When touchable is
 * set, a touch maps its x position back to progress and reports press, move and release or cancel
 * to the optional OnProgressChange listener.
 */
package com.jieli.aimate.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jieli.aimate.R;
import com.jieli.component.utils.ValueUtil;

import unnamed.SkinResources;

public class DefaultMusicSeekBar extends View {
    /**
     * Upper end of the progress range; progress is divided by it in every width calculation.
     */
    public int max = 100;
    public int progress;
    /**
     * Pixel width of the filled strip; onDraw overwrites it from progress, so any value set
     * elsewhere lasts only until the next draw.
     */
    public int progressWidth = 0;
    public Paint progressPaint;
    public Paint backgroundPaint;
    public Rect progressRect, backgroundRect, thumbRect;
    /**
     * Set to 4 dp; it is both the height of the two strips and the width of the thumb.
     */
    public int thumbWidth;
    public boolean touchable = true;
    public OnProgressChange onProgressChange;

    public DefaultMusicSeekBar(Context context) {
        this(context, null);
    }

    public DefaultMusicSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultMusicSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        progressPaint = new Paint();
        // The progress strip and thumb take their colour from SkinResources, while the background
        // stays a fixed grey.
        int color = SkinResources.getColor(getContext(), R.color.default_music_seek_bar);
        progressPaint.setColor(color);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0XFF888888);
        thumbWidth = ValueUtil.dp2px(context, 4);
        thumbRect = new Rect(0, 0, 0, 0);
        progressRect = new Rect(0, 0, 0, 0);
        backgroundRect = new Rect(0, 0, 0, 0);
        // The view handles its own touches through this listener rather than by overriding
        // onTouchEvent.
        setOnTouchListener(onTouchListener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A progress above max is reset to 0 before drawing, not clamped to max.
        if (progress > max) {
            progress = 0;
        }
        // For example, width 400, progress 25 and max 100 give a 100 px strip.
        progressWidth = (int) (getWidth() * (progress * 1.0f / max));
        progressRect.set(0, 0, progressWidth, thumbWidth);
        backgroundRect.set(0, 0, getRight(), thumbWidth);
        // When max is no larger than thumbWidth the thumb sits at the left edge. Near the right
        // end it is pinned to the right edge. Otherwise it is centred on the end of the strip,
        // e.g. progressWidth 100 with thumbWidth 8 gives a thumb from 96 to 104.
        if (max <= thumbWidth) {
            thumbRect.set(0, 0, thumbWidth, getBottom());
        } else if (progressWidth >= (getWidth() - thumbWidth)) {
            thumbRect.set(getWidth() - thumbWidth, 0, getRight(), getBottom());
        } else {
            thumbRect.set(progressWidth - thumbWidth / 2, 0, progressWidth + thumbWidth / 2, getBottom());
        }
        // The background is drawn first so the progress strip and thumb paint over it.
        canvas.drawRect(backgroundRect, backgroundPaint);
        canvas.drawRect(progressRect, progressPaint);
        canvas.drawRect(thumbRect, progressPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When touch is disabled the event is left unconsumed and progress is not changed.
            if (!isTouchable()) return false;
            progressWidth = (int) event.getX();
            // Touch x maps back to progress: x 200 on a 400 px view with max 100 gives 50. It is
            // clamped to 0..max, so a drag past either edge gives 0 or max.
            progress = Math.max(0, Math.min(max, (int) ((event.getX() / getWidth()) * max)));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (onProgressChange != null) {
                    onProgressChange.onStartMove(progress);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (onProgressChange != null) {
                    onProgressChange.onChange(progress);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (onProgressChange != null) {
                    onProgressChange.onStopMove(progress);
                }
            } else return false;
            invalidate();
            return true;
        }
    };

    public void setOnProgressChange(OnProgressChange onProgressChange) {
        this.onProgressChange = onProgressChange;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // This width is only provisional; onDraw recomputes it from getWidth before drawing.
        progressWidth = (int) (getRight() * (progress * 1.0f / max));
        invalidate();
    }

    public void setMax(int max) {
        // Negative values are ignored and the old max is kept.
        if (max < 0) return;
        this.max = max;
        progressWidth = (int) (getRight() * (progress * 1.0f / max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public OnProgressChange getOnProgressChange() {
        return onProgressChange;
    }

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * Each callback receives the clamped progress: onStartMove on press, onChange on each move,
     * and onStopMove on release or cancel.
     */
    public interface OnProgressChange {
        void onStartMove(int progress);

        void onChange(int progress);

        void onStopMove(int progress);
    }
}
