/*
 * Relays both content and height notifications from one RichTextEditorView to the static dispatch
 * methods of RichTextEditorViewManager, passing the view so each event carries its React tag.
 */
package com.rallavia.diary.richeditor;

public final class ContentEventForwarder implements RichTextEditorView.OnContentChangeListener,
        RichTextEditorView.OnContentHeightChangeListener {

    public final RichTextEditorView editorView;

    /**
     * The view is fixed at construction; createViewInstance makes one forwarder for each listener
     * kind, and both hold the same view.
     */
    public ContentEventForwarder(RichTextEditorView editorView) {
        this.editorView = editorView;
    }

    @Override
    public void onContentChange(String html, String text) {
        RichTextEditorViewManager.dispatchContentChange(editorView, html, text);
    }

    @Override
    public void onContentHeightChange(int height) {
        RichTextEditorViewManager.dispatchContentHeightChange(editorView, height);
    }
}
