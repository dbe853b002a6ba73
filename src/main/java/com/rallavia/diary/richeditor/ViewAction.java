/*
 * Runnable that runs one of two RichTextEditorView static operations on a fixed view, chosen by an
 * id set at construction.
 */
package com.rallavia.diary.richeditor;

public final class ViewAction implements Runnable {

    public final int actionId;
    public final RichTextEditorView editorView;

    public ViewAction(RichTextEditorView editorView, int actionId) {
        this.actionId = actionId;
        this.editorView = editorView;
    }

    @Override
    public final void run() {
        // Id 0 reports the content height; every other id runs postRequestLayout, so an unexpected
        // id still does a layout request.
        switch (actionId) {
            case 0:
                RichTextEditorView.notifyContentHeight(editorView);
                break;
            default:
                RichTextEditorView.postRequestLayout(editorView);
                break;
        }
    }
}
