/*
 * Static one-line wrappers around platform calls added in Android P: display-cutout modes on
 * window layout params, precomputed text parameters, and black outline shadow colours.
 */
package app.miraren.bridge;

import android.graphics.Color;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;

public abstract class WindowHelper {
  /**
   * Short-edges mode lets the window extend into a cutout on the short screen edges, in both
   * orientations.
   */
  public static void setShortEdgesCutout(WindowManager.LayoutParams layoutParams) {
    layoutParams.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }

  /**
   * Default mode extends into the cutout only where the system allows it, for example in portrait.
   */
  public static void setDefaultCutout(WindowManager.LayoutParams layoutParams) {
    layoutParams.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
  }

  public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
    return new PrecomputedText.Params.Builder(paint);
  }

  public static void buildParams(PrecomputedText.Params.Builder builder) {
    builder.build();
  }

  public static void setAmbientShadowBlack(final View view) {
    view.setOutlineAmbientShadowColor(Color.BLACK);
  }

  public static void setSpotShadowBlack(final View view) {
    view.setOutlineSpotShadowColor(Color.BLACK);
  }
}
