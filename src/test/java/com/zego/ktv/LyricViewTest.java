/*
 * Checks LyricView's LRC parsing and which lines it draws for a given song time, by drawing onto a
 * Canvas that records each text instead of painting it. The highlight color is set to red, so draw
 * marks the highlighted line with "*". The tests follow the view's state in order: the first file
 * and a series of times, then two-row mode with a second file, then a reset text that ignores
 * time. Lines sorted by time here are 1000 今天我, 3500 寒夜里, 5123 看雪飘过, 9000 寒夜里 and 67000 怀着冷却了的心窝.
 */
package com.zego.ktv;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zego.ktv.view.LyricView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** The lyric view's LRC reading, the line it shows for a song time, and reset(text). */
public class LyricViewTest extends KtvTestBase {

    @Test
    public void readsLrcAndHighlightsTheLineOfTheSongTime() throws Exception {
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
        view.setHighLightTextColor(Color.RED);
        view.setHighLightTextSizeSp(20);
        view.setShaderTextColor(Color.WHITE, 127);
        view.setShaderTextSizeSp(12);
        view.setDefaultTextSizeSp(17);
        view.setLineSpaceDp(12);
        // Tags that are not times are skipped; a line may carry several times; read as GBK here.
        String lrc = "[ti:海阔天空]\n[ar:Beyond]\n[offset:0]\n[00:01.00]今天我\n[00:03.5][00:09.00]寒夜里\n"
                + "[00:05.123]看雪飘过\n[01:07]怀着冷却了的心窝\n";
        // Times [00:03.5] and [00:09.00] give the same text twice, at 3500 ms and 9000 ms; the ti,
        // ar and offset tags give no lines.
        view.setLyricFile(new ByteArrayInputStream(lrc.getBytes("GBK")), "GBK");
        layout(view);
        assertEquals("*今天我 寒夜里 看雪飘过 寒夜里 怀着冷却了的心窝", draw(view));

        // Each time sits on one side of a line start: 3499 still shows the 1000 line, 3500
        // switches to the 3500 line, and 66999 is still on the 9000 line, one ms before [01:07] =
        // 67000.
        long[] times = {3499, 3500, 5123, 66999, 67000};
        String[] shown = {"*今天我 寒夜里 看雪飘过 寒夜里 怀着冷却了的心窝", "*寒夜里 看雪飘过 寒夜里 怀着冷却了的心窝",
                "*看雪飘过 寒夜里 怀着冷却了的心窝", "*寒夜里 怀着冷却了的心窝", "*怀着冷却了的心窝"};
        for (int i = 0; i < times.length; i++) {
            view.setCurrentTimeMillis(times[i]);
            assertEquals("at " + times[i], shown[i], draw(view));
        }

        // Two rows at most, as the multi-live room shows them; a UTF-8 file may start with a BOM.
        view.setTwoRow(true);
        // The BOM before the first tag must not stop [00:00.50] from being read as a time.
        view.setLyricFile(new ByteArrayInputStream("\uFEFF[00:00.50]一\n[00:02.00]二\n[00:04.00]三\n"
                .getBytes("UTF-8")), "UTF-8");
        assertEquals("*一 二", draw(view));
        view.setCurrentTimeMillis(2500);
        // At 2500 ms the 2000 line is highlighted and only the next one follows, two rows in all.
        assertEquals("*二 三", draw(view));

        view.reset("加载歌词中...");
        assertEquals("加载歌词中...", draw(view));
        // After a reset the set time has no effect and only the reset text is drawn.
        view.setCurrentTimeMillis(4000);
        assertEquals("加载歌词中...", draw(view));
    }

    private static void layout(View view) {
        // Exact 720 by 1280 specs give the view a size before the first draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** The texts drawn, in order, the highlighted one marked with "*". */
    private static String draw(View view) {
        List<String> texts = new ArrayList<>();
        // Only drawText is recorded; the paint color set for the highlighted line marks its text.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add((paint.getColor() == Color.RED ? "*" : "") + text);
            }
        });
        return String.join(" ", texts);
    }
}
