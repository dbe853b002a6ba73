/*
 * Holds a paragraph alignment read from a string: "center" gives centered text, "right" gives
 * opposite-edge text, and anything else, null included, gives normal alignment.
 */
package com.rallavia.diary.richeditor;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class AlignSpan extends AlignmentSpan.Standard {
    private final String mAlign;

    public AlignSpan(String align) {
        super(
            "center".equals(align)
                ? Layout.Alignment.ALIGN_CENTER
                : "right".equals(align)
                ? Layout.Alignment.ALIGN_OPPOSITE
                : Layout.Alignment.ALIGN_NORMAL
        );
        // The raw string is kept so getAlign can return exactly what was passed in, e.g.
        // "justify", even though it was laid out as normal alignment.
        mAlign = align;
    }

    public String getAlign() {
        return mAlign;
    }
}
