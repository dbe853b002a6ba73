/*
 * Inserts images from a file path and from base64, and checks that each becomes an
 * ImageSpanWithSource on a line of its own. The span's source must be a saved copy that getHtml
 * writes as img src and that loading reads back. Bytes that do not decode must insert nothing.
 */
package com.rallavia.diary.richeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.rallavia.diary.TestHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Images from a file and from base64, written as img src and read back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RichTextEditorImagesTest extends EditorTestBase {

  /**
   * Encodes a blank 40 by 20 bitmap as PNG bytes for both insert paths.
   */
  private static byte[] png() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private File file(String name, byte[] bytes) throws IOException {
    File file = new File(view.getContext().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    }
    return file;
  }

  @Test
  public void insertImageCopiesFileAndRoundTripsThroughHtml() throws IOException {
    prop("html", "ab");
    view.setSelection(1);
    command("insertImage", file("photo.png", png()).getPath());
    // Idling runs any work the insert posted before the text is checked.
    TestHost.idle();
    // The image is one space with a newline on each side, inserted at offset 1.
    assertEquals("a\n \nb", view.getText().toString());
    String source = spans(ImageSpanWithSource.class).get(0).getSource();
    // The source is a new file under files/images, not the cache path passed in, so the file was
    // copied.
    assertTrue(source.matches(".*/files/images/img_\\d+_\\w{8}\\.png"));
    assertTrue(new File(source).exists());
    String html = view.getHtml();
    assertEquals("<p dir=\"ltr\">a<br><img src=\"" + source + "\"><br>b</p>", html);
    prop("html", html);
    assertEquals(source, spans(ImageSpanWithSource.class).get(0).getSource());
  }

  @Test
  public void insertImageBase64SavesSketchAndUndecodableInsertsNothing() throws IOException {
    prop("html", "x");
    command(17, Base64.encodeToString(png(), Base64.DEFAULT));
    TestHost.idle();
    assertTrue(spans(ImageSpanWithSource.class).get(0).getSource().matches(".*/sketch_\\d+_\\w{8}\\.png"));
    command("insertImage", file("notes.png", "not an image".getBytes()).getPath());
    command("insertImageBase64", Base64.encodeToString("nope".getBytes(), Base64.DEFAULT));
    TestHost.idle();
    assertEquals(1, spans(ImageSpanWithSource.class).size());
    // Only the first image remains, on its own line before x.
    assertEquals("\n \nx", view.getText().toString());
  }
}
