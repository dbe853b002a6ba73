// Stand-in for an obfuscated React Native library's ReactPackage (F3.a_2): the library's own modules and views are not part of this project.
package F3;

import K1.y_2;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class a_2 implements y_2 {
  public final int variant;

  public a_2(int variant) {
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
