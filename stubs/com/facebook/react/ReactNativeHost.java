// Stand-in for React Native's ReactNativeHost: builds one ReactInstanceManager from getPackages().
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * getJSMainModuleName and getUseDeveloperSupport are never read here; the manager is built from
 * getPackages alone.
 */
public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager =
          new ReactInstanceManager(new ReactApplicationContext(mApplication), getPackages());
    }
    return mReactInstanceManager;
  }

  public abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();
}
