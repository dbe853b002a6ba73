// Stand-in for React Native's ReactNativeConfig.
package com.facebook.react.fabric;

public class ReactNativeConfig {
  public static final ReactNativeConfig DEFAULT_CONFIG = new ReactNativeConfig();
}
