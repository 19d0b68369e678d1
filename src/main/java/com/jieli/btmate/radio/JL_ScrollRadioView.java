/*
 * Draws a horizontal tuning scale and turns sideways drags into frequency changes in whole 0.1 MHz
 * steps, one step per 10 dp of finger travel. onTouchEvent updates selectedValue through
 * setSelectedValue, which clamps and rounds the value and then invalidates. onDraw then repaints
 * the ticks relative to the centre line. The listener gets one onChange for each step while
 * dragging. On lift it gets an idle onChange, then onActionUp, then onFling if the x velocity was
 * not zero.
 */
package com.jieli.btmate.radio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * The FM frequency dial: a scale from the minimum to 108.0 MHz in 0.1 MHz steps, dragged sideways.
 * While dragging it reports the value under the centre line; on release it reports the value once more.
 */
public class JL_ScrollRadioView extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    private static final float MAX_VALUE = 108.0F;
    private static final float STEP = 0.1F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per 0.1 MHz step: 10 dp scaled by the screen density, fixed at construction.
     */
    private final float stepWidth;
    private float minValue = 87.5F;
    /**
     * Starts at 87.5 because field initializers run in order, so minValue is already set when this
     * one reads it.
     */
    private float selectedValue = minValue;
    private float lastX;
    private VelocityTracker velocityTracker;
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        void onChange(JL_ScrollRadioView view, int scrollState, float selectedValue);

        void onActionUp(float value);

        void onFling(float velocity);
    }

    public JL_ScrollRadioView(Context context) {
        this(context, null);
    }

    public JL_ScrollRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stepWidth = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        // This only pulls the selection up to a higher minimum; the value is not rounded to a step
        // here.
        if (selectedValue < minValue) selectedValue = minValue;
        invalidate();
    }

    public void setSelectedValue(float value) {
        selectedValue = clamp(value);
        invalidate();
    }

    private float clamp(float value) {
        float v = Math.max(minValue, Math.min(MAX_VALUE, value));
        // Clamps first, then snaps to the nearest multiple of 0.1. For example, 99.96 gives
        // round(999.6) = 1000, and 1000 × 0.1 = 100.0.
        return Math.round(v / STEP) * STEP;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained per gesture and recycled on up or cancel, so each gesture's
        // velocity starts fresh.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Returning true on down claims the gesture, so the later move and up events
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving left (x decreasing) gives positive steps and raises the value, and the
                // cast drops partial steps. For example, with stepWidth 30 px, lastX 300 and x
                // 235: 65 / 30 = 2.17, which gives 2 steps, or +0.2 MHz.
                int steps = (int) ((lastX - event.getX()) / stepWidth);
                if (steps != 0) {
                    // Moves lastX by only the steps consumed, so in that example the 5 px left
                    // over counts toward the next step.
                    lastX -= steps * stepWidth;
                    setSelectedValue(selectedValue + steps * STEP);
                    // Reported only when at least one step passed, and with the clamped value. At
                    // either end of the range, the same value can therefore be reported again.
                    if (listener != null) listener.onChange(this, SCROLL_STATE_DRAGGING, selectedValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second. The velocity is read before the tracker is
                // recycled below.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (listener != null) {
                    listener.onChange(this, SCROLL_STATE_IDLE, selectedValue);
                    listener.onActionUp(selectedValue);
                    // Skipped when the x velocity is exactly zero.
                    if (velocity != 0) listener.onFling(velocity);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float centre = w / 2F;
        paint.setColor(Color.GRAY);
        // The start index is the sum of two non-positive offsets: the minimum's tick and the left
        // edge. It therefore starts at or to the left of both. Ticks below the minimum are then
        // skipped, and ticks at negative x fall outside the canvas. For example, width 600 px,
        // stepWidth 30 and selected equal to the minimum give ceil(0 - 10) = -10, whose tick is at
        // x = 0.
        int first = (int) Math.ceil((minValue - selectedValue) / STEP - centre / stepWidth);
        for (int i = first; ; i++) {
            float x = centre + i * stepWidth;
            float value = selectedValue + i * STEP;
            // Stops past the right edge or past 108.0. The half-step margin stops float error from
            // dropping the 108.0 tick.
            if (x > w || value > MAX_VALUE + STEP / 2) break;
            // Ticks below the minimum are skipped, using the same half-step margin.
            if (value < minValue - STEP / 2) continue;
            // Values within half a step of a whole megahertz, such as 100.0, get a line rising two
            // thirds of the height; the others rise one third.
            boolean whole = Math.abs(value - Math.round(value)) < STEP / 2;
            canvas.drawLine(x, h, x, whole ? h / 3F : h * 2 / 3F, paint);
        }
        paint.setColor(Color.RED);
        // Drawn last so the red line sits over the ticks at the selected value.
        canvas.drawLine(centre, 0, centre, h, paint);
    }
}
