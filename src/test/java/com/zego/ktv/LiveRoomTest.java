/*
 * Drives one owner through a whole live-room round on KtvLiveActivity: the owner queues a song,
 * accepts the invitation, sings it to the end, chats, and leaves. Each step starts from a UI
 * action or a queue call and then polls with waitFor until the room member, the media player or
 * the views reach the expected state. The song step must run before the chat step, because the
 * chat checks read the latest toast and the keyboard state. The leave step must run last, because
 * confirming finishes the activity and destroying it clears the room objects.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zego.ktv.demo.MediaPlayerDemo;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.view.RoomTipDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The live room's owner alone: a solo song, chat and leaving, through KtvLiveActivity and the room server. */
public class LiveRoomTest extends KtvTestBase {

    @Test
    public void ownerSingsChatsAndLeaves() {
        // Role 1 opens the room as its owner; the login toast must appear before any queue call
        // can reach the room server.
        ActivityController<KtvLiveActivity> c = open(RoomType.LIVE, 1, appUser());
        KtvLiveActivity a = c.get();
        waitFor(() -> ShadowToast.showedToast("登陆房间成功"));

        // The queue entry must exist before the invitation timer shows, so the entry is read only
        // after the wait below.
        TestDevice.enqueue(a, true);
        View invitation = a.findViewById(R.id.timer_layout);
        waitFor(() -> invitation.getVisibility() == View.VISIBLE);
        // The owner is the only member, so the queue head is its own entry: a solo song published
        // as audio.
        UserInfo entry = a.ktvRoomMember.getRoomQueueInfo().get(0);
        assertEquals(1, entry.getSolo());
        assertEquals(PublishingType.AUDIO.ordinal(), entry.getPublishingType());
        // Tapping the timer button accepts the invitation, and the timer layout hides at once,
        // before any server reply.
        a.findViewById(R.id.timer_button_tv).performClick();
        assertEquals(View.GONE, invitation.getVisibility());

        // Solo: the manager starts the song only once the lead's stream is published.
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.START_KARAOKE);
        assertEquals(MemberState.LEAD_SINGER, a.ktvRoomMember.getMemberState());
        // The player is a private field of the activity, read by reflection to follow the
        // accompaniment's progress.
        MediaPlayerDemo player = ReflectionHelpers.getField(a, "player");
        waitFor(() -> player.mMediaPlayer.getCurrentDuration() > 0);
        View lyrics = a.findViewById(R.id.lyrics);
        pass(7000);
        // After 7000 ms of song time, the lyric view's currentIndex field must have moved past its
        // first two lines.
        waitFor(() -> (int) ReflectionHelpers.getField(lyrics, "currentIndex") >= 2);

        // The end of the music ends the song as finished; the queue empties.
        pass(player.mMediaPlayer.getDuration());
        waitFor(() -> a.ktvRoomMember.getKtvRoomState() == KtvRoomState.STATELESS && a.ktvRoomMember.getRoomQueueInfo().isEmpty());
        waitFor(() -> ShadowToast.showedToast(appUser().getUserName() + " 本次歌唱结束"));
        assertEquals(MemberState.IDLE, a.ktvRoomMember.getMemberState());
        // A natural end must give only the finished toast, never the interrupted one that the skip
        // button produces.
        assertFalse(ShadowToast.showedToast(appUser().getUserName() + " 中断本次唱歌"));

        // Chat: an empty comment gives the toast and keeps the keyboard; a comment shows in the list.
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the comment box shows the soft keyboard; the empty send below must keep it
        // visible.
        a.commentTv.performClick();
        a.sendMsgTv.performClick();
        assertEquals("请输入需要发送的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ((EditText) a.findViewById(R.id.comment_edit_text)).setText("大家好");
        a.sendMsgTv.performClick();
        // A short pause lets the message round trip through the room server before the list is
        // read.
        pass(500);
        assertTrue(texts(a.findViewById(R.id.msg_recycler_view)).contains("大家好"));

        // The owner confirms before leaving; confirming finishes and tears the room down.
        a.onBackPressed();
        // Pressing back shows the confirm dialog and must not finish the activity by itself.
        RoomTipDialog dialog = (RoomTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !a.isFinishing());
        dialog.mButtonOk.performClick();
        assertTrue(a.isFinishing());
        // Destroying the activity must release the room member and manager, which both end up
        // null.
        c.pause().stop().destroy();
        assertNull(a.ktvRoomMember);
        assertNull(a.ktvRoomManager);
    }
}
