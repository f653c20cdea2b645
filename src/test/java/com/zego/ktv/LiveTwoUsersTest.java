/*
 * Runs two live-room scenarios in which the activity and a TestDevice share one room through the
 * room server. In the first, the app user owns the room and checks what it sees and hears while
 * the device sings. In the second, a device owns the room and the app user is a member with a
 * queued song. Each device call is matched by an await or a has on the device's event log, or by
 * polling the activity's state, because replies arrive asynchronously. Every device is closed at
 * the end so that its room exit reaches the other side.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.view.RoomTipDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live room with two users: a member sings and the owner's screen hears it and follows its lyrics;
 * a member with a queued song confirms before leaving and sees the room close when the owner leaves.
 */
public class LiveTwoUsersTest extends KtvTestBase {

    @Test
    public void memberSingsOwnerHearsThenOwnerLeaves() {
        // The owner must be logged in before the second device joins, or the join message would be
        // missed.
        ActivityController<KtvLiveActivity> c = open(RoomType.LIVE, 1, appUser());
        KtvLiveActivity a = c.get();
        View messages = a.findViewById(R.id.msg_recycler_view);
        waitFor(() -> ShadowToast.showedToast("登陆房间成功"));
        TestDevice two = new TestDevice(RoomType.LIVE, "u2", appUser());
        // The member's join message shows its name with the first letter in upper case.
        waitFor(() -> texts(messages).contains("U2 进入了房间"));

        // The member requests a solo audio song; the owner's queue grows to one entry once the
        // server accepts it.
        two.member.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        two.await("onJoinKaraokeComplete JOIN_SUCCESS");
        waitFor(() -> a.ktvRoomMember.getRoomQueueInfo().size() == 1);
        two.await("onNotificationKaraoke");
        // Agreeing to the notification makes the member the lead singer, and both sides move to
        // START_KARAOKE.
        two.member.agreeKaraoke(true);
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE);
        two.await("onKtvRoomChange START_KARAOKE");
        assertEquals(MemberState.LEAD_SINGER, two.member.getMemberState());

        // The owner plays the singer's stream; its lyrics follow the side info, which the server relays
        // only to those who play a published stream.
        waitFor(() -> "s_u2".equals(ReflectionHelpers.getField(a, "playStream1")));
        View lyrics = a.findViewById(R.id.lyrics);
        pass(7000);
        // The owner's lyric view advances only from the singer's side info, so a currentIndex of
        // at least 2 shows that the relay works.
        waitFor(() -> (int) ReflectionHelpers.getField(lyrics, "currentIndex") >= 2);
        assertTrue(two.has("onUpdateLyrics U2"));

        // A room message from the member must show in the owner's message list.
        two.member.sendRoomMsg("听我唱");
        waitFor(() -> texts(messages).contains("听我唱"));

        // When the owner's activity is destroyed, the member's device gets the room manager exit
        // event.
        c.pause().stop().destroy();
        two.await("onRoomManagerExit");
        two.close();
    }

    @Test
    public void memberWithASongConfirmsLeavingAndSeesTheRoomClose() {
        // The owner is a TestDevice with user "u1"; the activity joins as role 2, a member.
        TestDevice owner = new TestDevice(RoomType.LIVE, "u1", null);
        ActivityController<KtvLiveActivity> c = open(RoomType.LIVE, 2, owner.user());
        KtvLiveActivity a = c.get();
        waitFor(() -> ShadowToast.showedToast("登陆房间成功"));
        // The member's own queued song makes the invitation timer show, which also means the
        // member is now at the queue head.
        a.ktvRoomMember.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        waitFor(() -> a.findViewById(R.id.timer_layout).getVisibility() == View.VISIBLE);

        // The play list: only the user's own song at the head has the termination button, also on
        // a head row's view bound again to the next row (as when the list scrolls or changes).
        owner.member.applyJoinQueue(SingType.SINGLE, SONG, PublishingType.AUDIO, 1);
        waitFor(() -> a.ktvRoomMember.getRoomQueueInfo().size() == 2);
        RecyclerView list = a.getEnqueueDialog().playListRecyclerView;
        assertTrue(texts(list).contains(a.getString(R.string.termination)));
        RecyclerView.ViewHolder head = list.findViewHolderForAdapterPosition(0);
        View button = head.itemView.findViewById(R.id.button_tv);
        assertEquals(View.VISIBLE, button.getVisibility());
        ((RecyclerView.Adapter) a.playListAdapter).onBindViewHolder(head, 1);
        assertEquals(View.INVISIBLE, button.getVisibility());

        a.onBackPressed();
        // A member with a song gets the member-specific exit text, not the owner's confirm text.
        RoomTipDialog tip = a.getTipDialog();
        assertTrue(tip.isShowing());
        assertEquals(a.getString(R.string.room_exit_tip_desc_member), tip.mDescTv.getText().toString());
        // The first button dismisses the dialog and keeps the member in the room.
        tip.mButton1.performClick();
        assertFalse(tip.isShowing() || a.isFinishing());

        // The owner leaving turns the same tip dialog into the room-invalid notice; its OK button
        // finishes the activity.
        owner.close();
        waitFor(tip::isShowing);
        assertEquals(a.getString(R.string.room_invalid_tip_title), tip.mTitleTv.getText().toString());
        tip.mButtonOk.performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
