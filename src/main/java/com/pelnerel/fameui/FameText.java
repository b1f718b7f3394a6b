/*
 * Lays text into a box and draws it on a Canvas. The constructor fixes the box, scaling its
 * top-left corner from the virtual layout to pixels while taking width and height as pixels. The
 * setters change the text, colour, alignment and static length at any time, and draw reads them
 * all each frame. draw first picks a text size and splits the text into lines, then stacks the
 * lines at the font's spacing, either down from the top or up from the bottom.
 */
package com.pelnerel.fameui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.pelnerel.auxiliary.TextAlign;
import com.pelnerel.main.FameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A text box: (x, y) its top-left corner on a virtual 1000 x 1000 screen, its size in pixels. The
 * text shows when textId is not 0, or once setText gives it.
 */
public class FameText {
    private static final float VIRTUAL_SIZE = 1000f;

    private final float left, top;
    private final int width, height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text = "";
    private TextAlign alignVertical = TextAlign.TOP;
    private TextAlign alignHorizontal = TextAlign.LEFT;
    private int staticLength = 0;

    public FameText(int xSize, int ySize, int x, int y, int wPx, int hPx, int textId, Typeface typeface) {
        left = x * xSize / VIRTUAL_SIZE;
        top = y * ySize / VIRTUAL_SIZE;
        width = wPx;
        height = hPx;
        paint.setTypeface(typeface);
        if (textId != 0) text = FameActivity.getFameActivity().getString(textId);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setARGB(int a, int r, int g, int b) {
        paint.setARGB(a, r, g, b);
    }

    public void setTextAlignVertical(TextAlign align) {
        alignVertical = align;
    }

    public void setTextAlignHorizontal(TextAlign align) {
        alignHorizontal = align;
    }

    /**
     * The text is sized as if n characters filled the width; longer text wraps at spaces.
     */
    public void setTextStaticLength(int n) {
        staticLength = n;
    }

    public void draw(Canvas canvas) {
        List<String> lines = new ArrayList<String>();
        if (staticLength > 0) {
            paint.setTextSize(100f);
            // Measuring x at size 100 and scaling: at width 900 and staticLength 30, if x measures
            // 60 the size becomes 100 * 900 / 1800 = 50, so 30 x's fill the width.
            paint.setTextSize(100f * width / (staticLength * paint.measureText("x")));
            for (String paragraph : text.split("\n")) {
                String line = "";
                for (String word : paragraph.split(" ")) {
                    String longer = line.isEmpty() ? word : line + " " + word;
                    // A word wider than the box still gets a line of its own, because an empty
                    // line always takes the next word.
                    if (!line.isEmpty() && paint.measureText(longer) > width) {
                        lines.add(line);
                        line = word;
                    } else {
                        line = longer;
                    }
                }
                lines.add(line);
            }
        } else {
            // One line, as high as the box allows and narrowed to its width.
            paint.setTextSize(height * 0.8f);
            float w = paint.measureText(text);
            if (w > width) paint.setTextSize(paint.getTextSize() * width / w);
            lines.add(text);
        }

        float lineHeight = paint.getFontSpacing();
        // BOTTOM puts the last line's spacing flush with the box's bottom, and the block rises
        // above top when the lines don't fit.
        float y = alignVertical == TextAlign.BOTTOM ? top + height - lineHeight * lines.size() : top;
        for (String line : lines) {
            float x = alignHorizontal == TextAlign.CENTER ? left + (width - paint.measureText(line)) / 2 : left;
            // drawText takes a baseline, and the ascent is negative, so subtracting it puts the
            // top of the glyphs at y.
            canvas.drawText(line, x, y - paint.ascent(), paint);
            y += lineHeight;
        }
    }
}
