// Stand-in for React Native's bridgeless ReactHostImpl; A is its obfuscated static helper that creates a ReactInstance.
package com.facebook.react.runtime;

import hostevents.InstanceEventHandler;

public class ReactHostImpl {
  public static ReactInstance A(
      ReactHostImpl host, String first, String second, String third, InstanceEventHandler handler, String name) {
    return new ReactInstance(host, new String[] {first, second, third, name}, handler);
  }
}
