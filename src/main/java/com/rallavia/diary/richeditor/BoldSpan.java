package com.rallavia.diary.richeditor;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Thickens glyph strokes to give a bold look without changing the typeface.
 */
public class BoldSpan extends MetricAffectingSpan {

    @Override
    public void updateDrawState(TextPaint tp) {
        applyBold(tp);
    }

    /**
     * Bold is also applied while measuring, so widths include the thicker strokes.
     */
    @Override
    public void updateMeasureState(TextPaint tp) {
        applyBold(tp);
    }

    private void applyBold(Paint tp) {
        tp.setFakeBoldText(true);
    }
}
