// Stand-in for React Native Fabric's ComponentFactory (the native component registry's handle).
package com.facebook.react.fabric;

public class ComponentFactory {
  public boolean registered;
}
