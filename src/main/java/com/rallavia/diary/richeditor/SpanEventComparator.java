/*
 * Orders RichTextEditorView.SpanEvent objects by handing them to
 * RichTextEditorView.compareSpanEvents; any other type throws ClassCastException.
 */
package com.rallavia.diary.richeditor;

import java.util.Comparator;

public final class SpanEventComparator implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        return RichTextEditorView.compareSpanEvents(
            (RichTextEditorView.SpanEvent) a,
            (RichTextEditorView.SpanEvent) b
        );
    }
}
