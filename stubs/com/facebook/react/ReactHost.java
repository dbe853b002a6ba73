// Stand-in for React Native's ReactHost: the bridgeless host, here a holder of the ReactNativeHost it was made from.
package com.facebook.react;

public class ReactHost {
  public final ReactNativeHost reactNativeHost;

  public ReactHost(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }
}
