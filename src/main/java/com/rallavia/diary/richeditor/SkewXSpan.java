/*
 * Character span that slants text horizontally by setting the paint's skew, for an italic-like
 * look. It changes both drawing and measuring, so the widths measured for layout match the slanted
 * text.
 */
package com.rallavia.diary.richeditor;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SkewXSpan extends MetricAffectingSpan {

    private final float skewX;

    public SkewXSpan() {
        // The default -0.25 skews the tops of glyphs to the right, since the paint's skew factor
        // is negative for a rightward slant.
        this(-0.25f);
    }

    public SkewXSpan(float skewX) {
        this.skewX = skewX;
    }

    public float getSkewX() {
        return skewX;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applySkewX(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Skewing during measurement as well keeps line breaking in step with what is drawn.
        applySkewX(tp);
    }

    private void applySkewX(Paint tp) {
        tp.setTextSkewX(skewX);
    }
}
