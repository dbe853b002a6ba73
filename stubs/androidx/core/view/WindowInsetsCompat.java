// Stand-in for AndroidX Core's WindowInsetsCompat over the platform WindowInsets; its type bits are the platform's.
package androidx.core.view;

import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
  public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

  private final WindowInsets insets;

  public WindowInsetsCompat(WindowInsets insets) {
    this.insets = insets;
  }

  /** The insets of these types. */
  public Insets getInsets(int typeMask) {
    android.graphics.Insets i = insets.getInsets(typeMask);
    return Insets.of(i.left, i.top, i.right, i.bottom);
  }
}
