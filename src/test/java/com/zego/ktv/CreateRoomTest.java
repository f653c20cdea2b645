/*
 * Drives MainActivity's create button through the permission request and then through three rounds
 * of KtvCreateRoomDialog, one per room mode. Each round checks the dialog's fresh state and how
 * modes are picked, then submits a name. It reads the started intent to check the screen class and
 * the RoomInfo passed under the room key of the value bundle.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.ui.KtvMultiLiveActivity;
import com.zego.ktv.ui.KtvMvActivity;
import com.zego.ktv.ui.MainActivity;
import com.zego.ktv.view.CheckableItemView;
import com.zego.ktv.view.KtvCreateRoomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The create dialog's rules, and the room screen it opens as owner. */
public class CreateRoomTest extends KtvTestBase {

    @Test
    public void createDialogRulesAndEachModeOpensItsRoomAsOwner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View create = activity.findViewById(R.id.create_button);
        String userId = ZegoApiManager.getInstance().getUserId();
        String userName = ZegoApiManager.getInstance().getName();

        // Without the permissions they are asked for first; granting them opens the dialog.
        create.performClick();
        // No dialog exists yet because the first click only requested permissions.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // All four permissions come in a single request. They are granted both to the application
        // and in the result callback, and that callback opens the first dialog.
        assertEquals(4, request.requestedPermissions.length);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        int[] items = {R.id.live, R.id.live_multi, R.id.mv};
        // Each row holds the mode item's id, the name to type, the expected screen class, and the
        // room id prefix that the user id is appended to. The mv row comes first because it uses
        // the dialog the permission result already opened.
        Object[][] modes = {{R.id.mv, "", KtvMvActivity.class, "#mv-ktv-"},
                {R.id.live_multi, "我的房间", KtvMultiLiveActivity.class, "#multi-ktv"},
                {R.id.live, "", KtvLiveActivity.class, "#ktv-"}};
        for (Object[] mode : modes) {
            // Later rounds reopen the dialog by clicking create again, since the permissions are
            // granted by then.
            if (mode != modes[0]) {
                create.performClick();
            }
            KtvCreateRoomDialog dialog = (KtvCreateRoomDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Every opening starts with no mode picked, create off and no name.
            assertFalse(dialog.createNowButton.isEnabled());
            assertEquals("", dialog.roomNameEt.getText().toString());
            for (int id : items) {
                assertFalse(item(dialog, id).isChecked());
            }
            // Each pick checks that mode alone; picking the checked one again keeps it.
            for (int id : items) {
                // Picking any mode enables create. The loop ends with mv checked, so the mv round
                // re-picks the checked item while the other rounds switch away from it.
                item(dialog, id).performClick();
                assertTrue(dialog.createNowButton.isEnabled());
            }
            item(dialog, (int) mode[0]).performClick();
            for (int id : items) {
                assertEquals(id == (int) mode[0], item(dialog, id).isChecked());
            }

            dialog.roomNameEt.setText((String) mode[1]);
            dialog.createNowButton.performClick();
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) mode[2]).getName(), intent.getComponent().getClassName());
            RoomInfo info = (RoomInfo) intent.getBundleExtra("value").getSerializable("room");
            assertEquals(1, info.getRoomRole());
            // For example, the multi mode with user id u gives #multi-ktvu, which has no dash,
            // unlike the other two prefixes.
            assertEquals(mode[3] + userId, info.getRoomID());
            // An empty name takes the user's name.
            assertEquals("".equals(mode[1]) ? userName : mode[1], info.getRoomName());
            assertEquals(userId, info.getAnchorIdName());
            assertEquals(userName, info.getAnchorNickName());
        }
    }

    /**
     * Looks up a mode item inside the dialog's content view, where the item ids live.
     */
    private static CheckableItemView item(KtvCreateRoomDialog dialog, int id) {
        return dialog.getView().findViewById(id);
    }
}
