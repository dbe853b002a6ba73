// Stand-in for React Native's bridgeless ReactHostImpl; newReactInstance is its static helper that creates a ReactInstance.
package com.facebook.react.runtime;

import hostevents.InstanceEventHandler;

public class ReactHostImpl {
  public static ReactInstance newReactInstance(
      ReactHostImpl host, String first, String second, String third, InstanceEventHandler handler, String name) {
    return new ReactInstance(host, new String[] {first, second, third, name}, handler);
  }
}
