/*
 * Exposes HtmlTextView to React Native as RCTHtmlTextView, forwarding the html and color props to
 * the view.
 */
package com.rallavia.diary.richeditor;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class HtmlTextViewManager extends SimpleViewManager<HtmlTextView> {
    public static final String REACT_CLASS = "RCTHtmlTextView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public HtmlTextView createViewInstance(ThemedReactContext reactContext) {
        return new HtmlTextView(reactContext);
    }

    @ReactProp(name = "html")
    public void setHtml(HtmlTextView view, String html) {
        // A null prop, e.g. when JS removes it, becomes an empty string, which clears the text.
        view.setHtml(html != null ? html : "");
    }

    @ReactProp(name = "color", customType = "Color")
    public void setColor(HtmlTextView view, Integer color) {
        // A null color is ignored, so the view keeps its last color instead of resetting to black.
        if (color != null) {
            view.setColor(color);
        }
    }
}
