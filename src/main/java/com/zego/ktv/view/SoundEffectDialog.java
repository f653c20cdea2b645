/*
 * A dialog pinned to the bottom of the screen that lists sound effect groups through a
 * SoundEffectViewAdapter and holds an audition checkbox. Effect choices go from the adapter
 * straight to the listener passed to setOnSoundEffectChangedListener. Checkbox changes are
 * forwarded through the listener field kept here. Either listener may be set before or after the
 * dialog is shown.
 */
package com.zego.ktv.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.zego.ktv.R;
import com.zego.ktv.adapter.SoundEffectViewAdapter;

/**
 * 音效: the audition (hear oneself) switch and the sound effect groups, from the screen's bottom.
 */
public class SoundEffectDialog extends Dialog {

    /**
     * Created together with the dialog, so the effect listener can be handed on before any row
     * exists.
     */
    private SoundEffectViewAdapter adapter = new SoundEffectViewAdapter();
    private SoundEffectViewAdapter.OnSoundEffectAuditionCheckedListener onSoundEffectAuditionCheckedListener;

    public SoundEffectDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_sound_effect);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        // Clears the decor view's default padding so the MATCH_PARENT width reaches both screen
        // edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);

        RecyclerView recyclerView = findViewById(R.id.sound_effect_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        ((CheckBox) findViewById(R.id.checkbox)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Null until a caller sets a listener. Toggles made before that are dropped and never
            // replayed.
            if (onSoundEffectAuditionCheckedListener != null) {
                onSoundEffectAuditionCheckedListener.onSoundEffectAuditionChecked(isChecked);
            }
        });
        // Only this icon dismisses from inside the dialog. The checkbox and the effect rows leave
        // it open.
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    public void setOnSoundEffectChangedListener(SoundEffectViewAdapter.OnSoundEffectChangedListener listener) {
        adapter.setOnSoundEffectChangedListener(listener);
    }

    /**
     * Replaces any earlier listener. Passing null silences the checkbox without unwiring it.
     */
    public void setOnSoundEffectAuditionCheckedListener(SoundEffectViewAdapter.OnSoundEffectAuditionCheckedListener listener) {
        onSoundEffectAuditionCheckedListener = listener;
    }
}
