// Stand-in for React Native's ViewManagerResolver: gives view managers by name on demand.
package com.facebook.react.uimanager;

public interface ViewManagerResolver {
  ViewManager getViewManager(String viewManagerName);
}
