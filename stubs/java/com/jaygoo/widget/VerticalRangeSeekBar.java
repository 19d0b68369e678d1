// Stand-in for the range seek bar library's vertical slider (Jay-Goo RangeSeekBar's VerticalRangeSeekBar): the
// slider of SeekRangeView standing upright, its minimum at the bottom.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import unnamed.SeekRangeView;

public class VerticalRangeSeekBar extends SeekRangeView {
    public VerticalRangeSeekBar(Context context) {
        this(context, null);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float fractionAt(float x, float y) {
        return (getHeight() - y) / Math.max(1, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        drawSlider(canvas, fraction(), getHeight(), getWidth());
        canvas.restore();
    }
}
