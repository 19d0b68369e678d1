/*
 * Draws a divider after each visible RecyclerView child and reserves space for it through item
 * offsets. Every constructor sets the divider drawable, orientation and thickness through
 * configure. The Context-only constructor reads the theme's listDivider and configures only if the
 * theme supplies one. onDraw paints both a horizontal line below each child and a vertical line to
 * its right. getItemOffsets reserves room on only one side, chosen by orientation.
 */
package com.jieli.component.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Recycler分割线
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {

    /**
     * Stays 1 when the Context-only constructor finds no theme divider; divider then stays null.
     */
    public int dividerSize = 1;
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public Drawable divider;
    public int orientation;


    public CommonDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        // Index 0 refers to listDivider, the only attribute in ATTRS.
        Drawable d = a.getDrawable(0);
        if (d != null) {
            configure(orientation, d, d.getIntrinsicHeight());
        }
        // The TypedArray is returned to the system once the drawable has been read.
        a.recycle();
    }


    public final void configure(int orientation, Drawable drawable, int dividerSize) {
        this.divider = drawable;
        this.orientation = orientation;
        this.dividerSize = dividerSize;

    }

    public CommonDecoration(Context context, int orientation, Drawable drawable) {
        // Thickness comes from the drawable's intrinsic height, for both orientations.
        configure(orientation, drawable, drawable.getIntrinsicHeight());

    }

    /**
     * colorDrawable is used as a color value for ColorDrawable, and the thickness is given
     * explicitly.
     */
    public CommonDecoration(Context context, int orientation, int colorDrawable, int dividerSize) {
        configure(orientation, new ColorDrawable(colorDrawable), dividerSize);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both passes run whatever the orientation, so every child gets a line below and a line to
        // its right.
        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }

    /**
     * 绘制竖级
     *
     * @param c      画布
     * @param parent RecyclerView
     */
    public final void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts just past the child's right margin and spans the parent's padded
            // height. For a child with right 300, rightMargin 8 and dividerSize 2, it covers x 308
            // to 310.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 绘制横级
     *
     * @param c      画布
     * @param parent RecyclerView
     */
    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts below the child's bottom margin and spans the parent's padded width.
            // For bottom 120, bottomMargin 4 and dividerSize 2, it covers y 124 to 126.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // HORIZONTAL reserves dividerSize on each item's right; any other value reserves it below.
        // With dividerSize 2 in a vertical list, each item gets 2 px of space underneath.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }
    }
}
