// Stand-in for AndroidX Core's WindowInsetsCompat: a holds the platform WindowInsets; its type bits are the platform's.
package androidx.core.view;

import android.graphics.Insets;
import android.view.WindowInsets;

import graphics.EdgeInsets;

public class WindowInsetsCompat {
  public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

  public final Impl a;

  public WindowInsetsCompat(WindowInsets insets) {
    a = new Impl(insets);
  }

  public static final class Impl {
    private final WindowInsets insets;

    Impl(WindowInsets insets) {
      this.insets = insets;
    }

    /** The insets of these types. */
    public EdgeInsets f(int typeMask) {
      Insets i = insets.getInsets(typeMask);
      return new EdgeInsets(i.left, i.top, i.right, i.bottom);
    }
  }
}
