/*
 * Replaces the paint's typeface with the given Typeface both when measuring and when drawing;
 * these overrides ignore the family name passed to the superclass.
 */
package cc.obnovo.component;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan drawing its text in the given Typeface (e.g. an icon font from assets).
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    /**
     * Applying it in both measuring and drawing keeps the measured text widths consistent with the
     * drawn text.
     */
    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        paint.setTypeface(tf);
    }
}
