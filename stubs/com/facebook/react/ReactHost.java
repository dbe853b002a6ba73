// Stand-in for React Native's ReactHost: the bridgeless host, here a holder of the ReactNativeHost it was made from.
package com.facebook.react;

import K1.x_2;

public class ReactHost {
  public final x_2 reactNativeHost;

  public ReactHost(x_2 reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }
}
