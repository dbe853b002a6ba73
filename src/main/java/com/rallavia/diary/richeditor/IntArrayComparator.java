/*
 * Sorts Integer positions in an index array by handing both values and the shared keys array to
 * one of RichTextEditorView's static span-start comparisons.
 */
package com.rallavia.diary.richeditor;

import java.util.Comparator;

public final class IntArrayComparator implements Comparator {

    public final int variant;
    public final int[] keys;

    public IntArrayComparator(int[] keys, int variant) {
        this.variant = variant;
        this.keys = keys;
    }

    @Override
    public final int compare(Object a, Object b) {
        Integer x = (Integer) a;
        Integer y = (Integer) b;
        // Variant 0 uses compareSpanStartsAlt; every other variant uses compareSpanStarts. The
        // arguments must be Integer, or the casts above throw ClassCastException.
        switch (variant) {
            case 0:
                return RichTextEditorView.compareSpanStartsAlt(keys, x, y);
            default:
                return RichTextEditorView.compareSpanStarts(keys, x, y);
        }
    }
}
