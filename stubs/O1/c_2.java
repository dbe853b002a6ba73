// Stand-in for React Native's DefaultReactNativeHost (obfuscated O1.c_2).
package O1;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactHost;

import K1.x_2;

public abstract class c_2 extends x_2 {
  protected c_2(Application application) {
    super(application);
  }

  public boolean isNewArchEnabled() {
    return false;
  }

  public Boolean isHermesEnabled() {
    return Boolean.TRUE;
  }

  public boolean getLazyViewManagersEnabled() {
    return false;
  }

  public ReactHost toReactHost$ReactAndroid_release(Context context) {
    return new ReactHost(this);
  }
}
