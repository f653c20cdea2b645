/*
 * Checks the log screen against the application's shared log set: lines are listed newest first,
 * the empty tip is shown only while there are no lines, and lines appended while a screen is open
 * appear on top. The log set is cleared first, so the lines of other tests don't leak in. A
 * destroyed screen must keep its last list, while a newly opened screen reads every current line.
 * The lines helper reads the adapter's items through the ListView, so the checks don't depend on
 * which rows are laid out.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.ui.LogsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The logs screen shows the app's log lines newest first, the tip when none, new lines on top. */
public class LogsActivityTest extends KtvTestBase {

    @Test
    public void logLinesNewestFirstEmptyTipAndLinesAddedWhileOpen() {
        ZegoApplication app = ZegoApplication.sApplicationContext;
        // Clearing first means the first screen starts empty, with the tip showing and the list
        // "[]".
        app.getLogSet().clear();
        ActivityController<LogsActivity> first = Robolectric.buildActivity(LogsActivity.class).setup();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.empty_data_tip).getVisibility());
        assertEquals("[]", lines(first));

        app.appendLog("one");
        // A short pass lets the append reach the open screen before its list is read.
        pass(10);
        assertEquals(View.GONE, first.get().findViewById(R.id.empty_data_tip).getVisibility());
        assertEquals("[one]", lines(first));
        first.pause().stop().destroy();

        // appendLog also takes a format: "two %d" with 2 becomes "two 2".
        app.appendLog("two %d", 2);
        pass(10);
        ActivityController<LogsActivity> second = Robolectric.buildActivity(LogsActivity.class).setup();
        assertEquals("[two 2, one]", lines(second));
        app.appendLog("three");
        pass(10);
        assertEquals("[three, two 2, one]", lines(second));
        ListView list = second.get().findViewById(R.id.logs_container);
        // The first child row is the newest line, which confirms the order on screen and not only
        // in the adapter.
        assertEquals("three", ((TextView) list.getChildAt(0)).getText().toString());
        // A closed screen no longer follows the log.
        assertEquals("[one]", lines(first));
    }

    /**
     * Joins the adapter's items into a list string such as "[three, two 2, one]", in adapter
     * order.
     */
    private static String lines(ActivityController<LogsActivity> controller) {
        ListView list = controller.get().findViewById(R.id.logs_container);
        List<Object> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            lines.add(list.getItemAtPosition(i));
        }
        return lines.toString();
    }
}
