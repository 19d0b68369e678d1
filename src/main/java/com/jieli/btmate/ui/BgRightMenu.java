/*
 * Paints a band in the skin's right-menu background colour that grows upward from the bottom edge.
 * The band's height comes from the fraction that updateProgress stores in progress.
 */
package com.jieli.btmate.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.aimate.R;

import unnamed.SkinResources;

/**
 * <p>
 * 菜单背景布局
 */
public class BgRightMenu extends View {

    public Paint paint;//画笔
    public int color;//背景色
    public float progress = 0;//控制比例

    public BgRightMenu(Context context) {
        this(context, null);
    }

    public BgRightMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgRightMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        paint = new Paint();
        color = SkinResources.getColor(context, R.color.bg_right);
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);//清除视图
        float viewHeight = getHeight(); //视图高
        // The top edge is the height minus progress times the height, so a 200-pixel view at
        // progress 0.25 fills y 150 to 200.
        canvas.drawRect(0, viewHeight - progress * viewHeight, getWidth(), getHeight(), paint); //画矩形
    }

    public void updateProgress(float cur, float total) {
        // A total of zero or below yields an empty band rather than dividing by it; 30 of 120
        // gives 0.25.
        if (total > 0){
            progress = cur / total;
        }else {
            progress = 0f;
        }
        if (progress < 0f){
            progress = 0f;
        }
        invalidate();
    }
}
