// Stand-in for the range seek bar library (Jay-Goo RangeSeekBar, single-thumb mode): a slider between a minimum and a
// maximum (layout attributes rsb_min / rsb_max, default 0 and 100) that reports its value while it is dragged and
// when it is set, and the start and end of a drag. This class lays it out horizontally.
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekRangeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float value;
    private int inactiveColor = 0xFFD7D7D7;
    private int activeColor = 0xFF0A8AF5;
    private RangeChangedListener listener;

    public SeekRangeView(Context context) {
        this(context, null);
    }

    public SeekRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        min = readFloat(context, attrs, "rsb_min", min);
        max = readFloat(context, attrs, "rsb_max", max);
        value = min;
    }

    private static float readFloat(Context context, AttributeSet attrs, String name, float def) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return def;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getFloat(0, def);
        } finally {
            a.recycle();
        }
    }

    /** Track colour and the colour of the part up to the thumb. */
    public void setProgressColor(int inactiveColor, int activeColor) {
        this.inactiveColor = inactiveColor;
        this.activeColor = activeColor;
        invalidate();
    }

    public void setOnRangeChangedListener(RangeChangedListener listener) {
        this.listener = listener;
    }

    public void setValue(float value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, this.value, max, false);
        }
    }

    /** 0..1 along the slider for a touch at (x, y). */
    protected float fractionAt(float x, float y) {
        return x / Math.max(1, getWidth());
    }

    /** Draws the slider along the x axis, length long and thickness thick. */
    protected void drawSlider(Canvas canvas, float fraction, float length, float thickness) {
        float cy = thickness / 2f;
        float thumb = length * fraction;
        paint.setStrokeWidth(thickness / 8f);
        paint.setColor(inactiveColor);
        canvas.drawLine(0, cy, length, cy, paint);
        paint.setColor(activeColor);
        canvas.drawLine(0, cy, thumb, cy, paint);
        canvas.drawCircle(thumb, cy, thickness / 4f, paint);
    }

    protected float fraction() {
        return max > min ? (value - min) / (max - min) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSlider(canvas, fraction(), getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(MotionEvent event) {
        float fraction = Math.max(0, Math.min(1, fractionAt(event.getX(), event.getY())));
        value = min + (max - min) * fraction;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, value, max, true);
        }
    }
}
