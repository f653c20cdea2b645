/*
 * A reusable dialog whose views are looked up once in the constructor and kept in public fields,
 * so callers set texts, visibility and listeners on them directly. The constructor wires the close
 * icon to dismiss and ends with reset(). Each later reset() strips the dialog back to that bare
 * state before a caller fills it again.
 */
package com.zego.ktv.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zego.ktv.R;

/**
 * The room's shared tip dialog. Callers reset() it, then fill the title and description and show
 * the buttons they need with their own texts and listeners. The close icon, when shown, dismisses.
 */
public class RoomTipDialog extends Dialog {

    public TextView mTitleTv;
    public TextView mDescTv;
    public Button mButtonOk;
    public Button mButton1;
    public Button mButton2;
    public ImageView mCloseIv;

    public RoomTipDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_room_tip);
        // Stretches the window to the full screen width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTitleTv = findViewById(R.id.title_tv);
        mDescTv = findViewById(R.id.desc_tv);
        mButtonOk = findViewById(R.id.button_ok);
        mButton1 = findViewById(R.id.button1);
        mButton2 = findViewById(R.id.button2);
        mCloseIv = findViewById(R.id.close);
        // Wired once here. reset() hides the icon but leaves this listener in place, so showing
        // the icon again needs no rewiring.
        mCloseIv.setOnClickListener(v -> dismiss());
        reset();
    }

    /**
     * Back to a bare dialog: no texts, no buttons, no close icon, no listeners, not cancelable.
     */
    public void reset() {
        // Not cancelable, so back presses and outside taps leave the dialog open until the close
        // icon or a caller's button listener acts.
        setCancelable(false);
        mTitleTv.setText("");
        mDescTv.setText("");
        for (Button button : new Button[]{mButtonOk, mButton1, mButton2}) {
            button.setText("");
            // Dropping the listener keeps an earlier caller's action from firing when the button
            // is shown again with new text.
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
        mCloseIv.setVisibility(View.GONE);
    }
}
