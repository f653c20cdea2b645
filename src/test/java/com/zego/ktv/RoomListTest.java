/*
 * Checks the home room list against the room server and against a local HTTP server that stands in
 * for the list service. The first test logs four owners into rooms, then checks that each listed
 * room opens the screen its id prefix selects, as a member (role 2). The second test points
 * RoomServer.SETTING at different servers and then restarts the activity to force new requests.
 * The prompt's image level tells the empty-list case (level 0) from the network-failure case
 * (level 1). The original setting is restored in finally, and the HTTP server is stopped there.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.fragment.RoomListFragment;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.ui.KtvMultiLiveActivity;
import com.zego.ktv.ui.KtvMvActivity;
import com.zego.ktv.ui.MainActivity;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.server.RoomServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The room list screen, its rooms typed by id prefix, its prompts, and joining a room. */
public class RoomListTest extends KtvTestBase {

    @Test
    public void roomsFromTheServerAreTypedAndOpenAsMember() {
        // Four owners open rooms on the room server; the last id has no known prefix.
        String[][] rooms = {{"#ktv-ui1", "ui live"}, {"#mv-ktv-ui2", "ui mv"}, {"#multi-ktvui3", "ui multi"},
                {"ktv-ui4", "ui other"}};
        List<ZegoLiveRoom> owners = new ArrayList<>();
        // An array holds the login count, so the login callback can add to it from inside the
        // lambda.
        int[] loggedIn = {0};
        for (int i = 0; i < rooms.length; i++) {
            // Each owner sets its own user before creating its ZegoLiveRoom, so each room's anchor
            // is a different user.
            ZegoLiveRoom.setUser("ui-owner" + i, "Owner" + i);
            ZegoLiveRoom owner = new ZegoLiveRoom();
            owner.loginRoom(rooms[i][0], rooms[i][1], 1, (code, streams) -> loggedIn[0] += code == 0 ? 1 : 0);
            owners.add(owner);
        }
        // The app user is set again before the screen opens, so the list is fetched as this app's
        // user.
        ZegoLiveRoom.setUser(ZegoApiManager.getInstance().getUserId(), ZegoApiManager.getInstance().getName());
        try {
            waitFor(() -> loggedIn[0] == rooms.length);
            grantPermissions();
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            RecyclerView list = activity.findViewById(R.id.room_list);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(View.VISIBLE, list.getVisibility());
            // "ktv-ui4" has none of the "#ktv-", "#mv-" or "#multi-" prefixes, so it is not
            // listed.
            assertNull(row(list, "ui other"));

            Class<?>[] screens = {KtvLiveActivity.class, KtvMvActivity.class, KtvMultiLiveActivity.class};
            int[] labels = {R.string.live_video, R.string.mv_video, R.string.multi_live_video};
            for (int i = 0; i < screens.length; i++) {
                View row = row(list, rooms[i][1]);
                assertEquals(activity.getString(labels[i]), text(row, R.id.room_type));
                row.performClick();
                // A click starts the room's screen with a "value" bundle holding the RoomInfo,
                // whose role, id, name and anchor all come from the owner's login.
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens[i].getName(), intent.getComponent().getClassName());
                RoomInfo info = (RoomInfo) intent.getBundleExtra("value").getSerializable("room");
                assertEquals(2, info.getRoomRole());
                assertEquals(rooms[i][0], info.getRoomID());
                assertEquals(rooms[i][1], info.getRoomName());
                assertEquals("ui-owner" + i, info.getAnchorIdName());
                assertEquals("Owner" + i, info.getAnchorNickName());
            }
        } finally {
            for (ZegoLiveRoom owner : owners) {
                owner.logoutRoom();
            }
        }
    }

    @Test
    public void promptsForMalformedFailedAndEmptyAnswers() throws Exception {
        String roomServer = System.getProperty(RoomServer.SETTING);
        // The body sits in a one-element array, so the handler serves whatever the test last
        // stored there.
        String[] body = {"{\"data\":{\"room_list\":[{\"room_id\":\"#ktv-x\",\"room_name\":\"x\","
                + "\"anchor_id_name\":\"a\",\"anchor_nick_name\":\"A\"}]}}"};
        // Port 0 binds a free loopback port, which is read back to build the server setting.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/demo/roomlist", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        String served = "127.0.0.1:" + http.getAddress().getPort();
        System.setProperty(RoomServer.SETTING, served);
        // The NetworkDispatcher threads are counted before the screen opens, so any threads it
        // adds can be told apart.
        long volleyThreads = volleyThreads();
        // The loopback socket is never accepted from, so a request to it gets no answer and waits
        // until it times out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.room_list);
            View prompt = activity.findViewById(R.id.prompt);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(View.GONE, prompt.getVisibility());

            // Pull to refresh answered with malformed JSON: the no-room prompt.
            body[0] = "{\"data\":{\"room_list\":[";
            RoomListFragment fragment = (RoomListFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.main_container);
            fragment.onRefresh();
            waitFor(() -> prompt.getVisibility() == View.VISIBLE);
            assertPrompt(activity, 0, R.string.room_list_no_room_tip_title, R.string.room_list_no_room_tip_desc);
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());

            // Back on the screen with nothing listening: the no-network prompt.
            System.setProperty(RoomServer.SETTING, noServer());
            // Restarting and resuming the activity makes it fetch the list again with the new
            // setting.
            controller.pause().stop().restart().start().resume();
            waitFor(() -> level(activity) == 1);
            assertPrompt(activity, 1, R.string.room_list_no_network_tip_title, R.string.room_list_no_network_tip_desc);

            // Back again, the list is empty: the no-room prompt.
            body[0] = "{\"data\":{\"room_list\":[]}}";
            System.setProperty(RoomServer.SETTING, served);
            controller.pause().stop().restart().start().resume();
            waitFor(() -> level(activity) == 0);
            assertPrompt(activity, 0, R.string.room_list_no_room_tip_title, R.string.room_list_no_room_tip_desc);

            // Back again, the server takes the request and never answers: the no-network prompt once
            // the request times out (5 s).
            System.setProperty(RoomServer.SETTING, "127.0.0.1:" + silent.getLocalPort());
            controller.pause().stop().restart().start().resume();
            waitFor(() -> level(activity) == 1);

            // Leaving the screen stops the list's request threads.
            assertTrue(volleyThreads() > volleyThreads);
            controller.pause().stop().destroy();
            waitFor(() -> volleyThreads() <= volleyThreads);
        } finally {
            System.setProperty(RoomServer.SETTING, roomServer);
            http.stop(0);
        }
    }

    /**
     * A prompt hides the list and shows its level's title and description.
     */
    private static void assertPrompt(MainActivity activity, int level, int title, int desc) {
        assertEquals(View.GONE, activity.findViewById(R.id.room_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prompt).getVisibility());
        assertEquals(level, level(activity));
        assertEquals(activity.getString(title), text(activity.findViewById(R.id.prompt), R.id.title_1));
        assertEquals(activity.getString(desc), text(activity.findViewById(R.id.prompt), R.id.title_2));
    }

    private static long volleyThreads() {
        // Counts live Volley network dispatcher threads across the JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private static int level(MainActivity activity) {
        // The drawable level of the state image tells which prompt is shown.
        return ((ImageView) activity.findViewById(R.id.homepage_list_state)).getDrawable().getLevel();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the room with this name, scrolled into view; null if the list has none. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position, and a 10 ms pass, lets the RecyclerView bind that row
            // before its view holder is read.
            list.scrollToPosition(i);
            pass(10);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(text(row, R.id.room_name))) {
                return row;
            }
        }
        return null;
    }
}
