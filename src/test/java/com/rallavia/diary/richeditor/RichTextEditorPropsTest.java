/*
 * Sets RCTRichTextEditor props and checks that html tags and entities load as spans and
 * characters, and that defaultTextColor recolours dark grey font colours while others keep theirs.
 * It also checks that font size falls back to 16 sp and unknown families leave no typeface, that
 * editable false sizes the view to its content and reports that height, and that placeholder sets
 * the hint.
 */
package com.rallavia.diary.richeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View.MeasureSpec;

import com.rallavia.diary.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RCTRichTextEditor props. */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditorPropsTest extends EditorTestBase {

  /**
   * Colour of the first ForegroundColorSpan over offset..offset+1; it throws if none covers that
   * character.
   */
  private int colourAt(int offset) {
    Editable e = view.getText();
    return e.getSpans(offset, offset + 1, ForegroundColorSpan.class)[0].getForegroundColor();
  }

  @Test
  public void htmlLoadsTagsAndEntitiesAsSpans() {
    prop("defaultTextColor", "#224466");
    prop("html", "<p><b>粗</b><em>斜</em><u>下</u><del>删</del></p><div>a&lt;b&gt;&amp;&quot;&#39;&nbsp;"
        + "<font color=\"#FF0000\">红</font><font color=\"#333333\">灰</font>"
        + "<span style=\"font-size: 20sp\">大</span><br>x</div>");
    Editable e = view.getText();
    // The p is followed by a blank line and entities become their characters; the colour offsets
    // below count from this string.
    assertEquals("粗斜下删\n\na<b>&\"' 红灰大\nx", e.toString());
    StyleSpan bold = e.getSpans(0, 1, StyleSpan.class)[0];
    assertEquals(Typeface.BOLD, bold.getStyle());
    assertEquals(1, e.getSpans(0, 1, BoldSpan.class).length);
    assertEquals(Typeface.ITALIC, e.getSpans(1, 2, StyleSpan.class)[0].getStyle());
    assertEquals(1, e.getSpans(1, 2, SkewXSpan.class).length);
    assertEquals(1, e.getSpans(2, 3, UnderlineSpan.class).length);
    assertEquals(1, e.getSpans(3, 4, StrikethroughSpan.class).length);
    int red = e.toString().indexOf('红');
    assertEquals(0xFFFF0000, colourAt(red));
    // #333333 was replaced by the defaultTextColor set before loading.
    assertEquals(0xFF224466, colourAt(red + 1));
    float scaled = view.getResources().getDisplayMetrics().scaledDensity;
    assertEquals(Math.round(20 * scaled), e.getSpans(red + 2, red + 3, AbsoluteSizeSpan.class)[0].getSize());
  }

  @Test
  public void defaultTextColourRecoloursDarkGreyAndIgnoresInvalid() {
    prop("html", "<font color=\"#202020\">灰色</font><font color=\"#2060A0\">蓝色</font>");
    // Set after loading, yet it still recolours the #202020 span, while #2060A0 keeps its colour.
    prop("defaultTextColor", "A0522D");
    assertEquals(0xFFA0522D, view.getCurrentTextColor());
    assertEquals(0xFFA0522D, colourAt(0));
    assertEquals(0xFF2060A0, colourAt(2));
    // An unparsable value is ignored, so the last valid colour stays.
    prop("defaultTextColor", "#nope");
    assertEquals(0xFFA0522D, view.getCurrentTextColor());
  }

  @Test
  public void fontSizeAndFamilyProps() {
    prop("defaultFontSize", 22);
    assertEquals(22 * view.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01f);
    // null returns to a 16 sp default.
    prop("defaultFontSize", null);
    assertEquals(16 * view.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01f);
    // Each of these leaves the view with no typeface of its own.
    for (Object family : new Object[] {null, "", "system", "Missing"}) {
      prop("defaultFontFamily", family);
      assertNull(view.getTypeface());
    }
  }

  @Test
  public void readOnlyFollowsContentHeightAndReportsIt() {
    prop("html", "<p>one</p>");
    prop("editable", false);
    assertFalse(view.isFocusable());
    // Even with an exact 1000 px height, the read-only view measures to its content, below 1000.
    view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
    int oneLine = view.getMeasuredHeight();
    assertTrue(oneLine < 1000);
    // The content height event is sent once the looper idles and carries the measured height.
    TestHost.idle();
    assertEquals(oneLine, events("onContentHeightChange").get(0).get("height"));
    prop("html", "<p>one</p><p>two</p><p>three</p>");
    view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
    assertTrue(view.getMeasuredHeight() > oneLine);
    // null makes the view focusable again.
    prop("editable", null);
    assertTrue(view.isFocusable());
  }

  @Test
  public void placeholderSetsHintAndNullLeavesNone() {
    // null leaves no hint at all rather than an empty one.
    prop("placeholder", null);
    assertNull(view.getHint());
    prop("placeholder", "写点什么");
    assertEquals("写点什么", view.getHint().toString());
  }
}
