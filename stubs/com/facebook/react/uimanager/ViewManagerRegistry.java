// Stand-in for React Native's ViewManagerRegistry: view managers by name, from a map or a resolver.
package com.facebook.react.uimanager;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup never retries with the RCT prefix as React Native does, and a miss throws
 * IllegalArgumentException rather than IllegalViewOperationException.
 */
public class ViewManagerRegistry {
  private final Map<String, ViewManager> mViewManagers;
  private final ViewManagerResolver mViewManagerResolver;

  public ViewManagerRegistry(ViewManagerResolver viewManagerResolver) {
    mViewManagers = new HashMap<>();
    mViewManagerResolver = viewManagerResolver;
  }

  public ViewManagerRegistry(Map<String, ViewManager> viewManagerMap) {
    mViewManagers = viewManagerMap;
    mViewManagerResolver = null;
  }

  public synchronized ViewManager get(String className) {
    ViewManager viewManager = mViewManagers.get(className);
    if (viewManager == null && mViewManagerResolver != null) {
      viewManager = mViewManagerResolver.getViewManager(className);
      if (viewManager != null) mViewManagers.put(className, viewManager);
    }
    if (viewManager == null) {
      throw new IllegalArgumentException("No ViewManager found for class " + className);
    }
    return viewManager;
  }
}
