/*
 * Drives the on-mic countdown started by UiUpdateCallbackImpl. Each tick writes the remaining
 * whole seconds into timerTv. If time runs out, it restores the placeholder, hides the prompt,
 * declines through agreeKaraoke(false) and clears the activity's timer field.
 */
package com.zego.ktv.ui;

import android.os.CountDownTimer;
import android.view.View;

import com.zego.ktv.R;

class UiUpdateCountDownTimer extends CountDownTimer {
    final UiUpdateCallbackImpl callback;
    UiUpdateCountDownTimer(UiUpdateCallbackImpl callback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 15400 ms left shows 15.
        callback.activity.binding.timerTv.setText(callback.activity.getResources().getString(R.string.timer_tip_desc, "" + millisUntilFinished / 1000));


    }

    @Override
    public void onFinish() {
        callback.activity.binding.mvNoLive.setVisibility(View.VISIBLE);
        callback.activity.binding.timerLayout.setVisibility(View.GONE);
        if (callback.activity.ktvRoomMember != null) {
            callback.activity.ktvRoomMember.agreeKaraoke(false);
        }
        // Clearing the field tells the timer button and onDestroy that the offer has already been
        // answered.
        callback.activity.mCountDownTimer = null;
    }
}
