// Stand-in for React Native's FabricUIManager: holds the view managers the renderer would use.
package com.facebook.react.fabric;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.uimanager.ViewManagerRegistry;

public class FabricUIManager implements UIManager {
  public final ReactApplicationContext reactContext;
  public final ViewManagerRegistry viewManagerRegistry;

  public FabricUIManager(ReactApplicationContext reactContext, ViewManagerRegistry viewManagerRegistry) {
    this.reactContext = reactContext;
    this.viewManagerRegistry = viewManagerRegistry;
  }

  /** "topChange" becomes "onChange"; other names stay. */
  @Override
  public String resolveCustomDirectEventName(String eventName) {
    if (eventName == null) return null;
    if (eventName.startsWith("top")) return "on" + eventName.substring(3);
    return eventName;
  }
}
