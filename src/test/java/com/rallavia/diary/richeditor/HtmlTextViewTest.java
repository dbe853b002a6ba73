/*
 * Sets html and color through the host's RCTHtmlTextView manager on an attached view and checks
 * the rendered text, its spans and its measured height.
 */
package com.rallavia.diary.richeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View.MeasureSpec;

import com.facebook.react.uimanager.ViewManager;
import com.rallavia.diary.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RCTHtmlTextView's html and color props and its height. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTextViewTest {
  private final ViewManager<HtmlTextView> manager = TestHost.manager("RCTHtmlTextView");
  private final HtmlTextView view = TestHost.attach("RCTHtmlTextView");

  /**
   * A fixed exact width of 200 leaves the height as the only thing the text and the given spec
   * decide.
   */
  private int measure(int heightSpec) {
    view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), heightSpec);
    return view.getMeasuredHeight();
  }

  @Test
  public void htmlRendersSpansAndHeightFollowsText() {
    manager.updateProperty(view, "html", "<p>今天<b>很好</b></p>");
    Spanned text = (Spanned) view.getText();
    assertEquals("今天很好", text.toString().trim());
    // Only the b element produces a StyleSpan.
    assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
    int shortHeight = measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    manager.updateProperty(view, "html", "<p>one two three</p><p>four five six</p><p>seven eight</p>");
    int tallHeight = measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    assertTrue(tallHeight > shortHeight);
    // Measuring under an AT_MOST bound equal to the content height gives back that height
    // unchanged.
    assertEquals(shortHeight, measure(MeasureSpec.makeMeasureSpec(shortHeight, MeasureSpec.AT_MOST)));
  }

  @Test
  public void nullOrEmptyHtmlClearsAndNullColourKeeps() {
    manager.updateProperty(view, "html", "<i>x</i>");
    // null html clears the text just as an empty string does, instead of keeping the previous
    // content.
    manager.updateProperty(view, "html", null);
    assertEquals("", view.getText().toString());
    manager.updateProperty(view, "html", "<i>x</i>");
    manager.updateProperty(view, "html", "");
    assertEquals("", view.getText().toString());
    manager.updateProperty(view, "color", 0xFF112233);
    // A null colour leaves the earlier colour in place instead of resetting it.
    manager.updateProperty(view, "color", null);
    assertEquals(0xFF112233, view.getCurrentTextColor());
  }
}
