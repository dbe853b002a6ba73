/*
 * Read-only text view that renders an HTML string as styled text and grows to fit its content.
 * setHtml parses the markup and requests a new layout. onMeasure then lets the height rise to the
 * full laid-out text unless the parent fixes it, capped by any AT_MOST limit. Color and default
 * size are set once in the constructor, and setColor can change the color later.
 */
package com.rallavia.diary.richeditor;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {
    private static final String TAG = "HtmlTextView";
    /**
     * Starts as opaque black and is replaced by setColor; the constructor applies it so text is
     * visible before any color prop arrives.
     */
    private int mTextColor = 0xFF000000;

    public HtmlTextView(Context context) {
        super(context, null);
        setTextSize(16);
        setLineSpacing(0, 1.2f);
        setTextColor(mTextColor);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode  = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize  = MeasureSpec.getSize(heightMeasureSpec);
        // Grow to fit the whole text when the height is not fixed by the parent
        if (heightMode != MeasureSpec.EXACTLY) {
            int desiredHeight = getMeasuredHeight();
            Layout layout = getLayout();
            if (layout != null) {
                // With a layout, the height is the layout's full text height plus both compound
                // and plain paddings.
                desiredHeight = getCompoundPaddingTop() + layout.getHeight()
                              + getCompoundPaddingBottom()
                              + getPaddingTop()
                              + getPaddingBottom();
            } else if (getLineCount() > 0) {
                // Without a layout, it falls back to the line count times the line height, e.g. 3
                // lines of 22px with no padding give 66.
                desiredHeight = getCompoundPaddingTop()
                              + getLineCount() * getLineHeight()
                              + getCompoundPaddingBottom()
                              + getPaddingTop()
                              + getPaddingBottom();
            }
            // An AT_MOST parent caps the growth: content 200 under a 150 limit gives 150.
            if (heightMode == MeasureSpec.AT_MOST) {
                desiredHeight = Math.min(desiredHeight, heightSize);
            }
            // The view only ever grows here; if super measured 160 and the capped wish is 150, the
            // measured size stays 160.
            if (desiredHeight > getMeasuredHeight()) {
                setMeasuredDimension(getMeasuredWidth(), desiredHeight);
            }
        }
    }

    public void setColor(int color) {
        mTextColor = color;
        setTextColor(color);
    }

    public void setHtml(String html) {
        // Null or empty input clears the text and skips parsing and relayout.
        if (html == null || html.isEmpty()) {
            setText("");
            return;
        }
        boolean hasItalic = html.contains("<i>");
        Log.d(TAG, "setHtml len=" + html.length() + " has <i>=" + hasItalic);
        // Legacy mode separates block elements with blank lines; the result is a Spanned carrying
        // the styles from the markup.
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        setText(spanned);
        // A relayout is needed because new text can change the height onMeasure reports.
        requestLayout();
    }
}
