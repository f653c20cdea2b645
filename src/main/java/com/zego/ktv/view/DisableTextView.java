package com.zego.ktv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.zego.ktv.R;

/**
 * Text view with a custom "disable" state that stays clickable but swallows the click, optionally
 * showing a tip toast instead. The state comes from the disable attribute or from setDisable. It
 * is merged into the drawable state, so state-list drawables can style it. setOnClickListener
 * stores the caller's listener and registers the view itself, letting onClick decide whether to
 * forward.
 */
public class DisableTextView extends AppCompatTextView implements View.OnClickListener {

    /**
     * The single extra state merged into the drawable state while disabled.
     */
    private static final int[] DISABLE_STATE_SET = {R.attr.disable};
    private boolean isDisable = false;
    private String mDisableTip;
    private OnClickListener onClickListener;

    public DisableTextView(Context context) {
        this(context, null);
    }

    public DisableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DisableTextView);
        boolean disable = typedArray.getBoolean(R.styleable.DisableTextView_disable, false);
        String disableTip = typedArray.getString(R.styleable.DisableTextView_disableTip);
        typedArray.recycle();

        // isDisable is still false here, so refreshDrawableState runs only when the attribute is
        // true.
        setDisable(disable);
        mDisableTip = disableTip;
    }

    /**
     * Does nothing when the value is unchanged; otherwise refreshDrawableState makes
     * onCreateDrawableState run again.
     */
    public void setDisable(boolean disable) {
        if (isDisable != disable) {
            isDisable = disable;
            refreshDrawableState();
        }
    }

    public void setDisableTip(String disableTip) {
        mDisableTip = disableTip;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isDisable) {
            // Asks for one extra slot so the merge has room for the disable state.
            int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, DISABLE_STATE_SET);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Registering this view even for a null listener keeps the view clickable, so a disabled
        // tip can still show.
        onClickListener = l;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While disabled, the tip shows for LENGTH_LONG if it is set and the stored listener never
        // runs; with an empty tip the click is silently dropped.
        if (isDisable) {
            if (!TextUtils.isEmpty(mDisableTip)) {
                Toast.makeText(getContext(), mDisableTip, Toast.LENGTH_LONG).show();
            }
        } else if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }
}
