// Stand-in for React Native's ReactInstanceManager: instantiates every package's native modules and view managers.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike React Native, modules and view managers are made in the constructor, the context is
 * available at once rather than after startup, and a duplicate name silently replaces the earlier
 * entry.
 */
public class ReactInstanceManager {
  private final List<ReactPackage> mPackages;
  private final ReactApplicationContext mContext;
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private final Map<String, ViewManager> mViewManagers;

  public ReactInstanceManager(ReactApplicationContext context, List<ReactPackage> packages) {
    mContext = context;
    mPackages = packages;
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        mModules.put(module.getName(), module);
      }
    }
    mViewManagers = createViewManagerMap(context);
  }

  public Map<String, ViewManager> createViewManagerMap(ReactApplicationContext context) {
    Map<String, ViewManager> map = new LinkedHashMap<>();
    for (ReactPackage reactPackage : mPackages) {
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        map.put(manager.getName(), manager);
      }
    }
    return map;
  }

  public ViewManager createViewManager(String viewManagerName) {
    return mViewManagers.get(viewManagerName);
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mContext;
  }

  public Map<String, NativeModule> getNativeModules() {
    return mModules;
  }

  public Map<String, ViewManager> getViewManagers() {
    return mViewManagers;
  }
}
