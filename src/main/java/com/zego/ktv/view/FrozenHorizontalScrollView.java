/*
 * A horizontal scroll view that ignores touch for scrolling and scrolls only from code.
 */
package com.zego.ktv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that cannot be dragged: it moves only when the code calls pageScroll or
 * asks a child into view. Touches go to the children as usual.
 */
public class FrozenHorizontalScrollView extends HorizontalScrollView {

    public FrozenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so drags stay with the child that was touched and never turn into a
        // scroll.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false turns the gesture away, so touches that reach this view itself never
        // scroll it.
        return false;
    }
}
