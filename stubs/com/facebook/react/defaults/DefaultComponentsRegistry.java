// Stand-in for React Native's DefaultComponentsRegistry: Fabric's native components are C++, so registering records the factory only.
package com.facebook.react.defaults;

import com.facebook.react.fabric.ComponentFactory;

public final class DefaultComponentsRegistry {
  private DefaultComponentsRegistry() {}

  public static void register(ComponentFactory componentFactory) {
    componentFactory.registered = true;
  }
}
