/*
 * Replaces its text with mDrawable, sized by the drawable's bounds and drawn against the bottom
 * edge of the line.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class TextReplacementSpan extends ReplacementSpan {

    private Context context;
    Drawable mDrawable;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // The drawable's height becomes ascent and top with no descent, so the line is at
            // least as tall as the drawable; the width returned is bounds.right.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Aligns the drawable's bottom with the line bottom, then lifts it by the system density,
        // which is one dp in pixels.
        int transY = bottom - b.getBounds().bottom;
        transY -= Resources.getSystem().getDisplayMetrics().density;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}
