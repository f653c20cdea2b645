/*
 * Dialog with the CommonDialog style and the dialog_create_room layout. The constructor looks up
 * the container, the name field and the ok button. Callers read the public fields and attach
 * listeners.
 */
package com.zego.ktv.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zego.ktv.R;

/**
 * 创建房间: the room name, the three room modes (live, live_multi, mv), close and the create button
 * (ok). The caller wires the clicks through getView().
 */
public class KtvCreateRoomDialog extends Dialog {

    public EditText roomNameEt;
    public Button createNowButton;
    private View view;

    public KtvCreateRoomDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_create_room);
        // Set after setContentView so the window spans the full width and fits its content's
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container view; callers find the mode and close buttons under it through getView.
        view = findViewById(R.id.create_room_layout);
        roomNameEt = findViewById(R.id.room_name_et);
        createNowButton = findViewById(R.id.ok);
    }

    public View getView() {
        return view;
    }
}
