// Stand-in for react-native-safe-area-context's root view: its Fabric state, its context and the insets last handed to it.
package insets;

import com.facebook.react.uimanager.StateWrapper;
import com.facebook.react.uimanager.ThemedReactContext;

import androidx.core.graphics.Insets;

public class InsetsRootView {
  public StateWrapper stateWrapper;
  public ThemedReactContext reactContext;
  public Insets insets;
}
