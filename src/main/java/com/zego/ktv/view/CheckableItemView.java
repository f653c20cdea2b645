/*
 * Selectable row made of a title, an optional description and a check box, inflated from a layout
 * and filled from the itemTitle and itemDesc attributes. The view keeps its own checked flag.
 * setChecked, and toggle through it, update the check box, title color and background only when
 * the flag actually changes. Because it intercepts every touch, its children never get touch
 * events, so the check box cannot be toggled directly and touches go to the row itself.
 */
package com.zego.ktv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zego.ktv.R;

/**
 * 可选择的 Item view
 */

public class CheckableItemView extends FrameLayout implements Checkable {

    private static final int COLOR_TEXT_CHECKED = Color.parseColor("#0d70ff");
    private static final int COLOR_TEXT_UNCHECKED = Color.parseColor("#666666");

    /**
     * Starts false to match the unchecked background set in initView, so setChecked(false) on a
     * new view changes nothing.
     */
    private boolean isChecked = false;
    private TextView mRoomTypeTitleTv;
    private CheckBox mCheckBox;

    public CheckableItemView(Context context) {
        this(context, null);
    }

    public CheckableItemView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CheckableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private void initView(Context context, AttributeSet attr) {
        // The attributes are read and recycled before inflating; either string is null when its
        // attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.CheckableItemView);
        String title = typedArray.getString(R.styleable.CheckableItemView_itemTitle);
        String description = typedArray.getString(R.styleable.CheckableItemView_itemDesc);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_room_type_item, this, true);

        mRoomTypeTitleTv = findViewById(R.id.room_name_tv);
        TextView descTv = findViewById(R.id.room_desc_tv);
        mCheckBox = findViewById(R.id.checkbox);

        // A missing or empty title keeps whatever text the layout provides, while a missing or
        // empty description hides its view entirely.
        if (!TextUtils.isEmpty(title)) {
            mRoomTypeTitleTv.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            descTv.setText(description);
        } else {
            descTv.setVisibility(GONE);
        }

        // Only the background starts in the unchecked look; the check box and title color keep
        // their layout values until the first change.
        setBackgroundResource(R.drawable.checkable_item_view_unchecked_bg);
    }

    @Override
    public void setChecked(boolean checked) {
        // Example: setChecked(true) on a new view sets the flag, ticks the box, colors the title
        // #0d70ff and switches to the checked background; a second identical call does nothing.
        if (checked != isChecked) {
            isChecked = checked;

            mCheckBox.setChecked(checked);
            mRoomTypeTitleTv.setTextColor(checked ? COLOR_TEXT_CHECKED : COLOR_TEXT_UNCHECKED);
            setBackgroundResource(checked ? R.drawable.checkable_item_view_checked_bg : R.drawable.checkable_item_view_unchecked_bg);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
