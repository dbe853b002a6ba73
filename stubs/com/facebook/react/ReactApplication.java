// Stand-in for React Native's ReactApplication: the Application that owns the React Native host.
package com.facebook.react;

import K1.x_2;

public interface ReactApplication {
  x_2 getReactNativeHost();

  ReactHost getReactHost();
}
