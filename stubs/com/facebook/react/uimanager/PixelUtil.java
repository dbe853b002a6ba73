// Stand-in for React Native's PixelUtil: converts pixels to density-independent pixels.
package com.facebook.react.uimanager;

import android.content.res.Resources;

public final class PixelUtil {
  private PixelUtil() {}

  public static float toDIPFromPixel(float value) {
    return value / Resources.getSystem().getDisplayMetrics().density;
  }
}
