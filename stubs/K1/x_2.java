// Stand-in for React Native's ReactNativeHost (obfuscated K1.x_2): builds one ReactInstanceManager from getPackages().
package K1;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class x_2 {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected x_2(Application application) {
    mApplication = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager =
          new ReactInstanceManager(new ReactApplicationContext(mApplication), getPackages());
    }
    return mReactInstanceManager;
  }

  public abstract List<y_2> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();
}
