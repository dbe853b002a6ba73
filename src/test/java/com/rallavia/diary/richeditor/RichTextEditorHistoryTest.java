/*
 * Checks that undo and redo step through snapshots: a typing burst is one step, each command is
 * one, and the selection is restored with the text. It also checks that undo after loading html
 * keeps the loaded text and that only the newest sixty snapshots remain.
 */
package com.rallavia.diary.richeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.style.ForegroundColorSpan;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class RichTextEditorHistoryTest extends EditorTestBase {

  private void wait(int millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void typingBurstIsOneStepAndCommandsAreSteps() {
    prop("html", "开始");
    view.setSelection(2);
    view.getText().insert(2, "a");
    // Two inserts with 300 ms and then 500 ms of idling; the undo below removes both, so they form
    // one step.
    wait(300);
    view.getText().insert(3, "b");
    wait(500);
    view.setSelection(0, 2);
    command("toggleBold");
    command("undo");
    assertEquals(0, spans(android.text.style.StyleSpan.class).size());
    assertEquals("开始ab", view.getText().toString());
    // Id 8 is undo; it removes both typed letters at once and puts the cursor at 0.
    command(8);
    assertEquals("开始", view.getText().toString());
    assertEquals(0, view.getSelectionStart());
    // No older snapshot is left, so this undo changes nothing.
    command(8);
    assertEquals("开始", view.getText().toString());
    command("redo");
    command("redo");
    assertEquals(1, spans(android.text.style.StyleSpan.class).size());
    assertEquals(0, view.getSelectionStart());
    assertEquals(2, view.getSelectionEnd());
    // Id 9 is redo.
    command(9);
    assertEquals("开始ab", view.getText().toString());
    prop("html", "新的");
    command("undo");
    assertEquals("新的", view.getText().toString());
  }

  @Test
  public void keepsAtMostSixtySnapshots() {
    prop("html", "colour");
    for (int i = 1; i <= 65; i++) {
      view.setSelection(0, 6);
      command("setTextColor", String.format("#0000%02X", i));
    }
    // More undos than kept snapshots, so this reaches the oldest one.
    for (int i = 0; i < 70; i++) command("undo");
    // 66 snapshots were taken; the oldest six were dropped, so undo stops at colour 6.
    assertEquals(0xFF000006, spans(ForegroundColorSpan.class).get(0).getForegroundColor());
  }
}
