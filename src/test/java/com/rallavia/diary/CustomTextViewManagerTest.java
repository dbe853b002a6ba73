/*
 * Tests the CustomText view manager that the test host registers, driving it by prop name and
 * command id the way React Native would. Each test gets a fresh manager and TextView from TestHost
 * and then checks the view's state after updateProperty or receiveCommand.
 */
package com.rallavia.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CustomText props and the setText command, through the host's view manager. */
@RunWith(RobolectricTestRunner.class)
public class CustomTextViewManagerTest {
  private ViewManager<TextView> manager;
  private TextView view;

  @Before
  public void setUp() {
    manager = TestHost.manager("CustomText");
    view = TestHost.create("CustomText");
  }

  @Test
  public void propsSetTextSizeColourAndLines() {
    manager.updateProperty(view, "text", "今天 天气 很好");
    manager.updateProperty(view, "fontSize", 20);
    manager.updateProperty(view, "color", "#336699");
    manager.updateProperty(view, "numberOfLines", 2);
    assertEquals("今天 天气 很好", view.getText().toString());
    assertEquals(20f, view.getTextSize(), 0.01f);
    // "#336699" has no alpha digits, so it is taken as opaque 0xFF336699.
    assertEquals(0xFF336699, view.getCurrentTextColor());
    assertEquals(2, view.getMaxLines());
    // Setting a line limit also turns on ellipsizing at the end.
    assertSame(TextUtils.TruncateAt.END, view.getEllipsize());
  }

  @Test
  public void removedPropsClearTextAndRestoreDefaults() {
    manager.updateProperty(view, "text", "x");
    manager.updateProperty(view, "fontSize", 30);
    manager.updateProperty(view, "numberOfLines", 3);
    // A null text and a null font size reset to empty text and the 16 default, and numberOfLines 0
    // means no limit, Integer.MAX_VALUE.
    manager.updateProperty(view, "text", null);
    manager.updateProperty(view, "fontSize", null);
    manager.updateProperty(view, "numberOfLines", 0);
    assertEquals("", view.getText().toString());
    assertEquals(16f, view.getTextSize(), 0.01f);
    assertEquals(Integer.MAX_VALUE, view.getMaxLines());
  }

  @Test
  public void colourTakesAlphaAndKeepsItForNullEmptyOrUnparsable() {
    manager.updateProperty(view, "color", "#80FF0000");
    assertEquals(0x80FF0000, view.getCurrentTextColor());
    // null, empty and unparsable colours are all ignored, so the half-transparent red set before
    // stays.
    for (String keep : new String[] {null, "", "not-a-colour"}) {
      manager.updateProperty(view, "color", keep);
      assertEquals(0x80FF0000, view.getCurrentTextColor());
    }
  }

  @Test
  public void textAlignMapsCenterRightAndElseStart() {
    manager.updateProperty(view, "textAlign", "center");
    assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, view.getGravity());
    manager.updateProperty(view, "textAlign", "right");
    // The mask checks just these bits, so any other gravity bits do not affect the assert.
    assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, view.getGravity() & (Gravity.END | Gravity.CENTER_VERTICAL));
    // Any value other than center or right, here justify, falls back to start.
    manager.updateProperty(view, "textAlign", "justify");
    assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, view.getGravity() & (Gravity.START | Gravity.CENTER_VERTICAL));
  }

  @Test
  public void setTextCommandByStringAndIntIdOnly() {
    // Command 1 is accepted both as the string "1" and as the int 1, while id 2 or an empty
    // argument array leave the text as it was.
    manager.receiveCommand(view, "1", JavaOnlyArray.of("第一段"));
    assertEquals("第一段", view.getText().toString());
    manager.receiveCommand(view, 1, JavaOnlyArray.of("second"));
    assertEquals("second", view.getText().toString());
    manager.receiveCommand(view, 2, JavaOnlyArray.of("ignored"));
    manager.receiveCommand(view, 1, JavaOnlyArray.of());
    assertEquals("second", view.getText().toString());
  }
}
