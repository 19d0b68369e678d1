// Stand-in for the wheel picker library (cn.qqtheme.framework AndroidPicker's WheelView): a single column of items;
// dragging it up or down moves the selection, which snaps to an item when let go and is reported to the
// OnItemSelectListener. The selected item sits in the middle between two divider lines.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private DividerConfig dividerConfig = new DividerConfig();
    private OnItemSelectListener onItemSelectListener;
    private int selectedIndex;
    private int visibleItemCount = 5;
    private float lineSpaceMultiplier = 2f;
    private boolean useWeight;
    private float downY;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        setTextSize(16);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            invalidate();
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        requestLayout();
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
        requestLayout();
    }

    public void setDividerConfig(DividerConfig config) {
        dividerConfig = config;
        invalidate();
    }

    /** In a horizontal LinearLayout, shares the width with the other wheels by weight 1. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
        applyWeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyWeight();
    }

    private void applyWeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (useWeight && params instanceof LinearLayout.LayoutParams) {
            params.width = 0;
            ((LinearLayout.LayoutParams) params).weight = 1;
            setLayoutParams(params);
        }
    }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(item));
        }
        int width = (int) (textWidth * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the distance the finger was dragged moves the selection, rounded to whole items; for
     * example, a drag of 2.6 item heights downwards gives steps 3 and selects the item three
     * places up. A quick fling goes no further than the finger went, unlike the library's wheel,
     * which keeps scrolling with the fling's speed before it snaps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = event.getY() - downY;
                int steps = Math.round(dragOffset / itemHeight());
                int index = Math.max(0, Math.min(items.size() - 1, selectedIndex - steps));
                dragOffset = 0;
                invalidate();
                if (index != selectedIndex && index >= 0) {
                    selectedIndex = index;
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onSelected(index);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int baseColor = textPaint.getColor();
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + (i - selectedIndex) * itemHeight + dragOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setAlpha(i == selectedIndex ? 255 : 110);
            canvas.drawText(items.get(i), centerX, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        textPaint.setColor(baseColor);
        {
            dividerPaint.setColor(dividerConfig.color);
            float inset = getWidth() * dividerConfig.ratio / 2;
            canvas.drawLine(inset, centerY - itemHeight / 2, getWidth() - inset, centerY - itemHeight / 2, dividerPaint);
            canvas.drawLine(inset, centerY + itemHeight / 2, getWidth() - inset, centerY + itemHeight / 2, dividerPaint);
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    /** The lines above and below the selected item. */
    public static class DividerConfig {
        int color = 0xFF83CDE6;
        float ratio;

        /** 0 draws the lines over the whole width; a larger ratio leaves that part of the width out. */
        public DividerConfig setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }
    }
}
