/*
 * Bottom sheet dialog whose pages sit side by side in a horizontal scroll view and are moved
 * through by page scrolls. initView builds a 430 dp window, adds the play list page and then the
 * song list page, each one screen wide, and wires the close, back and enqueue buttons.
 * addModeChooseView can add a further page for choosing video or audio and chorus or solo. The
 * enqueue button pages right, while back and the hardware back key page left. reset,
 * setModeChooseBtnEnableIfNeed and the mode-choice fields work only after addModeChooseView.
 */
package com.zego.ktv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.ktv.R;

/**
 * 点歌和队列
 */

public class EnqueueDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {


    @Nullable
    public String chooseSingSong;

    /**
     * All four, like modeChooseBtn, stay null until addModeChooseView runs.
     */
    public CheckableItemView videoItemView, audioItemView, chorusItemView, soloItemView;
    public Button enqueueButton, modeChooseBtn;
    public RecyclerView songListRecyclerView, playListRecyclerView;
    public View playListPromptView;
    public TextView enqueueButtonDescTv;

    private LinearLayout contentLayout;
    private FrozenHorizontalScrollView frozenHorizontalScrollView;
    private View playListView;


    public EnqueueDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        initView(context);
    }

    private void initView(Context context) {


        setContentView(R.layout.dialog_enqueue_layout);
        setOnKeyListener(this);
        //设置Dialog从窗体底部弹出
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 430 dp converted to pixels for this display; at density 2.0 that is 860 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 430, context.getResources().getDisplayMetrics());
        //获得窗体的属性
        attributes.height = height;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        //将属性设置给窗体
        attributes.gravity = Gravity.BOTTOM;
        // Clearing the decor padding keeps the MATCH_PARENT width from being inset by the window's
        // default padding.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
        frozenHorizontalScrollView = findViewById(R.id.scroll_view);
        //支持平滑滚动
        frozenHorizontalScrollView.setSmoothScrollingEnabled(true);

        contentLayout = findViewById(R.id.content_layout);

        // Inflated against contentLayout only for its layout params; addView attaches it with
        // screen-wide params.
        playListView = LayoutInflater.from(context).inflate(R.layout.dialog_enqueue_play_list_layout, contentLayout, false);
        // The order of the addView calls is the page order: play list on the left, song list to
        // its right.
        addView(playListView);

        View songListView = LayoutInflater.from(context).inflate(R.layout.dialog_enqueue_song_list_layout, contentLayout, false);
        addView(songListView);

        // These lookups reach views inside the pages just added, so they have to come after both
        // addView calls.
        playListRecyclerView = findViewById(R.id.play_list_recycler_view);
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        songListRecyclerView = findViewById(R.id.song_list_recycler_view);
        songListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        playListPromptView = findViewById(R.id.prompt);
        enqueueButton = findViewById(R.id.enqueue_button);
        enqueueButtonDescTv = findViewById(R.id.enqueue_button_desc_tv);

        // 设置监听
        enqueueButton.setOnClickListener(this);
        // A dialog-level lookup returns the first matching view in the content, so
        // addModeChooseView wires its own page's close and back separately.
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.close2).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

    }

    /**
     * Adds the mode page to the right of the existing pages, with video and chorus selected by
     * default.
     */
    public void addModeChooseView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_enqueue_mode_choose_layout, getContentView(), false);

        addView(view);

        videoItemView = view.findViewById(R.id.publishing_type_video);
        audioItemView = view.findViewById(R.id.publishing_type_audio);
        chorusItemView = view.findViewById(R.id.singing_mode_chorus);
        soloItemView = view.findViewById(R.id.singing_mode_solo);
        modeChooseBtn = view.findViewById(R.id.mode_choose_btn);

        // Only the defaults are set here; reset restores them and also clears audio and solo.
        videoItemView.setChecked(true);
        chorusItemView.setChecked(true);


        // Scoped to the new page, so its own close and back buttons are wired rather than the
        // first pages' ones.
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

    }

    public void reset() {
        videoItemView.setChecked(true);
        chorusItemView.setChecked(true);

        audioItemView.setChecked(false);
        soloItemView.setChecked(false);
    }

    /**
     * Enables the button once each pair has a choice and never disables it; e.g. video checked
     * with chorus and solo both unchecked leaves it unchanged, and checking solo then enables it.
     */
    public void setModeChooseBtnEnableIfNeed() {

        if (!modeChooseBtn.isEnabled() && (videoItemView.isChecked() || audioItemView.isChecked()) && (chorusItemView.isChecked() || soloItemView.isChecked())) {
            modeChooseBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close:    //关闭
            case R.id.close2:
                dismiss();
                break;
            case R.id.back:
                previousPage();
                break;
            case R.id.enqueue_button:   //去点歌界面
                nextPage();
                break;

        }
    }

    /**
     * Each page is exactly as wide as the screen, matching the full-width window so pages line up
     * with it.
     */
    private void addView(View view) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(view, params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Asking focus for the play list page scrolls the view back to the first page each time
        // the dialog is shown.
        frozenHorizontalScrollView.requestChildFocus(contentLayout, playListView);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP pages left. pageScroll returns false when nothing needs scrolling, so on
        // the first page the back key falls through to the dialog's own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return frozenHorizontalScrollView.pageScroll(View.FOCUS_LEFT);
            }
        }
        return false;
    }

    public void nextPage() {
        frozenHorizontalScrollView.pageScroll(View.FOCUS_RIGHT);
    }

    public void previousPage() {
        frozenHorizontalScrollView.pageScroll(View.FOCUS_LEFT);
    }

    /**
     * The row holding the pages, used as the parent when the mode page is inflated.
     */
    public ViewGroup getContentView() {
        return contentLayout;
    }
}
