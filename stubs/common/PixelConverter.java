// Stand-in for React Native's PixelUtil: converts pixels to density-independent pixels.
package common;

import android.content.res.Resources;

public final class PixelConverter {
  private PixelConverter() {}

  public static float toDip(float px) {
    return px / Resources.getSystem().getDisplayMetrics().density;
  }
}
