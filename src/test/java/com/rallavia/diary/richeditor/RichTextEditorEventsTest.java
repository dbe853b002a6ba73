/*
 * Checks that edits send a delayed, merged topChange event carrying text and html, and how getHtml
 * writes paragraphs, breaks, alignment, colour and escapes. It also checks how that html loads
 * back, and that IME insets raise the bottom padding by the part of the view they cover and scroll
 * by the same amount.
 */
package com.rallavia.diary.richeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Looper;
import android.view.WindowInsets;

import com.facebook.react.bridge.WritableNativeMap;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change events, toHtml, and the keyboard padding. */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditorEventsTest extends EditorTestBase {

  @Test
  public void typingBurstSendsOneChangeEvent() {
    prop("html", "日记");
    view.getText().append("a");
    // Appends 50 ms apart, followed by 150 ms of quiet, yield a single event holding both letters.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    view.getText().append("b");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    List<WritableNativeMap> changes = events("topChange");
    assertEquals(1, changes.size());
    assertEquals("日记ab", changes.get(0).get("text"));
    assertEquals("<p dir=\"ltr\">日记ab</p>", changes.get(0).get("html"));
  }

  @Test
  public void toHtmlWritesParagraphsBreaksAlignmentColoursAndEscapes() {
    prop("html", "a");
    // The text becomes a, blank line, b&<", newline, c; the blank line splits paragraphs and the
    // single newline becomes br.
    view.getText().append("\n\nb&<\"\nc");
    view.setSelection(0, 1);
    command("setTextColor", "#FF0000");
    // Offset 4 is inside the second paragraph, and the alignment applies to all of it.
    view.setSelection(4);
    command("setAlignment", "center");
    assertEquals("<p dir=\"ltr\"><font color=\"#FF0000\">a</font></p>"
        + "<p align=\"center\" dir=\"ltr\">b&amp;&lt;\"<br>c</p>", view.getHtml());
    // The second recorded change event carries exactly getHtml's output.
    assertEquals(view.getHtml(), events("topChange").get(1).get("html"));
    view.setSelection(0, 2);
    command("toggleBold");
    assertEquals("<p dir=\"ltr\"><font color=\"#FF0000\"><b>a</font></b></p>"
        + "<p align=\"center\" dir=\"ltr\">b&amp;&lt;\"<br>c</p>", view.getHtml());
    prop("html", view.getHtml());
    // Loading getHtml's output restores the same plain text, with escaped characters turned back.
    assertEquals("a\n\nb&<\"\nc", view.getText().toString());
    prop("html", "");
    view.getText().append("a &lt; b");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    List<WritableNativeMap> changes = events("topChange");
    Object saved = changes.get(changes.size() - 1).get("html");
    // Typed text that looks like an entity is escaped again, so it loads back as the literal
    // characters.
    assertEquals("<p dir=\"ltr\">a &amp;lt; b</p>", saved);
    prop("html", saved);
    assertEquals("a &lt; b", view.getText().toString());
  }

  @Test
  public void keyboardRaisesPaddingAndScrollsCursorIntoView() {
    StringBuilder lines = new StringBuilder();
    for (int i = 0; i < 40; i++) lines.append("第").append(i).append("行<br>");
    prop("html", lines.toString());
    view.requestFocus();
    view.setSelection(view.length());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // Scrolling to the top leaves the end-of-text cursor off screen, so ensureCursorVisible has to
    // scroll down.
    view.scrollTo(0, 0);
    command("ensureCursorVisible");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    int scrolled = view.getScrollY();
    assertTrue(scrolled > 0);
    int base = view.getPaddingBottom();
    int[] viewAt = new int[2];
    int[] rootAt = new int[2];
    view.getLocationOnScreen(viewAt);
    view.getRootView().getLocationOnScreen(rootAt);
    int keyboard = 200;
    // Part of the view below the keyboard top, taken as the root's bottom minus 200 px. Example:
    // view bottom 1800 and root bottom 1920 give 1800 - 1720 = 80.
    int covered = viewAt[1] + view.getHeight() - (rootAt[1] + view.getRootView().getHeight() - keyboard);
    view.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, keyboard)).build());
    assertEquals(base + covered, view.getPaddingBottom());
    // The scroll runs as a posted task, not during dispatch, so one task is run before checking
    // it.
    shadowOf(Looper.getMainLooper()).runOneTask();
    assertEquals(scrolled + covered, view.getScrollY());
    // Insets with no IME bring the padding back to its base.
    view.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
    assertEquals(base, view.getPaddingBottom());
  }
}
