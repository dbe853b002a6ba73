// Stand-in for React Native Fabric's FabricUIManagerProviderImpl: makes a FabricUIManager over a ViewManagerRegistry.
package com.facebook.react.fabric;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.uimanager.ViewManagerRegistry;

/**
 * Unlike React Native, no Fabric binding is made, so the config and factory go unused.
 */
public class FabricUIManagerProviderImpl {
  private final ComponentFactory mComponentFactory;
  private final ViewManagerRegistry mViewManagerRegistry;

  public FabricUIManagerProviderImpl(
      ComponentFactory componentFactory, ReactNativeConfig config, ViewManagerRegistry viewManagerRegistry) {
    mComponentFactory = componentFactory;
    mViewManagerRegistry = viewManagerRegistry;
  }

  public UIManager createUIManager(ReactApplicationContext context) {
    return new FabricUIManager(context, mViewManagerRegistry);
  }
}
