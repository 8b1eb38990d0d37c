package com.brivitor.global.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that justifies its text: every line that is not the last line of a paragraph is
 * stretched to the full width by spreading the spare space over the gaps between its characters
 * (which suits text without spaces as well as words).
 */
public class AutoAlignTextView extends TextView {

    public AutoAlignTextView(Context context) {
        super(context);
    }

    public AutoAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = layout.getText();
        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        float width = getWidth() - left - getCompoundPaddingRight();
        canvas.save();
        canvas.translate(0, -getScrollY());
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            float baseline = top + layout.getLineBaseline(i);
            boolean paragraphEnd = i == layout.getLineCount() - 1 || (end > 0 && text.charAt(end - 1) == '\n');
            // Trailing line breaks and spaces are not drawn and not stretched over.
            int drawEnd = end;
            while (drawEnd > start && Character.isWhitespace(text.charAt(drawEnd - 1))) {
                drawEnd--;
            }
            String line = text.subSequence(start, drawEnd).toString();
            int chars = line.codePointCount(0, line.length());
            if (paragraphEnd || chars < 2) {
                canvas.drawText(line, left + layout.getLineLeft(i), baseline, paint);
                continue;
            }
            float gap = (width - paint.measureText(line)) / (chars - 1);
            float x = left;
            for (int c = 0; c < line.length(); ) {
                int next = line.offsetByCodePoints(c, 1);
                String ch = line.substring(c, next);
                canvas.drawText(ch, x, baseline, paint);
                x += paint.measureText(ch) + gap;
                c = next;
            }
        }
        canvas.restore();
    }
}
