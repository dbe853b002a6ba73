/*
 * Image span that remembers the source string it was built from and returns it from getSource, so
 * the image can later be written back out by its source.
 */
package com.rallavia.diary.richeditor;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ImageSpanWithSource extends ImageSpan {

    private final String source;

    public ImageSpanWithSource(Drawable drawable, String source) {
        // Baseline alignment puts the image's bottom on the text baseline rather than the line's
        // descent.
        super(drawable, ImageSpan.ALIGN_BASELINE);
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }
}
