// Stand-in for React Native's DefaultReactNativeHost.
package com.facebook.react.defaults;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

/**
 * toReactHost only wraps this host, where React Native builds a full bridgeless ReactHostImpl.
 */
public abstract class DefaultReactNativeHost extends ReactNativeHost {
  protected DefaultReactNativeHost(Application application) {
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
