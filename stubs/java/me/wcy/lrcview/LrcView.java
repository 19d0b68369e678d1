// Stand-in for the lyrics view library (me.wcy.lrcview LrcView): loads lyrics in the .lrc format ("[mm:ss.xx]text",
// one or more time tags a line) from a file or from text, and shows the line for the playing time in the middle,
// highlighted, with the lines before and after it around it.
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentLine;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
    }

    /** Loads the lyrics file, read in the given charset; an unreadable file leaves no lyrics. */
    public void loadLrc(File file, String charset) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), charset)) {
            parse(reader);
        } catch (IOException e) {
            lines.clear();
        }
        invalidate();
    }

    /** Loads lyrics from text; "" clears them. */
    public void loadLrc(String text) {
        try {
            parse(new StringReader(text == null ? "" : text));
        } catch (IOException e) {
            lines.clear();
        }
        invalidate();
    }

    /** Shows the last line whose time is not after timeMs (milliseconds). */
    public void updateTime(long timeMs) {
        int line = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time <= timeMs) {
                line = i;
            }
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    private void parse(Reader source) throws IOException {
        lines.clear();
        currentLine = 0;
        BufferedReader reader = new BufferedReader(source);
        String row;
        while ((row = reader.readLine()) != null) {
            Matcher m = TIME_TAG.matcher(row);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                String frac = m.group(3) == null ? "0" : m.group(3);
                long ms = Long.parseLong(frac) * (frac.length() == 2 ? 10 : frac.length() == 1 ? 100 : 1);
                times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + ms);
                end = m.end();
            }
            String text = row.substring(end).trim();
            for (long time : times) {
                lines.add(new Line(time, text));
            }
        }
        Collections.sort(lines);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = paint.getTextSize() * 1.8f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < lines.size(); i++) {
            float y = centerY + (i - currentLine) * lineHeight;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            paint.setColor(i == currentLine ? Color.WHITE : 0x99FFFFFF);
            canvas.drawText(lines.get(i).text, getWidth() / 2f, y, paint);
        }
    }

    private static final class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line o) {
            return Long.compare(time, o.time);
        }
    }
}
