// Stand-in for an obfuscated React Native library's ReactPackage (A2.b_2): the library's own modules and views are not part of this project.
package A2;

import K1.y_2;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class b_2 implements y_2 {
  public final int variant;

  public b_2(int variant) {
    this.variant = variant;
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
