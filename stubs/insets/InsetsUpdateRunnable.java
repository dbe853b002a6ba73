// Stand-in for react-native-safe-area-context's update on the native modules thread: hands the insets to the root view.
package insets;

import com.facebook.react.uimanager.ThemedReactContext;

import androidx.core.graphics.Insets;

public class InsetsUpdateRunnable implements Runnable {
  private final InsetsRootView rootView;
  private final Insets insets;

  public InsetsUpdateRunnable(InsetsRootView rootView, Insets insets, ThemedReactContext reactContext) {
    this.rootView = rootView;
    this.insets = insets;
  }

  @Override
  public void run() {
    rootView.insets = insets;
  }
}
