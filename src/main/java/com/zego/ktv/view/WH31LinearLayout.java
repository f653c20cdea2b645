/*
 * Measures with the width spec as offered but replaces the height spec with an EXACTLY spec of
 * width / 3, so the parent's height limit is ignored. A 1080 px width gives 360 px, and 1000 px
 * gives 333.
 */
package com.zego.ktv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height is always a third of its width.
 */
public class WH31LinearLayout extends LinearLayout {

    public WH31LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY));
    }
}
