/*
 * Shows one row per sound effect group, with a title and three radio buttons. The chosen index for
 * each group is remembered in the adapter itself, not in the views. A click updates that memory
 * and reports the combined effect code to the listener. Rebinding a recycled row restores its
 * check from the same memory.
 */
package com.zego.ktv.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zego.ktv.R;

/**
 * The sound effect groups, one row each: voice changer, virtual stereo and reverb, three choices
 * per row. A choice's code is its group's code (16, 32, 48) plus its index; index 0 is off.
 */
public class SoundEffectViewAdapter extends RecyclerView.Adapter<SoundEffectViewAdapter.ViewHolder> {

    public interface OnSoundEffectChangedListener {
        void onSoundEffectChanged(int which);
    }

    public interface OnSoundEffectAuditionCheckedListener {
        void onSoundEffectAuditionChecked(boolean isChecked);
    }

    /**
     * A choice's code is its group code plus its index. Reverb (position 2) choice 2 sends 48 + 2
     * = 50; choice 0 sends the bare code 16, 32 or 48.
     */
    private static final int[] GROUP_CODES = {16, 32, 48};
    private static final int[] GROUP_TITLES = {R.string.sound_effect_voice_changer,
            R.string.sound_effect_virtual_stereo, R.string.sound_effect_reverb};
    private static final int[] GROUP_CHOICES = {R.array.sound_effect_voice_changer_choices,
            R.array.sound_effect_virtual_stereo_choices, R.array.sound_effect_reverb_choices};
    /**
     * Indexed by choice index, so chosen[position] picks the button to check.
     */
    private static final int[] CHOICE_IDS = {R.id.choice0, R.id.choice1, R.id.choice2};

    /** The chosen index in each group; all start off. */
    private final int[] chosen = new int[GROUP_CODES.length];
    /**
     * May stay null; clicks still update the chosen state.
     */
    private OnSoundEffectChangedListener onSoundEffectChangedListener;

    public void setOnSoundEffectChangedListener(OnSoundEffectChangedListener listener) {
        onSoundEffectChangedListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sound_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleTv.setText(GROUP_TITLES[position]);
        // Each string array needs at least three entries, or the loop below throws.
        String[] choices = holder.itemView.getResources().getStringArray(GROUP_CHOICES[position]);
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            holder.choices[i].setText(choices[i]);
        }
        // Holders are reused across rows, so the check is set from chosen on every bind instead of
        // being left from the previous row.
        holder.choiceGroup.check(CHOICE_IDS[chosen[position]]);
    }

    @Override
    public int getItemCount() {
        return GROUP_CODES.length;
    }

    /**
     * Inner rather than static, so click handlers can write chosen and reach the listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTv;
        private RadioGroup choiceGroup;
        private RadioButton[] choices = new RadioButton[CHOICE_IDS.length];

        ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            choiceGroup = itemView.findViewById(R.id.choice_group);
            for (int i = 0; i < CHOICE_IDS.length; i++) {
                // A per-iteration copy, so each lambda keeps its own button index.
                int index = i;
                choices[i] = itemView.findViewById(CHOICE_IDS[i]);
                // Clicks only, so the check made while binding reports nothing.
                choices[i].setOnClickListener(v -> {
                    // The row's current position. It is NO_POSITION while the holder is detached
                    // or waiting for layout.
                    int group = getAdapterPosition();
                    // Clicking the choice already made sends nothing.
                    if (group == RecyclerView.NO_POSITION || chosen[group] == index) {
                        return;
                    }
                    chosen[group] = index;
                    if (onSoundEffectChangedListener != null) {
                        onSoundEffectChangedListener.onSoundEffectChanged(GROUP_CODES[group] + index);
                    }
                });
            }
        }
    }
}
