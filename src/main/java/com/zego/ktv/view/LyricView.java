/*
 * Parses an LRC stream into time-sorted lines and draws them centred. setLyricFile builds a list
 * off to the side and publishes it through the volatile lines field, and reset swaps in an empty
 * list plus a text. setCurrentTimeMillis moves currentIndex, and onDraw draws the highlighted line
 * with the following lines shaded below it until the height runs out. onMeasure sizes the view to
 * one or two rows from the paints' font metrics. So the paints and setTwoRow must be set before
 * layout for the height to fit.
 */
package com.zego.ktv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows LRC lyrics: the line at the current song time highlighted, the lines after it shaded below
 * it, as many as fit (two rows at most with setTwoRow(true)). reset(text) shows that text alone.
 * setLyricFile and reset may be called off the UI thread.
 */
public class LyricView extends View {

    /** One timed line of the lyric file; time in milliseconds from the song's start. */
    static class Line {
        /**
         * Parsed from the tag: minutes*60000 + seconds*1000 + the fraction in milliseconds.
         */
        final long time;
        /**
         * The text after the last leading tag, trimmed; it may be empty.
         */
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    // [mm:ss], [mm:ss.xx] or [mm:ss.xxx]; tags such as [ti:...] do not match and are skipped.
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    /** Parsed lines sorted by time; empty while reset text is shown. */
    volatile List<Line> lines = new ArrayList<>();
    /** Index in lines of the highlighted line. */
    volatile int currentIndex = 0;
    /**
     * Drawn only while lines is empty.
     */
    private volatile String resetText = "";

    private final Paint highLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for the lines after the highlighted one.
     */
    private final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap in pixels between rows; it is added to the measured height only in two-row mode.
     */
    private float lineSpace;
    /**
     * When false, onDraw fills the view with lines; when true, it draws two rows at most.
     */
    private boolean twoRow = false;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highLightPaint.setTextAlign(Paint.Align.CENTER);
        defaultPaint.setTextAlign(Paint.Align.CENTER);
        shaderPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHighLightTextColor(int color) {
        highLightPaint.setColor(color);
    }

    public void setHighLightTextSizeSp(int sp) {
        // Sizes are converted to pixels now, so they follow the display's density and font scale
        // at the time of the call.
        highLightPaint.setTextSize(toPx(TypedValue.COMPLEX_UNIT_SP, sp));
    }

    public void setDefaultTextColor(int color) {
        defaultPaint.setColor(color);
    }

    public void setDefaultTextSizeSp(int sp) {
        defaultPaint.setTextSize(toPx(TypedValue.COMPLEX_UNIT_SP, sp));
    }

    public void setShaderTextColor(int color, int alpha) {
        shaderPaint.setColor(color);
        shaderPaint.setAlpha(alpha);
    }

    public void setShaderTextSizeSp(int sp) {
        shaderPaint.setTextSize(toPx(TypedValue.COMPLEX_UNIT_SP, sp));
    }

    public void setLineSpaceDp(int dp) {
        lineSpace = toPx(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setTwoRow(boolean twoRow) {
        this.twoRow = twoRow;
        // requestLayout is needed because onMeasure's height depends on this flag.
        requestLayout();
    }

    /**
     * Drops the lyrics and shows text alone.
     */
    public void reset(String text) {
        resetText = text;
        // A new empty list, not a cleared one, so an onDraw holding the old list is not disturbed.
        lines = new ArrayList<>();
        currentIndex = 0;
        // postInvalidate works from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Reads the whole LRC stream in the given charset and closes it; the first line is current.
     */
    public void setLyricFile(InputStream in, String charsetName) {
        List<Line> parsed = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetName))) {
            String text;
            while ((text = reader.readLine()) != null) {
                // Strips the byte order mark, which would otherwise keep the first line's tag from
                // matching at position 0.
                text = text.replace("\uFEFF", "");
                Matcher m = TIME_TAG.matcher(text);
                List<Long> times = new ArrayList<>();
                int end = 0;
                // A line may carry several time tags before its text.
                while (m.region(end, text.length()).lookingAt()) {
                    // The fraction is read as a decimal: ".5" gives 500 ms, ".05" gives 50 ms and
                    // ".123" gives 123 ms.
                    String fraction = m.group(3);
                    times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
                            + (fraction == null ? 0 : Math.round(Double.parseDouble("0." + fraction) * 1000)));
                    end = m.end();
                }
                for (long time : times) {
                    parsed.add(new Line(time, text.substring(end).trim()));
                }
            }
        } catch (IOException e) {
            // On a read error, the lines parsed so far are still sorted and shown.
            e.printStackTrace();
        }
        // Collections.sort is stable, so lines with equal times keep their file order.
        Collections.sort(parsed, (a, b) -> Long.compare(a.time, b.time));
        // The index is reset before the list is published, so onDraw never pairs the new list with
        // an old index.
        currentIndex = 0;
        lines = parsed;
        postInvalidate();
    }

    /**
     * Highlights the last line that starts at or before timeMillis (the first line before that).
     */
    public void setCurrentTimeMillis(long timeMillis) {
        // Reads the volatile field once so the scan uses one list throughout.
        List<Line> lines = this.lines;
        int index = 0;
        // Scans from the start on every call. With times 0, 5000 and 9000, 6000 ms gives index 1,
        // and a time before the first line stays at 0.
        while (index + 1 < lines.size() && lines.get(index + 1).time <= timeMillis) {
            index++;
        }
        if (index != currentIndex) {
            currentIndex = index;
            // invalidate must run on the UI thread, unlike the postInvalidate used in reset.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content: one row, or two with setTwoRow(true).
        float height = getPaddingTop() + getPaddingBottom() + rowHeight(highLightPaint)
                + (twoRow ? lineSpace + rowHeight(shaderPaint) : 0);
        // resolveSize keeps an exact height and caps the computed one at an at-most limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Line> lines = this.lines;
        float x = getWidth() / 2f;
        float top = getPaddingTop();
        if (lines.isEmpty()) {
            // Baseline = top - ascent, since ascent is negative and the text must start at the
            // padding.
            canvas.drawText(resetText, x, top - defaultPaint.getFontMetrics().ascent, defaultPaint);
            return;
        }
        // min guards against an index past the end of a shorter list.
        int first = Math.min(currentIndex, lines.size() - 1);
        // In one-row mode the row limit is the list size, so only the height test stops the loop.
        int maxRows = twoRow ? 2 : lines.size();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = first; i < lines.size() && i - first < maxRows; i++) {
            Paint paint = i == first ? highLightPaint : shaderPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The highlighted line is always drawn, even if it overflows; later lines stop at the
            // first one that would pass the bottom padding.
            if (i > first && top + fm.descent - fm.ascent > bottom) {
                break;
            }
            canvas.drawText(lines.get(i).text, x, top - fm.ascent, paint);
            // Moves down by the row's height, descent - ascent, plus lineSpace.
            top += fm.descent - fm.ascent + lineSpace;
        }
    }

    private float rowHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this sum is the full height of a row.
        return fm.descent - fm.ascent;
    }

    private float toPx(int unit, int value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }
}
