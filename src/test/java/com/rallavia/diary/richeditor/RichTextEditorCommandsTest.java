/*
 * Each test loads html, selects a range, sends commands by name or by numeric id, and then checks
 * spans, selection, text or html. Ids sit next to names, so renumbering an id breaks the matching
 * assertions.
 */
package com.rallavia.diary.richeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Formatting, selection and insertion commands, by name and by int id. */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditorCommandsTest extends EditorTestBase {

  /**
   * Offsets are into the plain text the html produces: in ab<br>cd, offset 3 is c.
   */
  private void text(String text, int start, int end) {
    prop("html", text);
    view.setSelection(start, end);
  }

  /**
   * ORs the styles of StyleSpans covering the whole range; a span ending inside it does not count.
   * Example: a bold span over 0..2 gives BOLD for (0,2) but 0 for (0,3).
   */
  private int styleOver(int start, int end) {
    int style = 0;
    for (StyleSpan span : view.getText().getSpans(start, end, StyleSpan.class)) {
      if (view.getText().getSpanStart(span) <= start && view.getText().getSpanEnd(span) >= end) style |= span.getStyle();
    }
    return style;
  }

  @Test
  public void toggleBoldAndItalicXorTheCoveringStyle() {
    text("今天很好。明天也好", 0, 2);
    command("toggleBold");
    assertEquals(Typeface.BOLD, styleOver(0, 2));
    assertEquals(1, spans(BoldSpan.class).size());
    // Id 2 is italic: the covering style becomes BOLD_ITALIC and a SkewXSpan appears; id 1 below
    // is bold.
    command(2);
    assertEquals(Typeface.BOLD_ITALIC, styleOver(0, 2));
    assertEquals(1, spans(SkewXSpan.class).size());
    command(1);
    assertEquals(Typeface.ITALIC, styleOver(0, 2));
    assertEquals(0, spans(BoldSpan.class).size());
    // With no selected range, toggleBold styles nothing at the cursor.
    view.setSelection(4);
    command("toggleBold");
    assertEquals(0, styleOver(4, 5));
    assertTrue(events("topChange").get(0).get("html").toString().contains("<b>今天</b>"));
  }

  @Test
  public void underlineOffInsideKeepsOutsideParts() {
    text("abcdef", 1, 5);
    command("toggleUnderline");
    assertEquals(1, spans(UnderlineSpan.class).size());
    view.setSelection(2, 3);
    command(3);
    // Removing underline from 2..3 inside 1..5 splits the span into 1..2 and 3..5 instead of
    // dropping it.
    assertEquals(2, spans(UnderlineSpan.class).size());
    assertEquals(0, view.getText().getSpans(2, 3, UnderlineSpan.class).length);
    view.setSelection(0, 6);
    command("toggleStrikethrough");
    command("toggleStrikethrough");
    assertEquals("<p dir=\"ltr\">a<u>b</u>c<u>de</u>f</p>", view.getHtml());
  }

  @Test
  public void textColourGoesToSelectionOrViewAndIgnoresInvalid() {
    text("红色文字", 0, 2);
    command("setTextColor", "#FF0000");
    assertEquals(0xFFFF0000, view.getText().getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
    // Id 5 is setTextColor; an unparsable colour adds no span.
    command(5, "zz");
    assertEquals(1, spans(ForegroundColorSpan.class).size());
    view.setSelection(3);
    // With no selection the colour goes to the whole view, and a missing # is accepted.
    command("setTextColor", "00AA00");
    assertEquals(0xFF00AA00, view.getCurrentTextColor());
  }

  @Test
  public void fontSizeStoredAsPxWrittenAsSpAndAlignmentTakesWholeLines() {
    text("ab<br>cd", 0, 1);
    command("setFontSize", 20);
    float scaled = view.getResources().getDisplayMetrics().scaledDensity;
    // The span stores pixels: 20 times scaledDensity, rounded, so a scaledDensity of 2 gives 40,
    // while the html writes 20sp back.
    assertEquals(Math.round(20 * scaled), spans(AbsoluteSizeSpan.class).get(0).getSize());
    assertTrue(view.getHtml().contains("<span style=\"font-size:20sp\">a</span>"));
    view.setSelection(3, 4);
    // Id 7 sets alignment; 3..4 lies in the line cd at 3..5 of ab\ncd, so the AlignSpan covers the
    // whole line.
    command(7, "center");
    AlignSpan align = spans(AlignSpan.class).get(0);
    assertEquals(3, view.getText().getSpanStart(align));
    assertEquals(5, view.getText().getSpanEnd(align));
    assertEquals(Layout.Alignment.ALIGN_CENTER, align.getAlignment());
  }

  @Test
  public void selectSentenceParagraphAllAndInsertText() {
    // The plain text holds the first sentence at 0..5, Next one! at 5..14, a newline, and the last
    // paragraph at 15..18; each cursor below falls in one of them.
    text("今天很好。Next one!<br>第二段", 2, 2);
    command("selectSentence");
    assertEquals("今天很好。", selected());
    view.setSelection(8);
    command(11);
    // Id 11 is selectSentence; trim allows spacing around the selected sentence.
    assertEquals("Next one!", selected().trim());
    view.setSelection(16);
    command("selectSentence");
    assertEquals("第二段", selected());
    text("ab<br>cdef<br>g", 4, 4);
    command("selectParagraph");
    assertEquals("cdef", selected());
    // Id 13 selects all text, newlines included.
    command(13);
    assertEquals("ab\ncdef\ng", selected());
    view.setSelection(1);
    command("insertText", "日记");
    assertEquals("a日记b\ncdef\ng", view.getText().toString());
  }

  private String selected() {
    return view.getText().subSequence(view.getSelectionStart(), view.getSelectionEnd()).toString();
  }

  @Test
  public void dividerFillsAboutNinetyTwoPercentBetweenNewlines() {
    text("ab", 1, 1);
    command("insertDivider", "-");
    String text = view.getText().toString();
    // The text is a, newline, dashes, newline, b, so four characters are not dashes.
    int count = text.length() - 4;
    assertEquals("a\n" + "-".repeat(count) + "\nb", text);
    float each = view.getPaint().measureText("----------") / 10;
    int contentWidth = view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
    // The count is the largest whose width fits 92% of the content width. Example: content width
    // 500 and dash width 10 give 46 dashes, since 460 fits and 470 does not.
    assertTrue(count * each <= contentWidth * 0.92f && (count + 1) * each > contentWidth * 0.92f);
    text("", 0, 0);
    command(14, "\n");
    assertTrue(view.getText().toString().matches("\n—+\n"));
  }
}
